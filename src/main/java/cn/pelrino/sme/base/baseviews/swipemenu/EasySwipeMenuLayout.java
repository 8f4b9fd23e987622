/*
 * A list row that scrolls its own contents sideways to reveal a menu. onMeasure and onLayout place
 * the first child across the full width and the second child just past the right edge.
 * onInterceptTouchEvent claims only drags that are mostly horizontal. onTouchEvent then follows
 * the finger with scrollTo, clamped between 0 and the menu width. On release a Scroller settles
 * the row open or closed, and computeScroll applies it frame by frame. mDownX, mLastX and
 * mDragging carry the gesture across these methods.
 */
package cn.pelrino.sme.base.baseviews.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row whose menu is revealed by swiping left. XML: the first child is the content, the
 * second the menu, laid out to the right of the content. Released past half the menu width it
 * opens, otherwise it closes.
 */
public class EasySwipeMenuLayout extends ViewGroup {
    private final Scroller mScroller;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    /**
     * Set once a horizontal drag has been recognised; while true, every following event of the
     * gesture comes to onTouchEvent.
     */
    private boolean mDragging;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 关闭菜单（无动画）
     */
    public void resetStatus() {
        // The running settle is stopped first; otherwise computeScroll would move the row away
        // again after this jump.
        mScroller.forceFinished(true);
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        View menu = getChildAt(1);
        if (content == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        // The row's size comes from the content's own measurement, limited by the parent's spec.
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        // The content is measured again at exactly the row's size so that it fills the row.
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        if (menu != null) {
            // The menu takes whatever width it wants, but always the row's height.
            menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        View menu = getChildAt(1);
        int width = r - l;
        if (content != null) {
            content.layout(0, 0, width, content.getMeasuredHeight());
        }
        if (menu != null) {
            // The menu starts at x = width, just off screen, and shows as scrollX grows.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
    }

    private int getMenuWidth() {
        View menu = getChildAt(1);
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // Touching a row while it settles stops it where it is.
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // The drag counts only past the slop and when it is more horizontal than vertical,
                // so vertical drags stay with the parent list.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    mLastX = ev.getX();
                    // This keeps the parent, such as a scrolling list, from taking the gesture
                    // back while the row is being swiped.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises scrollX. With scrollX 0, mLastX 300 and the finger
                // at 260, x becomes 40.
                int x = (int) (getScrollX() + mLastX - ev.getX());
                // The clamp keeps the row from sliding past closed or past the full menu width.
                scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // The row snaps to whichever end is nearer. With a 200 px menu the threshold is
                // 100: scrollX 120 opens to 200, and scrollX 80 closes to 0.
                int target = getScrollX() > getMenuWidth() / 2 ? getMenuWidth() : 0;
                // startScroll takes a distance, not a target, so the current position is
                // subtracted.
                mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 200);
                // The redraw triggers computeScroll, which keeps itself going until the Scroller
                // finishes.
                invalidate();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            invalidate();
        }
    }
}
