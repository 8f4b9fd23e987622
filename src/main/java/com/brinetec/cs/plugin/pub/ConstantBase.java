/*
 * Holds the plugin's constants: scheme and host values, two request paths, version and channel
 * strings, the log tag, JSON field names, default config and key payloads built from those names,
 * and plain-string names of layout, view id, style and preference entries. The field-name strings
 * it shares with Constant have identical values, so JSON written with one class's keys reads back
 * with the other's.
 */
package com.brinetec.cs.plugin.pub;

/**
 * 插件及本地支付页面的基本配置参数
 *
 */
public class ConstantBase {
	/**
	 * 支付地址配置
	 */
	public static final String BRINETEC_PLUGIN_TEST_SCHEME = "https://";
	public static final String BRINETEC_PLUGIN_DEV_SCHEME = "http://";
	public static final String BRINETEC_PLUGIN_PRO_SCHEME = "https://";
	/**
	 * Both paths begin with a slash so they can follow any of the hosts below directly.
	 */
	public static final String BRINETEC_PLUGIN_URI  		= "/ppi/plugin/pwdItf.do";
	public static final String BRINETEC_PLUGIN_SMSURL = "/ppi/plugin/smsCode.do";
	public static final String BRINETEC_PLUGIN_TEST_DOMAIN= "testmobile.pay.example";
	/**
	 * This host alone includes a port, 9443, so no further port should be added.
	 */
	public static final String BRINETEC_PLUGIN_REPRO_DOMAIN= "epsmobile.pay.example:9443";
	/**
	 * Four hosts at indexes 0 to 3; the elements of a final array can still be reassigned.
	 */
	public static final String[] BRINETEC_PLUGIN_PRO_DOMAINS = new String[]{"mobile.pay.example", "mobilem.pay.example", "mobileu.pay.example", "mobilet.pay.example"};
	
	/**
	 * No integer version code is declared alongside this version string.
	 */
	public static final String PLUGIN_APP_VER = "2.1.5"; 
	public static final String PLUGIN_CHANNEL = "200";
	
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
	public  static final String COMM_CLIENT_TRADE_OUT_TIME  = "ClientTradeOutTime";
	public  static final String COMM_CLIENT_PAY_OUT_TIME    = "ClientPayOutTime";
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

	/**
	 * Lower-camel "tradeId", unlike the PascalCase keys above; JSON keys are case sensitive.
	 */
	public  static final String COMM_TRADE_ID               = "tradeId";
	
	/**
	 * ClientErrOutTime and IsLoadUrlMode are written as literals because this class has no
	 * constant for them. All values are quoted strings except IsLoadUrlMode, which is the JSON
	 * number 0, so a reader must fetch it as a number or convert it. The doubled escaping of the
	 * SMS pattern reduces to the regex group (\d+) once both Java and JSON unescaping are done.
	 */
	public static final String BRINETEC_PLUGIN_DEFAULT_CONFIG = "{" +
			"\"" + "ClientErrOutTime" + 	"\":\"30\"," + 
			"\"" + COMM_SMS_NUMBER + 		"\":\"1252000000000000,\"," + 
			"\"" + COMM_IS_FETCH_SMS + 		"\":\"1\"," + 
			"\"" + COMM_SOUND_TIME + 		"\":\"10\"," + 
			"\"" + COMM_LBS_TIME + 			"\":\"3000\"," + 
			"\"" + COMM_SMS_PATTERN + 		"\":\"验证码:(\\\\d+)\"," + 
			"\"" + COMM_PHOTO_SIZE +		"\":\"500\"," + 
			"\"" + "IsLoadUrlMode" +		"\":0" + 
		"}";
	/**
	 * Within each key value the Java \\/ becomes \/ and then a plain slash after JSON parsing;
	 * both index fields are the string "1".
	 */
	public static final String BRINETEC_PLUGIN_DEFAULT_KEY = "{" +
			"\"" + COMM_PIN_P_KEY + 		"\":\"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJ1fKGMV\\/yOUnY1ysFCk0yPP4bfOolC\\/nTAyHmoser+1yzeLtyYsfitYonFIsXBKoAYwSAhNE+ZSdXZs4A5zt4EKoU+T3IoByCoKgvpCuOx8rgIAqC3O\\/95pGb9n6rKHR2sz5EPT0aBUUDAB2FJYjA9Sy+kURxa52EOtRKolSmEwIDAQAB\"," + 
 			"\"" + COMM_PIN_P_KEY_INDEX + 	"\":\"1\"," + 
 			"\"" + COMM_COMM_P_KEY + 		"\":\"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDS4TageE+BMTBTsq\\/fayJZBY6p9jMe3TLBhGJag2dP+vVOJxWwT2guucBMvM+z29d1CIc3LKVbxcO9wF3UBgLbw5F4LpNUeG+KmHyeH\\/qwVWIu13dCsrvqOzUvsJlA9zVA9YVvvCaCfTIHfd\\/bU5KDQeIJpnwYvm5LNCZOFEITFwIDAQAB\"," +
 			"\"" + COMM_COMM_P_KEY_INDEX + 	"\":\"1\"" + 
		"}";
	
	/**
	 * These resource and preference names are plain strings and share the brinetec_ / brinetec prefix;
	 * nothing ties them to the actual resource entries at compile time.
	 */
	public static final String ID_WAIT_HTTP_RES_DIALOG = "brinetec_waitHttpResDialog";
	public static final String ID_LOADING_TEXT = "brinetec_loading_text";
	public static final String LAYOUT_PLUGIN_WAIT_DIALOG = "brinetec_base_wait_dialog";
	
	public static final String REF_STRING_DATA_KEY = "brinetecDataKey";
	
	public static final String STYLE_FULL_HEIGHT_DIALOG = "brinetec_fullHeightDialog";
}
