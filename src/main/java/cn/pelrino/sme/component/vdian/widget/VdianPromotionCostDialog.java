/*
 * A bottom-anchored, full-width dialog that lists promotion entries above a total discount line.
 * The constructor sets the window attributes, then inflates the content, binds the adapter, caps
 * the scroll area's height and wires the close button. Callers pass in the total and the list
 * through setPromotionData. The list area is limited to two fifths of the screen height minus the
 * measured title and total rows.
 */
package cn.pelrino.sme.component.vdian.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.NoScrollListView;
import cn.pelrino.sme.component.vdian.adapter.PromotionCostAdapter;
import cn.pelrino.sme.component.vdian.model.OrderItemModel;

import com.eltetor.baseview.widget.UniversalDialog;
import com.eltetor.common.DecimalUtil;

import java.util.List;

/**
 * 活动优惠
 */
public class VdianPromotionCostDialog extends UniversalDialog {
    private LinearLayout rootLayout;
    private ImageView ivClose;
    private NoScrollListView listView;
    private TextView tvCostMoney;
    private TextView tv_title;
    private FixedHeightScrollview mScrollView;
    private PromotionCostAdapter mPromotionCostAdapter;

    private double promotionTotalPrice;
    private List<OrderItemModel.PromotionModel> mPromotionData;

    public VdianPromotionCostDialog(Context context) {
        super(context);
        Window window = getWindow();
        //获得Window的LayoutParams
        WindowManager.LayoutParams wl = window.getAttributes();
        Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽度用
        wl.gravity = Gravity.BOTTOM;
        // The width is the display width in pixels, so the dialog spans the screen.
        wl.width = d.getWidth();
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Window attributes are applied before any content exists; the contentView is set
        // afterwards in init.
        wl.windowAnimations = R.style.popupwindow_animation_style;//弹出动画
        window.setAttributes(wl);
        init();
        set();
    }

    private void init() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.vdian_promotion_cost_dialog, null);
        setContentView(contentView);
        rootLayout = (LinearLayout) contentView.findViewById(R.id.root_layout);
        ivClose = (ImageView) contentView.findViewById(R.id.iv_close);
        listView = (NoScrollListView) contentView.findViewById(R.id.list_view);
        tvCostMoney = (TextView) contentView.findViewById(R.id.tv_cost_money);
        tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        mScrollView = (FixedHeightScrollview) contentView.findViewById(R.id.scroll_view);
        mPromotionCostAdapter = new PromotionCostAdapter(getContext());
        listView.setAdapter(mPromotionCostAdapter);
        // Runs last in init because it measures tv_title and tvCostMoney, which must already be
        // found.
        setFixedHeight();
    }

    private void set() {
        ivClose.setOnClickListener(v -> dismiss());
    }

    /**
     * 必须在setContentView()后调用
     */
    public void setPromotionData(double promotionTotalPrice, List<OrderItemModel.PromotionModel> mPromotionData) {
        // The constructor already calls setContentView through init, so the views used here exist
        // once the dialog is built.
        this.promotionTotalPrice = promotionTotalPrice;
        this.mPromotionData = mPromotionData;
        // The total is shown as a minus sign, the currency symbol string, then the formatted
        // amount. It is taken as given, not summed from the list.
        tvCostMoney.setText("-" + getContext().getResources().getString(R.string.symbol_rmb) + DecimalUtil.FormatMoney(promotionTotalPrice));
        mPromotionCostAdapter.addAll(mPromotionData);
    }

    private void setFixedHeight() {
        // 先调用measure，之后getMeasuredHeight才能取到高度
        tv_title.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        tvCostMoney.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The multiplication comes before the division, so integer truncation happens only once.
        // For a 1999px screen, 1999*2/5 = 799, where 1999/5*2 would give 798. With a 100px title
        // and a 60px total, the cap is 639px.
        int maxHeight = getScreenHeight() * 2 / 5 - tv_title.getMeasuredHeight() - tvCostMoney.getMeasuredHeight();
        mScrollView.setMaxHeight(maxHeight, View.MeasureSpec.EXACTLY);
    }

    //获取屏幕高度
    private int getScreenHeight() {
        // heightPixels gives the display height in pixels, matching the pixel units of the
        // measured heights it is combined with.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.heightPixels;
    }
}
