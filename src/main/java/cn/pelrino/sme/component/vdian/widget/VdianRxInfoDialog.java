/*
 * A bottom-anchored, full-width dialog that shows a medication user's health details as name/info
 * rows. The constructor sets the window attributes, then inflates the content, caps the scroll
 * area at half the screen height and wires the close button. set turns one InquiryInfoModel into
 * six rows in a fixed order and hands them to the adapter.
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

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.NoScrollListView;
import cn.pelrino.sme.component.vdian.adapter.RxInfoAdapter;
import cn.pelrino.sme.component.vdian.model.OrderItemModel;
import cn.pelrino.sme.component.vdian.model.RxInfoModel;

import com.eltetor.baseview.widget.UniversalDialog;

import java.util.ArrayList;
import java.util.List;

public class VdianRxInfoDialog extends UniversalDialog {
    private ImageView ivClose;
    private FixedHeightScrollview mScrollview;
    private NoScrollListView mListView;
    private RxInfoAdapter mRxInfoAdapter;

    public VdianRxInfoDialog(Context context) {
        super(context);
        Window window = getWindow();
        //获得Window的LayoutParams
        WindowManager.LayoutParams wl = window.getAttributes();
        Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽度用
        wl.gravity = Gravity.BOTTOM;
        // The width is the display width in pixels, so the dialog spans the screen.
        wl.width = d.getWidth();
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.windowAnimations = R.style.popupwindow_animation_style;//弹出动画
        window.setAttributes(wl);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.vdian_rx_info_layout, null);
        setContentView(view);
        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        mScrollview = (FixedHeightScrollview) view.findViewById(R.id.scroll_view);
        mListView = (NoScrollListView) view.findViewById(R.id.list_view);
        // The cap is half the screen height with AT_MOST as the mode; a 1920px screen gives 960px.
        mScrollview.setMaxHeight(getScreenHeight() / 2, View.MeasureSpec.AT_MOST);
        mRxInfoAdapter = new RxInfoAdapter(getContext());
        mListView.setAdapter(mRxInfoAdapter);
        ivClose.setOnClickListener((view1 -> {
            dismiss();
        }));
    }

    /**
     * inquiryInfoModel must not be null, since its fields are read directly. The text fields are
     * passed through unchanged, so a null field becomes a null info value.
     */
    public void set(OrderItemModel.InquiryInfoModel inquiryInfoModel) {
        List<RxInfoModel> mDatas = new ArrayList<>();
        mDatas.add(createRxInfoModel("用药人信息", inquiryInfoModel.drugUserInfo));
        mDatas.add(createRxInfoModel("过往病史", inquiryInfoModel.illnessHistory));
        mDatas.add(createRxInfoModel("过敏病史", inquiryInfoModel.allergyHistory));
        mDatas.add(createRxInfoModel("家族病史", inquiryInfoModel.familyIllnessHistory));
        // Only 0 maps to "正常"; any other value, including negatives, maps to "异常". For example,
        // liverType 2 shows "异常".
        mDatas.add(createRxInfoModel("肝功能", inquiryInfoModel.liverType == 0 ? "正常" : "异常"));
        mDatas.add(createRxInfoModel("肾功能", inquiryInfoModel.kidneyType == 0 ? "正常" : "异常"));
        mRxInfoAdapter.addAll(mDatas);
    }

    //获取屏幕高度
    private int getScreenHeight() {
        // heightPixels is the display height in pixels and is used only to size the scroll cap in
        // init.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.heightPixels;
    }
    /**
     * Fills only the name and info fields of a new RxInfoModel.
     */
    private RxInfoModel createRxInfoModel(String name, String info){
        RxInfoModel model = new RxInfoModel();
        model.name = name;
        model.info = info;
        return model;
    }
}
