/*
 * Holds only compile-time constants for the payment plugin: scheme, host and path parts for test,
 * development, pre-production and production addresses, version and channel identifiers, the log
 * tag, the JSON field names used in messages, two default JSON payloads built from those names,
 * and temporary media file names. Changing a key string changes the field name in any JSON built
 * with it.
 */
package com.brinetec.cs.plugin.pub;

/**
 * 插件及本地支付页面的基本配置参数
 *
 */
public class Constant {
	/**
	 * 支付地址配置
	 */
	public static final String BRINETEC_PLUGIN_TEST_SCHEME = "https://";
	public static final String BRINETEC_PLUGIN_DEV_SCHEME = "http://";
	public static final String BRINETEC_PLUGIN_PRO_SCHEME = "https://";
	/**
	 * Path that begins with a slash, so it can follow a host or host:port directly.
	 */
	public static final String BRINETEC_PLUGIN_URI  		= "/ppi/plugin/itf.do";
	public static final String BRINETEC_PLUGIN_TEST_DOMAIN= "testmobile.pay.example";
	/**
	 * Unlike the other hosts, this one carries its own port, 9443, so no further port should be
	 * appended to it.
	 */
	public static final String BRINETEC_PLUGIN_REPRO_DOMAIN= "epsmobile.pay.example:9443";
	/**
	 * Four production hosts at indexes 0 to 3; the array reference is final, but as with any Java
	 * array its elements can still be reassigned.
	 */
	public static final String[] BRINETEC_PLUGIN_PRO_DOMAINS = new String[]{"mobile.pay.example", "mobilem.pay.example", "mobileu.pay.example", "mobilet.pay.example"};
	
	/**
	 * The string version and the integer version code below are kept in step by hand; nothing in
	 * this class ties one to the other.
	 */
	public static final String PLUGIN_APP_VER = "2.1.12"; 
	public static final String PLUGIN_CHANNEL = "100";
	public static final int    PLUGIN_APP_VER_CODE = 13;
	
	public static final String LOG_TAG_NAME = "payplugin";
	
	/**
	 * COMMUNICATION CHANNEL VARIABLE
	 */
	public  static final String COMM_APP_VER				= "AppVer";
	public  static final String COMM_AMOUNT                 = "Amount";
	public  static final String COMM_TRADE_CODE             = "TradeCode";
	public  static final String COMM_TRADE_TIME             = "TradeTime";
	public  static final String COMM_MERCHANT_ID            = "MerchantId";
	public  static final String COMM_SIGN                   = "Sign";
	public  static final String COMM_ORDER_ID               = "OrderId";

	public  static final String COMM_COMM_DES_KEY           = "CommDesKey";
	public  static final String COMM_COMM_P_KEY             = "CommPKey";
	public  static final String COMM_COMM_P_KEY_INDEX       = "CommPKeyIndex";
	public  static final String COMM_PIN_P_KEY              = "PinPKey";
	public  static final String COMM_PIN_P_KEY_INDEX      	= "PinPKeyIndex";

	public  static final String COMM_GETLBS      			= "GetLBS";
	public  static final String COMM_LBS_TIME      			= "LbsTime";
	public  static final String COMM_MERCH_ORDER_ID      	= "MerchOrderId";
	
	public  static final String COMM_IS_FETCH_SMS      		= "IsFetchSms";
	public  static final String COMM_SOUND_TIME      		= "SoundTime";
	public  static final String COMM_SMS_NUMBER      		= "SmsNumber";
	public  static final String COMM_SMS_PATTERN      		= "SmsPattern";
	public  static final String COMM_PHOTO_SIZE      		= "PhotoSize";
	/**
	 * The Vedio spelling is part of the key strings themselves, so correcting it would change the
	 * field names.
	 */
	public  static final String COMM_VEDIO_TIME      		= "VedioTime";
	public  static final String COMM_VEDIO_WIDTH      		= "VedioWidth";
	public  static final String COMM_VEDIO_HEIGHT      		= "VedioHeight";
	public  static final String COMM_CLIENT_TRADE_OUT_TIME  = "ClientTradeOutTime";
	public  static final String COMM_CLIENT_PAY_OUT_TIME    = "ClientPayOutTime";
	public  static final String COMM_CLIENT_ERR_OUT_TIME    = "ClientErrOutTime";
	public  static final String COMM_CHANNEL				= "Channel";
	public  static final String COMM_DNS_SWITCH_TIME        = "DnsSwitchTime";

