/*
 * Screen that adds one store user, or edits or deletes an existing one, chosen by whether a
 * UserModel arrived in the intent. onCreate binds the views, sets the title and button actions for
 * that mode, then loads the privilege tree. In edit mode the tree is pre-ticked from the user's
 * comma-separated privStr before PrivilegesListLayout shows it. On save, selectedFlags reads the
 * tree back as flat pid/isSelect pairs. modify and remove send one request each and close the
 * screen only on a success code.
 */
package cn.pelrino.sme.storemanager.userprivilege.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.net.NetCodeConstants;
import cn.pelrino.sme.base.utils.RegexUtils;
import cn.pelrino.sme.storemanager.userprivilege.model.BatchAddRequestModel;
import cn.pelrino.sme.storemanager.userprivilege.model.BatchAddResultModel;
import cn.pelrino.sme.storemanager.userprivilege.model.PrivilegeModel;
import cn.pelrino.sme.storemanager.userprivilege.model.UserModel;
import cn.pelrino.sme.storemanager.userprivilege.net.UserPrivilegeWebHelper;
import cn.pelrino.sme.storemanager.userprivilege.widget.PrivilegesListLayout;

import com.eltetor.core.CoreFuncReturn;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.IResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 添加门店用户（无 EXTRA_USER），或修改、删除一个已有用户。权限从 getPrivilegeList 取得；修改时按
 * 用户的 privStr 预先勾选。
 */
public class UserPrivilegeEditActivity extends BaseActivity {
    public static final String EXTRA_USER = "EXTRA_USER";

    private YSBNavigationBar navigationBar;
    private EditText etName;
    private EditText etPhone;
    private PrivilegesListLayout privilegesLayout;
    private Button btnSave;
    private Button btnRemove;

