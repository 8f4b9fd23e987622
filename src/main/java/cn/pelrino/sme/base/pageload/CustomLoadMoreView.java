/*
 * Tells the adapter library's LoadMoreView which layout to inflate and which three views in it to
 * show for loading, failure and end of list; the library does the switching between them.
 */
package cn.pelrino.sme.base.pageload;

import cn.pelrino.sme.R;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * 列表底部的加载更多视图：加载中 / 加载失败 / 没有更多
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        // The three ids returned below must exist in this layout.
        return R.layout.custom_load_more_view;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.custom_load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.custom_load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.custom_load_more_end;
    }
}
