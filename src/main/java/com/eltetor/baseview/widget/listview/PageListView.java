/*
 * Extends ListView with page-by-page loading driven by scrolling, plus a footer row that shows
 * progress or a no-more-data tip. An internal scroll listener, installed in init(), forwards
 * events to any caller listener and, on each scroll-state change, asks loadMore() for the next
 * page. loadMore() proceeds only when no load is running, more items are expected and the last
 * visible row is near the end; it then calls OnPageListener.onLoadMoreItems(). The owner must
 * answer each load with finishLoading(), which clears the loading flag, updates the footer and
 * re-attaches the empty view.
 */
package com.eltetor.baseview.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eltetor.baseview.widget.listview.interfaces.IListFooter;
import com.eltetor.baseview.widget.listview.interfaces.IPageList;

import eltetor.eltetor.R;

public class PageListView extends ListView implements IPageList, IListFooter {
    private static final String TAG = PageListView.class.getSimpleName();
    private OnPageListener _pageListener;
    /**
     * Built in the field initializer, which runs after the ListView constructor, so getContext()
     * already returns the view's context.
     */
    private FooterLoadingView footerView = new FooterLoadingView(getContext());
    private boolean _isLoading = false;
    private boolean _hasMoreItems = false;
    private boolean isNoscroll = false;//设置不能滚动
    private OnScrollListener onScrollListener;
    private boolean isShowLoading = false;
    private View emptyView;

    private boolean isOnScrollLoadEnable = true;//是否可以滑动加载更多

    public void setNoscroll(boolean noscroll) {
        this.isNoscroll = noscroll;
    }

    public void setOnScrollLoadEnable(boolean isOnScrollLoadEnable) {
        this.isOnScrollLoadEnable = isOnScrollLoadEnable;
        // Toggling scroll loading either way also clears the more-items flag. No load starts until
        // something sets it true again, such as setOnPageListener, finishLoading(true) or
        // startLoad on an empty list.
        _hasMoreItems = false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With scrolling off, the list is measured AT_MOST a huge height so every row is laid out.
        // The shift by two keeps the size within MeasureSpec's size bits.
        int expandSpec = isNoscroll ? MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public PageListView(Context context) {
        super(context);
        init();
    }

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void setOnPageListener(OnPageListener listener) {
        _pageListener = listener;
        setHasMoreItems(true);
    }

    @Override
    public void startLoad() {
        // Counts only data rows; setAdapter must have run first, because getAdapter() is
        // dereferenced here. With no data rows, more items are assumed so that the first page can
        // load.
        int currentCount = getAdapter().getCount() - getFooterViewsCount() - getHeaderViewsCount();
        if (currentCount <= 0) {
            setHasMoreItems(true);
        }
        loadMore();
    }

    @Override
    public void finishLoading(boolean hasMoreItems) {
        // Hands the stored empty view back to ListView, which shows it when the adapter has no
        // items.
        if (emptyView != null) {
            super.setEmptyView(emptyView);
        }
        setHasMoreItems(hasMoreItems);
        setIsLoading(false);
    }

    @Override
    public LinearLayout setFooterTips(String footerTips) {
        return footerView.setFooterTips(footerTips);
    }

    @Override
    public LinearLayout setFooterTips(View footerTips) {
        return footerView.setFooterTips(footerTips);
    }

    @Override
    public void setFooterVisibility(boolean visibility) {
        if (footerView == null) {
            return;
        }
        if (visibility) {
            footerView.setVisibility(VISIBLE);
        } else {
            footerView.setVisibility(GONE);
        }
    }

    public void setShowLoading(boolean isShowLoading) {
        this.isShowLoading = isShowLoading;
    }

    @Override
    public void setHaveMoreData(boolean hasMoreItems) {
        setHasMoreItems(hasMoreItems);
    }

    public boolean hasLoadingView() {
        return findViewById(R.id.loading_view) != null;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The listener is only stored. The listener installed in init() forwards to it, so setting
        // one here never removes paging.
        onScrollListener = l;
    }

    public void setPageEmptyView(View v) {
        emptyView = v;
        emptyView.setVisibility(GONE);
    }

    @Override
    public void setEmptyView(View emptyView) {
        super.setEmptyView(emptyView);
        setPageEmptyView(emptyView);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once and before super.setAdapter, so it gets wrapped together with
        // the adapter; it is not selectable.
        if (getFooterViewsCount() == 0) {
            addFooterView(footerView, null, false);
            footerView.setBackgroundDrawable(getDivider());
        }
        super.setAdapter(adapter);
    }

    private void loadMore() {
        // Checking and setting the loading flag under one lock lets only one caller start a load.
        synchronized (this) {
            if (!isTimeToLoadMore()) {
                return;
            }
            setIsLoading(true);
        }

        if (_pageListener != null) {
            // While a page is in flight, the empty view is detached and hidden so that it does not
            // show during the load.
            super.setEmptyView(null);
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }
            _pageListener.onLoadMoreItems();
        } else {
            setIsLoading(false);
            Log.e(TAG, "page listener is null!!!");
        }
    }

    private void setIsLoading(boolean isLoading) {
        _isLoading = isLoading;
        if (_isLoading) {
            footerView.showProgressbar();
        }
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        _hasMoreItems = hasMoreItems;
        if (_hasMoreItems) {
            // The footer is hidden only when isShowLoading is set; otherwise it keeps its current
            // content.
            if (isShowLoading) {
                footerView.hide();
            }
        } else {
            footerView.showNomoreTips();
        }
    }

    public boolean getIsLoading() {
        return _isLoading;
    }

    private void init() {
        setDivider(null);
        OnScrollListener superListener = new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }

                // Every scroll-state change, not only idle, triggers a load attempt;
                // isTimeToLoadMore() makes the decision.
                if (!_isLoading && isOnScrollLoadEnable) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

            }

        };
        // Calls super, because this class overrides setOnScrollListener to only store the caller's
        // listener.
        super.setOnScrollListener(superListener);
    }

    private boolean isTimeToLoadMore() {
        // getCount() includes header and footer rows. Example: 30 rows with last visible position
        // 26 gives 4, which is under 5, so a load starts; position 24 gives 6 and nothing happens.
        return !_isLoading && _hasMoreItems && (getCount() - getLastVisiblePosition() < 5);
    }

}
