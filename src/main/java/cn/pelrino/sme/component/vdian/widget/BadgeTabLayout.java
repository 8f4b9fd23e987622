/*
 * Five-tab order switcher inflated from a layout, with a number badge on the first tab. Each tab
 * container carries its position (0 to 4) as its tag. A click restyles the tabs through chageStyle
 * and then reports that position to the registered OnSelectTabListener. chageStyle can also be
 * called directly to highlight a tab without notifying anyone, and setBadgeNum shows or hides the
 * badge independently of selection.
 */
package cn.pelrino.sme.component.vdian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;

import com.eltetor.common.CommonUtil;

public class BadgeTabLayout extends LinearLayout implements View.OnClickListener {
    private RelativeLayout rlNewOrderTab;

    private LinearLayout llNewOrder;
    private TextView tvNewOrder;
    private View lineNew;
    private TextView tvNewBadgeNum;

    private LinearLayout llNowOrder;
    private TextView tvNowOrder;
    private View lineNow;

    private LinearLayout llFinishedOrder;
    private TextView tvFinishedOrder;
    private View lineFinished;

    private LinearLayout llCancelOrder;
    private TextView tvCancelOrder;
    private View lineCancel;

    private LinearLayout llAllOrder;
    private TextView tvAllOrder;
    private View lineAll;

    /**
     * Each constructor runs init before setListener, because the listeners are attached to views
     * that init looks up.
     */
    public BadgeTabLayout(Context context) {
        super(context);
        init();
        setListener();
    }

