/*
 * Wraps a PageListView in a RelativeLayout inflated from page_listview_layout, together with a
 * container for empty-state content and a floating page-number tip. Paging, footer and loading
 * calls go straight to the inner list. The empty-state methods swap what the container holds, and
 * the list shows or hides that container as its empty view. A scroll listener on the inner list
 * works out the page of the last visible row from the page size. After a 100 ms delay it writes
 * "current/total" into the tip, which shows only while a scroll is under way.
 */
package com.eltetor.baseview.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetor.baseview.widget.listview.interfaces.IEmptyList;
import com.eltetor.baseview.widget.listview.interfaces.IListFooter;
import com.eltetor.baseview.widget.listview.interfaces.IPageHint;
import com.eltetor.baseview.widget.listview.interfaces.IPageList;

import eltetor.eltetor.R;

public class TitPageListLayout extends RelativeLayout implements IPageList, IEmptyList, IPageHint, IListFooter {
    protected PageListView lvPageListView;
    protected TextView tvPageTips;

    protected LinearLayout llListEmpty;
    protected ImageView ivListEmpty;
    protected TextView tvListEmpty;

    /**
     * Page and total last written to the tip; onScroll posts an update only when either one
     * changes.
     */
    protected int lastPage;
    protected int lastTotalPage;
    /**
     * -1 means unset. getTotalPage() takes the larger of this value and the count worked out from
     * the rows, so setting it can only raise the result.
     */
    protected int _totalPage = -1;//总页数
    protected int _pageSize = 10;//每页条数

    /**
     * 页码是否显示，默认显示
     */
    protected boolean isPageHintVisible = true;
    /**
     * Caller's listener, fed from the listener that initListener() installs on the inner list.
     */
    protected AbsListView.OnScrollListener onScrollListener;

    public TitPageListLayout(Context context) {
        super(context);
        initLayout();
    }

    public TitPageListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public TitPageListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public void setNoscroll(boolean isNoscroll) {
        if (lvPageListView != null) {
            lvPageListView.setNoscroll(isNoscroll);
        }
    }

    public ListView getListView() {
        return lvPageListView;
    }

    /**
     * Stores the listener rather than installing it, so the page-tip listener on the inner list
     * stays in place.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        lvPageListView.setOnItemClickListener(listener);
    }

    public void setAdapter(ListAdapter adapter) {
        lvPageListView.setAdapter(adapter);
    }

    public void setListDividerHeight(int px) {
        lvPageListView.setDividerHeight(px);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colours the inner list, not this layout.
        lvPageListView.setBackgroundColor(color);
    }

    @Override
    public void setOnPageListener(IPageList.OnPageListener listener) {
        lvPageListView.setOnPageListener(listener);
    }

    @Override
    public void startLoad() {
        lvPageListView.startLoad();
    }

    @Override
    public void finishLoading(boolean hasMoreItems) {
        lvPageListView.finishLoading(hasMoreItems);
    }

    @Override
    public void setHaveMoreData(boolean isMoreData) {
        lvPageListView.setHaveMoreData(isMoreData);
    }

    @Override
    public LinearLayout setFooterTips(String footerTips) {
        return lvPageListView.setFooterTips(footerTips);
    }

    @Override
    public LinearLayout setFooterTips(View footerTips) {
        return lvPageListView.setFooterTips(footerTips);
    }

    @Override
    public void setFooterVisibility(boolean visibility) {
        lvPageListView.setFooterVisibility(visibility);
    }

    /**
     * 不要用于同时控制pageSize
     *
     * @return 每页大小
     */
    @Override
    public int getPageSize() {
        return _pageSize;
    }

    /**
     * 修改 总是需要同时修改totalPage
     *
     * @param pageSize 每页大小
     */
    @Override
    public void setPageSize(int pageSize) {
        this._pageSize = pageSize;
    }

    /**
     * 是否显示页码
     *
     * @param visible 是否显示
     */
    public void setPageHintVisible(boolean visible) {
        this.isPageHintVisible = visible;
    }

    @Override
    public void setTotalPage(int totalPage) {
        this._totalPage = totalPage;
    }

    @Override
    public LinearLayout setEmptyView(View view) {
        // Each empty-state setter clears the container first, so only the latest content shows.
        llListEmpty.removeAllViews();
        llListEmpty.addView(view);
        return llListEmpty;
    }

