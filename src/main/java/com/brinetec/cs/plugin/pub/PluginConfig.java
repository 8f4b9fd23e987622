package com.brinetec.cs.plugin.pub;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONObject;

import com.brinetec.cs.plugin.util.ByteCodec;
import com.brinetec.cs.plugin.util.FileIo;
import com.brinetec.cs.plugin.util.ResourceUtils;
import com.brinetec.cs.plugin.crypto.CipherUtil;
import com.brinetec.cs.plugin.crypto.Md5Util;

/**
 * 插件配置管理器。
*/

public class PluginConfig {


	/** key文件名 */
	private static final String KEYS_FILE_NAME = "brinetec_plugin_keys.js";
	
	/** key的md5值 */
	private static final String KEY_MD5_FILE_NAME = "brinetec_plugin_key_md5";
	
	/** 配置文件名 */
	private static final String CONFIG_FILE_NAME = "brinetec_plugin_config.js";

	
	/**
	 * Environment codes compared against the value passed to configure; any code other than 01, 02
	 * and 03 is handled like 00 by the host, URL, preferences and directory lookups.
	 */
	private static final String ENV_TEST = "00";
	
	private static final String ENV_PRO = "01";
	
	private static final String ENV_DEV = "02";
	
	private static final String ENV_EPS = "03";
	
	
	private static String environment;
	
	private static String devHost;
	
	private static String devPort;
	
	/**
	 * Position in ConstantBase.BRINETEC_PLUGIN_PRO_DOMAINS; switchDomain only changes it in the
	 * production environment.
	 */
	private static int domainIndex;
	
	/** 域名切换次数 */
	private static int failoverCount;
	
	
	/**
	 * Resets the domain position and switch count; configure must run before getPluginDir, which
	 * calls environment.equals.
	 */
	public static void configure(Context context, String environment, String devHost, String devPort) {
		PluginConfig.environment = environment;
		PluginConfig.devHost = devHost;
		PluginConfig.devPort = devPort;
		PluginConfig.domainIndex = 0;
		PluginConfig.failoverCount = 0;
	}
	
	
	/**
	 * Non-production environments always start from index 0. In production a saved index is reused
	 * only while it is younger than DnsSwitchTime minutes.
	 */
	public static void restoreDomainIndex(Context context) {
		if (ENV_DEV.equals(environment) 
				|| ENV_TEST.equals(environment) 
				|| ENV_EPS.equals(environment)) {
			domainIndex = 0;
			return;
		}
		
		String sDomainIndex = ResourceUtils.getPreference(context, getPreferencesName(), 
				"domainIndex", null);
		String lastSaveTime = ResourceUtils.getPreference(context, getPreferencesName(), 
		"lastSaveDomainTime", null);
		// domainIndex and lastSaveDomainTime are written together by saveDomainIndex, so the time
		// is parsed whenever the index exists.
		if (sDomainIndex != null) {
			long lastSaveDomainTime = Long.parseLong(lastSaveTime);
			// Default window in minutes: 24 * 60 = 1440, one day. A non-numeric DnsSwitchTime
			// keeps this default.
			int dnsSwitchTime = 24 * 60;
			JSONObject obj = TradeState.getConfigJson();
			if (obj != null && obj.has("DnsSwitchTime")) {
				try {
					dnsSwitchTime = obj.getInt("DnsSwitchTime");
				} catch (Exception e) { }
			}
			// Minutes to milliseconds: 1440 * 60 * 1000 = 86,400,000 ms.
			if (System.currentTimeMillis() - lastSaveDomainTime > dnsSwitchTime * 60 * 1000) {
				PluginConfig.domainIndex = 0;
			} else {
				PluginConfig.domainIndex = Integer.parseInt(sDomainIndex);
			}
		} else {
			PluginConfig.domainIndex = 0;
		}
		PluginConfig.failoverCount = 0;
	}
	
	
	/**
	 * Only creates the plugin directory and stores the three file paths in TradeState. loadConfig,
	 * saveKeys and the config methods read them back through getMerchantId, getTradeCode and
	 * getOrderNumber, so this must run first.
	 */
	public static void deleteLocalFiles(Context context) {
		File rootDir = context.getFilesDir();
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}
		String pluginDir = getPluginDir(rootDir.getAbsolutePath());
		String keysFile = pluginDir + File.separator + KEYS_FILE_NAME;
		String md5File  = pluginDir + File.separator + KEY_MD5_FILE_NAME;
		String configFile = pluginDir + File.separator + CONFIG_FILE_NAME;
		
