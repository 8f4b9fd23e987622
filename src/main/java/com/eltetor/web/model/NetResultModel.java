/*
 * Carries one server reply's status fields next to its typed payload, as a plain model with public
 * fields.
 */
package com.eltetor.web.model;

import com.eltetor.core.BaseModel;

/**
 * 接口返回的外层结构 {"code","message","hint","data"}。data 保留解析出的原值（Map、List、数字或字符串）。
 */
public class NetResultModel<T> extends BaseModel {

    public String code;

    public String message;

    public String hint;

    public T data;
}
