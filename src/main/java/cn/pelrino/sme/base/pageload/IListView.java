/*
 * The contract between a paged list screen and its loader. startLoad, successLoad and errorLoad
 * wrap every load, and each uses its own range of type codes. getData fetches one page and reports
 * back through the listener, and the getters hand over the adapter and views the loader works on.
 */
package cn.pelrino.sme.base.pageload;

import androidx.recyclerview.widget.RecyclerView;

import cn.pelrino.sme.base.baseviews.pull2refresh.PullToRefreshFrameLayoutV2;

/**
 * A paged list screen driven by ListRefresh.
 *
 * @param <B> 实体类
 */
public interface IListView<B> {
    /**
     * 1 首次加载/刷新, 2 下拉刷新, 3 加载更多
     */
    void startLoad(int loadType);

    /**
     * 10 刷新, 11 下拉刷新, 12 加载更多
     */
    void successLoad(int loadType);

    /**
     * 20 刷新, 21 下拉刷新, 22 加载更多
     */
    void errorLoad(int loadType);

    /**
     * Requests one page (1-based) and answers through listener.
     */
    void getData(int page, int pageSize, ListRefresh.OnLoadHandleListener<B> listener);

    /**
     * The adapter that receives the loaded items.
     */
    BaseListAdapter getAdapter();

    /**
     * The list view that shows the adapter's rows.
     */
    RecyclerView getRecyclerView();

    /**
     * May be null when the screen has no pull-to-refresh.
     */
    PullToRefreshFrameLayoutV2 getPullRefreshLayout();
}
