/*
 * Builds a full-width popup at the bottom of the screen that lists bank names through
 * ChooseBankAdapter and passes a tapped name to an optional OnGetBank listener. The adapter is
 * created in init, which the constructor runs, so setBankNameList works as soon as the object
 * exists. show() anchors the popup to the host activity's window and dims that window to 0.4
 * alpha. dismiss() restores full alpha, and the close icon calls it.
 */
package com.brivovik.payment.more.ysb_bn.ysb_fxbn.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.adapter.ChooseBankAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置银行卡弹出框
 */

public class FXBlankNoteSetRepayCardChooseBankPopupWindow extends PopupWindow {

    /**
     * Must be an Activity: show, dismiss and setBackgroundAlpha all cast it to reach the window.
     */
    private Context context;
    private ListView lv_bankList;

    /**
     * Replaced by setBankNameList; the adapter keeps its own copy of the items, so later changes
     * to this list do not appear in the popup.
     */
    private List<String> bankNameList = new ArrayList<>();
    private ChooseBankAdapter adapter;
    private ImageView iv_video_cache_close;

    /**
     * 构造
     *
     * @param context 上下文
     */
    public FXBlankNoteSetRepayCardChooseBankPopupWindow(Context context) {
        this.context = context;
        init();
    }

    /**
     * 设置银行卡列表
     *
     * @param bankNameList 银行卡列表
     */
    public void setBankNameList(List<String> bankNameList) {
        // Items are appended with addAll and the adapter is never cleared, so calling this twice
        // shows both lists one after the other.
        this.bankNameList = bankNameList;
        adapter.addAll(this.bankNameList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化ui
     */
    private void init() {
        //窗口的宽度和高度
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Transparent background; the grey look comes from lowering the activity window's alpha in
        // show, not from this drawable.
        setBackgroundDrawable(context.getResources().getDrawable(R.color._00000000));
        //点击外面的控件也可以使得PopUpWindow dimiss
        setOutsideTouchable(true);
        //设置获取焦点，否则无法点击
        setFocusable(true);
        // 动画效果
        setAnimationStyle(R.style.popupwindow_animation_style);
        //引入布局
        View view = LayoutInflater.from(context).inflate(R.layout.blank_note_fx_set_repay_card_choose_bank_popupwindow, null);
        lv_bankList = (ListView) view.findViewById(R.id.lv_supported_bankcardListview);
        iv_video_cache_close = (ImageView) view.findViewById(R.id.iv_video_cache_close);
        adapter = new ChooseBankAdapter(context);
        lv_bankList.setAdapter(adapter);
        setContentView(view);
        setListener();
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        iv_video_cache_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        lv_bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onBankChoosedListener != null) {
                    // The popup stays open after a pick; dismissing it after a choice is up to the
                    // listener.
                    onBankChoosedListener.onGetBank(adapter.getItem(position));
                }
            }
        });
    }

    /**
     * 当选中时回调
     */
    public interface OnGetBank {

        /**
         * 回调
         *
         * @param bankName 银行名字
         */
        void onGetBank(String bankName);
    }

    /**
     * 银行卡被选中事件
     */
    private OnGetBank onBankChoosedListener;

    /**
     * 设置银行卡被选中事件
     *
     * @param onBankChoosedListener 设置
     */
    public void setOnBankChoosedListener(OnGetBank onBankChoosedListener) {
        this.onBankChoosedListener = onBankChoosedListener;
    }

    public void show() {
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // 设置背景透明度
        setBackgroundAlpha(0.4f);//0.0-1.0
    }

    /**
     * 设置背景灰色
     *
     * @param bgAlpha 透明度
     */
    private void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        // alpha scales the whole activity window: 0.4f leaves it 40% opaque behind the popup, and
        // 1f restores it.
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Restoring alpha after super.dismiss() keeps the activity from staying dimmed at 0.4f
        // once the popup is gone.
        setBackgroundAlpha(1f);
    }
}
