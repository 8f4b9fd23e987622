/*
 * Adds device fields to every POST and turns the JSON reply into typed models for listeners.
 * sendPost puts platform, manufacturer and API level into the caller's parameter map, then defers
 * to TITWebHelper. sendPostWithTranslate parses the reply into a NetResultModel and lets the
 * listener stop further handling. For code 40001 it builds one model from a Map, or a list of
 * models from a List, by reflection. Transport failures and any exception raised along the way
 * reach the listener's onError.
 */
package com.brivovik.payment.more.ysb_quickpass.net;

import android.os.Build;

import com.eltetor.common.logger.LogUtil;
import com.eltetor.core.BaseModel;
import com.eltetor.core.CoreFuncReturn;
import com.eltetor.exception.TITException;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.IResultListener;
import com.eltetor.web.TITWebHelper;
import com.eltetor.web.model.NetResultModel;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 弃用
 */
@Deprecated
public class BaseWebHelper extends TITWebHelper {

    @Override
    public void sendPost(boolean debugNetEnding, final String url, Map<String, Object> params, final IResultListener resultListener) {
        // These keys are written into the caller's map, so it must be mutable and same-named keys
        // are overwritten.
        params.put("platform", "android");
        // A failure reading Build fields is only printed; the request is still sent.
        try {
            params.put("manufacturerName", Build.MANUFACTURER);
            params.put("androidAPILevel", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.sendPost(debugNetEnding, url, params, resultListener);
    }

    /**
     * 发送post请求，并把返回的data转换成tClass的model或model列表
     *
     * @param url
     * @param params
     * @param resultListener
     */
    @Override
    public <T extends BaseModel>void sendPostWithTranslate(final Class<T> tClass, String url, Map<String, Object> params, final IModelResultListener<T> resultListener){
        sendPost(url, params, new IResultListener() {
            @Override
            public void onResult(CoreFuncReturn cfr) {
                try{
                    if (cfr.isOK) {
                        // Without a listener a successful response is dropped unparsed.
                        if (resultListener == null) {
                            return;
                        }

                        NetResultModel<T> rm = new NetResultModel<>();
                        // Concatenating with an empty string turns a null tag into the text null
                        // before parsing.
                        rm.setModelByJson(cfr.tag+"");
                        // 如果回调后不展现结果，直接return
                        if (!resultListener.onGetResultModel(rm))
                            return;

                        // Only code 40001 leads to onSuccess; any other code gets no further
                        // callback after onGetResultModel, and a null code throws, which the catch
                        // turns into onError.
                        if(rm.code.equals("40001")){
                            if(rm.data == null){
                                resultListener.onSuccess(rm.code, null, null, rm.message, rm.hint);
                                return;
                            }else if(tClass == null){
                                resultListener.onSuccess(rm.code, null, null, rm.message, rm.hint);
                                return;
                            }

                            // 为构造函数的每个参数准备默认值：基本类型用包装默认值，其余为null
                            Constructor constructor = tClass.getConstructors()[0];
                            // Only the first public constructor is used; a class with none makes
                            // the index throw and ends in onError. For a constructor (int, String)
                            // the arguments become the value primitiveWrapperMap holds for int,
                            // then null.
                            List<Object> initargs = new ArrayList<>();
                            Class<?> types[] = constructor.getParameterTypes();
                            for(Class clazz:types){
                                if(clazz.isPrimitive()){
                                    initargs.add(primitiveWrapperMap.get(clazz));
                                }else{
                                    initargs.add(null);
                                }
                            }


                            // A Map becomes one model, passed as data with dataList null.
                            if(rm.data instanceof Map){
                                T northModel;
                                if(initargs.size() == 0){
                                    northModel = (T)constructor.newInstance();
                                }else{
                                    northModel = (T)constructor.newInstance(initargs.toArray());
                                }
                                northModel.setModelByMap((Map<String, Object>)rm.data);
                                resultListener.onSuccess(rm.code, northModel, null, rm.message, rm.hint);
                            }else if(rm.data instanceof List){
                                List<T> northList = new ArrayList<>();

                                // Every element must be a Map, and list items need a no-argument
                                // constructor, otherwise the TITException below reaches onError
                                // with its message. Data that is neither Map nor List gets no
                                // callback.
                                List<Map<String, Object>> list = (List<Map<String, Object>>)rm.data;
                                for(Map<String, Object> map:list){
                                    T northModel;
                                    if(initargs.size() == 0){
                                        northModel = (T)constructor.newInstance();
                                    }else{
                                        throw new TITException(tClass.getSimpleName()+"返回model需要有无参构造函数");
                                    }
                                    northModel.setModelByMap(map);
                                    northList.add(northModel);
                                }
                                // The list goes in dataList with data null; an empty List gives an
                                // empty list.
                                resultListener.onSuccess(rm.code, null, northList, rm.message, rm.hint);
                            }
                        }
                    } else {
                        if (resultListener != null) {
                            // A transport failure is logged and reported with cfr.msg.
                            LogUtil.LogErr(getClass(), cfr.msg, null);
                            resultListener.onError(cfr.msg);
                        }
                    }
                }catch(Exception e){
                    // Exceptions thrown by the listener's own callbacks are caught here too, so a
                    // failure inside onSuccess is reported again through onError.
                    e.printStackTrace();
                    if(resultListener!=null){
                        resultListener.onError(e.getMessage());
                    }
                }
            }
        });
    }
}
