/*
 * Typed callbacks for a parsed response: onSuccess carries a single item or a list, onFail a
 * server code, onError only a message.
 */
package com.eltetor.web;

import com.eltetor.web.model.NetResultModel;

import java.util.List;

/**
 * 接口返回转成model后的回调。onGetResultModel 先调用，返回false则不再往下处理。
 */
public interface IModelResultListener<T> {

    boolean onGetResultModel(NetResultModel resultModel);

    void onSuccess(String code, T data, List<T> dataList, String message, String hint);

    void onFail(String code, String message, String hint);

    void onError(String errorMsg);
}