    public BadgeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setListener();
    }

    public BadgeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setListener();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.vdian_order_tab_badge, this);
        rlNewOrderTab = findViewById(R.id.rl_new_order_tab);

        llNewOrder = findViewById(R.id.ll_new_order);
        tvNewOrder = findViewById(R.id.tv_new_order);
        lineNew = findViewById(R.id.line_new_order);
        tvNewBadgeNum = findViewById(R.id.tv_badge_new_order);

        llNowOrder = findViewById(R.id.ll_now_order);
        tvNowOrder = findViewById(R.id.tv_now_order);
        lineNow = findViewById(R.id.line_now_order);

        llFinishedOrder = findViewById(R.id.ll_finish_order);
        tvFinishedOrder = findViewById(R.id.tv_finish_order);
        lineFinished = findViewById(R.id.line_finish_order);

        llCancelOrder = findViewById(R.id.ll_cancel_order);
        tvCancelOrder = findViewById(R.id.tv_cancel_order);
        lineCancel = findViewById(R.id.line_cancel_order);

        llAllOrder = findViewById(R.id.ll_all_order);
        tvAllOrder = findViewById(R.id.tv_all_order);
        lineAll = findViewById(R.id.line_all_order);

        // These tags are the positions that onClick hands to chageStyle and to the listener, so
        // they must match the case numbers in chageStyle.
        llNewOrder.setTag(0);
        llNowOrder.setTag(1);
        llFinishedOrder.setTag(2);
        llCancelOrder.setTag(3);
        llAllOrder.setTag(4);
    }

    /**
     * 显示气泡数量
     */
    public void setBadgeNum(String num){
        // A non-empty num shows the badge and pads the tab container 15dp on the left only.
        // Otherwise the badge is hidden, its padding is zeroed and the container is padded 15dp on
        // both sides.
        if (CommonUtil.isStringNotEmpty(num)){
            tvNewBadgeNum.setText(num);
            tvNewBadgeNum.setVisibility(VISIBLE);
            rlNewOrderTab.setPadding(CommonUtil.dp2px(getContext(), 15), 0, 0, 0);
            // Two or more characters get 3dp side padding instead of 5dp. For example, "8" is
            // padded 5dp on each side and "12" only 3dp.
            if (num.length()>=2){
                tvNewBadgeNum.setPadding(CommonUtil.dp2px(getContext(), 3), 0, CommonUtil.dp2px(getContext(), 3), 0);
            }else {
                tvNewBadgeNum.setPadding(CommonUtil.dp2px(getContext(), 5), 0, CommonUtil.dp2px(getContext(), 5), 0);
            }
        }else {
            tvNewBadgeNum.setVisibility(GONE);
            tvNewBadgeNum.setPadding(0,0,0,0);
            rlNewOrderTab.setPadding(CommonUtil.dp2px(getContext(), 15), 0, CommonUtil.dp2px(getContext(), 15), 0);
        }
    }

    private void setListener(){
        llNewOrder.setOnClickListener(this);
        llNowOrder.setOnClickListener(this);
        llFinishedOrder.setOnClickListener(this);
        llCancelOrder.setOnClickListener(this);
        llAllOrder.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each branch passes the clicked container's own tag, so the position comes from the
        // setTag calls in init.
        switch (view.getId()){
            case R.id.ll_all_order:
                chageStyle((int)llAllOrder.getTag());
                break;
            case R.id.ll_cancel_order:
                chageStyle((int)llCancelOrder.getTag());
                break;
            case R.id.ll_finish_order:
                chageStyle((int)llFinishedOrder.getTag());
                break;
            case R.id.ll_new_order:
                chageStyle((int)llNewOrder.getTag());
                break;
            case R.id.ll_now_order:
                chageStyle((int)llNowOrder.getTag());
                break;
        }
        // The listener receives the same tag that chageStyle just used, so the highlighted tab and
        // the reported position agree. Without a listener, a click only restyles the tabs.
        if (mOnSelectTabListener!=null){
            mOnSelectTabListener.onSelect((int)view.getTag());
        }
    }

    /**
     * Resets every tab to the _333333 text color with its underline INVISIBLE, then gives the tab
     * at position the _3f96f0 color and a visible underline. INVISIBLE rather than GONE keeps each
     * underline's space, so the tabs do not shift when the selection moves. A position outside 0
     * to 4 leaves all tabs in the reset style.
     */
    public void chageStyle(int position) {
        tvNewOrder.setTextColor(getContext().getResources().getColor(R.color._333333));
        tvNowOrder.setTextColor(getContext().getResources().getColor(R.color._333333));
        tvFinishedOrder.setTextColor(getContext().getResources().getColor(R.color._333333));
        tvCancelOrder.setTextColor(getContext().getResources().getColor(R.color._333333));
        tvAllOrder.setTextColor(getContext().getResources().getColor(R.color._333333));

        lineNew.setVisibility(INVISIBLE);
        lineNow.setVisibility(INVISIBLE);
        lineFinished.setVisibility(INVISIBLE);
        lineCancel.setVisibility(INVISIBLE);
        lineAll.setVisibility(INVISIBLE);

        switch (position){
            case 0:
                tvNewOrder.setTextColor(getContext().getResources().getColor(R.color._3f96f0));
                lineNew.setVisibility(VISIBLE);
                break;
            case 1:
                tvNowOrder.setTextColor(getContext().getResources().getColor(R.color._3f96f0));
                lineNow.setVisibility(VISIBLE);
                break;
            case 2:
                tvFinishedOrder.setTextColor(getContext().getResources().getColor(R.color._3f96f0));
                lineFinished.setVisibility(VISIBLE);
                break;
            case 3:
                tvCancelOrder.setTextColor(getContext().getResources().getColor(R.color._3f96f0));
                lineCancel.setVisibility(VISIBLE);
                break;
            case 4:
                tvAllOrder.setTextColor(getContext().getResources().getColor(R.color._3f96f0));
                lineAll.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Null until setOnSelectTabListener is called; onClick checks it for null before use.
     */
    OnSelectTabListener mOnSelectTabListener;
    public void setOnSelectTabListener(OnSelectTabListener listener){
        mOnSelectTabListener = listener;
    }
    /**
     * Receives the position of a clicked tab, from 0 for the first to 4 for the last.
     */
    public interface OnSelectTabListener{
        void onSelect(int position);
    }
}
