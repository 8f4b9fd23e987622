/*
 * Keeps one app-wide instance that registers a single broadcast receiver for a package-prefixed
 * action, sends broadcasts with an int flag, a string and a Serializable extra limited to this
 * app's package, and hands each received message to every registered listener. init must have
 * stored a non-null context before the send paths that take no context, because they use that
 * stored context. destroy unregisters the receiver, empties the listener list and drops the
 * instance, so the next static call starts fresh. The action string is static and shared by
 * senders and the receiver filter.
 */
package com.brivovik.im.third_party.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.eltetor.common.logger.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BroadcastHelper{
	
	/**
	 * Created on first use by getInstance and reset to null by destroy, so static calls made after
	 * destroy work on a new helper.
	 */
	private static BroadcastHelper mInstance;
	/**
	 * Not final because init prefixes it with the package name, e.g. package com.example gives
	 * com.example_ followed by the prior value. Senders read the current value, while the receiver
	 * filter keeps the value it had when it was registered.
	 */
	private static String ACTION_DEFAULT = "dsdflkjlasjdflkj";
	private static final String EXTRA_FLAG = "flag";
	private static final String EXTRA_MSG = "msg";
	private static final String EXTRA_EXTRA = "extra";
	
	private Context mContext;
	/**
	 * Listeners are kept in registration order and duplicates are allowed; List.remove drops only
	 * the first equal entry.
	 */
	private List<IReceiveListener> listeners = new ArrayList<IReceiveListener>();
	
	/**
	 * 广播接收器
	 * **/
	BroadcastReceiver mReceiver = new BroadcastReceiver(){

		// Intents whose action differs from the current action string are ignored, and a missing
		// flag reads as -1.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action != null && action.equals(ACTION_DEFAULT)){
				int flag = intent.getIntExtra(EXTRA_FLAG, -1);
				String msg = intent.getStringExtra(EXTRA_MSG);
				Serializable extra = intent.getSerializableExtra(EXTRA_EXTRA);
				// 控制台输出
				LogUtil.LogErr(BroadcastHelper.class, new Exception("收到广播消息->(" + flag + ", " + msg + ", " + String.valueOf(extra) + ")"));
				// 一定要拷贝副本进行遍历，不然遍历会抛出异常
				List<IReceiveListener> listenersCopy = new ArrayList<IReceiveListener>(listeners);
				for(int i = 0; i < listenersCopy.size(); i++) {
					IReceiveListener l = listenersCopy.get(i);
					// 控制台输出
					LogUtil.LogErr(BroadcastHelper.class, new Exception("转发消息->(" + flag + ", " + msg + ", " + String.valueOf(extra) + ")->" + String.valueOf(l)));
					// A true return removes the listener from the live list while iteration goes
					// on over the copy, so later listeners still receive this message.
					if(l.onReceive(flag, msg, extra)){
						// 移除监听器
						listeners.remove(l);
					}
				}
				
			}	
		}
		
	};
	
	/**
	 * 获取实例
	 * **/
	public static BroadcastHelper getInstance(){
		if(mInstance == null){
			mInstance = new BroadcastHelper();
		}
		return mInstance;
	}
	
	/**
	 * 初始化
	 * **/
	public static void init(Context context){
		// If a context was stored, destroy unregisters the receiver and replaces the instance,
		// which also discards its listeners. If none was stored, destroy returns early, so
		// listeners added before the first init are kept.
		destroy(); // 先注销然后重置
		// 不能是空的上下文
		if(context == null){
			return ;
		}
		// 已经注册上下文直接返回
		if(BroadcastHelper.getInstance().mContext != null){
			return ;
		}
		// 把action变成一个比较具体的名字
		ACTION_DEFAULT = context.getPackageName() + "_" + ACTION_DEFAULT;
		// 应用上下文
		BroadcastHelper.getInstance().mContext = context;
		// 注册广播接收器
		BroadcastHelper.getInstance().registerBroadcastReceiver();
	}
	
	/**
	 * 关闭广播接收器以及资源释放
	 * **/
	public static void destroy(){
		// Any exception, such as unregisterReceiver rejecting a receiver that is not registered,
		// is logged and not rethrown, and the steps after the failing one are skipped.
		try {
			// 未调用初始化或者已经销毁释放过直接返回
			if(BroadcastHelper.getInstance().mContext == null){
				return ;
			}
			// 注销广播接收器
			BroadcastHelper.getInstance().unregisterBroadReceiver();
			// 清理监听
			BroadcastHelper.getInstance().mContext = null;
			BroadcastHelper.getInstance().listeners.clear();
			BroadcastHelper.getInstance().listeners = null;
			// With the instance nulled, the next static call builds a helper with an empty list
			// and no context.
			mInstance = null;
		} catch (Exception e) {
			LogUtil.LogErr(BroadcastHelper.class, e);
		}
		
	}
	
	/**
	 * 添加一个监听器
	 * **/
	public static void addListener(IReceiveListener l){
		// This also works before init, but the listener lives on the current instance and is lost
		// when destroy replaces it.
		BroadcastHelper.getInstance().listeners.add(l);
	}
	
	/**
	 * 移除一个监听器
	 * **/
	public static void removeListener(IReceiveListener l){
		BroadcastHelper.getInstance().listeners.remove(l);
	}
	
	/**
	 * 清理监听器
	 * **/
	public static void clearListeners(){
		BroadcastHelper.getInstance().listeners.clear();
	}
	
	/**
	 * 发送广播
	 * **/
	public static void sendMsg(int flag, String msg, Serializable extra){
		// Depends on the context stored by init.
		BroadcastHelper.getInstance().sendBroadcast(flag, msg, extra);
	}
	
	/**
	 * 用指定的上下文发送广播，上下文为空时使用init时保存的应用上下文发送
	 * **/
	public static void sendMsg(Context context, int flag, String msg, Serializable extra){
		// When a context is given, the intent is built here and limited to that context's package;
		// when none is given, sending falls back to the stored context.
		if(context != null){
			// 控制台输出
			LogUtil.LogErr(BroadcastHelper.class, new Exception("发送广播消息->(" + flag + ", " + msg + ", " + String.valueOf(extra) + ")"));
			// 构造intent
			Intent intent = new Intent();
			// action
			intent.setAction(ACTION_DEFAULT);
			intent.setPackage(context.getPackageName());
			// 传递数据
			intent.putExtra(EXTRA_FLAG, flag);
			intent.putExtra(EXTRA_MSG, msg);
			intent.putExtra(EXTRA_EXTRA, extra);
		    // 发送广播
			context.sendBroadcast(intent);
		}else{
			getInstance().sendBroadcast(flag, msg, extra);// 直接发送
		}
	}
	
	/**
	 * 用应用上下文发送广播
	 * **/
	private void sendBroadcast(int flag, String msg, Serializable extra){
		sendBroadcast(mContext, flag, msg, extra);
	}
	
	/**
	 * 发送广播
	 * **/
	private void sendBroadcast(Context context, int flag, String msg, Serializable extra){
		// 控制台输出
		LogUtil.LogErr(BroadcastHelper.class, new Exception("发送广播消息->(" + flag + ", " + msg + ", " + String.valueOf(extra) + ")"));
		// 构造intent
		Intent intent = new Intent();
		// action
		intent.setAction(ACTION_DEFAULT);
		// 传递数据
		intent.putExtra(EXTRA_FLAG, flag);
		intent.putExtra(EXTRA_MSG, msg);
		intent.putExtra(EXTRA_EXTRA, extra);
	    // 发送广播
		if (context != null) {
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}else {
			intent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intent);
		}
	}
	
	
	private BroadcastHelper() {}
	
	
	/**
     * 注册广播接收器
     * **/
    private void registerBroadcastReceiver(){
    	//新建IntentFilter  
        IntentFilter myIntentFilter = new IntentFilter();
        //添加接收的Action种类
        myIntentFilter.addAction(ACTION_DEFAULT);
        //注册广播接收器
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the not-exported flag keeps broadcasts from other apps away from this
            // receiver.
            mContext.registerReceiver(mReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 the receiver asks for this app's signature permission, so other apps
            // cannot reach it.
            mContext.registerReceiver(mReceiver, myIntentFilter, mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
    
    /**
     * 注销广播接收器
     * **/
    private void unregisterBroadReceiver(){
    	//注销广播接收器
        mContext.unregisterReceiver(mReceiver); 
    }
	
	/**
	 * 广播消息回掉监听,返回true后监听器会自动移除
	 * **/
	public interface IReceiveListener{
		/**
		 * 收到广播消息的回掉函数
		 * @param flag 区分类型
		 * @param msg 消息
		 * @param extra 扩展
		 * @return 返回true后监听器会自动移除
		 * **/
		public boolean onReceive(int flag, String msg, Serializable extra);
	}
	
}
