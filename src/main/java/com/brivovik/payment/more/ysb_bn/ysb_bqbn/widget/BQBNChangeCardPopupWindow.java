/*
 * Shows a full-width popup anchored to the bottom of the screen that lists bank names and reports
 * the tapped name to a listener. The constructor configures the window, setViews inflates the
 * content and binds the list to a BQChooseBankAdapter, and setListeners wires the close button and
 * item clicks, in that order. setBankNameList feeds names into that shared adapter. show() dims
 * the whole Activity window to 0.4 alpha and dismiss() restores it to 1, so the context passed in
 * must be an Activity.
 */
package com.brivovik.payment.more.ysb_bn.ysb_bqbn.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_bn.ysb_bqbn.adapter.BQChooseBankAdapter;

import java.util.List;

public class BQBNChangeCardPopupWindow extends PopupWindow {
    private Context context;
    private OnGetBank onBankChosenListener;

    private ListView lv_bankList;
    private ImageView iv_video_cache_close;

    private BQChooseBankAdapter adapter;

    /**
     * Appends rather than replaces: calling this twice keeps both lists in the adapter, duplicates
     * included.
     */
    public void setBankNameList(List<String> nameList){
        adapter.addAll(nameList);
        adapter.notifyDataSetChanged();
    }


    public BQBNChangeCardPopupWindow(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.color._00000000));
        // With a background drawable set, outside-touchable and focusable let both a tap outside
        // the popup and the back key close it through dismiss().
        setOutsideTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.popupwindow_animation_style);
        // setViews must run before setListeners, because the listeners attach to the views and the
        // adapter that setViews creates.
        setViews();
        setListeners();
    }

    private void setListeners(){
        iv_video_cache_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        lv_bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener registered a tap does nothing, and the popup is not dismissed
                // here either way.
                if (onBankChosenListener != null){
                    String bankName = (String) adapter.getItem(position);
                    onBankChosenListener.onGetBank(bankName);
                }
            }
        });
    }

    private void setViews(){
        View view = LayoutInflater.from(context).inflate(R.layout.blank_note_fx_set_repay_card_choose_bank_popupwindow,null);

        lv_bankList = (ListView) view.findViewById(R.id.lv_supported_bankcardListview);
        iv_video_cache_close = (ImageView) view.findViewById(R.id.iv_video_cache_close);

        adapter = new BQChooseBankAdapter(context);
        lv_bankList.setAdapter(adapter);
        setContentView(view);
    }

    public void setOnBankChosenListener(OnGetBank listener){
        this.onBankChosenListener = listener;
    }

    public interface OnGetBank{
        void onGetBank(String bankName);
    }

    public void show(){
        showAtLocation(((Activity)context).getWindow().getDecorView()
                , Gravity.BOTTOM
                , 0
                , 0);
        setBackgroundAlpha(0.4f);
    }
    private void setBackgroundAlpha(float alpha){
        WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity)context).getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // Taps outside the popup, the back key and the close button all end up here, so the
        // dimming applied in show() is always undone.
        super.dismiss();
        setBackgroundAlpha(1f);
    }
}