    /**
     * Null in add mode. In edit mode it holds the UserModel read from the intent, and modify
     * overwrites its name, privStr and privileges before sending it.
     */
    private UserModel user;
    /**
     * Starts empty, so selectedFlags returns an empty list if save is tapped before the privileges
     * load. After loading, it is the same list object that was passed to privilegesLayout.
     */
    private List<PrivilegeModel> privileges = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storemanager_userprivilege_edit_activity);
        navigationBar = findViewById(R.id.user_privilege_edit_nav);
        etName = findViewById(R.id.user_privilege_edit_name_et);
        etPhone = findViewById(R.id.user_privilege_edit_phone_et);
        privilegesLayout = findViewById(R.id.user_privilege_edit_privileges);
        btnSave = findViewById(R.id.user_privilege_edit_save_btn);
        btnRemove = findViewById(R.id.user_privilege_edit_remove_btn);

        user = (UserModel) getIntent().getSerializableExtra(EXTRA_USER);
        navigationBar.setLeftListener(v -> finish());
        if (user == null) {
            navigationBar.setTitle(getString(R.string.user_privilege_add_title));
            btnRemove.setVisibility(View.GONE);
            btnSave.setOnClickListener(v -> checkAndAdd());
        } else {
            navigationBar.setTitle(getString(R.string.user_privilege_modify_title));
            etName.setText(user.uname);
            etPhone.setText(user.phone);
            // The phone cannot be edited in edit mode; modify sends only the name and the
            // privileges as changes.
            etPhone.setEnabled(false);
            btnSave.setOnClickListener(v -> modify());
            btnRemove.setOnClickListener(v -> remove());
        }
        // Runs in both modes and only after user is set, because onSuccess reads user to decide
        // whether to pre-tick.
        getPrivileges();
    }

    private void getPrivileges() {
        showLoadingView();
        UserPrivilegeWebHelper.getPrivilegeList(new IModelResultListener<PrivilegeModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // The loading view is hidden as soon as any result model arrives; onError also
                // hides it.
                hideLoadingView();
                return true;
            }

            @Override
            public void onSuccess(String code, PrivilegeModel data, List<PrivilegeModel> dataList, String message, String hint) {
                // A null list leaves both the layout and privileges unchanged.
                if (dataList == null) {
                    return;
                }
                // A user being modified starts with the privileges named in privStr ticked.
                if (user != null) {
                    // privStr is a comma-separated list of pids; a null or empty string gives no
                    // ticks. "3,7" ticks pids 3 and 7. Entries are compared as strings, so " 7"
                    // with a space would not match 7.
                    List<String> pids = Arrays.asList(TextUtils.isEmpty(user.privStr) ? new String[0] : user.privStr.split(","));
                    for (PrivilegeModel p : dataList) {
                        p.isSelect = pids.contains(String.valueOf(p.pid)) ? 1 : 0;
                        if (p.subPrivileges == null) {
                            continue;
                        }
                        for (PrivilegeModel sub : p.subPrivileges) {
                            // A child is ticked only if its parent is ticked and its own pid is
                            // listed. With privStr "3,31", child 31 under parent 3 is ticked, but
                            // a listed child under a parent that is not listed stays unticked.
                            sub.isSelect = p.isSelect == 1 && pids.contains(String.valueOf(sub.pid)) ? 1 : 0;
                        }
                    }
                }
                privileges = dataList;
                privilegesLayout.setData(dataList);
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                hideLoadingView();
            }
        });
    }

    /**
     * 先确认手机号还不是本店用户，再批量添加
     */
    private void checkAndAdd() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.user_privilege_input_name));
            return;
        }
        // The name must be non-empty after trimming, and the phone must pass
        // RegexUtils.isPhoneNumber, before any request is sent.
        if (!RegexUtils.isPhoneNumber(phone)) {
            showToast(getString(R.string.auth_input_phone_error));
            return;
        }
        // The new user is built only after the check returns a success code; any other code shows
        // the server message and stops here.
        UserPrivilegeWebHelper.checkStoreUser(phone, cfr -> {
            // When the call itself failed, parse has already shown the error and returns null.
            NetResultModel result = parse(cfr);
            if (result == null) {
                return;
            }
            if (!NetCodeConstants.SUCCESS.equals(result.code)) {
                showToast(result.message);
                return;
            }
            UserModel newUser = new UserModel();
            newUser.uname = name;
            newUser.phone = phone;
            BatchAddRequestModel model = new BatchAddRequestModel();
            model.users = new ArrayList<>();
            model.users.add(newUser);
            // The privileges go as the flattened pid/isSelect list, and unticked entries are
            // included with isSelect 0.
            model.privileges = selectedFlags();
            UserPrivilegeWebHelper.batchAddUser(model, new IModelResultListener<BatchAddResultModel>() {
                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    return true;
                }

                @Override
                public void onSuccess(String code, BatchAddResultModel data, List<BatchAddResultModel> dataList, String message, String hint) {
                    // Shows data.title when it is present, otherwise the server message, and then
                    // closes the screen.
                    showToast(data != null && !TextUtils.isEmpty(data.title) ? data.title : message);
                    finish();
                }

                @Override
                public void onFail(String code, String message, String hint) {
                    showToast(message);
                }

                @Override
                public void onError(String errorMsg) {
                    showToast(errorMsg);
                }
            });
        });
    }

    private void modify() {
        user.uname = etName.getText().toString().trim();
        StringBuilder privStr = new StringBuilder();
        // Only ticked flags go into privStr, in tree order: ticked pids 3, 31 and 7 give "3,31,7".
        // The first entry gets no leading comma.
        for (PrivilegeModel p : selectedFlags()) {
            if (p.isSelect == 1) {
                privStr.append(privStr.length() == 0 ? "" : ",").append(p.pid);
            }
        }
        user.privStr = privStr.toString();
        // The full tree is attached as well, so the request carries both privStr and the tree with
        // its isSelect marks.
        user.privileges = privileges;
        // The screen closes only on a success code; any other result keeps it open and shows the
        // message.
        UserPrivilegeWebHelper.modifyStoreUser(user, this::finishOnSuccess);
    }

    private void remove() {
        // The user is identified by xid alone.
        UserPrivilegeWebHelper.removeStoreUser(user.xid, this::finishOnSuccess);
    }

    private void finishOnSuccess(CoreFuncReturn cfr) {
        NetResultModel result = parse(cfr);
        if (result != null) {
            showToast(result.message);
            if (NetCodeConstants.SUCCESS.equals(result.code)) {
                finish();
            }
        }
    }

    private NetResultModel parse(CoreFuncReturn cfr) {
        // A failed call shows cfr.msg and returns null, so callers stop without showing a second
        // toast.
        if (!cfr.isOK) {
            showToast(cfr.msg);
            return null;
        }
        NetResultModel result = new NetResultModel();
        // The JSON is taken from cfr.tag through string concatenation, so a null tag becomes the
        // text "null" instead of throwing.
        result.setModelByJson(cfr.tag + "");
        return result;
    }

    /**
     * 所有权限（含子权限）平铺成只带 pid 和 isSelect 的列表
     */
    private List<PrivilegeModel> selectedFlags() {
        // Each parent is added before its children, so the list follows the tree's order; a null
        // subPrivileges list adds nothing.
        List<PrivilegeModel> flags = new ArrayList<>();
        for (PrivilegeModel p : privileges) {
            flags.add(flag(p));
            if (p.subPrivileges == null) {
                continue;
            }
            for (PrivilegeModel sub : p.subPrivileges) {
                flags.add(flag(sub));
            }
        }
        return flags;
    }

    private PrivilegeModel flag(PrivilegeModel p) {
        // Only pid and isSelect are copied into a new model, so names and children are left out of
        // the request.
        PrivilegeModel f = new PrivilegeModel();
        f.pid = p.pid;
        f.isSelect = p.isSelect;
        return f;
    }
}
