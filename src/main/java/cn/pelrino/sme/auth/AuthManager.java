/*
 * Keeps one process-wide login session. It holds a LoginResultModel and a UserInfoModel, both
 * restored from compressed files when first used, plus a token kept in shared preferences. The
 * static entry points all go through one lazily created instance. Both login paths send a request,
 * then fetch user info with the resulting token, and only when both succeed save the models and
 * the token. Every outcome ends in reportLoginResult, which clears the in-progress flag, starts or
 * stops YSBIMManager, toggles a resume hook that refreshes the token after a day, and calls each
 * queued listener once.
 */
package cn.pelrino.sme.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.auth.model.LoginResultModel;
import cn.pelrino.sme.auth.model.UserInfoModel;
import cn.pelrino.sme.auth.net.AuthWebHelper;
import cn.pelrino.sme.im.YSBIMManager;

import com.eltetor.cache.SharedPreferencesHelper;
import com.eltetor.common.CompressUtil;
import com.eltetor.common.FileUtil;
import com.eltetor.core.BaseObject;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.ArrayList;
import java.util.List;

public class AuthManager extends BaseObject {
    private static AuthManager mInstance;

    private static final String LOGIN_RESULT_MODEL_FILE_NAME = "LOGIN_RESULT";
    private static final String USER_INFO_FILE_NAME = "USER_INFO";
    private static final String TOKEN = "LOGIN_SAVED_TOKEN";
    /**
     * 24 * 3600000 = 86,400,000 ms, computed in int arithmetic and well below Integer.MAX_VALUE;
     * onActivityResumed compares the elapsed login time against it.
     */
    private static final long ONE_DAY_MILLIS = 24 * 3600000;

    /**
     * True from the moment instanceLogin or instanceRefreshToken passes its guard until
     * reportLoginResult runs. While it is true, further login or refresh calls return early, so at
     * most one request is in flight.
     */
    private boolean loginOnGoing = false;
    /**
     * Listeners waiting for the next result; each is called once and then dropped. Listeners added
     * while a request is running receive that request's outcome.
     */
    private List<OnLoginResultListener> _loginResultListenerList = new ArrayList<>();

    /**
     * Non-null is the sole meaning of "logged in" for isLogin, getToken and getUserId.
     */
    private LoginResultModel _loginResultModel;
    private UserInfoModel _userInfo;// 登录的用户信息

    public static interface OnLoginResultListener {
        void onLoginResult(boolean isSuccess, LoginResultModel model, String message);
    }

    public static interface OnGetUserInfoListener {
        void onGetUserInfo(boolean isSuccess);
    }

    /**
     * Reads both cached files once. The login model is rejected, and both files deleted, if it
     * lacks a token or a positive userId; the user info is restored without checks.
     */
    private AuthManager() {
        _loginResultModel = getSavedLoginResultModel();
        _userInfo = getSavedUserInfoModel();
    }

    /**
     * Created on the first static call, so the constructor's file reads happen at that moment.
     */
    private static AuthManager getInstance() {
        if (mInstance == null) {
            mInstance = new AuthManager();
        }
        return mInstance;
    }


    /**
     * 获取用户信息
     *
     * @return 用户信息
     */
    public static UserInfoModel getUserInfo() {
        // Returns null when not logged in, even if a user info object is still held in memory.
        if (isLogin()) {
            if (getInstance()._userInfo != null) {
                return getInstance()._userInfo;
            }
        }

        return null;
    }

    /**
     * 自动登录，不需要用户手动输入手机号及验证码
     *
     * @param listener 登录结果监听器
     */
    public static void autoLogin(OnLoginResultListener listener) {
        // A null listener is allowed: the refresh still runs and only the side effects of
        // reportLoginResult happen.
        if (listener != null) {
            getInstance()._loginResultListenerList.add(listener);
        }

        // If a login or refresh is already running, this call only queues the listener, which then
        // gets the running request's result.
        getInstance().instanceRefreshToken();
    }

