/*
 * Sends a POST through HttpHelper and hands the outcome back as a CoreFuncReturn that also carries
 * the caller's tag. The outcome is either posted to a Handler made on the calling thread or passed
 * straight to the listener. The request method, timeout and auth code are instance fields read on
 * each later call, while the unverified-host switch is static and shared by all instances. The
 * typed sendPostWithTranslate is left to subclasses, and two adapters route it back to listeners
 * that also take a tag or the auth code.
 */
package com.eltetor.web;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eltetor.TITApplication;
import com.eltetor.common.JsonFormatter;
import com.eltetor.common.JsonHelper;
import com.eltetor.common.logger.LogUtil;
import com.eltetor.core.BaseModel;
import com.eltetor.core.BaseObject;
import com.eltetor.core.CoreFuncReturn;
import com.eltetor.web.http.HttpHelper;
import com.eltetor.web.model.NetResultModel;
import com.eltetor.web.serverselector.DevModeManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抽象类，Web辅助类
 */
@SuppressWarnings("unused")
public abstract class TITWebHelper extends BaseObject {

    /**
     * Maps each primitive class, void included, to a sample value of that type; it is filled once
     * when the class loads and is protected so subclasses can use it.
     */
    protected static final Map<Class<?>, Object> primitiveWrapperMap = new HashMap<>();

    static {
        primitiveWrapperMap.put(Boolean.TYPE, Boolean.TRUE);
        primitiveWrapperMap.put(Byte.TYPE, (byte) 0);
        primitiveWrapperMap.put(Character.TYPE, '0');
        primitiveWrapperMap.put(Short.TYPE, (short) 0);
        primitiveWrapperMap.put(Integer.TYPE, (int) 0);
        primitiveWrapperMap.put(Long.TYPE, (long) 0);
        primitiveWrapperMap.put(Double.TYPE, (double) 0);
        primitiveWrapperMap.put(Float.TYPE, (float) 0);
        primitiveWrapperMap.put(Void.TYPE, new Object());
    }

    /**
     * Static, so it applies to every instance; it is copied into each HttpHelper at request time,
     * so a change only affects requests sent after it.
     */
    private static boolean allowUnverifiedHost = false;

    /**
     * 设置是否允许不验证的host
     */
    public static void setAllowUnverifiedHost(boolean allow) {
        allowUnverifiedHost = allow;
    }

    /**
     * 是否打印信息日志
     */
    private boolean bPrintLogMsg = true;

    /**
     * Turns off both the response log in the result listener and the call stack log printed in the
     * finally block.
     */
    public void setPrintLogMsg(boolean bPrintLogMsg) {
        this.bPrintLogMsg = bPrintLogMsg;
    }

    /**
     * 调用接口，返回状态码和返回json
     *
     * @param Url        接口
     * @param paramMap   参数
     * @param resultItem 接口返回参数(可选)
     */
    public void sendPost(final String Url, Map<String, Object> paramMap, final IResultListener resultItem) {
        // Same as the full overload with a null tag and delivery through a Handler.
        sendPost(null, true, Url, paramMap, resultItem);
    }


    /**
     * 调用接口，返回状态码和返回json
     *
     * @param Url        接口
     * @param tag        返回标签
     * @param paramMap   参数
     * @param resultItem 接口返回参数
     */
    public void sendPost(Object tag, final String Url, Map<String, Object> paramMap, final IResultListener resultItem) {
        sendPost(tag, true, Url, paramMap, resultItem);
    }

    /**
     * 调用接口，返回状态码和返回json
     *
     * @param Url            接口
     * @param isUsingHandler 是否通过Handler回调
     * @param paramMap       参数
     * @param resultItem     接口返回参数
     */
    public void sendPost(boolean isUsingHandler, final String Url, Map<String, Object> paramMap, final IResultListener resultItem) {
        sendPost(null, isUsingHandler, Url, paramMap, resultItem);
    }

