/*
 * Wire model for IM HTTP replies; data is a raw Map, so callers cast its values themselves.
 */
package com.brivovik.im.net;

import com.eltetor.core.BaseModel;

import java.util.Map;

/**
 * IM接口返回结果：code 为结果码，data 为结果数据
 */
public class HttpResultModel extends BaseModel {
    public String code;
    public Map    data;
}
