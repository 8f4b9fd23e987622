/*
 * Same callbacks as IModelResultListener, each taking the response's auth code as its first
 * argument, before the usual parameters.
 */
package com.eltetor.web;

import com.eltetor.web.model.NetResultModel;

import java.util.List;

/**
 * 同 IModelResultListener，每个回调多带返回校验码。
 */
public interface IModelWithAuthResultListener<T> {

    boolean onGetResultModel(String authCode, NetResultModel resultModel);

    void onSuccess(String authCode, String code, T data, List<T> dataList, String message, String hint);

    void onFail(String authCode, String code, String message, String hint);

    void onError(String authCode, String errorMsg);
}
