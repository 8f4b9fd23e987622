/*
 * Turns a downward drag on content that is already at its top into a refresh request.
 * onInterceptTouchEvent watches each gesture and takes it over once the finger has moved down past
 * the touch slop while no content child can scroll up. onTouchEvent then maps the drag to an
 * offset through setOffset and, on release, either opens to the trigger height and calls the
 * listener or springs back. mState moves from idle to pulling to refreshing, and endRefresh
 * returns it to idle. mOffset is shared by the touch code and animateTo, so an animation always
 * starts from where the finger left the content.
 */
package cn.pelrino.sme.base.baseviews.pull2refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Pull-down-to-refresh container. Dragging down while the content is at its top moves the
 * content down (at half the finger's speed) and reveals a hint line above it. Released past the
 * hint height it stays open, shows "正在刷新..." and calls the listener; endRefresh closes it.
 */
public class PullToRefreshFrameLayoutV2 extends FrameLayout {
    /**
     * The gesture states. Only refreshing blocks a new pull, and only endRefresh leaves it.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;

    private final TextView mHintView;
    private final int mTouchSlop;
    /**
     * In pixels. It is both the height of the hint line and the release threshold; at a density of
     * 3 it is 150 px.
     */
    private final int mTriggerHeight;
    private boolean mPullEnable = true;
    private int mState = STATE_IDLE;
    private float mDownY;
    private float mOffset;
    /**
     * Kept so that a new animation can cancel the one still running.
     */
    private ValueAnimator mAnimator;
    private OnPullToRefreshListener mListener;

    public interface OnPullToRefreshListener {
        void onRefresh();
    }

    public PullToRefreshFrameLayoutV2(Context context) {
        this(context, null);
    }

    public PullToRefreshFrameLayoutV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshFrameLayoutV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        mHintView = new TextView(context);
        mHintView.setGravity(Gravity.CENTER);
        mHintView.setTextSize(13);
        mHintView.setTextColor(0xFF999999);
        addView(mHintView, new LayoutParams(LayoutParams.MATCH_PARENT, mTriggerHeight, Gravity.TOP));
        // The hint starts fully above the top edge. setOffset keeps it at offset minus this
        // height, so it lands exactly at the top when the offset reaches the trigger height.
        mHintView.setTranslationY(-mTriggerHeight);
    }

    public void setOnPullToRefreshListener(OnPullToRefreshListener listener) {
        mListener = listener;
    }

    public void setPullEnable(boolean pullEnable) {
        mPullEnable = pullEnable;
    }

    public boolean isPullEnable() {
        return mPullEnable;
    }

    public void setTextHintColor(int colorRes) {
        mHintView.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * Ends a refresh: shows the outcome briefly, then closes. Does nothing when not refreshing.
     */
    public void endRefresh(boolean success) {
        if (mState != STATE_REFRESHING) {
            return;
        }
        // The state goes back to idle at once, so a new pull can start during the 300 ms that the
        // outcome text is shown.
        mState = STATE_IDLE;
        mHintView.setText(success ? "刷新成功" : "刷新失败");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a new pull began during the delay, the state is no longer idle and the close
                // is skipped so that it does not undo that pull.
                if (mState == STATE_IDLE) {
                    animateTo(0);
                }
            }
        }, 300);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh runs, or when pulling is off, every touch goes to the children.
        if (!mPullEnable || mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mDownY > mTouchSlop && !contentCanScrollUp()) {
                    // The start point is reset to where the takeover happens, so the offset grows
                    // from zero instead of jumping by the slop.
                    mDownY = ev.getY();
                    mState = STATE_PULLING;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An active pull is always handled here, even if pulling was disabled mid-gesture.
        // Otherwise, when disabled or refreshing, the event goes to the normal FrameLayout
        // handling.
        if (mState != STATE_PULLING && (!mPullEnable || mState == STATE_REFRESHING)) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mState = STATE_PULLING;
                // The content moves at half the finger's distance: a 300 px drag gives an offset
                // of 150, which meets the 150 px trigger at density 3. The floor of 0 keeps an
                // upward drag from lifting the content above its place.
                setOffset(Math.max(0, (ev.getY() - mDownY) / 2));
                mHintView.setText(mOffset >= mTriggerHeight ? "释放立即刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is treated like a release, so the layout never stays half
                // pulled.
                if (mState == STATE_PULLING && mOffset >= mTriggerHeight) {
                    mState = STATE_REFRESHING;
                    mHintView.setText("正在刷新...");
                    // The layout rests exactly at the trigger height, which leaves the whole hint
                    // line visible while the refresh runs.
                    animateTo(mTriggerHeight);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else {
                    mState = STATE_IDLE;
                    animateTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The hint view is skipped. Any other child that can still scroll up blocks the pull, so the
     * list's own scrolling wins.
     */
    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHintView && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private void animateTo(float offset) {
        if (mAnimator != null) {
            // Cancelling first keeps two animators from writing mOffset at the same time.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, offset);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(animation -> setOffset((float) animation.getAnimatedValue()));
        mAnimator.start();
    }

    /**
     * Moves the content and the hint line down by offset pixels.
     */
    private void setOffset(float offset) {
        mOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The hint is moved as well, so it always sits directly above the content.
            child.setTranslationY(child == mHintView ? offset - mTriggerHeight : offset);
        }
    }
}