    /**
     * 登录
     *
     * @param phone              手机号
     * @param verifyCode         验证码
     * @param onLoginResultListener 登录结果监听器
     */
    public static void login(String phone, String verifyCode, OnLoginResultListener onLoginResultListener) {
        // Queues the listener the same way as autoLogin. If another request is running, phone and
        // verifyCode are not used and the listener receives that request's outcome.
        if (onLoginResultListener != null) {
            getInstance()._loginResultListenerList.add(onLoginResultListener);
        }

        getInstance().instanceLogin(phone, verifyCode);
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // Does nothing when no login model is held. The server logout is sent without a listener,
        // so local state is cleared without waiting for it. The token is stored as an empty
        // string, which getSavedToken reads back as null.
        if (isLogin()) {
            AuthWebHelper.logout(null);

            getInstance().deleteLoginModel();
            getInstance().setSavedToken("");
            getInstance()._userInfo = null;
            getInstance()._loginResultModel = null;

            YSBIMManager.stop();
        }
    }

    private void instanceRefreshToken() {
        if (loginOnGoing) {
            return;
        }
        loginOnGoing = true;

        // Needs both a stored token and a restored login model. Without either, failure is
        // reported at once, which also stops YSBIMManager and removes the resume hook.
        String savedToken = getSavedToken();
        if (savedToken == null || _loginResultModel == null) {
            reportLoginResult(null, "未登录成功或被踢");
            return;
        }

        AuthWebHelper.refreshToken(savedToken, new IModelResultListener<LoginResultModel>() {

            @Override
            public void onSuccess(String code, LoginResultModel data, List<LoginResultModel> dataList, String message, String hint) {
                // The response data is not read: the held model keeps its token and only its login
                // time is restamped, which restarts the one-day timer checked in
                // onActivityResumed.
                _loginResultModel.loginTimeMillis = System.currentTimeMillis();

                // The refresh counts only after user info is fetched with the same token. On
                // success the models and then the token are saved before listeners run; on failure
                // the cached files are deleted and the session ends.
                instanceGetUserInfo(_loginResultModel.token, success -> {
                    if (success) {
                        saveLoginModel();
                        setSavedToken(_loginResultModel.token);
                        reportLoginResult(_loginResultModel, message);
                    } else {
                        deleteLoginModel();
                        _loginResultModel = null;
                        reportLoginResult(null, "获取用户信息失败");
                    }
                });
            }

            @Override
            public void onFail(String code, String message, String hint) {
                // A refused refresh ends the session: the cached files are deleted and the model
                // cleared, so listeners receive null and see failure. The stored token is left as
                // it was.
                deleteLoginModel();
                _loginResultModel = null;
                reportLoginResult(_loginResultModel, message);
            }

            @Override
            public void onError(String errorMsg) {
                // Same handling as onFail for transport errors, passing the error text to
                // listeners.
                deleteLoginModel();
                _loginResultModel = null;
                reportLoginResult(_loginResultModel, errorMsg);
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }
        });
    }