	public  static final String COMM_ERROR_INFO             = "ErrorInfo";
	public  static final String COMM_MOBILE_OS              = "MobileOS";
	public  static final String COMM_VERSION                = "Version";
	public  static final String COMM_MAC                    = "Mac";
	public  static final String COMM_IMEI                   = "Imei";
	public  static final String COMM_IMSI                   = "Imsi";
	public  static final String COMM_FACTORY                = "Factory";
	public  static final String COMM_MODEL                  = "Model";
	public  static final String COMM_OS_VER                 = "OsVer";
	public  static final String COMM_IS_ROOT                = "IsRoot";
	public  static final String COMM_DOMAIN_INDEX 			= "DomainIndex";

	public  static final String COMM_TRADE_ID               = "tradeId";
	
	/**
	 * Every value in this JSON is a quoted string, so a reader must parse numbers such as "30" or
	 * "3000" itself. The SMS pattern shows the layered escaping: the Java literal \\\\d becomes
	 * \\d in the string, which JSON parsing turns into \d, leaving a regex whose group (\d+)
	 * captures the digits after the literal prefix and colon.
	 */
	public static final String BRINETEC_PLUGIN_DEFAULT_CONFIG = "{" +
			"\"" + COMM_CLIENT_ERR_OUT_TIME + "\":\"30\"," + 
			"\"" + COMM_SMS_NUMBER + 		"\":\"1252000000000000,\"," + 
			"\"" + COMM_IS_FETCH_SMS + 		"\":\"1\"," + 
			"\"" + COMM_SOUND_TIME + 		"\":\"10\"," + 
			"\"" + COMM_LBS_TIME + 			"\":\"3000\"," + 
			"\"" + COMM_SMS_PATTERN + 		"\":\"验证码:(\\\\d+)\"," + 
			"\"" + COMM_PHOTO_SIZE +		"\":\"500\"" + 
		"}";
	/**
	 * Each key value contains \\/ in Java, which becomes \/ in the string and a plain slash once
	 * the JSON is parsed; both index fields are the string "1".
	 */
	public static final String BRINETEC_PLUGIN_DEFAULT_KEY = "{" +
			"\"" + COMM_PIN_P_KEY + 		"\":\"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJ1fKGMV\\/yOUnY1ysFCk0yPP4bfOolC\\/nTAyHmoser+1yzeLtyYsfitYonFIsXBKoAYwSAhNE+ZSdXZs4A5zt4EKoU+T3IoByCoKgvpCuOx8rgIAqC3O\\/95pGb9n6rKHR2sz5EPT0aBUUDAB2FJYjA9Sy+kURxa52EOtRKolSmEwIDAQAB\"," + 
 			"\"" + COMM_PIN_P_KEY_INDEX + 	"\":\"1\"," + 
 			"\"" + COMM_COMM_P_KEY + 		"\":\"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDS4TageE+BMTBTsq\\/fayJZBY6p9jMe3TLBhGJag2dP+vVOJxWwT2guucBMvM+z29d1CIc3LKVbxcO9wF3UBgLbw5F4LpNUeG+KmHyeH\\/qwVWIu13dCsrvqOzUvsJlA9zVA9YVvvCaCfTIHfd\\/bU5KDQeIJpnwYvm5LNCZOFEITFwIDAQAB\"," +
 			"\"" + COMM_COMM_P_KEY_INDEX + 	"\":\"1\"" + 
		"}";
	/**
	 * Each NAME and PATH pair below holds the same bare file name with no directory part.
	 */
	public static final String TEMP_PHOTO_NAME = "brinetecPhoto.jpg";
	public static final String TEMP_PHOTO_PATH = "brinetecPhoto.jpg";
	
	public static final String TEMP_CAMERA_NAME = "brinetecCamera.jpg";
	public static final String TEMP_CAMERA_PATH = "brinetecCamera.jpg";
	
	public static final String TEMP_VIDEO_NAME = "brinetecVedio.mp4";
	public static final String TEMP_VIDEO_PATH = "brinetecVedio.mp4";
	
	public static final String TEMP_RECORD_NAME = "brinetecRecord.mp3";
	public static final String TEMP_RECORD_PATH = "brinetecRecord.mp3";
}
