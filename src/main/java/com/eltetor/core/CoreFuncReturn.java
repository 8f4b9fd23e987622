/*
 * Plain mutable result holder with public fields; the no-argument constructor leaves isOK false
 * and the rest null, and the four-argument one also fills callerTag.
 */
package com.eltetor.core;

/**
 * 函数返回值：是否成功、信息、附带数据，以及调用方传入的标签。
 */
public class CoreFuncReturn {

    public boolean isOK = false;

    public String msg;

    /** 附带数据，网络请求时为返回的body字符串 */
    public Object tag;

    /** 调用方的标签，原样带回 */
    public Object callerTag;

    public CoreFuncReturn() {
    }

    public CoreFuncReturn(boolean isOK, String msg, Object tag) {
        setValues(isOK, msg, tag);
    }

    public CoreFuncReturn(boolean isOK, String msg, Object tag, Object callerTag) {
        setValues(isOK, msg, tag);
        this.callerTag = callerTag;
    }

    public void setValues(boolean isOK, String msg, Object tag) {
        this.isOK = isOK;
        this.msg = msg;
        this.tag = tag;
    }
}
