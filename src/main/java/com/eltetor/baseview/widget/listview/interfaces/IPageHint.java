/*
 * Contract for a page indicator fed with page size and total page count.
 */
package com.eltetor.baseview.widget.listview.interfaces;

/**
 * 页码提示 "当前页/总页数"
 */
public interface IPageHint {

    int getPageSize();

    void setPageSize(int pageSize);

    void setTotalPage(int totalPage);
}
