/*
 * Raw-response callback; isOK and msg report the transport status.
 */
package com.eltetor.web;

import com.eltetor.core.CoreFuncReturn;

/**
 * 接口原始返回的回调，cfr.tag 是返回的body字符串。
 */
public interface IResultListener {
    void onResult(CoreFuncReturn cfr);
}
