/*
 * Computes the app's signing fingerprint as an uppercase hex SHA-1 of its first signature, loads a
 * native library when the class initializes, and keeps a static listener list that sKill notifies
 * by calling onLog on each entry.
 */
package cn.pelrino.sme.protection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppNativeHelper {

	/**签名**/
	public static String getLog(Context context) {
		// Stays null if any step throws, such as a failed package lookup, so callers get null
		// instead of a hash.
		String signatureStr = null;
		try {
			//获取包管理器
			PackageManager pm = context.getPackageManager();
			//获取包信息
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			//获取应用签名
			Signature signature = packageInfo.signatures[0];
			//将签名转换为字节数组
			byte[] signatureBytes = signature.toByteArray();
			//获取SHA1实例
			MessageDigest md5 = MessageDigest.getInstance("SHA1");
			//获取字节数组signatureBytes的SHA1值
			byte[] digests = md5.digest(signatureBytes);
			
			//转换为大写十六进制字符串
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digests.length; i++) {
				// Masking with 0xFF turns a negative byte such as -1 into 255, giving "FF" rather
				// than a sign-extended value.
				String hex = Integer.toHexString(0xFF & digests[i]).toUpperCase(Locale.US);
                
				// Pads single digits, so 0x0A becomes "0A", keeping two characters per byte (40
				// for SHA-1).
				if (hex.length() == 1) {
					sb.append("0");
				}
				sb.append(hex);
			}
			signatureStr = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signatureStr;
	}

	static {
		// Runs once on first class initialization, before log can be called.
		System.loadLibrary("YSBProtectionNative");
	}

	public static native void log(Context context);

	public interface OnNativeEventListener{
		void onLog();
	}
	
	/**
	 * Shared by all callers; entries stay until removed.
	 */
	private static List<OnNativeEventListener> sOnNativeEventListenerList = new ArrayList<AppNativeHelper.OnNativeEventListener>();
	
	public static void sKill() {
		if (sOnNativeEventListenerList!=null && sOnNativeEventListenerList.size() > 0 ){
			// Listeners run in the order they were added.
			for (OnNativeEventListener listener : sOnNativeEventListenerList) {
				listener.onLog();
			}
		}
	}
	
	public static void addOnNativeEventListener(OnNativeEventListener listener){
		// An equal listener already present is skipped, so each fires once per sKill.
		if(!sOnNativeEventListenerList.contains(listener)){
			sOnNativeEventListenerList.add(listener);
		}
	}
	
	public static void removeNativeEventListener(OnNativeEventListener listener){
		if(listener!=null){
			sOnNativeEventListenerList.remove(listener);
		}
	}
}
