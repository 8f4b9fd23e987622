/*
 * Renders each order as a card in a list. getView fills the header, recipient, address and totals,
 * puts up to two products into a nested product list, wires the dial and navigation clicks, and
 * then hands the row to setUIStatus. setUIStatus shows or hides the button, tags, remark and rider
 * sections based on status, delivery type and process status. Completing an order calls
 * VdianOrderWebHelper.OrderCompleteConfirm and, on success, posts an orders event through
 * EventBusHelper. Rows are recycled through a ViewHolder kept in the view's tag, so each status
 * branch sets section visibility explicitly instead of relying on layout defaults.
 */
package cn.pelrino.sme.component.vdian.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.NoScrollListView;
import cn.pelrino.sme.base.baseviews.basewebview.WebViewManager;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.component.vdian.VdianManager;
import cn.pelrino.sme.component.vdian.model.OrderItemModel;
import cn.pelrino.sme.component.vdian.net.VdianOrderWebHelper;
import cn.pelrino.sme.eventbus.EventBusHelper;

import com.eltetor.baseview.widget.UniversalDialogV2;
import com.eltetor.common.CommonUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

public class OrderItemAdapter extends ArrayAdapter<OrderItemModel> {

    public OrderItemAdapter(Context context) {
        super(context, R.layout.vdian_order_item_layout);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.vdian_order_item_layout,null);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder viewHolder = (ViewHolder)convertView.getTag();

        final OrderItemModel orderItemModel = getItem(position);
        viewHolder.tv_order_delivery_tips.setText(orderItemModel.deliverTypeName);
        viewHolder.tv_order_time.setText(orderItemModel.statusTime);
        // A fresh nested adapter is created on every bind, so the product list shows only the
        // current order's products even when the card view is recycled.
        OrderItemProductListAdapter orderItemProductListAdapter = new OrderItemProductListAdapter(getContext());
        viewHolder.vdian_order_product_list.setAdapter(orderItemProductListAdapter);

        // Only the first two products are listed. For example, with 5 details, subList(0,2) shows
        // items 0 and 1, and setUIStatus shows the "more products" label for statuses 1 and 3.
        if (orderItemModel.details.size() > 2){
            orderItemProductListAdapter.addAll(orderItemModel.details.subList(0,2));
        }else {
            orderItemProductListAdapter.addAll(orderItemModel.details);
        }
        viewHolder.tv_order_status.setText(orderItemModel.statusName);
        // The recipient's name is followed by the phone number in full-width parentheses.
        viewHolder.tv_order_person_name_phone.setText(orderItemModel.recvName + "（" + orderItemModel.recvPhone + "）");
        // When recvAddress is empty, a placeholder meaning "no address filled in" is shown
        // instead.
        if (CommonUtil.isStringEmpty(orderItemModel.recvAddress)){
            viewHolder.tv_order_address.setText("未填写地址");
        }else {
            viewHolder.tv_order_address.setText(orderItemModel.recvAddress);
        }

        // For example, totalAmount 3 and totalPrice 12.5 give "3件商品  |  预计收入 ", then the RMB
        // symbol string resource, then "12.5".
        viewHolder.tv_order_product_num_price.setText(orderItemModel.totalAmount + "件商品" + "  |  " + "预计收入 " + getContext().getResources().getString(R.string.symbol_of_RMB) + orderItemModel.totalPrice);