    @Override
    public TextView setEmptyTips(String desc) {
        llListEmpty.removeAllViews();
        llListEmpty.addView(tvListEmpty);
        tvListEmpty.setText(desc);
        return tvListEmpty;
    }

    @Override
    public ImageView setEmptyImageResid(int resId) {
        llListEmpty.removeAllViews();
        llListEmpty.addView(ivListEmpty);
        ivListEmpty.setImageResource(resId);
        return ivListEmpty;
    }

    @Override
    public EmptyHolder setEmptyImageResidAndTips(int resId, String info) {
        // The image is added before the text, so it comes first in the container's child order.
        EmptyHolder holder = new EmptyHolder();
        llListEmpty.removeAllViews();
        ivListEmpty.setImageResource(resId);
        llListEmpty.addView(ivListEmpty);
        holder.ivEmpty = ivListEmpty;

        tvListEmpty.setText(info);
        llListEmpty.addView(tvListEmpty);
        holder.tvEmpty = tvListEmpty;
        return holder;
    }

    private void initLayout() {
        // The layout is inflated into this view before initView() looks up its children. The
        // listener is set last because it uses those views.
        LayoutInflater.from(getContext()).inflate(R.layout.page_listview_layout, this);
        initView();
        initListener();
    }

    protected void initListener() {
        // PageListView keeps this as its forwarded listener, so events pass from its internal
        // listener to this one and then on to the caller's.
        lvPageListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, final int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }

                if (!isPageHintVisible) {
                    return;
                }

                // Runs after 100 ms. The tip hides when scrolling goes idle, and also when
                // _totalPage (the field, not getTotalPage()) is 0 or less, so it appears only
                // after setTotalPage has given a positive count.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        tvPageTips.setVisibility(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                || _totalPage <= 0 ? View.GONE : View.VISIBLE);
                    }
                }, 100);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                if (!isPageHintVisible) {
                    return;
                }

                // Example: with _pageSize 10, first visible row 12 and 6 visible rows, the last
                // visible row is 17, so curPage is 17 / 10 + 1 = 2. _pageSize must not be 0.
                int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
                final int curPage = lastVisibleItem / _pageSize + 1;
                if (lastPage != curPage || lastTotalPage != getTotalPage()) {
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // curPage can exceed the total, for instance when the footer row is
                            // the last one visible, so the text is capped at total/total.
                            if (curPage < getTotalPage()) {
                                tvPageTips.setText(curPage + "/" + getTotalPage());
                            } else {
                                tvPageTips.setText(getTotalPage() + "/" + getTotalPage());
                            }
                        }
                    }, 100);
                    // Cached at posting time, while the posted text calls getTotalPage() again
                    // when it runs.
                    lastPage = curPage;
                    lastTotalPage = getTotalPage();
                }
            }
        });
    }

    private void initView() {
        lvPageListView = (PageListView) findViewById(R.id.lvPageListView);
        llListEmpty = (LinearLayout) findViewById(R.id.llListEmpty);
        ivListEmpty = (ImageView) findViewById(R.id.ivListEmpty);
        tvListEmpty = (TextView) findViewById(R.id.tvListEmpty);
        tvPageTips = (TextView) findViewById(R.id.tvPageTips);

        // The container is cleared only after ivListEmpty and tvListEmpty have been found, since
        // removed views can no longer be looked up; the empty-state setters re-add them later.
        llListEmpty.removeAllViews();
        // Registers the container as the list's empty view, which also hides it.
        lvPageListView.setPageEmptyView(llListEmpty);
        tvPageTips.setVisibility(View.GONE);
    }

    protected int getTotalPage() {
        // itemCount includes the footer row, so a remainder no larger than the footer count means
        // only the footer spills over. Example with _pageSize 10 and one footer: 21 data rows give
        // 22, remainder 2, so 3 pages; 20 data rows give 21, remainder 1, so 2 pages.
        int itemCount = lvPageListView.getCount();
        int remain = itemCount % _pageSize;
        int realTotalPage = itemCount / _pageSize;

        // footer is calc in the count
        if (remain > lvPageListView.getFooterViewsCount()) {
            realTotalPage++;
        }

        return Math.max(this._totalPage, realTotalPage);
    }

}