		Log.d("hx", "path-->" + keysFile);
		TradeState.setMerchantId(keysFile);
		TradeState.setTradeCode(md5File);
		TradeState.setOrderNumber(configFile);
	}
	
	
	/**
	 * 从本地读取密钥。
	 * @throws Exception
	 */
	public static void loadConfig(Context context) throws Exception {
		String keysFileName = TradeState.getMerchantId();
		String md5FileName = TradeState.getTradeCode();
		byte[] dataKey = getDataKey(context);
		
		byte[] buf = null;
		if (FileIo.fileExists(keysFileName) && FileIo.fileExists(md5FileName)) {
			buf = CipherUtil.decrypt(dataKey, FileIo.readBytes(keysFileName));
			if (buf != null) {
				byte[] md5InFile = FileIo.readBytes(md5FileName);
				byte[] md5OfBuf = Md5Util.md5Digest(buf);
				boolean eq = true;
				if (md5InFile == null 
						|| md5OfBuf == null 
						|| md5InFile.length != md5OfBuf.length) {
					eq = false;
				} else {
					for (int i = 0; i < md5OfBuf.length; i ++) {
						if (md5InFile[i] != md5OfBuf[i]) {
							eq = false;
							break;
						}
					}
				}
				if (!eq) {
					buf = writeDefaultKeys(keysFileName, md5FileName, dataKey);
				}
			} else {
				buf = writeDefaultKeys(keysFileName, md5FileName, dataKey);
			}
		} else {
			buf = writeDefaultKeys(keysFileName, md5FileName, dataKey);
		}
		JSONObject json = new JSONObject(new String(buf, "utf-8"));
		
		// A new 24-byte secret is generated on every load. It is never persisted.
		byte[] secretKey = randomBytes(24);
		TradeState.setExtraJson(json);
		TradeState.setSecretBytes(secretKey);
		PaymentState.setKeyBytes(secretKey);
	}
	
	
	/**
	 * Writes the built-in config only when the file is missing. An existing file is read
	 * unchanged.
	 */
	public static void initDefaultConfig(Context context) throws Exception {
		String orderNumber = TradeState.getOrderNumber();
		byte[] buf;
		if (!FileIo.fileExists(orderNumber)) {
			String sConfig = "{\"ClientErrOutTime\":\"30\",\"SmsNumber\":\"1252015014126587,\",\"IsFetchSms\":\"1\",\"SoundTime\":\"10\",\"LbsTime\":\"3000\",\"SmsPattern\":\"验证码:(\\\\d+)\",\"PhotoSize\":\"500\",\"IsLoadUrlMode\":0}";
			buf = sConfig.getBytes("utf-8");
			FileIo.writeBytes(orderNumber, buf);
		} else {
			buf = FileIo.readBytes(orderNumber);
		}
		JSONObject json = new JSONObject(new String(buf, "utf-8"));
		TradeState.setConfigJson(json);
		PaymentState.setPayloadJson(json);
	}
	
	
	/**
	 * 保存配置。
	 * @param json
	 * @throws Exception
	 */
	public static void saveConfig(JSONObject json) throws Exception {
		JSONObject configJson = TradeState.getConfigJson();
		String orderNumber = TradeState.getOrderNumber();
		if (json.has("GetLBS"))
			configJson.put("GetLBS", json.getString("GetLBS"));
		if (json.has("LbsTime"))
			configJson.put("LbsTime", json.getString("LbsTime"));
		if (json.has("PhotoSize"))
			configJson.put("PhotoSize", json.getString("PhotoSize"));
		if (json.has("SoundTime"))
			configJson.put("SoundTime", json.getString("SoundTime"));
		if (json.has("SmsNumber"))
			configJson.put("SmsNumber", json.getString("SmsNumber"));
		if (json.has("SmsPattern"))
			configJson.put("SmsPattern", json.getString("SmsPattern"));
		if (json.has("IsFetchSms"))
			configJson.put("IsFetchSms", json.getString("IsFetchSms"));
		if (json.has("ClientTradeOutTime"))
			configJson.put("ClientTradeOutTime", json.getString("ClientTradeOutTime"));
		if (json.has("ClientPayOutTime"))
			configJson.put("ClientPayOutTime", json.getString("ClientPayOutTime"));
		if (json.has("DnsSwitchTime"))
			configJson.put("DnsSwitchTime", json.getString("DnsSwitchTime"));
		FileIo.writeBytes(orderNumber, configJson.toString().getBytes("utf-8"));
	}
	
	
	/**
	 * 保存密钥。
	 * @param json
	 * @throws Exception
	 */
	public static void saveKeys(JSONObject json, Context context) throws Exception {
		JSONObject keyJson = TradeState.getExtraJson();
		String keysFileName = TradeState.getMerchantId();
		String md5FileName = TradeState.getTradeCode();
		
		if (json.has("CommPKeyIndex"))
			keyJson.put("CommPKeyIndex", json.getString("CommPKeyIndex"));
		if (json.has("CommPKey"))
			keyJson.put("CommPKey", json.getString("CommPKey"));
		if (json.has("PinPKeyIndex"))
			keyJson.put("PinPKeyIndex", json.getString("PinPKeyIndex"));
		if (json.has("PinPKey"))
			keyJson.put("PinPKey", json.getString("PinPKey"));
		
		byte[] dataKey = getDataKey(context);
		byte[] plainBuf = keyJson.toString().getBytes("utf-8");
		byte[] buf = CipherUtil.encrypt(dataKey, plainBuf);
		byte[] md5 = Md5Util.md5Digest(plainBuf);
		FileIo.writeBytes(md5FileName, md5);
		FileIo.writeBytes(keysFileName, buf);
	}
	
	
	/**
	 * 从参数配置文件中读取值。
	 * @param key
	 * @return
	 */
	public static String getConfigValue(String key) {
		try {
			return TradeState.getConfigJson().getString(key);
		} catch (Exception e) {
			return null;
		}
	}
	
	
	/**
	 * 从密钥文件中读取值。
	 * @param key
	 * @return
	 */
	public static String getKeyValue(String key) {
		try {
			return TradeState.getExtraJson().getString(key);
		} catch (Exception e) {
			return null;
		}
	}
	
	
	public static int getDomainIndex() {
		return domainIndex;
	}
	
	
	/**
	 * 获取服务器主机名称。
	 * @return
	 */
	public static String getHost() {
		if (ENV_PRO.equals(environment)) {
			// Throws if domainIndex is not below the domain array length.
			return ConstantBase.BRINETEC_PLUGIN_PRO_DOMAINS[domainIndex];
		} else if (ENV_DEV.equals(environment)) {
			// Port 80 is left out of the host, for example host:8080 but plain host for 80.
			return devHost + ("80".equals(devPort) ? "" : ":" + devPort);
		} else if (ENV_EPS.equals(environment)) {
			return "epsmobile.paymentplugin.example:9443";
		} else {
			return "testmobile.paymentplugin.example";
		}
	}
	
	
	/**
	 * 获取服务器地址前缀。
	 * @return
	 */
	public static String getBaseUrl() {
		if (System.getProperty(AppConfig2.BASE_URL_PROPERTY) != null) {
			return System.getProperty(AppConfig2.BASE_URL_PROPERTY);
		}
		if (ENV_PRO.equals(environment)) {
			return "https://" + getHost();
		} else if (ENV_DEV.equals(environment)) {
			return "http://" + getHost();
		} else if (ENV_EPS.equals(environment)) {
			return "https://" + getHost();
		} else {
			return "https://" + getHost();
		}
	}
	
	
	/**
	 * 获取密码接口地址。
	 * @return
	 */
	public static String getPwdItfUrl() {
		return getBaseUrl() + "/ppi/plugin/pwdItf.do";
	}
	
	
	/**
	 * 获取短信验证码地址。
	 * @return
	 */
	public static String getSmsCodeUrl() {
		return getBaseUrl() + "/ppi/plugin/smsCode.do";
	}
	
	
	/**
	 * 切换域名。
	 * @return
	 */
	public static boolean switchDomain() {
		if (!ENV_PRO.equals(environment)) {
			return false;
		}
		failoverCount ++;
		if (failoverCount >= ConstantBase.BRINETEC_PLUGIN_PRO_DOMAINS.length) {
			return false;
		}
		domainIndex ++;
		if (domainIndex >= ConstantBase.BRINETEC_PLUGIN_PRO_DOMAINS.length) {
			domainIndex = 0;
		}
		return true;
	}
	
	public static void saveDomainIndex(Context context) {
		if (!ENV_PRO.equals(environment)) {
			return;
		}
		ResourceUtils.setPreference(context, getPreferencesName(), "domainIndex", "" + domainIndex);
		ResourceUtils.setPreference(context, getPreferencesName(), "lastSaveDomainTime",
				"" + System.currentTimeMillis());
	}
	
	
	/**
	 * The 03 environment shares the test preferences name.
	 */
	public static String getPreferencesName() {
		return ENV_PRO.equals(environment) ? "brinetecPreferencesPro" : ENV_DEV
				.equals(environment) ? "brinetecPreferencesDev"
				: "brinetecPreferencesTest";
	}


	/**
	 * 获取插件根目录路径。
	 */
	public static final String getPluginDir(String rootDir){ 
		String pluginDir;
		// The 03 environment shares the test directory.
		if (environment.equals(ENV_PRO)) {
			pluginDir = rootDir + File.separator + "brinetecPluginPro";
		} else if (environment.equals(ENV_DEV)) {
			pluginDir = rootDir + File.separator + "brinetecPluginDev";
		} else {
			pluginDir = rootDir + File.separator + "brinetecPluginTest";
		}
		File file = new File(pluginDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return pluginDir;
    }
	
	
    private static byte[] writeDefaultKeys(String keysFile, String md5File, byte[] dataKey) 
    		throws UnsupportedEncodingException, Exception {
    	String sTestKey = "{\"PinPKey\":\"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJ1fKGMV\\/yOUnY1ysFCk0yPP4bfOolC\\/nTAyHmoser+1yzeLtyYsfitYonFIsXBKoAYwSAhNE+ZSdXZs4A5zt4EKoU+T3IoByCoKgvpCuOx8rgIAqC3O\\/95pGb9n6rKHR2sz5EPT0aBUUDAB2FJYjA9Sy+kURxa52EOtRKolSmEwIDAQAB\",\"PinPKeyIndex\":\"1\",\"CommPKey\":\"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDS4TageE+BMTBTsq\\/fayJZBY6p9jMe3TLBhGJag2dP+vVOJxWwT2guucBMvM+z29d1CIc3LKVbxcO9wF3UBgLbw5F4LpNUeG+KmHyeH\\/qwVWIu13dCsrvqOzUvsJlA9zVA9YVvvCaCfTIHfd\\/bU5KDQeIJpnwYvm5LNCZOFEITFwIDAQAB\",\"CommPKeyIndex\":\"1\"}";
    	byte[] buf = sTestKey.getBytes("utf-8");
    	byte[] enc = CipherUtil.encrypt(dataKey, buf);
    	byte[] md5 = Md5Util.md5Digest(buf);
    	FileIo.writeBytes(md5File, md5);
    	FileIo.writeBytes(keysFile, enc);
    	
    	return buf;
    }
    
    
    /**
     * The data key is 24 random bytes, created once per preferences name and stored encoded. Later
     * calls decode the stored value.
     */
    private static byte[] getDataKey(Context context) throws Exception {
		String sDataKey = ResourceUtils.getPreference(context,
				getPreferencesName(), "DataKey", null);
		byte[] dataKey;
		if (sDataKey == null) {
			dataKey = randomBytes(24);
			sDataKey = ByteCodec.encode(dataKey);
			ResourceUtils.setPreference(context, getPreferencesName(),
					"DataKey", sDataKey);
		} else {
			dataKey = ByteCodec.decode(sDataKey);
		}
		return dataKey;
	}
    
    
	/**
	 * Returns null for a count below 1. nextInt(256) gives 0..255, and the cast wraps values above
	 * 127 to negative bytes.
	 */
	private static byte[] randomBytes(int bytes) {
		if (bytes < 1) {
			return null;
		}
		byte[] buf = new byte[bytes];
		Random random = new SecureRandom();
		for (int i = 0; i < bytes; i ++) {
			buf[i] = (byte) (random.nextInt(256));
		}
		return buf;
	}
    

}
