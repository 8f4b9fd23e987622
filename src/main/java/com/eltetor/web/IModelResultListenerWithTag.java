/*
 * Same callbacks as IModelResultListener, each taking the caller's tag first so the caller can
 * tell its requests apart.
 */
package com.eltetor.web;

import com.eltetor.web.model.NetResultModel;

import java.util.List;

/**
 * 同 IModelResultListener，每个回调多带调用方的标签。
 */
public interface IModelResultListenerWithTag<T> {

    boolean onGetResultModel(Object tag, NetResultModel resultModel);

    void onSuccess(Object tag, String code, T data, List<T> dataList, String message, String hint);

    void onFail(Object tag, String code, String message, String hint);

    void onError(Object tag, String errorMsg);
}
