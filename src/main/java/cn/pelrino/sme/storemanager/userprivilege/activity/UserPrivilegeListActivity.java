/*
 * Shows the store's users in a list and sends the user to the edit screen. Tapping a row opens it
 * with that row's user, the navigation bar's right button opens it with null for a new user, and
 * the left button closes this screen. The list is fetched again through
 * UserPrivilegeWebHelper.getUserList every time the screen resumes, with a loading view shown
 * while the request runs. A successful reply replaces the adapter's whole list, and a failure
 * reply shows its message as a toast.
 */
package cn.pelrino.sme.storemanager.userprivilege.activity;

import android.os.Bundle;
import android.widget.ListView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.storemanager.userprivilege.UserPrivilegeManager;
import cn.pelrino.sme.storemanager.userprivilege.adapter.UserAdapter;
import cn.pelrino.sme.storemanager.userprivilege.model.UserModel;
import cn.pelrino.sme.storemanager.userprivilege.net.UserPrivilegeWebHelper;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 店员管理：门店用户列表，点一行修改或删除该用户，右上角添加用户
 */
public class UserPrivilegeListActivity extends BaseActivity {

    private YSBNavigationBar navigationBar;
    private ListView lvUser;
    private UserAdapter userAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storemanager_userprivilege_list_activity);
        navigationBar = findViewById(R.id.user_privilege_list_nav);
        lvUser = findViewById(R.id.user_privilege_list_lv);
        // The adapter is created and attached once; later loads only swap its data, so the
        // ListView never needs a new adapter.
        userAdapter = new UserAdapter(this);
        lvUser.setAdapter(userAdapter);

        navigationBar.setTitle(getString(R.string.user_privilege_list_title));
        navigationBar.setLeftListener(v -> finish());
        navigationBar.setRightListener(v -> UserPrivilegeManager.enterUserPrivilegeEditActivity(this, null));
        // position indexes the adapter's current list, so the user passed on is the one from the
        // most recent load.
        lvUser.setOnItemClickListener((parent, view, position, id) ->
                UserPrivilegeManager.enterUserPrivilegeEditActivity(this, userAdapter.getItem(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so an added, modified or removed user shows on return.
        getData();
    }

    private void getData() {
        showLoadingView();
        UserPrivilegeWebHelper.getUserList(new IModelResultListener<UserModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                hideLoadingView();
                return true;
            }

            @Override
            public void onSuccess(String code, UserModel data, List<UserModel> dataList, String message, String hint) {
                // A null dataList becomes an empty list, so the adapter is never handed null from
                // here and simply shows no rows.
                userAdapter.setData(dataList == null ? new ArrayList<>() : dataList);
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                // This path only hides the loading view and shows no message to the user.
                hideLoadingView();
            }
        });
    }
}
