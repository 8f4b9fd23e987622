/*
 * Drives page-based loading for a list screen through an IListView, which supplies the adapter,
 * the RecyclerView, the pull-to-refresh layout and the getData request. refreshData reloads page 1
 * and replaces the adapter contents. loadMore fetches the next page and appends it until an empty
 * page marks the end. Each phase reports start, success and error to the view with its own numeric
 * code, and onDestroy drops both references so that callbacks arriving later do nothing.
 */
package cn.pelrino.sme.base.pageload;

import cn.pelrino.sme.base.baseviews.pull2refresh.PullToRefreshFrameLayoutV2;
import cn.pelrino.sme.base.utils.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class ListRefresh<B> {
    private IListView<B> mRootView;

    private BaseListAdapter mAdapter;

    /**
     * 1-based page index passed to getData together with mPageSize, which is fixed at 10.
     */
    private int mPage = 1;
    private int mPageSize = 10;

    /**
     * Set when a load-more page comes back empty; it blocks further loadMore calls until
     * refreshData clears it.
     */
    private boolean mIsLoadMoreEnd = false;

    public ListRefresh(IListView<B> view) {
        this(view, true);
    }

    public ListRefresh(IListView<B> view, boolean isLoadMoreEnable) {
        this(view, isLoadMoreEnable, true);
    }

    public ListRefresh(IListView<B> dataListView, boolean isLoadMoreEnable, boolean isPullRefreshEnable) {
        mRootView = dataListView;
        mAdapter = mRootView.getAdapter();
        // A pull gesture reruns refreshData(true); when pull is disabled, the gesture is switched
        // off instead. A null pull layout is skipped in both cases.
        if (isPullRefreshEnable) {
            if (mRootView.getPullRefreshLayout() != null) {
                mRootView.getPullRefreshLayout().setOnPullToRefreshListener(new PullToRefreshFrameLayoutV2.OnPullToRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshData(true);
                    }
                });
            }

        } else {
            if (mRootView.getPullRefreshLayout() != null) {
                mRootView.getPullRefreshLayout().setPullEnable(false);
            }
        }

        if (isLoadMoreEnable) {
            mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMore();
                }
            }, mRootView.getRecyclerView());
        } else {
            mAdapter.bindToRecyclerView(mRootView.getRecyclerView());
        }
    }

    /**
     * 回调
     *
     * @param <B> 实体类
     */
    public interface OnLoadHandleListener<B> {
        void onSuccess(List<B> data);

        void onError(String error);
    }


    /**
     * The getData callbacks check these fields for null, so a response that arrives after destroy
     * is ignored.
     */
    public void onDestroy() {
        mAdapter = null;
        mRootView = null;
    }

    public BaseListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 刷新数据
     */
    public void refreshData(final boolean isPullToRefresh) {
        if (mRootView == null) {
            return;
        }
        // A refresh always restarts at page 1 and allows load-more again, whatever was loaded
        // before.
        mPage = 1;
        mIsLoadMoreEnd = false;
        // Start codes 1/2, success codes 10/11 and error codes 20/21 tell a first load apart from
        // a pull refresh; load-more uses 3, 12 and 22.
        if (!isPullToRefresh) {
            mRootView.startLoad(1);
        } else {
            mRootView.startLoad(2);
            mAdapter.setEnableLoadMore(false);
        }
        mRootView.getData(mPage, mPageSize, new OnLoadHandleListener<B>() {
            @Override
            public void onSuccess(List<B> data) {
                if (mAdapter != null) {
                    mAdapter.getData();
                    // The adapter's list is refilled in place and handed back through setNewData.
                    // If the rows don't fill the RecyclerView, disableLoadMoreIfNotFullPage then
                    // turns load-more off.
                    mAdapter.getData().clear();
                    mAdapter.getData().addAll(data);
                    mAdapter.setNewData(mAdapter.getData());
                    mAdapter.disableLoadMoreIfNotFullPage();
                }
                if (mRootView != null) {
                    if (isPullToRefresh) {
                        mRootView.getPullRefreshLayout().endRefresh(true);
                        mRootView.successLoad(11);
                    } else {
                        mRootView.successLoad(10);
                    }
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShort(error);
                onErrorHandle(isPullToRefresh);
            }
        });
    }


    private void onErrorHandle(boolean isPullToRefresh) {
        if (mAdapter == null || mRootView == null) {
            return;
        }
        if (isPullToRefresh) {
            mRootView.getPullRefreshLayout().endRefresh(false);
            mRootView.errorLoad(21);
        } else {
            mRootView.errorLoad(20);
        }
    }

    /*
     * 加载更多
     */
    protected void loadMore() {
        // Both guards leave mPage unchanged, so a call after the end, or after destroy, sends no
        // request.
        if (mIsLoadMoreEnd) {
            return;
        }
        if (mRootView == null) {
            return;
        }
        // The page number is raised before the request and lowered again if it fails.
        mPage++;
        mRootView.startLoad(3);
        mRootView.getData(mPage, mPageSize, new OnLoadHandleListener<B>() {
            @Override
            public void onSuccess(List<B> data) {
                if (mAdapter != null) {
                    // An empty or null page ends paging. For example, with 3 pages of data, a
                    // request for page 4 returns empty, loadMoreEnd is signalled, and
                    // mIsLoadMoreEnd stops any further requests.
                    if (data == null || data.isEmpty()) {
                        mIsLoadMoreEnd = true;
                        mAdapter.loadMoreEnd();
                    } else {
                        mAdapter.addData(data);
                        mAdapter.loadMoreComplete();
                    }
                }
                if (mRootView != null) {
                    mRootView.successLoad(12);
                }
            }

            @Override
            public void onError(String error) {
                // Undoing the increment makes the next attempt ask for the same page: a failure on
                // page 3 sets mPage back to 2, so the next loadMore requests page 3 again.
                mPage--;
                ToastUtils.showShort(error);
                if (mAdapter != null) {
                    mAdapter.loadMoreFail();
                }
                if (mRootView != null) {
                    mRootView.errorLoad(22);
                }
            }
        });
    }

}