    /**
     * 调用接口，返回状态码和返回json
     *
     * @param Url            接口
     * @param tag            返回标签
     * @param isUsingHandler 是否通过Handler回调
     * @param paramMap       参数
     * @param resultItem     接口返回参数
     */
    public void sendPost(final Object tag, final boolean isUsingHandler, final String Url, final Map<String, Object> paramMap, final IResultListener resultItem) {
        // Debug toast of the URL; any failure here is only printed, so the request is still sent.
        try {
            if (DevModeManager.getIsDebugToast()) {
                Toast.makeText(TITApplication.getInstance().getBaseContext(), Url, Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Handler mHandler = null;
            // new Handler(callback) binds to the calling thread's Looper, so this path needs a
            // thread with a Looper; if there is none the exception goes to the catch below. The
            // callback builds a failure result if a message arrives with no obj.
            if (isUsingHandler) {
                mHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (resultItem != null) {
                            resultItem.onResult(msg.obj != null ? (CoreFuncReturn) msg.obj : new CoreFuncReturn(false, "获取数据失败", tag));
                        }
                        return true;
                    }
                });
            }

            // Anonymous listener classes can only use final or effectively final locals, hence the
            // copy.
            final Handler finalMHandler = mHandler;
            HttpHelper httpHelper = new HttpHelper(Url);
            httpHelper.setRequestParam(paramMap);
            httpHelper.allowUnverifiedHost(allowUnverifiedHost);
            httpHelper.setOnResultListener(new HttpHelper.onResultListener() {
                @Override
                public void onResult(CoreFuncReturn funcReturn) {
                    if (bPrintLogMsg) {
                        // funcReturn.tag is logged as the response text through JsonFormatter.
                        logMsg("调用接口URL是：" + Url + "。 返回结果：" + JsonFormatter.format("" + funcReturn.tag));
                    }
                    // Success and failure both attach the caller's tag. With a Handler the result
                    // reaches the listener on the Handler's thread; without one the listener runs
                    // on whichever thread HttpHelper calls back on.
                    if (funcReturn.isOK) {
                        if (isUsingHandler) {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = new CoreFuncReturn(true, "获取数据成功！", funcReturn.tag, tag);
                            finalMHandler.sendMessage(msg);
                        } else if (resultItem != null) {
                            resultItem.onResult(new CoreFuncReturn(true, "获取数据成功！", funcReturn.tag, tag));
                        }
                    } else {
                        if (isUsingHandler) {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = new CoreFuncReturn(false, funcReturn.msg, funcReturn.tag, tag);
                            finalMHandler.sendMessage(msg);
                        } else if (resultItem != null) {
                            resultItem.onResult(new CoreFuncReturn(false, funcReturn.msg, funcReturn.tag, tag));
                        }
                    }
                }
            });
            // A null or empty method leaves HttpHelper's own default in place.
            if (method != null && !method.isEmpty()) {
                httpHelper.setMethod(method);
            }
            // -1 is the marker for "not set", so HttpHelper keeps its own timeout.
            if (timeout != -1) {
                httpHelper.setTimeout(timeout);
            }
            httpHelper.exec();
        } catch (Exception e2) {
            // Any exception thrown while building or starting the request is reported to the
            // listener at once, on the calling thread, as a failure with null data.
            e2.printStackTrace();
            if (resultItem != null) {
                resultItem.onResult(new CoreFuncReturn(false, "调用接口时发生了错误", null, tag));
            }
        } finally {
            // Runs whether or not the request could start. The stack is captured here on the
            // calling thread, then filtered and logged on a new thread.
            if (LogUtil.isLog) {
                //输出当前方法调用栈
                final StackTraceElement[] stcs = new Throwable().getStackTrace();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println(stcs.length);

                        String ss = "";
                        for (StackTraceElement s : stcs) {
                            String className = s.getClassName();
                            // Keeps only frames whose class name contains this substring, one
                            // "class->method()" per line.
                            if (className.contains("ysb")) {
                                ss += (className) + "->" + s.getMethodName() + "()";
                                ss += "\n";
                            }
                        }
                        if (bPrintLogMsg) {
                            logMsg("函数调用栈是：\n" + ss + "\n调用接口URL是：" + Url + "。 参数是：" + JsonFormatter.format(JsonHelper.map2Json(paramMap)));
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Subclasses send the request and turn the response into a NetResultModel and T items; the
     * overloads below route their own listeners through this one.
     */
    public abstract <T extends BaseModel> void sendPostWithTranslate(Class<T> className, final String Url, Map<String, Object> paramMap, final IModelResultListener<T> resultItem);

    public <T extends BaseModel> void sendPostWithTranslate(final Object tag, Class<T> className, final String Url, Map<String, Object> paramMap, final IModelResultListenerWithTag<T> resultItem) {
        // Wraps the tagged listener so each callback gets the tag first. With a null listener
        // every callback does nothing and onGetResultModel returns false.
        sendPostWithTranslate(className, Url, paramMap, new IModelResultListener<T>() {

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                if (resultItem != null) {
                    return resultItem.onGetResultModel(tag, resultModel);
                }
                return false;
            }

            @Override
            public void onSuccess(String code, T data, List<T> dataList, String message, String hint) {
                if (resultItem != null) {
                    resultItem.onSuccess(tag, code, data, dataList, message, hint);
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                if (resultItem != null) {
                    resultItem.onFail(tag, code, message, hint);
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (resultItem != null) {
                    resultItem.onError(tag, errorMsg);
                }
            }
        });
    }

    /**
     * Request method for later calls; it is kept until changed, and the setters return this so
     * calls can be chained.
     */
    private String method;

    /**
     * 设置请求类型
     *
     * @param method 请求类型
     */
    public TITWebHelper setMethod(String method) {
        this.method = method;
        return this;
    }

    /**
     * Milliseconds are not stated here; the value is passed on unchanged.
     */
    private int timeout = -1;

    /**
     * 设置请求超时时间
     */
    public TITWebHelper setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Passed back to IModelWithAuthResultListener callbacks by sendPostWithAuthCode.
     */
    private String authCode;

    /**
     * 设置返回校验码
     */
    public TITWebHelper setAuthCode(String _authCode) {
        this.authCode = _authCode;
        return this;
    }

    /**
     * 发送post请求，带参数校验
     */
    public <T extends BaseModel> void sendPostWithAuthCode(Class<T> className, final String Url, Map<String, Object> paramMap, final IModelWithAuthResultListener<T> resultItem) {
        // Like the tagged overload, but the adapter reads the authCode field when each callback
        // runs, not when the request is sent, so a setAuthCode call made before the response
        // arrives changes the code the listener gets.
        sendPostWithTranslate(className, Url, paramMap, new IModelResultListener<T>() {

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return resultItem.onGetResultModel(authCode, resultModel);
            }

            @Override
            public void onSuccess(String code, T data, List<T> dataList, String message, String hint) {
                resultItem.onSuccess(authCode, code, data, dataList, message, hint);
            }

            @Override
            public void onFail(String code, String message, String hint) {
                resultItem.onFail(authCode, code, message, hint);
            }

            @Override
            public void onError(String errorMsg) {
                resultItem.onError(authCode, errorMsg);
            }
        });
    }
}
