/*
 * Wraps TITWebHelper's sendPost so that each model request first gets device, activity and
 * app-version fields added to its parameters. The raw response is then parsed into a
 * NetResultModel and routed to the listener. A success code turns the data into one model or a
 * list of models by reflection on the given class. Other codes go to onFailAction, which also logs
 * out and opens login on the not-logged-in code. Transport failures and any exception while
 * handling the response are both reported through onError.
 */
package cn.pelrino.sme.base.net;

import android.os.Build;

import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.config.AppConfig;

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
 @description 网络等基础类
 */
public class BaseWebHelper extends TITWebHelper {


    @Override
    public <T extends BaseModel> void sendPostWithTranslate(final Class<T> TCls,
                                                            final String modalName,
                                                            Map<String, Object> mapData,
                                                            final IModelResultListener<T> resultListener) {
        // With null mapData the request is sent unchanged. If adding a field fails, for example on
        // an immutable map, the error is printed and the request still goes out with whatever
        // fields were already added.
        if (mapData != null) {

            try {
                // 平台相关
                mapData.put("platform", "android");
                mapData.put("androidAPILevel", Build.VERSION.SDK_INT);
                mapData.put("invokePath", SMEApplication.getInstance().getSecondTopActivityName());
                if (SMEApplication.getInstance().getTheTopActivity() == null) {
                    mapData.put("currentPath", "");
                } else {
                    mapData.put("currentPath", SMEApplication.getInstance().getTheTopActivity().getClass().getName());
                }


                mapData.put("modelName", Build.MODEL);
                mapData.put("manufacturerName", Build.MANUFACTURER);

                // 版本相关
                mapData.put("build", AppConfig.getVersion() + "");
                mapData.put("version", AppConfig.getVersionName() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        sendPost(modalName, mapData, new IResultListener() {
            @Override
            public void onResult(CoreFuncReturn cfr) {
                try {
                    if (cfr.isOK) {
                        // Without a listener there is nothing to report to, so the response is not
                        // parsed at all.
                        if (resultListener == null) return;
                        NetResultModel netResultModel = new NetResultModel();
                        // Concatenating with "" turns the response tag into a string; a null tag
                        // becomes the text null.
                        netResultModel.setModelByJson("" + cfr.tag);
                        // The listener can inspect the parsed result first and return false to
                        // take over handling itself, which skips both success and failure
                        // dispatch.
                        if (!resultListener.onGetResultModel(netResultModel)) {
                            return;
                        }
                        if (NetCodeConstants.SUCCESS.equals(netResultModel.code)) {// 成功
                            // When there is no model class, or a success carries no data,
                            // onSuccess receives null for both the single model and the list.
                            if (TCls == null) {
                                resultListener.onSuccess(netResultModel.code, null, null, netResultModel.message, netResultModel.hint);
                            } else {
                                Object dataMap = netResultModel.data;
                                if (dataMap == null) {
                                    resultListener.onSuccess(netResultModel.code, null, null, netResultModel.message, netResultModel.hint);
                                } else {
                                    // Builds arguments for the first public constructor: each
                                    // primitive parameter gets primitiveWrapperMap's entry for its
                                    // type, and every other parameter gets null. A class without a
                                    // public constructor throws here, and the request ends in
                                    // onError.
                                    Constructor constructor = TCls.getConstructors()[0];
                                    List<Object> listParam = new ArrayList<Object>();
                                    for (Class cls : constructor.getParameterTypes()) {
                                        listParam.add(cls.isPrimitive() ? primitiveWrapperMap
                                                .get(cls) : null);
                                    }
                                    if (dataMap instanceof Map) {
                                        T model = listParam.size() == 0 ? (T) constructor.newInstance() :
                                                (T) constructor.newInstance(listParam.toArray());
                                        model.setModelByMap((Map) dataMap);
                                        model.setDataMap((Map) dataMap);
                                        resultListener.onSuccess(netResultModel.code, model, null, netResultModel.message, netResultModel.hint);
                                    } else if (dataMap instanceof List) {
                                        List<T> models = new ArrayList<>();
                                        for (Map map : (List<Map>) dataMap) {
                                            // List data needs a no-argument constructor. The
                                            // TITException thrown otherwise is caught below, and
                                            // its message goes to onError.
                                            if (listParam.size() != 0) {
                                                throw new TITException(TCls.getSimpleName() + "返回model需要无参构造函数");
                                            }
                                            T model = (T) constructor.newInstance();
                                            model.setModelByMap(map);
                                            models.add(model);
                                        }
                                        resultListener.onSuccess(netResultModel.code, null, models, netResultModel.message, netResultModel.hint);
                                    }
                                }
                            }
                        } else {
                            // Any code other than SUCCESS (40001), including OCR_FAIL, is reported
                            // as a failure.
                            onFailAction(netResultModel, resultListener);
                        }
                    } else {// 系统错误
                        if (resultListener != null) {
                            LogUtil.LogErr(getClass(), cfr.msg, null);
                            resultListener.onError(cfr.msg);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from parsing, reflection or the listener's own callbacks all end
                    // up here.
                    e.printStackTrace();
                    if (resultListener != null) {
                        resultListener.onError(e.getMessage());
                    }
                }
            }
        });

    }

    private void onFailAction(NetResultModel netResultModel, IModelResultListener resultListener) {
        // The listener's onFail runs before AuthManager.logout and enterLogin are called.
        resultListener.onFail(netResultModel.code, netResultModel.message, netResultModel.hint);
        if (NetCodeConstants.UN_LOGIN.equals(netResultModel.code)) {
            AuthManager.logout();
            AuthManager.enterLogin();
        }
    }

}
