package cn.pelrino.sme.component.vdian.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.NoScrollListView;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.baseviews.basewebview.WebViewManager;
import cn.pelrino.sme.base.utils.CollectionUtil;
import cn.pelrino.sme.base.utils.DisplayLargeImageManager;
import cn.pelrino.sme.base.utils.ImageLoaderHelper;
import cn.pelrino.sme.component.vdian.VdianManager;
import cn.pelrino.sme.component.vdian.adapter.ProductListAdapter;
import cn.pelrino.sme.component.vdian.model.OrderItemModel;
import cn.pelrino.sme.component.vdian.net.VdianOrderWebHelper;
import cn.pelrino.sme.component.vdian.widget.VdianPromotionCostDialog;
import cn.pelrino.sme.component.vdian.widget.VdianRxInfoDialog;
import cn.pelrino.sme.eventbus.EventBusHelper;

import com.eltetor.baseview.widget.UniversalDialogV2;
import com.eltetor.common.CommonUtil;
import com.eltetor.common.DecimalUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

public class VdianOrderDetailActivity extends BaseActivity {
    public final static String EXTRA_PARAM = "ORDER_SN";
    private LinearLayout ll_vdian_order_bg_status, ll_vidan_order_detail_button_container, ll_vdian_order_detail_finish_time_container, ll_vdian_order_detail_deliver_info_container, ll_vdian_order_detail_qishou_info, ll_vdian_order_detail_cancel_container, ll_vdian_order_detail_remark_container,
            ll_vdian_order_detail_rx_container;
    private RelativeLayout rl_vdian_order_detail_deliver_money_container;
    private LinearLayout ll_vdian_order_detail_accept_time_container, ll_vdian_order_detail_user_drug_container;
    private TextView tv_vdian_order_status_name, tv_vdian_order_status_time, tv_vdian_order_detail_deliver_type_name, tv_vdian_order_detail_connect_person, tv_vdian_order_detail_message, tv_vdian_order_detail_address, tv_vdian_order_detail_product_amount,
            tv_vdian_order_detail_total_cost, tv_vdian_order_detail_accept, tv_vdian_order_detail_not_accept, tv_vdian_order_detail_earn_money, tv_vdian_order_detail_activity_money, tv_vdian_order_detail_activity_cost,
            tv_vdian_order_detail_deliver_money_cost, tv_vdian_delivery_desc;
    private TextView tv_vdian_order_detail_copy_phone, tv_vdian_order_detail_copy_address, tv_vdian_order_detail_order_time, tv_vdian_order_detail_accept_time, tv_vdian_order_detail_finish_time, tv_vdian_order_detail_finish_time_name, tv_vdian_order_detail_platform_cost;
    private TextView tv_vdian_order_detail_sn, tv_vdian_order_detail_copy_sn, tv_vdian_order_detail_deliver_status_name, tv_vdian_order_detail_deliver_message, tv_vdian_order_detail_qishou_name, tv_vdian_order_detail_qishou_phone, tv_vdian_order_detail_little_cost, tv_vdian_order_detail_cancel_reason;
    private TextView tv_vdian_order_detail_rx_name;
    private ImageView iv_vdian_order_detail_phone_call, iv_vdian_order_detail_qishou_call, iv_vdian_order_detail_rx_img;
    private ProductListAdapter productListAdapter;
    private NoScrollListView vdian_order_detail_product_list;
    private YSBNavigationBar vdian_order_detail_bar;
    private String sn;
    private OrderItemModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.component_vdian_order_detail_activity);
        getIntentParam();
        init();
        fillData();
        initListener();
    }

    private void getIntentParam() {
        sn = getIntent().getStringExtra(EXTRA_PARAM);
    }

    private void init() {
        vdian_order_detail_bar = (YSBNavigationBar) findViewById(R.id.vdian_order_detail_bar);
        ll_vdian_order_bg_status = (LinearLayout) findViewById(R.id.ll_vdian_order_bg_status);
        tv_vdian_order_status_name = (TextView) findViewById(R.id.tv_vdian_order_status_name);
        tv_vdian_order_status_time = (TextView) findViewById(R.id.tv_vdian_order_status_time);
        tv_vdian_order_detail_deliver_type_name = (TextView) findViewById(R.id.tv_vdian_order_detail_deliver_type_name);
        tv_vdian_order_detail_deliver_status_name = (TextView) findViewById(R.id.tv_vdian_order_detail_deliver_status_name);
        tv_vdian_order_detail_message = (TextView) findViewById(R.id.tv_vdian_order_detail_message);
        tv_vdian_order_detail_connect_person = (TextView) findViewById(R.id.tv_vdian_order_detail_connect_person);
        tv_vdian_order_detail_copy_phone = (TextView) findViewById(R.id.tv_vdian_order_detail_copy_phone);
        tv_vdian_order_detail_address = (TextView) findViewById(R.id.tv_vdian_order_detail_address);
        tv_vdian_order_detail_copy_address = (TextView) findViewById(R.id.tv_vdian_order_detail_copy_address);
        iv_vdian_order_detail_phone_call = (ImageView) findViewById(R.id.iv_vdian_order_detail_phone_call);
        tv_vdian_order_detail_product_amount = (TextView) findViewById(R.id.tv_vdian_order_detail_product_amount);
        vdian_order_detail_product_list = (NoScrollListView) findViewById(R.id.vdian_order_detail_product_list);
        tv_vdian_order_detail_total_cost = (TextView) findViewById(R.id.tv_vdian_order_detail_total_cost);
        tv_vdian_order_detail_sn = (TextView) findViewById(R.id.tv_vdian_order_detail_sn);
        tv_vdian_order_detail_copy_sn = (TextView) findViewById(R.id.tv_vdian_order_detail_copy_sn);
        tv_vdian_order_detail_order_time = (TextView) findViewById(R.id.tv_vdian_order_detail_order_time);
        tv_vdian_order_detail_accept_time = (TextView) findViewById(R.id.tv_vdian_order_detail_accept_time);
        tv_vdian_order_detail_finish_time = (TextView) findViewById(R.id.tv_vdian_order_detail_finish_time);
        tv_vdian_order_detail_not_accept = (TextView) findViewById(R.id.tv_vdian_order_detail_not_accept);
        tv_vdian_order_detail_accept = (TextView) findViewById(R.id.tv_vdian_order_detail_accept);
        ll_vidan_order_detail_button_container = (LinearLayout) findViewById(R.id.ll_vidan_order_detail_button_container);
        tv_vdian_delivery_desc = (TextView) findViewById(R.id.tv_vdian_delivery_desc);
        ll_vdian_order_detail_finish_time_container = (LinearLayout) findViewById(R.id.ll_vdian_order_detail_finish_time_container);
        ll_vdian_order_detail_accept_time_container = (LinearLayout) findViewById(R.id.ll_vdian_order_detail_accept_time_container);
        tv_vdian_order_detail_finish_time_name = (TextView) findViewById(R.id.tv_vdian_order_detail_finish_time_name);
        ll_vdian_order_detail_deliver_info_container = (LinearLayout) findViewById(R.id.ll_vdian_order_detail_deliver_info_container);
        tv_vdian_order_detail_deliver_message = (TextView) findViewById(R.id.tv_vdian_order_detail_deliver_message);
        ll_vdian_order_detail_qishou_info = (LinearLayout) findViewById(R.id.ll_vdian_order_detail_qishou_info);
        tv_vdian_order_detail_qishou_name = (TextView) findViewById(R.id.tv_vdian_order_detail_qishou_name);
        tv_vdian_order_detail_qishou_phone = (TextView) findViewById(R.id.tv_vdian_order_detail_qishou_phone);
        iv_vdian_order_detail_qishou_call = (ImageView) findViewById(R.id.iv_vdian_order_detail_qishou_call);
        ll_vdian_order_detail_cancel_container = (LinearLayout) findViewById(R.id.ll_vdian_order_detail_cancel_container);
        tv_vdian_order_detail_cancel_reason = (TextView) findViewById(R.id.tv_vdian_order_detail_cancel_reason);
        tv_vdian_order_detail_platform_cost = (TextView) findViewById(R.id.tv_vdian_order_detail_platform_cost);
        tv_vdian_order_detail_earn_money = (TextView) findViewById(R.id.tv_vdian_order_detail_earn_money);
        tv_vdian_order_detail_little_cost = (TextView) findViewById(R.id.tv_vdian_order_detail_little_cost);
        ll_vdian_order_detail_remark_container = (LinearLayout) findViewById(R.id.ll_vdian_order_detail_remark_container);
        rl_vdian_order_detail_deliver_money_container = (RelativeLayout) findViewById(R.id.rl_vdian_order_detail_deliver_money_container);
        tv_vdian_order_detail_deliver_money_cost = (TextView) findViewById(R.id.tv_vdian_order_detail_deliver_money_cost);
        tv_vdian_order_detail_activity_cost = (TextView) findViewById(R.id.tv_vdian_order_detail_activity_cost);
        tv_vdian_order_detail_activity_money = (TextView) findViewById(R.id.tv_vdian_order_detail_activity_money);
        ll_vdian_order_detail_rx_container = (LinearLayout) findViewById(R.id.ll_vdian_order_detail_rx_container);
        ll_vdian_order_detail_user_drug_container = (LinearLayout) findViewById(R.id.ll_vdian_order_detail_user_drug_container);
        tv_vdian_order_detail_rx_name = (TextView) findViewById(R.id.tv_vdian_order_detail_rx_name);
        iv_vdian_order_detail_rx_img = (ImageView) findViewById(R.id.iv_vdian_order_detail_rx_img);
        vdian_order_detail_bar.setTitle("订单详情");
    }

    private void fillData() {
        showLoadingView();
        VdianOrderWebHelper.getWeiShopOrderDetails(AuthManager.getUserInfo().storeId, sn, new IModelResultListener<OrderItemModel>() {
            @Override
            public void onSuccess(String code, OrderItemModel data, List<OrderItemModel> dataList, String message, String hint) {
                VdianOrderDetailActivity.this.model = data;
                setView(data);
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                hideLoadingView();
                showToast(errorMsg);
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                hideLoadingView();
                return true;
            }
        });
    }

    private void initListener() {
        //打电话
        iv_vdian_order_detail_phone_call.setOnClickListener(v -> {
            if (model == null) return;
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.recvPhone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        //复制手机号
        tv_vdian_order_detail_copy_phone.setOnClickListener(v -> {
            if (model == null) return;
            copy(model.recvPhone);
            showToast("复制成功");
        });
        //复制地址
        tv_vdian_order_detail_copy_address.setOnClickListener(v -> {
            if (model == null) return;
            copy(model.recvAddress);
            showToast("复制成功");
        });
        //复制订单号
        tv_vdian_order_detail_copy_sn.setOnClickListener(v -> {
            if (model == null) return;
            copy(model.sn);
            showToast("复制成功");
        });
        //点击商品小计查看
        tv_vdian_order_detail_little_cost.setOnClickListener(v -> {
            UniversalDialogV2 dialog = new UniversalDialogV2(this);
            dialog.setTitleVisible(true);
            dialog.setTitle("商品小计");
            dialog.setContentText("按照商品原价计算，不包含配送费");
            dialog.addButton("我知道了", 1, v1 -> dialog.dismiss());
            dialog.show();
        });
        //给配送员打电话
        iv_vdian_order_detail_qishou_call.setOnClickListener(v -> {
            if (model == null) return;
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.deliPhone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        //进入配送日履
        ll_vdian_order_detail_deliver_info_container.setOnClickListener(v -> VdianManager.enterVdianOrderDailyActivity(this, model));
        //点击接单
        tv_vdian_order_detail_accept.setOnClickListener(v -> {
            if (model == null) return;
            if (model.status == 1) {
                UniversalDialogV2 dialog = new UniversalDialogV2(this);
                dialog.setTitleVisible(false);
                if (model.isRxOrder == 1) {
                    dialog.setContentText("请确认已与客户确认处方？");
                } else {
                    if (model.deliverType == 0) {
                        dialog.setContentText("请确认您已准备好客户下单的商品，接单后将通知用户到店取货，确认接单？");
                    } else if (model.deliverType == 1) {
                        dialog.setContentText("此订单需要商家配送到家，确认接单？");
                    } else if (model.deliverType == 2) {
                        dialog.setContentText("请确认您已准备好客户下单的商品，接单后将通知骑手到店取货，确认接单？");
                    }
                }
                dialog.addButton("取消", 0, v1 -> dialog.dismiss());
                dialog.addButton("确认", 1, v12 -> {
                    dialog.dismiss();
                    updateOrderStatus(3, null);
                });
                dialog.show();
            } else if (model.status == 3) {
                if (model.deliverType == 1) {
                    UniversalDialogV2 dialog = new UniversalDialogV2(VdianOrderDetailActivity.this);
                    dialog.setTitleVisible(false);
                    dialog.setContentText("请跟用户确认收货之后再完成订单，确认交易完成吗？");
                    dialog.addButton("先等等", 0, v1 -> dialog.dismiss());
                    dialog.addButton("确定", 1, v12 -> {
                        dialog.dismiss();
                        OrderCompleteConfirm(model.id, () -> showToast("订单完成"));
                    });
                    dialog.show();
                } else if (model.deliverType == 0) {
                    OrderCompleteConfirm(model.id, () -> showToast("订单完成"));
                } else if (model.deliverType == 2 && model.processStatus == 50) {
                    OrderCompleteConfirm(model.id, () -> showToast("订单完成"));
                }
            }
        });
        //点击不接单
        tv_vdian_order_detail_not_accept.setOnClickListener(v -> {
            if (model == null) return;
            UniversalDialogV2 dialog = new UniversalDialogV2(this);
            dialog.setTitleVisible(false);
            if (model.isRxOrder == 1) {
                dialog.setContentText("取消需求后，该需求单不能恢复，确认取消需求？");
            } else {
                dialog.setContentText("选择不接单后，订单将不能再恢复接单，确认不接单吗？");
            }
            dialog.addButton("取消", 0, v1 -> dialog.dismiss());
            dialog.addButton("确认", 1, v12 -> {
                dialog.dismiss();
                updateOrderStatus(6, null);
            });
            dialog.show();
        });
        //点击配送说明
        tv_vdian_delivery_desc.setOnClickListener(v -> WebViewManager.enterWebViewActivity(this, model.deliverUrl));
        //点击活动明细
        tv_vdian_order_detail_activity_cost.setOnClickListener(v -> {
            if (model == null) return;
            VdianPromotionCostDialog dialog = new VdianPromotionCostDialog(this);
            dialog.setPromotionData(model.promotionTotalPrice, model.promotionData);
            dialog.show();
        });
        //点击用药人信息查看处方详情
        ll_vdian_order_detail_user_drug_container.setOnClickListener(v -> {
            if (model.inquiryInfo == null) {
                return;
            }
            VdianRxInfoDialog dialog = new VdianRxInfoDialog(this);
            dialog.set(model.inquiryInfo);
            dialog.show();
        });
        //点击处方图片进入大图
        iv_vdian_order_detail_rx_img.setOnClickListener(v -> {
            if (CommonUtil.isStringNotEmpty(model.rxUrl)) {
                DisplayLargeImageManager.enterDisplayLargeImageActivity(this, model.rxUrl);
            }
        });
    }

    private void updateOrderStatus(int status, OnUpdateFinishListener listener) {
        VdianOrderWebHelper.updateOrderStatus(model.id, status, new IModelResultListener() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                fillData();
                EventBusHelper.post(EventBusHelper.getOrdersEventBus(1));
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    private void OrderCompleteConfirm(int id, OnUpdateFinishListener listener) {
        VdianOrderWebHelper.OrderCompleteConfirm(id, new IModelResultListener() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                fillData();
                EventBusHelper.post(EventBusHelper.getOrdersEventBus(1));
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    /**
     * 复制文本
     */
    private boolean copy(String text) {
        try {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", text));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void setView(OrderItemModel model) {
        tv_vdian_order_status_name.setText(model.topStatusName);
        tv_vdian_order_status_time.setText(model.statusTime);
        tv_vdian_order_detail_deliver_type_name.setText(model.deliverTypeName);
        if (CommonUtil.isStringEmpty(model.message)) {
            tv_vdian_order_detail_message.setText("无");
        } else {
            tv_vdian_order_detail_message.setText(model.message);
        }
        tv_vdian_order_detail_deliver_status_name.setText(model.statusName);
        tv_vdian_order_detail_connect_person.setText(model.recvName + "（" + model.recvPhone + "）");
        if (CommonUtil.isStringEmpty(model.recvAddress)) {
            tv_vdian_order_detail_address.setText("未填写地址");
            tv_vdian_order_detail_copy_address.setVisibility(View.GONE);
        } else {
            tv_vdian_order_detail_copy_address.setVisibility(View.VISIBLE);
            tv_vdian_order_detail_address.setText(model.recvAddress);
        }
        tv_vdian_order_detail_product_amount.setText(model.totalAmount + "件商品");
        tv_vdian_order_detail_total_cost.setText(getResources().getString(R.string.symbol_of_RMB) + DecimalUtil.FormatMoney(model.totalCost));
        tv_vdian_order_detail_platform_cost.setText("-" + getResources().getString(R.string.symbol_of_RMB) + DecimalUtil.FormatMoney(model.serviceCost));
        tv_vdian_order_detail_earn_money.setText(getResources().getString(R.string.symbol_of_RMB) + DecimalUtil.FormatMoney(model.totalPrice));
        tv_vdian_order_detail_sn.setText(model.sn);
        tv_vdian_order_detail_order_time.setText(model.addTime);
        if (CommonUtil.isStringEmpty(model.acceptTime)) {
            tv_vdian_order_detail_accept_time.setText("-");
        } else {
            tv_vdian_order_detail_accept_time.setText(model.acceptTime);
        }
        if (CommonUtil.isStringEmpty(model.finishedTime)) {
            tv_vdian_order_detail_finish_time.setText("-");
        } else {
            tv_vdian_order_detail_finish_time.setText(model.finishedTime);
        }
        if (CommonUtil.isStringNotEmpty(model.cancelReason)) {
            ll_vdian_order_detail_cancel_container.setVisibility(View.VISIBLE);
            tv_vdian_order_detail_cancel_reason.setText(model.cancelReason);
        } else {
            ll_vdian_order_detail_cancel_container.setVisibility(View.GONE);
        }
        if (model.deliverType == 1) {
            tv_vdian_order_detail_deliver_money_cost.setText(getResources().getString(R.string.symbol_of_RMB) + DecimalUtil.FormatMoney(Double.parseDouble(model.deliverFee), "#0"));
            rl_vdian_order_detail_deliver_money_container.setVisibility(View.VISIBLE);
        } else {
            rl_vdian_order_detail_deliver_money_container.setVisibility(View.GONE);
        }
        if (CollectionUtil.isCollectionNotEmpty(model.promotionData) && model.promotionTotalPrice > 0) {
            Drawable right = getResources().getDrawable(R.drawable.vdian_order_delivery_ask_icon);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            tv_vdian_order_detail_activity_cost.setCompoundDrawables(null, null, right, null);
            tv_vdian_order_detail_activity_cost.setEnabled(true);
        } else {
            tv_vdian_order_detail_activity_cost.setCompoundDrawables(null, null, null, null);
            tv_vdian_order_detail_activity_cost.setEnabled(false);
        }
        tv_vdian_order_detail_activity_money.setText("-" + getResources().getString(R.string.symbol_of_RMB) + DecimalUtil.FormatMoney(model.promotionTotalPrice));
        productListAdapter = new ProductListAdapter(this);
        vdian_order_detail_product_list.setAdapter(productListAdapter);
        productListAdapter.addAll(model.details);
        //配送说明链接
        tv_vdian_delivery_desc.setVisibility(View.GONE);
        //骑手配送显示配送信息
        if (model.deliverType == 2) {
            if (model.processStatus == 0) {
                if (CommonUtil.isStringNotEmpty(model.deliverInfo)) {
                    tv_vdian_order_detail_deliver_message.setText(model.deliverInfo);
                    ll_vdian_order_detail_deliver_info_container.setVisibility(View.VISIBLE);
                }
            } else if (model.processStatus == 20 || model.processStatus == 30 || model.processStatus == 50) {
                if (CommonUtil.isStringNotEmpty(model.deliverInfo)) {
                    ll_vdian_order_detail_deliver_info_container.setVisibility(View.VISIBLE);
                    tv_vdian_order_detail_deliver_message.setText(model.deliverInfo);
                    if (CommonUtil.isStringNotEmpty(model.deliName) && CommonUtil.isStringNotEmpty(model.deliPhone)) {
                        tv_vdian_order_detail_qishou_name.setText(model.deliName);
                        tv_vdian_order_detail_qishou_phone.setText("(" + model.deliPhone + ")");
                        iv_vdian_order_detail_qishou_call.setVisibility(View.VISIBLE);
                        ll_vdian_order_detail_qishou_info.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ll_vdian_order_detail_deliver_info_container.setVisibility(View.GONE);
                iv_vdian_order_detail_qishou_call.setVisibility(View.GONE);
                ll_vdian_order_detail_qishou_info.setVisibility(View.GONE);
            }
        }
        if (model.isRxOrder == 1) {
            ll_vdian_order_detail_rx_container.setVisibility(View.VISIBLE);
            tv_vdian_order_detail_rx_name.setText(model.drugUserInfo);
            ImageLoaderHelper.displayImage(model.rxUrl, iv_vdian_order_detail_rx_img, R.drawable.bg_default_img);
        } else {
            ll_vdian_order_detail_rx_container.setVisibility(View.GONE);
        }
        setButtonStatus(model);
    }

    private void setButtonStatus(OrderItemModel model) {
        switch (model.status) {
            case 1: {
                ll_vidan_order_detail_button_container.setVisibility(View.VISIBLE);
                tv_vdian_order_detail_not_accept.setVisibility(View.VISIBLE);
                ll_vdian_order_bg_status.setBackgroundColor(getResources().getColor(R.color._ea6074));
                tv_vdian_order_detail_deliver_status_name.setTextColor(getResources().getColor(R.color._ea6074));
                tv_vdian_order_detail_finish_time_name.setText("完成时间");
                ll_vdian_order_detail_accept_time_container.setVisibility(View.VISIBLE);
                //处理处方订单状态
                if (model.isRxOrder == 1) {
                    tv_vdian_order_detail_accept.setText("确认需求");
                    tv_vdian_order_detail_not_accept.setText("取消需求");
                }
                break;
            }
            case 3: {
                ll_vidan_order_detail_button_container.setVisibility(View.VISIBLE);
                tv_vdian_order_detail_not_accept.setVisibility(View.GONE);
                tv_vdian_order_detail_accept.setText("交易完成");
                ll_vdian_order_bg_status.setBackgroundColor(getResources().getColor(R.color._ff8c53));
                tv_vdian_order_detail_deliver_status_name.setTextColor(getResources().getColor(R.color._ff8c53));
                tv_vdian_order_detail_finish_time_name.setText("完成时间");
                ll_vdian_order_detail_accept_time_container.setVisibility(View.VISIBLE);
                //骑手配送仅在 processStatus 为 50 时显示完成按钮
                if (model.deliverType == 2) {
                    if (model.processStatus == 50) {
                        ll_vidan_order_detail_button_container.setVisibility(View.VISIBLE);
                    } else {
                        ll_vidan_order_detail_button_container.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 4: {
                ll_vidan_order_detail_button_container.setVisibility(View.GONE);
                ll_vdian_order_bg_status.setBackgroundColor(getResources().getColor(R.color._01cc95));
                tv_vdian_order_detail_deliver_status_name.setTextColor(getResources().getColor(R.color._01cc95));
                tv_vdian_order_detail_finish_time_name.setText("完成时间");
                ll_vdian_order_detail_accept_time_container.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                ll_vidan_order_detail_button_container.setVisibility(View.GONE);
                ll_vdian_order_bg_status.setBackgroundColor(getResources().getColor(R.color._a4a4a4));
                tv_vdian_order_detail_deliver_status_name.setTextColor(getResources().getColor(R.color._666666));
                tv_vdian_order_detail_finish_time_name.setText("取消时间");
                ll_vdian_order_detail_accept_time_container.setVisibility(View.GONE);
                break;
            }
        }
    }

    public interface OnUpdateFinishListener {
        void onFinished();
    }
}
