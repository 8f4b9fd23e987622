package com.brinetec.cs.plugin.pub;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.security.SecureRandom;
import java.util.Arrays;

import org.json.JSONObject;

import com.brinetec.cs.plugin.crypto.CipherUtil;
import com.brinetec.cs.plugin.crypto.Md5Util;
import com.brinetec.cs.plugin.util.ByteCodec;
import com.brinetec.cs.plugin.util.FileIo;
import com.brinetec.cs.plugin.util.ResourceUtils;
import com.brinetec.cs.plugin.view.PluginWaitDialog;

/**
 * 网页插件的配置与会话：服务器环境和域名、本地密钥与参数文件（3DES加密，md5校验）、通讯密钥。
 * 参数和密钥放在TradeState中。
 */
public class AppConfig2 {

	/** 系统属性：设置后所有环境都使用这个服务器地址（如 http://127.0.0.1:8080） */
	public static final String BASE_URL_PROPERTY = "brinetec.baseUrl";

	private static final String ENV_PRO = "01";
	private static final String ENV_DEV = "02";
	private static final String ENV_EPS = "03";

	private static final String[] CONFIG_KEYS = {Constant.COMM_GETLBS, Constant.COMM_LBS_TIME, Constant.COMM_PHOTO_SIZE,
			Constant.COMM_SOUND_TIME, Constant.COMM_SMS_NUMBER, Constant.COMM_SMS_PATTERN, Constant.COMM_IS_FETCH_SMS,
			Constant.COMM_CLIENT_TRADE_OUT_TIME, Constant.COMM_CLIENT_PAY_OUT_TIME, Constant.COMM_CLIENT_ERR_OUT_TIME,
			Constant.COMM_DNS_SWITCH_TIME, Constant.COMM_VEDIO_TIME, Constant.COMM_VEDIO_WIDTH, Constant.COMM_VEDIO_HEIGHT};
	private static final String[] KEY_KEYS = {Constant.COMM_COMM_P_KEY_INDEX, Constant.COMM_COMM_P_KEY,
			Constant.COMM_PIN_P_KEY_INDEX, Constant.COMM_PIN_P_KEY};

	private static String environment = "00";
	private static String devHost;
	private static String devPort;
	private static int domainIndex;
	private static int switchCount;
	private static String keysFile;
	private static String md5File;
	private static String configFile;

	public static void setServerInfo(Context context, String env, String devIp, String port) {
		environment = env;
		devHost = devIp;
		devPort = port;
	}

