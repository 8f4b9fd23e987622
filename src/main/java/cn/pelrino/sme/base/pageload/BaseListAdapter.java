/*
 * Base RecyclerView adapter on top of BaseQuickAdapter. Each constructor installs a
 * CustomLoadMoreView as the load-more footer, and clear() empties the rows and redraws.
 */
package cn.pelrino.sme.base.pageload;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class BaseListAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private CustomLoadMoreView mCustomLoadMoreView = new CustomLoadMoreView();

    public BaseListAdapter(int layoutResId) {
        super(layoutResId);
        init();
    }

    public BaseListAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
        init();
    }

    public BaseListAdapter(List<T> data) {
        super(data);
        init();
    }

    private void init() {
        setLoadMoreView(mCustomLoadMoreView);
    }

    public void clear() {
        // Clears the adapter's own list in place, so any holder of that list reference also sees
        // it empty.
        getData().clear();
        notifyDataSetChanged();
    }

}
