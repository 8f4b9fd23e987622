/*
 * Contract for paged lists: startLoad begins, the listener asks for more, finishLoading reports
 * whether pages remain.
 */
package com.eltetor.baseview.widget.listview.interfaces;

/**
 * 分页加载的列表
 */
public interface IPageList {

    interface OnPageListener {
        /** 需要加载下一页 */
        void onLoadMoreItems();
    }

    void setOnPageListener(OnPageListener listener);

    void startLoad();

    void finishLoading(boolean hasMoreItems);

    void setHaveMoreData(boolean hasMoreItems);
}