    /**
     * Unlike a refresh, nothing is read from storage here: the server response becomes the new
     * session model.
     */
    private void instanceLogin(String phone, String verifyCode) {
        if (loginOnGoing) {
            return;
        }
        loginOnGoing = true;

        AuthWebHelper.login(phone, verifyCode, new IModelResultListener<LoginResultModel>() {

            @Override
            public void onSuccess(String code, LoginResultModel data, List<LoginResultModel> dataList, String message, String hint) {
                // A success response without data is reported as failure with the server message.
                // _loginResultModel itself is left unchanged, but YSBIMManager is stopped and the
                // resume hook removed.
                if (data != null) {
                    data.loginTimeMillis = System.currentTimeMillis();
                    _loginResultModel = data;

                    instanceGetUserInfo(_loginResultModel.token, success -> {
                        if (success) {
                            saveLoginModel();
                            setSavedToken(_loginResultModel.token);
                            reportLoginResult(_loginResultModel, message);
                        } else {
                            deleteLoginModel();
                            _loginResultModel = null;
                            reportLoginResult(null, "获取用户信息失败");
                        }
                    });
                } else {
                    reportLoginResult(data, message);
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                // A failed or erroring login clears the held model, so an earlier session becomes
                // logged out; the cached files are not deleted on this path.
                _loginResultModel = null;
                reportLoginResult(null, message);
            }

            @Override
            public void onError(String errorMsg) {
                _loginResultModel = null;
                reportLoginResult(null, errorMsg);
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }
        });
    }

    /**
     * _userInfo is replaced only on success; on failure the previous object stays in memory. The
     * listener may be null and is then skipped.
     */
    private void instanceGetUserInfo(String token, OnGetUserInfoListener listener) {
        AuthWebHelper.getUserInfo(token, new IModelResultListener<UserInfoModel>() {
            @Override
            public void onSuccess(String code, UserInfoModel data, List<UserInfoModel> dataList, String message, String hint) {
                _userInfo = data;
                if (listener != null) {
                    listener.onGetUserInfo(true);
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                if (listener != null) {
                    listener.onGetUserInfo(false);
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (listener != null) {
                    listener.onGetUserInfo(false);
                }
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }
        });
    }

    /**
     * Runs exactly once per request on every path. Clearing loginOnGoing first lets a listener
     * start a new login from inside its callback.
     */
    private void reportLoginResult(LoginResultModel loginResultModel, String message) {
        loginOnGoing = false;

        // A non-null model means success. The hook is registered only once, because
        // addRefreshTokenInLifecycle checks for an existing one.
        if (loginResultModel != null) {
            YSBIMManager.start();
            addRefreshTokenInLifecycle();
        } else {
            YSBIMManager.stop();
            removeRefreshTokenInLifecycle();
        }

        if (_loginResultListenerList.size() == 0) {
            return;
        }

        // 处理完需要把list重置，否则再次处理会出现重复处理的情况
        List<OnLoginResultListener> listenerList = new ArrayList<>(_loginResultListenerList);
        _loginResultListenerList.clear();

        // Because the loop works on the copy, a listener that queues itself again during its
        // callback waits for the next result instead of being called now.
        for (int ii = 0; ii < listenerList.size(); ii++) {
            listenerList.get(ii).onLoginResult(loginResultModel != null, loginResultModel, message);
        }
    }

    /**
     * Writes nothing unless both models are present, so the two files are saved as a pair; each
     * holds JSON compressed by CompressUtil.
     */
    private void saveLoginModel() {
        if (_loginResultModel != null && _userInfo != null) {
            // 缓存 LoginResultModel
            String json = _loginResultModel.toJsonString();
            json = CompressUtil.compress(json);
            FileUtil.saveContextFile(SMEApplication.getInstance(), LOGIN_RESULT_MODEL_FILE_NAME, json);

            // 缓存 UserInfoModel
            json = _userInfo.toJsonString();
            json = CompressUtil.compress(json);
            FileUtil.saveContextFile(SMEApplication.getInstance(), USER_INFO_FILE_NAME, json);
        }
    }

    /**
     * Always deletes both files together, matching the paired writes in saveLoginModel.
     */
    private void deleteLoginModel() {
        FileUtil.deleteContextFile(SMEApplication.getInstance(), LOGIN_RESULT_MODEL_FILE_NAME);
        FileUtil.deleteContextFile(SMEApplication.getInstance(), USER_INFO_FILE_NAME);
    }

    private LoginResultModel getSavedLoginResultModel() {
        String json = FileUtil.readContextFile(SMEApplication.getInstance(), LOGIN_RESULT_MODEL_FILE_NAME);
        // A missing or empty file gives null; otherwise the text is decompressed and parsed.
        // Example: a parsed model with userId 0 fails the check below, both files are deleted, and
        // the instance starts logged out.
        if (json != null && !json.equals("")) {
            json = CompressUtil.deCompress(json);
            LoginResultModel model = new LoginResultModel();
            model.setModelByJson(json);
            if (model.token != null && model.userId > 0) {
                return model;
            } else {
                deleteLoginModel();
            }
        }

        return null;
    }

    /**
     * No validity check is made. User info may be restored even when the login model was rejected,
     * but getUserInfo still returns null because isLogin is false.
     */
    private UserInfoModel getSavedUserInfoModel() {
        String json = FileUtil.readContextFile(SMEApplication.getInstance(), USER_INFO_FILE_NAME);
        if (json != null && !json.equals("")) {
            json = CompressUtil.deCompress(json);
            UserInfoModel model = new UserInfoModel();
            model.setModelByJson(json);
            return model;
        }

        return null;
    }

    /**
     * Null is stored as an empty string, the same value logout writes.
     */
    private void setSavedToken(String token) {
        if (token != null) {
            SharedPreferencesHelper.setUserDefault(TOKEN, token);
        } else {
            SharedPreferencesHelper.setUserDefault(TOKEN, "");
        }
    }

    private String getSavedToken() {
        // The default "" means token is not null at the comparison. An empty value maps to null,
        // meaning no stored token.
        String token = SharedPreferencesHelper.getUserDefault(TOKEN, String.class, "");
        if (token.equals("")) {
            token = null;
        }

        return token;
    }

    /**
     * Non-null only while it is registered with the application.
     */
    private Application.ActivityLifecycleCallbacks _activityLifecycleCallback;

    private void addRefreshTokenInLifecycle() {
        if (_activityLifecycleCallback == null) {
            _activityLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Example: a login at time T resumed at T plus 25 hours gives 90,000,000 ms,
                    // which exceeds 86,400,000, so a refresh starts unless one is already running.
                    // If the session has ended elsewhere, the hook unregisters itself.
                    if (isLogin()) {
                        long loginTimeMillis = _loginResultModel.loginTimeMillis;
                        long tLoginTimeMillis = System.currentTimeMillis() - loginTimeMillis;
                        if (tLoginTimeMillis > ONE_DAY_MILLIS) {
                            instanceRefreshToken();
                        }

                        logMsg("token lasted -> " + tLoginTimeMillis);
                    } else {
                        removeRefreshTokenInLifecycle();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };

            SMEApplication.getInstance().registerActivityLifecycleCallbacks(_activityLifecycleCallback);
        }
    }

    /**
     * Called on every failed report; it only clears the field when no hook is registered.
     */
    private void removeRefreshTokenInLifecycle() {
        if (_activityLifecycleCallback != null) {
            SMEApplication.getInstance().unregisterActivityLifecycleCallbacks(_activityLifecycleCallback);
        }
        _activityLifecycleCallback = null;
    }

    /**
     * 获取TOKEN
     *
     * @return token
     */
    public static String getToken() {
        // Gives null when logged out, while getUserId below gives -1.
        LoginResultModel loginResultModel = getInstance()._loginResultModel;
        return loginResultModel != null ? loginResultModel.token : null;
    }

    /**
     * 获取userId
     *
     * @return userId
     */
    public static int getUserId() {
        LoginResultModel loginResultModel = getInstance()._loginResultModel;
        return loginResultModel != null ? loginResultModel.userId : -1;
    }

    /**
     * 是否已登录
     *
     * @return 已登录
     */
    public static boolean isLogin() {
        // Only the in-memory model counts; a saved token alone does not make this true.
        return getInstance()._loginResultModel != null;
    }

    /**
     * 进入登录界面
     */
    public static void enterLogin() {
        // With no activity on top, the application context is used, and any exception from that
        // start is caught and printed in enterLogin(Context). Nothing happens if LoginActivity is
        // already on top, so a second login screen is not stacked.
        Activity topActivity = SMEApplication.getInstance().getTheTopActivity();
        if (topActivity == null) {
            enterLogin(SMEApplication.getInstance());
        } else {
            // 检查 在LoginActivity的时候，是否还有再次进入 LoginActivity 的必要
            if (topActivity instanceof LoginActivity) {
                return;
            }
            enterLogin(topActivity);
        }
    }

    /**
     * 进入登录界面
     *
     * @param context 上下文
     */
    public static void enterLogin(Context context) {
        try {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新用户信息
     */
    public static void updateUserInfo(OnGetUserInfoListener listener) {
        // Uses the current token, which is null when logged out. It updates _userInfo in memory
        // only and does not rewrite the cache file.
        getInstance().instanceGetUserInfo(getToken(), listener);
    }

}
