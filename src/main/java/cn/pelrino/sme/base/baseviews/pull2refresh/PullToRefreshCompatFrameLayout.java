/*
 * Lets a pull-to-refresh gesture start only when a chosen scrollable view is at its top, with a
 * switch that turns pulling off. The scrollable view comes either from a resource id in the layout
 * attributes, looked up later through the hosting Activity, or from a direct setter. Each
 * intercepted and handled touch event first checks whether that view is at its top. The result is
 * passed on to the parent's pull flag, and the local flag overrides it.
 */
package cn.pelrino.sme.base.baseviews.pull2refresh;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelrino.sme.R;

/**
 * Pull to refresh container.
 */
public class PullToRefreshCompatFrameLayout extends PullToRefreshFrameLayoutV2 {
    /**
     * Resource id from the layout attribute; 0 means no id.
     */
    private int mScrollViewId = 0;
    private View mScrollableView;
    private boolean mPullEnable = true;

    public PullToRefreshCompatFrameLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshCompatFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshCompatFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PullToRefreshCompatFrameLayout);
        // Index 0 is the first attribute of the styleable array; a missing attribute gives 0.
        mScrollViewId = ta.getResourceId(0, 0);
        ta.recycle();
    }

    /**
     * The scrollable view for determining scroll state.
     */
    public View getScrollableView() {
        // The view is looked up once, only when it is not cached and the context is an Activity;
        // otherwise null is returned, which isTop treats as being at the top.
        if(mScrollViewId != 0 && mScrollableView == null && getContext() instanceof Activity) {
            mScrollableView = ((Activity)getContext()).findViewById(mScrollViewId);
        }
        return mScrollableView;
    }

    /**
     * The scrollable view for determining scroll state.
     */
    public void setScrollableView(View scrollableView) {
        mScrollableView = scrollableView;
        // Clearing the id stops a later getScrollableView call from replacing a view set here,
        // including null, with the one from the layout.
        mScrollViewId = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(!mPullEnable) {
            return false;
        } else {
            // Only intercepts at the top, so a drag on a list that is scrolled down still reaches
            // the list.
            if(isTop()) {
                return super.onInterceptTouchEvent(event);
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!mPullEnable) {
            // Calls the parent's setter directly because the override below only stores the local
            // flag; the parent's flag is synced here on every event.
            super.setPullEnable(false);
            return super.onTouchEvent(event);
        } else if(isTop()){
            super.setPullEnable(true);
            return super.onTouchEvent(event);
        } else {
            super.setPullEnable(false);
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void setPullEnable(boolean pullEnable) {
        // The parent's own flag is not changed until the next onTouchEvent.
        mPullEnable = pullEnable;
    }

    @Override
    public boolean isPullEnable() {
        return mPullEnable;
    }

    private boolean isTop() {
        View scrollView = getScrollableView();
        if(scrollView != null){
            if(scrollView instanceof AdapterView){
                return isAdapterViewTop((AdapterView)scrollView);
            } else if(scrollView instanceof ScrollView){
                return isScrollViewTop((ScrollView) scrollView);
            } else if(scrollView instanceof RecyclerView){
                return isRecyclerViewTop((RecyclerView) scrollView);
            } else if(scrollView instanceof WebView) {
                return isWebViewTop((WebView) scrollView);
            } else if(scrollView instanceof NestedScrollView) {
                return isNestedScrollViewTop((NestedScrollView) scrollView);
            }

        }
        // With no view, or a type not listed above, pulling is always allowed.
        return true;
    }

    private boolean isRecyclerViewTop(RecyclerView recyclerView){
        if(recyclerView != null){
            // canScrollVertically(-1) is false when the content cannot move further up, meaning it
            // is at its top.
            return !recyclerView.canScrollVertically(-1);
        }
        return false;
    }

    private boolean isAdapterViewTop(AdapterView adapterView) {
        if (adapterView != null){
            // First visible position, 0 represent index of first element
            int firstItemIndex = adapterView.getFirstVisiblePosition();
            // Child at topmost position
            View firstItemView = adapterView.getChildAt(0);

            // At top when there is no child,
            // or the first visible position is 0 and its child has no offset
            if (firstItemView == null || (firstItemIndex == 0 && firstItemView.getTop() == 0)) {
                return true;
            }
        }

        return false;
    }

    private boolean isScrollViewTop(ScrollView scrollView) {
        // Using <= 0 instead of == 0 also counts negative scroll values as the top.
        return scrollView != null && scrollView.getScrollY() <= 0;
    }

    private boolean isWebViewTop(WebView webView) {
        return webView != null && webView.getScrollY() <= 0;
    }

    private boolean isNestedScrollViewTop(NestedScrollView nestedScrollView) {
        return nestedScrollView != null && nestedScrollView.getScrollY() <= 0;
    }
}