        // Both listeners capture orderItemModel and are reassigned on every bind. A recycled card
        // therefore opens the current order's deliverUrl page, and tapping any product row opens
        // the detail screen for the current sn.
        viewHolder.tv_vdian_delivery_desc.setOnClickListener(v -> WebViewManager.enterWebViewActivity(getContext(), orderItemModel.deliverUrl));
        viewHolder.vdian_order_product_list.setOnItemClickListener((adapterView, view, position1, id) -> VdianManager.enterVdianOrderDetailActivity(getContext(), orderItemModel.sn));
        if (!CommonUtil.isStringEmpty(orderItemModel.recvPhone)){
            viewHolder.iv_order_phone_call.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderItemModel.recvPhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            });
        }else {
            // recycled views must not keep dialing a previous order's number
            viewHolder.iv_order_phone_call.setOnClickListener(null);
        }

        // The status-dependent sections are set after the shared texts. The padding that follows
        // depends only on position.
        setUIStatus(orderItemModel, viewHolder);

        // The first card gets 10dp top and 5dp bottom padding, the last card 5dp top and 10dp
        // bottom, and others 5dp on both, so neighbouring cards are 10dp apart. A one-item list
        // takes only the first branch.
        if (position == 0){
            viewHolder.llItemRoot.setPadding(CommonUtil.dp2px(getContext(), 10), CommonUtil.dp2px(getContext(), 10), CommonUtil.dp2px(getContext(), 10), CommonUtil.dp2px(getContext(), 5));
        }else if (position == getCount() - 1){
            viewHolder.llItemRoot.setPadding(CommonUtil.dp2px(getContext(), 10), CommonUtil.dp2px(getContext(), 5), CommonUtil.dp2px(getContext(), 10), CommonUtil.dp2px(getContext(), 10));
        }else {
            viewHolder.llItemRoot.setPadding(CommonUtil.dp2px(getContext(), 10), CommonUtil.dp2px(getContext(), 5), CommonUtil.dp2px(getContext(), 10), CommonUtil.dp2px(getContext(), 5));
        }

        return convertView;
    }

    /**
     * Chooses section visibility, status text colour and button action from status. Status 1 shows
     * the processing button, and status 3 shows the completion button with optional rider info.
     * Status 4 and any other value hide the button, products and extras, differing only in status
     * colour.
     */
    private void setUIStatus(OrderItemModel orderItemModel, ViewHolder viewHolder){
        switch (orderItemModel.status) {
            case 1:
                // isRxOrder 1 shows the prescription-drug tag and labels the button "需求处理".
                // Otherwise the tag is hidden and the label is "订单处理". In both cases the button
                // opens the order detail screen.
                if (orderItemModel.isRxOrder == 1){
                    viewHolder.tv_vdian_order_rx_drug.setVisibility(View.VISIBLE);
                    viewHolder.tv_order_deal_with.setText("需求处理");
                }else {
                    viewHolder.tv_vdian_order_rx_drug.setVisibility(View.GONE);
                    viewHolder.tv_order_deal_with.setText("订单处理");
                }
                viewHolder.tv_order_deal_with.setOnClickListener(v -> VdianManager.enterVdianOrderDetailActivity(getContext(), orderItemModel.sn));

                viewHolder.ll_vdian_button_container.setVisibility(View.VISIBLE);
                viewHolder.tv_order_status.setTextColor(getContext().getResources().getColor(R.color._ea6074));
                viewHolder.vdian_order_product_list.setVisibility(View.VISIBLE);
                viewHolder.tv_vdian_delivery_desc.setVisibility(View.GONE);
                // The "more products" label appears only when getView truncated the product list
                // to two entries.
                if (orderItemModel.details.size() > 2){
                    viewHolder.tv_vdian_order_more_product.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.tv_vdian_order_more_product.setVisibility(View.GONE);
                }
                // The remark section appears only when the order carries a message, and its text
                // is set only in that case.
                if (CommonUtil.isStringEmpty(orderItemModel.message)){
                    viewHolder.ll_order_remark_container.setVisibility(View.GONE);
                }else {
                    viewHolder.ll_order_remark_container.setVisibility(View.VISIBLE);
                    viewHolder.tv_order_remark.setText(orderItemModel.message);
                }
                viewHolder.rl_order_qishou_container.setVisibility(View.GONE); // 骑手
                // deliverType 1 shows the delivery tag for pending orders; other delivery types
                // hide it.
                if (orderItemModel.deliverType == 1){
                    viewHolder.tv_vdian_order_deliver_tips.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.tv_vdian_order_deliver_tips.setVisibility(View.GONE);
                }
                break;
            case 3:
                viewHolder.tv_order_deal_with.setText("交易完成");
                // The button container is made visible here first. For deliverType 2, the
                // processStatus branch below may hide it again, so this line must stay before that
                // branch.
                viewHolder.ll_vdian_button_container.setVisibility(View.VISIBLE);
                viewHolder.tv_vdian_order_deliver_tips.setVisibility(View.GONE);
                viewHolder.tv_order_status.setTextColor(getContext().getResources().getColor(R.color._ff8c53));
                viewHolder.vdian_order_product_list.setVisibility(View.VISIBLE);
                viewHolder.tv_vdian_delivery_desc.setVisibility(View.GONE);
                if (orderItemModel.details.size() > 2){
                    viewHolder.tv_vdian_order_more_product.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.tv_vdian_order_more_product.setVisibility(View.GONE);
                }
                if (orderItemModel.isRxOrder == 1){
                    viewHolder.tv_vdian_order_rx_drug.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.tv_vdian_order_rx_drug.setVisibility(View.GONE);
                }
                viewHolder.ll_order_remark_container.setVisibility(View.GONE);
                // For deliverType 2, the rider block follows processStatus. Status 20 shows the
                // rider with "接单", 30 with "取货", and 50 with "送达" while also keeping the button
                // visible. Status 0 or any other value hides both the rider block and the button.
                // For example, deliPhone P and processTime T at status 30 give "(P)  T取货".
                if (orderItemModel.deliverType == 2){
                    if (orderItemModel.processStatus == 0) {
                        viewHolder.ll_vdian_button_container.setVisibility(View.GONE);
                        viewHolder.rl_order_qishou_container.setVisibility(View.GONE);
                    }else if (orderItemModel.processStatus == 20) {
                        viewHolder.ll_vdian_button_container.setVisibility(View.GONE);
                        viewHolder.rl_order_qishou_container.setVisibility(View.VISIBLE);
                        viewHolder.tv_order_qishou_name.setText(orderItemModel.deliName);
                        viewHolder.tv_order_qishou_phone_recv_time.setText("(" + orderItemModel.deliPhone + ")" + "  " + orderItemModel.processTime + "接单");
                    }else if (orderItemModel.processStatus == 30) {
                        viewHolder.ll_vdian_button_container.setVisibility(View.GONE);
                        viewHolder.rl_order_qishou_container.setVisibility(View.VISIBLE);
                        viewHolder.tv_order_qishou_name.setText(orderItemModel.deliName);
                        viewHolder.tv_order_qishou_phone_recv_time.setText("(" + orderItemModel.deliPhone + ")" + "  " + orderItemModel.processTime + "取货");
                    } else if (orderItemModel.processStatus == 50) {
                        viewHolder.ll_vdian_button_container.setVisibility(View.VISIBLE);
                        viewHolder.rl_order_qishou_container.setVisibility(View.VISIBLE);
                        viewHolder.tv_order_qishou_name.setText(orderItemModel.deliName);
                        viewHolder.tv_order_qishou_phone_recv_time.setText("(" + orderItemModel.deliPhone + ")" + "  " + orderItemModel.processTime + "送达");
                    }else {
                        viewHolder.ll_vdian_button_container.setVisibility(View.GONE);
                        viewHolder.rl_order_qishou_container.setVisibility(View.GONE);
                    }
                    // The rider dial button is rebound for every deliverType 2 order, so it always
                    // dials the current order's deliPhone.
                    viewHolder.iv_order_qishou_call.setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderItemModel.deliPhone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    });
                }else {
                    viewHolder.rl_order_qishou_container.setVisibility(View.GONE);
                }
                // For deliverType 1, a confirmation dialog asks the merchant to confirm receipt
                // with the user before completing. Other delivery types send the completion
                // request straight away.
                viewHolder.tv_order_deal_with.setOnClickListener(v -> {
                    if (orderItemModel.deliverType == 1){
                        UniversalDialogV2 universalDialogV2 = new UniversalDialogV2(getContext());
                        universalDialogV2.setTitleVisible(false);
                        universalDialogV2.setContentText("请跟用户确认收货之后再完成订单，确认交易完成吗？");
                        // "先等等" only closes the dialog. "确定" closes it and then sends the
                        // completion request for orderItemModel.id.
                        universalDialogV2.addButton("先等等", 0, (dialogView) -> universalDialogV2.dismiss());
                        universalDialogV2.addButton("确定", 1, dialogView -> {
                            universalDialogV2.dismiss();
                            VdianOrderWebHelper.OrderCompleteConfirm(orderItemModel.id, new IModelResultListener() {
                                @Override
                                public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                                    // On success, an orders event built with 1 is posted to
                                    // EventBus subscribers. The adapter itself does not change its
                                    // items here.
                                    EventBusHelper.post(EventBusHelper.getOrdersEventBus(1));
                                    ToastUtils.showShort("订单已完成");
                                }

                                @Override
                                public void onFail(String code, String message, String hint) {
                                    // A failed request shows the message it returned, while
                                    // onError shows nothing.
                                    ToastUtils.showShort(message);
                                }

                                @Override
                                public void onError(String errorMsg) {

                                }

                                @Override
                                public boolean onGetResultModel(NetResultModel resultModel) {
                                    return true;
                                }
                            });
                        });
                        universalDialogV2.show();

                    }else {
                        // This path uses the same callbacks as the dialog path, just without
                        // asking for confirmation first.
                        VdianOrderWebHelper.OrderCompleteConfirm(orderItemModel.id, new IModelResultListener() {
                            @Override
                            public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                                EventBusHelper.post(EventBusHelper.getOrdersEventBus(1));
                                ToastUtils.showShort("订单已完成");
                            }

                            @Override
                            public void onFail(String code, String message, String hint) {
                                ToastUtils.showShort(message);
                            }

                            @Override
                            public void onError(String errorMsg) {

                            }

                            @Override
                            public boolean onGetResultModel(NetResultModel resultModel) {
                                return true;
                            }
                        });
                    }
                });
                break;
            // Status 4 hides every optional section, including the product list, and uses its own
            // status colour.
            case 4:
                viewHolder.ll_vdian_button_container.setVisibility(View.GONE);
                viewHolder.tv_vdian_order_deliver_tips.setVisibility(View.GONE);
                viewHolder.tv_order_status.setTextColor(getContext().getResources().getColor(R.color._01cc95));
                viewHolder.tv_vdian_order_rx_drug.setVisibility(View.GONE);
                viewHolder.vdian_order_product_list.setVisibility(View.GONE);
                viewHolder.tv_vdian_delivery_desc.setVisibility(View.GONE);
                viewHolder.tv_vdian_order_more_product.setVisibility(View.GONE);
                viewHolder.ll_order_remark_container.setVisibility(View.GONE);
                viewHolder.rl_order_qishou_container.setVisibility(View.GONE); // 骑手
                break;
            // Any other status value is handled like 4, but with a different status text colour.
            default:
                viewHolder.tv_vdian_order_deliver_tips.setVisibility(View.GONE);
                viewHolder.ll_vdian_button_container.setVisibility(View.GONE);
                viewHolder.tv_order_status.setTextColor(getContext().getResources().getColor(R.color._666666));
                viewHolder.tv_vdian_order_rx_drug.setVisibility(View.GONE);
                viewHolder.vdian_order_product_list.setVisibility(View.GONE);
                viewHolder.tv_vdian_delivery_desc.setVisibility(View.GONE);
                viewHolder.tv_vdian_order_more_product.setVisibility(View.GONE);
                viewHolder.ll_order_remark_container.setVisibility(View.GONE);
                viewHolder.rl_order_qishou_container.setVisibility(View.GONE); // 骑手
                break;
        }
    }

    /**
     * Caches every view of one order card so that binding skips repeated lookups. The comment
     * groups mirror the card's sections: title, remark, actions, delivery, products, rider and
     * tags.
     */
    public static class ViewHolder {
        private LinearLayout llItemRoot;

        // 标题
        private TextView tv_order_delivery_tips;
        private TextView tv_order_time;

        // 备注
        private LinearLayout ll_order_remark_container;
        private TextView tv_order_remark;

        private TextView tv_order_status;
        private TextView tv_order_person_name_phone;
        private TextView tv_order_address;
        private ImageView iv_order_phone_call;
        private TextView tv_order_product_num_price;

        // 处理
        private LinearLayout ll_vdian_button_container;
        private TextView tv_order_deal_with;

        // 配送
        private TextView tv_vdian_delivery_desc;

        // 商品列表
        private NoScrollListView vdian_order_product_list;
        private TextView tv_vdian_order_more_product;

        // 骑手
        private RelativeLayout rl_order_qishou_container;
        private TextView tv_order_qishou_name;
        private TextView tv_order_qishou_phone_recv_time;
        private ImageView iv_order_qishou_call;

        // 配送标签
        private TextView tv_vdian_order_deliver_tips;

        // 处方药标签
        private TextView tv_vdian_order_rx_drug;

        ViewHolder(View view){
            llItemRoot = view.findViewById(R.id.vdian_order_item_root);
            tv_order_delivery_tips = view.findViewById(R.id.tv_order_delivery_tips);
            tv_order_time = view.findViewById(R.id.tv_order_time);
            ll_order_remark_container = view.findViewById(R.id.ll_order_remark_container);
            tv_order_remark = view.findViewById(R.id.tv_order_remark);
            tv_order_status = view.findViewById(R.id.tv_order_status);
            tv_order_person_name_phone = view.findViewById(R.id.tv_order_person_name_phone);
            tv_order_address = view.findViewById(R.id.tv_order_address);
            iv_order_phone_call = view.findViewById(R.id.iv_order_phone_call);
            tv_order_product_num_price = view.findViewById(R.id.tv_order_product_num_price);
            ll_vdian_button_container = view.findViewById(R.id.ll_vdian_button_container);
            tv_order_deal_with = view.findViewById(R.id.tv_order_deal_with);
            tv_vdian_delivery_desc = view.findViewById(R.id.tv_vdian_delivery_desc);
            vdian_order_product_list = view.findViewById(R.id.vdian_order_product_list);
            tv_vdian_order_more_product = view.findViewById(R.id.tv_vdian_order_more_product);

            rl_order_qishou_container = view.findViewById(R.id.rl_order_qishou_container);
            tv_order_qishou_name = view.findViewById(R.id.tv_order_qishou_name);
            tv_order_qishou_phone_recv_time = view.findViewById(R.id.tv_order_qishou_phone_recv_time);
            iv_order_qishou_call = view.findViewById(R.id.iv_order_qishou_call);
            tv_vdian_order_deliver_tips = view.findViewById(R.id.tv_vdian_order_deliver_tips);
            tv_vdian_order_rx_drug = view.findViewById(R.id.tv_vdian_order_rx_drug);
        }
    }
}
