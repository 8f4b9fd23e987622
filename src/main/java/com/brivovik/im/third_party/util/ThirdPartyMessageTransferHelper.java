/*
 * Relays third-party push data, such as a vendor token, inside the app by broadcast. A sender
 * wraps a ThirdPartyPushModel in an Intent with a package-prefixed action, and the receiver
 * registered by init unpacks it and passes it to each registered listener. All state (context,
 * receiver, listener list) lives in a lazily created singleton. Broadcasts are received only after
 * init has run. destroy unregisters the receiver and drops the singleton, so listeners added
 * before it are discarded.
 */
package com.brivovik.im.third_party.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;

import com.eltetor.common.logger.LogUtil;
import com.brivovik.im.third_party.ThirdPartyMessageReceiveHandler;
import com.brivovik.im.third_party.model.ThirdPartyPushModel;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartyMessageTransferHelper {

    private static ThirdPartyMessageTransferHelper mInstance;

    /**
     * Creates the instance on first use, and again after destroy has nulled it.
     */
    public static ThirdPartyMessageTransferHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ThirdPartyMessageTransferHelper();
        }
        return mInstance;
    }

    private static final String EXTRA_THIRD_PARTY_MODEL = "third_party_model";
    /** 与 Context.RECEIVER_NOT_EXPORTED 取值一致（API 33） */
    private static final int    FLAG_RECEIVER_NOT_EXPORTED = 0x4;
    private Context mContext;

    /**
     * init rewrites this value by prefixing the package name; the send path and the receiver's
     * filter both read the current value, so they match only when both run after init.
     */
    private static       String ACTION_DEFAULT            = "dsdflkjlasjdflkj";

    public static void init(Context context) {
        destroy(); //确保每次初始化时，都释放之前的引用，避免context泄漏
        if (context == null)
            return;
        // destroy has just cleared any earlier context, so this returns early only if destroy
        // failed partway and kept the old context.
        if (getInstance().mContext != null)
            return;

        // Prefixing the package name keeps apps that share this code from using the same action.
        ACTION_DEFAULT = context.getPackageName() + "_" + ACTION_DEFAULT;

        getInstance().mContext = context;
        // Must follow the assignment above, because registration goes through mContext.
        getInstance().registerBroadcastReceiver();
    }

    /**
     * Does nothing unless init stored a context. The receiver is unregistered before mContext is
     * cleared because unregistering needs it. Any exception is logged and swallowed, leaving the
     * remaining fields as they were.
     */
    public static void destroy() {
        try {
            if (getInstance().mContext == null)
                return;
            getInstance().unregisterBroadReceiver();
            getInstance().mContext = null;
            getInstance().listeners.clear();
            getInstance().listeners = null;
            mInstance = null;
        } catch (Exception ex) {
            LogUtil.LogErr(ThirdPartyMessageTransferHelper.class, ex);
        }
    }

    public static void addListener(IReceiveListener listener) {
        // Listeners may be added before init, but destroy discards them along with the instance.
        getInstance().listeners.add(listener);
    }

    public static void removeListener(IReceiveListener listener) {
        getInstance().listeners.remove(listener);
    }

    public static void clearListeners() {
        getInstance().listeners.clear();
    }

    /**
     * Listeners are called in insertion order, and one added twice is called twice.
     */
    private List<IReceiveListener> listeners = new ArrayList<>();

    /**
     * 以广播形式转发token
     *
     * @param token 厂商分配的token
     */
    public static void sendToken(Context context, String token) {
        // The token is wrapped into a model by the receive handler and then sent like any other
        // push model.
        ThirdPartyPushModel model = ThirdPartyMessageReceiveHandler.getTokenMessageModel(token);
        sendThirdPartyModelBroadcast(context, model);
    }

    /**
     * 以广播形式转发第三方推送消息
     *
     * @param model 第三方消息包装类
     */
    public static void sendThirdPartyModelBroadcast(Context context, ThirdPartyPushModel model) {

        // model must not be null, since it is serialized for logging before anything else.
        String msg = model.toJsonFormatString();
        LogUtil.LogMsg(ThirdPartyMessageTransferHelper.class, "正在转发消息\n" + msg);

        Intent intent = new Intent();
        intent.setAction(ACTION_DEFAULT);
        // The cast selects the Parcelable overload of putExtra, so the receiver can read it back
        // with getParcelableExtra.
        intent.putExtra(EXTRA_THIRD_PARTY_MODEL, (Parcelable) model);

        // Falls back to the context stored by init; if both are null, the broadcast is silently
        // dropped.
        Context target = context != null ? context : getInstance().mContext;
        if (target != null) {
            // Setting the package limits delivery to receivers in this app.
            intent.setPackage(target.getPackageName());
            target.sendBroadcast(intent);
        }
    }

    private ThirdPartyMessageTransferHelper() {
    }

    private void registerBroadcastReceiver() {
        IntentFilter           myIntentFilter = new IntentFilter(); //定义并实例化过滤器
        myIntentFilter.addAction(ACTION_DEFAULT); //给过滤器添加动作，此过滤器仅会匹配到此动作的广播
        // From API 33 the receiver is registered with the not-exported flag. Below that,
        // registration instead requires broadcasters to hold a permission named after the package.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, myIntentFilter, FLAG_RECEIVER_NOT_EXPORTED); //注册广播接收
        } else {
            mContext.registerReceiver(mReceiver, myIntentFilter, mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null); //注册广播接收
        }
    }

    private void unregisterBroadReceiver() {
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * Kept in a field so the same receiver object is registered and later unregistered.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;
            // Only intents carrying the current action are handled, and a missing model is
            // ignored.
            if (action.equals(ACTION_DEFAULT)) { //匹配action,判断是否是要处理的广播
                ThirdPartyPushModel model = intent.getParcelableExtra(EXTRA_THIRD_PARTY_MODEL);
                if (model == null)
                    return;
                String msg = model.toJsonFormatString();
                LogUtil.LogMsg(ThirdPartyMessageTransferHelper.class, "已转发消息\n" + msg);
                //通知所有监听器，收到消息推送
                ArrayList<IReceiveListener> list = new ArrayList<>(listeners);
                // Iterates the copy taken just above, so removing a listener that returned true
                // does not disturb the loop; listeners added during dispatch get only later
                // broadcasts.
                for (int i = 0; i < list.size(); i++) {
                    IReceiveListener istener = list.get(i);
                    if (istener.onReceive(model))
                        listeners.remove(istener);
                }
            }
        }
    };

    public interface IReceiveListener {

        /**
         * 当收到消息
         *
         * @param model 消息包装类
         * @return 返回true则在处理后移除该监听器，返回false则继续监听
         */
        boolean onReceive(ThirdPartyPushModel model);
    }
}