	/**
	 * 准备设备上的插件目录（按环境区分）和文件路径
	 */
	public static void initDevice(Context context) {
		String name = ENV_PRO.equals(environment) ? "brinetecPluginPro" : ENV_DEV.equals(environment) ? "brinetecPluginDev" : "brinetecPluginTest";
		File dir = new File(context.getFilesDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		keysFile = new File(dir, "brinetec_plugin_keys.js").getAbsolutePath();
		md5File = new File(dir, "brinetec_plugin_key_md5").getAbsolutePath();
		configFile = new File(dir, "brinetec_plugin_config.js").getAbsolutePath();
	}

	/**
	 * 读取本地密钥（无效时写入默认密钥），没有通讯密钥时生成一个
	 */
	public static void initSecurity(Context context) throws Exception {
		JSONObject keys = null;
		if (FileIo.fileExists(keysFile) && FileIo.fileExists(md5File)) {
			byte[] buf = CipherUtil.decrypt(getDataKey(context), FileIo.readBytes(keysFile));
			if (buf != null && Arrays.equals(Md5Util.md5Digest(buf), FileIo.readBytes(md5File))) {
				keys = new JSONObject(new String(buf, "utf-8"));
			}
		}
		if (keys == null) {
			saveKey(new JSONObject(Constant.BRINETEC_PLUGIN_DEFAULT_KEY), context);
		} else {
			TradeState.setExtraJson(keys);
		}
		if (TradeState.getSecretBytes() == null) {
			TradeState.setSecretBytes(randomBytes(24));
		}
	}

	/**
	 * 读取参数文件（没有时用默认参数），生产环境在DnsSwitchTime分钟内沿用上次可用的域名
	 */
	public static void initNetwork(Context context) throws Exception {
		if (FileIo.fileExists(configFile)) {
			TradeState.setConfigJson(new JSONObject(new String(FileIo.readBytes(configFile), "utf-8")));
		} else {
			TradeState.setConfigJson(new JSONObject(Constant.BRINETEC_PLUGIN_DEFAULT_CONFIG));
		}
		domainIndex = 0;
		String index = ResourceUtils.getPreference(context, getPrefName(), "domainIndex", null);
		String time = ResourceUtils.getPreference(context, getPrefName(), "lastSaveDomainTime", null);
		if (ENV_PRO.equals(environment) && index != null && time != null) {
			int dnsSwitchTime = 24 * 60;
			try {
				dnsSwitchTime = Integer.parseInt(getSetting(Constant.COMM_DNS_SWITCH_TIME));
			} catch (Exception e) { }
			if (System.currentTimeMillis() - Long.parseLong(time) <= dnsSwitchTime * 60 * 1000L) {
				domainIndex = Integer.parseInt(index);
			}
		}
	}

	/**
	 * 重置本次支付的状态：域名切换次数、会话号、照片
	 */
	public static void resetApp(Context context) {
		switchCount = 0;
		TradeState.setAccessToken(null);
		TradeState.setTradeId(null);
	}

	/**
	 * 初始化收到响应：记下可用的域名
	 */
	public static void markInitDone(Context context) {
		if (!ENV_PRO.equals(environment)) {
			return;
		}
		ResourceUtils.setPreference(context, getPrefName(), "domainIndex", "" + domainIndex);
		ResourceUtils.setPreference(context, getPrefName(), "lastSaveDomainTime", "" + System.currentTimeMillis());
	}

	public static void updateConfig(Context context, JSONObject json) throws Exception {
		JSONObject config = TradeState.getConfigJson();
		for (String key : CONFIG_KEYS) {
			if (json.has(key)) {
				config.put(key, json.getString(key));
			}
		}
		saveConfig(context, config);
	}

	public static void saveConfig(Context context, JSONObject json) throws Exception {
		TradeState.setConfigJson(json);
		FileIo.writeBytes(configFile, json.toString().getBytes("utf-8"));
	}

	public static void updateKey(JSONObject json, Context context) throws Exception {
		JSONObject keys = TradeState.getExtraJson();
		for (String key : KEY_KEYS) {
			if (json.has(key)) {
				keys.put(key, json.getString(key));
			}
		}
		saveKey(keys, context);
	}

	public static void saveKey(JSONObject json, Context context) throws Exception {
		byte[] plain = json.toString().getBytes("utf-8");
		FileIo.writeBytes(md5File, Md5Util.md5Digest(plain));
		FileIo.writeBytes(keysFile, CipherUtil.encrypt(getDataKey(context), plain));
		TradeState.setExtraJson(json);
	}

	/**
	 * 生产环境换下一个域名；所有域名都试过后返回false
	 */
	public static boolean switchDomain() {
		if (!ENV_PRO.equals(environment) || ++switchCount >= Constant.BRINETEC_PLUGIN_PRO_DOMAINS.length) {
			return false;
		}
		domainIndex = (domainIndex + 1) % Constant.BRINETEC_PLUGIN_PRO_DOMAINS.length;
		return true;
	}

	public static String getBaseUrl() {
		String baseUrl = System.getProperty(BASE_URL_PROPERTY);
		if (baseUrl != null) {
			return baseUrl;
		}
		if (ENV_PRO.equals(environment)) {
			return Constant.BRINETEC_PLUGIN_PRO_SCHEME + Constant.BRINETEC_PLUGIN_PRO_DOMAINS[domainIndex];
		} else if (ENV_DEV.equals(environment)) {
			return Constant.BRINETEC_PLUGIN_DEV_SCHEME + devHost + ("80".equals(devPort) ? "" : ":" + devPort);
		} else if (ENV_EPS.equals(environment)) {
			return Constant.BRINETEC_PLUGIN_PRO_SCHEME + Constant.BRINETEC_PLUGIN_REPRO_DOMAIN;
		}
		return Constant.BRINETEC_PLUGIN_TEST_SCHEME + Constant.BRINETEC_PLUGIN_TEST_DOMAIN;
	}

	public static String getUrl() {
		return getBaseUrl() + Constant.BRINETEC_PLUGIN_URI;
	}

	public static int getDomainIndex() {
		return domainIndex;
	}

	/**
	 * 参数值，没有时返回null
	 */
	public static String getSetting(String key) {
		try {
			return TradeState.getConfigJson().getString(key);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getConfigValue(String key) {
		return getSetting(key);
	}

	public static String getValue(String key) {
		return getSetting(key);
	}

	public static String getKeyValue(String key) {
		try {
			return TradeState.getExtraJson().getString(key);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 插件偏好设置名（按环境区分），错误记录、域名、位置都存在这里
	 */
	public static String getPrefName() {
		return ENV_PRO.equals(environment) ? "brinetecPreferencesPro" : ENV_DEV.equals(environment) ? "brinetecPreferencesDev" : "brinetecPreferencesTest";
	}

	public static String getAppTag() {
		return getPrefName();
	}

	public static String getFileName() {
		return getPrefName();
	}

	/**
	 * 位置串用通讯密钥3DES加密后编码，失败时返回null
	 */
	public static String encodeLocation(String location) {
		try {
			return ByteCodec.encode(CipherUtil.encrypt(TradeState.getSecretBytes(), location.getBytes("utf-8")));
		} catch (Exception e) {
			return null;
		}
	}

	public static void exitPlugin(Activity activity) {
		PluginWaitDialog.closeProgress();
		exitActivity(activity);
	}

	public static void exitActivity(Activity activity) {
		activity.finish();
	}

	private static byte[] getDataKey(Context context) throws Exception {
		String sDataKey = ResourceUtils.getPreference(context, getPrefName(), "DataKey", null);
		if (sDataKey != null) {
			return ByteCodec.decode(sDataKey);
		}
		byte[] dataKey = randomBytes(24);
		ResourceUtils.setPreference(context, getPrefName(), "DataKey", ByteCodec.encode(dataKey));
		return dataKey;
	}

	private static byte[] randomBytes(int count) {
		byte[] buf = new byte[count];
		new SecureRandom().nextBytes(buf);
		return buf;
	}
}
