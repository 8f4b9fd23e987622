/*
 * Keeps the basic details of the current trade in static fields shared across the process: access
 * token, config and extra JSON, merchant id, trade code, order number, secret bytes and trade id.
 * Besides plain getters and setters, loadSecret and dumpSecret convert the secret between bytes
 * and a string through ByteCodec, and clearAll sets every field back to null.
 */
package com.brinetec.cs.plugin.pub;

import com.brinetec.cs.plugin.util.ByteCodec;

import org.json.JSONObject;

/**
 * 记录交易基本信息
 *
 */
public class TradeState {
	private static String accessToken;
	private static JSONObject configJson;
	private static JSONObject extraJson;
	private static String merchantId;
	private static String tradeCode;
	private static String orderNumber;
	private static byte[] secretBytes;
	private static String tradeId;
	
	/**
	 * Resets all eight fields, including the secret bytes that dumpSecret reads.
	 */
	public static void clearAll(){
		accessToken = null;
		configJson = null;
		extraJson = null;
		merchantId = null;
		tradeCode = null;
		orderNumber = null;
		secretBytes = null;
		tradeId = null;
	}
	
	public static String getAccessToken(){
		return accessToken;
	}
	
	public static void setAccessToken(String accessTokenValue){
		accessToken = accessTokenValue;
	}
	
	public static JSONObject getConfigJson() {
		return configJson;
	}

	public static void setConfigJson(JSONObject json) {
		TradeState.configJson = json;
	}
	
	public static JSONObject getExtraJson() {
		return extraJson;
	}

	public static void setExtraJson(JSONObject json) {
		TradeState.extraJson = json;
	}

	public static String getMerchantId(){
		return merchantId;
	}
	
	public static void setMerchantId(String merchantIdValue){
		merchantId = merchantIdValue;
	}
	
	public static String getOrderNumber(){
		return orderNumber;
	}
	
	public static void setOrderNumber(String orderNumberValue){
		orderNumber = orderNumberValue;
	}
	
	public static String getTradeCode(){
		return tradeCode;
	}
	
	public static void setTradeCode(String tradeCodeValue){
		tradeCode = tradeCodeValue;
	}
	
	public static byte[] getSecretBytes(){
		return secretBytes;
	}
	
	/**
	 * Stores the caller's array, not a copy, so later changes to it show through getSecretBytes.
	 */
	public static void setSecretBytes(byte[] secretBytesValue){
		secretBytes = secretBytesValue;
	}
	
	public static void loadSecret(String secretString){
		try{
			// If decoding throws, the exception is printed and secretBytes keeps its previous
			// value, because the assignment never happens.
			secretBytes = ByteCodec.decode(secretString);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String dumpSecret(){
		try{
			// Any exception from encoding is printed and turns into a null return.
			return ByteCodec.encode(secretBytes);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static String getTradeId(){
		return tradeId;
	}
	
	public static void setTradeId(String tradeIdValue){
		tradeId = tradeIdValue;
	}
}
