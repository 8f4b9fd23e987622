/*
 * Activity that lists guider WeChat accounts and lets the user add, delete, save and set a default
 * account, or share an invite link to WeChat. getData loads the list from getGuider, and a new
 * unsaved row is marked with isAdd. Tapping the navigation bar's right button runs saveGuider,
 * which sends only the new rows that are filled in. An adapter data observer keeps both footers
 * and each row's set-default control in step with the list after every insert or range change.
 * onCreate must run init before set, because set uses the adapter and the views that init creates.
 */
package cn.pelrino.sme.component.vdian.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.net.NetCodeConstants;
import cn.pelrino.sme.base.utils.CollectionUtil;
import cn.pelrino.sme.base.utils.DrawableUtils;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.component.vdian.adapter.ShoppingListAdapter;
import cn.pelrino.sme.component.vdian.model.GetGuiderModel;
import cn.pelrino.sme.component.vdian.model.GetInviteGuideForwardUrlOutModel;
import cn.pelrino.sme.component.vdian.net.VdianMyWebHelper;
import cn.pelrino.sme.component.vdian.widget.VDianShoppingListFootLayout;
import cn.pelrino.sme.wxapi.OnResponseListener;
import cn.pelrino.sme.wxapi.util.WXShareUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.eltetor.baseview.widget.UniversalDialogV2;
import com.eltetor.common.DensityUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VDianMyShoppingListActivity extends BaseActivity {
    private YSBNavigationBar nav;
    private RecyclerView rv_shopping_list;
    private ShoppingListAdapter shoppingListAdapter;
    /**
     * Both are added to the adapter as footer views in init, add first and then invite, and the
     * observer always shows or hides them together.
     */
    private VDianShoppingListFootLayout footAddLayout, footInviteLayout;
    private WXShareUtils mWXShareUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        set();
        // The white-background loader stays up until one of getData's callbacks hides it.
        showLoadingViewWithWhiteBg();
        getData();
    }


    /**
     * Replaces the whole list with the server's rows, so any unsaved added rows are dropped. On
     * failure the current rows stay as they are. Unlike saveGuider, onGetResultModel returns true
     * here, and each callback hides the loader itself.
     */
    private void getData() {
        VdianMyWebHelper.getGuider(new IModelResultListener<cn.pelrino.sme.component.vdian.model.GetGuiderModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, cn.pelrino.sme.component.vdian.model.GetGuiderModel data, List<cn.pelrino.sme.component.vdian.model.GetGuiderModel> dataList, String message, String hint) {
                // clear() empties the backing list without a notification. The following addData
                // produces the insert notification that the observer reacts to, which recalculates
                // the footers and the set-default flags for the fresh rows.
                shoppingListAdapter.getData().clear();
                shoppingListAdapter.addData(dataList);
                // After a reload no isAdd rows remain, so the save button is hidden again until
                // the add footer is tapped.
                nav.setRightVisibility(View.INVISIBLE);
                hideLoadingView();
            }

            @Override
            public void onFail(String code, String message, String hint) {
                hideLoadingView();
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                hideLoadingView();
                // Replaces the page with a retry view, and its click runs the same request again.
                showFailedLoading(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData();
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is paired with unregister in onDestroy, so the share helper is registered while the
        // activity is started.
        mWXShareUtils.register();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWXShareUtils.unregister();
        // This removes the observer that set() registered, so it no longer references the footers
        // after destroy.
        shoppingListAdapter.unregisterAdapterDataObserver(adapterDataObserver);
    }

    /**
     * This is assigned in set() before it is registered, and onDestroy relies on it being
     * non-null.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver;

    /**
     * Hides the set-default control on every row when any row is a new, unsaved one, and otherwise
     * shows it on every row. For example, three server rows plus one added row leave all four rows
     * with the flag false. The notifyDataSetChanged call reaches the observer's onChanged, which
     * only calls super, so calling this from the observer does not loop.
     */
    private void notifySetDefault() {
        for (cn.pelrino.sme.component.vdian.model.GetGuiderModel d : shoppingListAdapter.getData()) {
            if (d.isAdd) {
                for (cn.pelrino.sme.component.vdian.model.GetGuiderModel m : shoppingListAdapter.getData()) {
                    m.isShowSetDefault = false;
                }
                shoppingListAdapter.notifyDataSetChanged();
                return;
            }
        }

        for (cn.pelrino.sme.component.vdian.model.GetGuiderModel m : shoppingListAdapter.getData()) {
            m.isShowSetDefault = true;
        }
        shoppingListAdapter.notifyDataSetChanged();

    }

    private void set() {
        // Appends a blank new row. weixinAcct starts as "" rather than null because saveGuider
        // calls isEmpty() on it. The insert triggers the observer, which hides set-default on all
        // rows, and the save button becomes visible.
        footAddLayout.setOnClickListener(v -> {
            cn.pelrino.sme.component.vdian.model.GetGuiderModel guiderModel = new cn.pelrino.sme.component.vdian.model.GetGuiderModel();
            guiderModel.weixinAcct = "";
            guiderModel.isAdd = true;
            shoppingListAdapter.addData(guiderModel);
            nav.setRightVisibility(View.VISIBLE);
        });
        // onGetResultModel hides the loader before any callback runs. When data is null nothing is
        // shared and the page stays open.
        footInviteLayout.setOnClickListener(v -> {
            showLoadingView();
            VdianMyWebHelper.getInviteGuideForwardUrlOut(new IModelResultListener<GetInviteGuideForwardUrlOutModel>() {
                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    hideLoadingView();
                    return true;
                }

                @Override
                public void onSuccess(String code, GetInviteGuideForwardUrlOutModel data, List<GetInviteGuideForwardUrlOutModel> dataList, String message, String hint) {
                    if (data != null) {
                        shareWithWeixin(data);
                    }
                }

                @Override
                public void onFail(String code, String message, String hint) {
                    hideLoadingView();
                }

                @Override
                public void onError(String errorMsg) {
                    hideLoadingView();
                }
            });
        });

        // The two overridden range callbacks apply the same rule. When the list holds 10 or more
        // data rows, both footers are hidden. For example, nine rows plus one add gives ten rows,
        // and the footers disappear. At nine rows or fewer the footers are shown. Both callbacks
        // then recompute the set-default flags.
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                if (shoppingListAdapter.getData().size() >= 10) {
                    footAddLayout.setVisibility(View.GONE);
                    footInviteLayout.setVisibility(View.GONE);
                } else {
                    footAddLayout.setVisibility(View.VISIBLE);
                    footInviteLayout.setVisibility(View.VISIBLE);
                }
                notifySetDefault();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                if (shoppingListAdapter.getData().size() >= 10) {
                    footAddLayout.setVisibility(View.GONE);
                    footInviteLayout.setVisibility(View.GONE);
                } else {
                    footAddLayout.setVisibility(View.VISIBLE);
                    footInviteLayout.setVisibility(View.VISIBLE);
                }
                notifySetDefault();
            }
        };
        // This is registered after both footers exist, because the callbacks change their
        // visibility.
        shoppingListAdapter.registerAdapterDataObserver(adapterDataObserver);

        shoppingListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {

                    // Removes the row, then after 10 ms clears focus inside the list and hides the
                    // keyboard, once the removal has been posted.
                    case R.id.iv_component_vdian_my_shopping_list_name_delete:
                        adapter.remove(position);
                        rv_shopping_list.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                rv_shopping_list.clearFocus();
                                //可以强制收起键盘
                                hideSoftInput();
                            }
                        }, 10);
                        break;
                    // Asks for confirmation in a dialog before sending the request.
                    case R.id.tv_component_vdian_my_shopping_list_name_set_default:
                        setDefaultGuider(adapter, view, position);
                        break;
                }
            }
        });
        // The save button starts hidden. Only the add footer shows it, and a successful getData
        // hides it again.
        nav.setRightVisibility(View.INVISIBLE);
        nav.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is closed before the rows are read and sent.
                hideSoftInput();
                saveGuider(view);

            }
        });
    }

    /**
     * 提交新增且已填写的导购微信号，没有则直接关闭页面
     */
    private void saveGuider(final View v) {
        // Each new row with a non-empty account becomes a single-entry map keyed "weixinAcct". For
        // example, the rows [server A, added "", added "abc"] give [{weixinAcct: abc}]. Rows
        // already on the server are never resent.
        List<Map<String, String>> list = new ArrayList<>();
        for (cn.pelrino.sme.component.vdian.model.GetGuiderModel guiderModel : shoppingListAdapter.getData()) {
            if (guiderModel.isAdd && (!guiderModel.weixinAcct.isEmpty())) {
                Map<String, String> kv = new HashMap<>();
                kv.put("weixinAcct", guiderModel.weixinAcct);
                list.add(kv);
            }
        }

        if (CollectionUtil.isCollectionEmpty(list)) {
            finish();
            return;
        }
        showLoadingView();
        VdianMyWebHelper.addStoreGuider(list, new IModelResultListener<cn.pelrino.sme.component.vdian.model.GetGuiderModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // All handling happens here. It returns false, so onSuccess and onFail never run;
                // only onError, for a network error, has its own handling.
                // On code "40001" the loader is left up, and the reload from getData hides it. Any
                // other code shows the message and hides the loader, leaving the added rows in
                // place for editing.
                if (resultModel.code.equals(NetCodeConstants.SUCCESS)) {
                    // A non-empty String in data is shown in a dialog that cannot be cancelled.
                    // The reload runs only when the dialog is dismissed through the "知道了" button.
                    // Any other data reloads at once, and in both cases getData later hides the
                    // loader.
                    if (resultModel.data instanceof String && !((String) resultModel.data).isEmpty()) {
                        final UniversalDialogV2 dialog = new UniversalDialogV2(v.getContext());
                        dialog.setTitleVisible(false);
                        dialog.setContentText((String) resultModel.data);
                        dialog.setMaxHeight(DensityUtil.dip2px(dialog.getContext(), 220));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.addButton("知道了", 1, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                getData();
                            }
                        });
                        dialog.show();
                        // The dialog's height is fixed at 220dp, matching its max height, and its
                        // width is the dialog's own window width. The window's y offset is then
                        // copied from getWindowPositionY into its layout params.
                        dialog.setSize(dialog.getWindowWidth(), DensityUtil.dip2px(dialog.getContext(), 220));
                        Window dialogWindow = dialog.getWindow();
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialogWindow.getAttributes());
                        lp.y = dialog.getWindowPositionY();
                        dialogWindow.setAttributes(lp);
                    } else {
                        getData();
                    }

                } else {
                    showToast(resultModel.message);
                    hideLoadingView();
                }
                return false;
            }

            @Override
            public void onSuccess(String code, cn.pelrino.sme.component.vdian.model.GetGuiderModel data, List<cn.pelrino.sme.component.vdian.model.GetGuiderModel> dataList, String message, String hint) {

            }

            @Override
            public void onFail(String code, String message, String hint) {

            }

            @Override
            public void onError(String errorMsg) {
                // On a network error the loader is hidden and the error is shown, and the added
                // rows stay in place so the save can be retried.
                hideLoadingView();
                showToast(errorMsg);
            }
        });
    }

    /**
     * The row's model is read once, when the row is tapped, and captured as final. The confirm
     * button therefore sends that model's guiderId.
     */
    private void setDefaultGuider(BaseQuickAdapter adapter, View view, int position) {
        final cn.pelrino.sme.component.vdian.model.GetGuiderModel getGuiderModel = (cn.pelrino.sme.component.vdian.model.GetGuiderModel)adapter.getData().get(position);
        final UniversalDialogV2 dialog = new UniversalDialogV2(view.getContext());
        dialog.setTitleVisible(false);
        dialog.setContentText("确认设置该微信号为默认导购微信号？");
        dialog.addButton("取消", 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.addButton("确认", 1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success getData reloads the list and hides the loader. On failure a toast is
                // shown and the dialog closes. On a network error only the loader is hidden, and
                // the dialog stays open.
                showLoadingView();

                VdianMyWebHelper.setDefaultGuider(getGuiderModel.guiderId, new IModelResultListener() {
                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        return true;
                    }

                    @Override
                    public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                        getData();
                        dialog.dismiss();
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        hideLoadingView();
                        showToast(message);
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        hideLoadingView();
                    }
                });
            }
        });
        dialog.show();
    }

    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The list's window token is used, so this works whichever row held the keyboard.
        inputMethodManager.hideSoftInputFromWindow(rv_shopping_list.getWindowToken(), 0);
    }

    private void init() {
        setContentView(R.layout.component_vdian_my_shopping_list_activity);
        nav = findViewById(R.id.nav_component_vdian_my_shopping_list);
        rv_shopping_list = findViewById(R.id.rv_component_vdian_my_shopping_list);
        shoppingListAdapter = new ShoppingListAdapter();
        rv_shopping_list.setAdapter(shoppingListAdapter);
        rv_shopping_list.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off for the list.
        rv_shopping_list.setNestedScrollingEnabled(false);
        footAddLayout = new VDianShoppingListFootLayout(this, "新增");
        footInviteLayout = new VDianShoppingListFootLayout(this, "邀请新导购");
        shoppingListAdapter.addFooterView(footAddLayout);
        shoppingListAdapter.addFooterView(footInviteLayout);
        // It is only created here, and onStart registers it before any share can run.
        mWXShareUtils = new WXShareUtils(this);
    }

    /**
     * Builds a webpage message from the server's url, title and description. A thumbnail is added
     * only when the logo bitmap can be loaded, scaled to 150x150 and stored as bytes. Whether the
     * share succeeds, is cancelled or fails, the listener closes this page and any other instance
     * of this activity that the application tracks, and a failure also shows its message.
     */
    final void shareWithWeixin(GetInviteGuideForwardUrlOutModel shareData) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareData.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareData.title;
        msg.description = shareData.desc;
        Bitmap bitmap = DrawableUtils.getLocalFromNetBitmap(shareData.logo);
        if (bitmap != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            msg.thumbData = DrawableUtils.getBitmapBytes(thumbBmp);
        }


        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id comes from the share helper, built from "webpage".
        req.transaction = WXShareUtils.buildTransaction("webpage");
        req.message = msg;

        mWXShareUtils.setListener(new OnResponseListener() {
            @Override
            public void onSuccess() {
                SMEApplication.getInstance().finishParticularActivity(VDianMyShoppingListActivity.class);
                VDianMyShoppingListActivity.this.finish();
            }

            @Override
            public void onCancel() {
                SMEApplication.getInstance().finishParticularActivity(VDianMyShoppingListActivity.class);
                VDianMyShoppingListActivity.this.finish();
            }

            @Override
            public void onFail(String errorMessage) {
                ToastUtils.showShort(errorMessage);
                SMEApplication.getInstance().finishParticularActivity(VDianMyShoppingListActivity.class);
                VDianMyShoppingListActivity.this.finish();
            }
        });

        mWXShareUtils.share(0, req);
    }
}
