/*
 * Keeps payment data for the current flow in static fields shared across the process: session
 * token, payload and header JSON, payer name, card number, bank code, key bytes and the last
 * error. Setters store the given reference as is, with no copying or locking, and clearAll resets
 * every field to null so the next payment starts empty.
 */
package com.brinetec.cs.plugin.pub;

import org.json.JSONObject;

/**
 * 支付报文与状态
 *
 */
public class PaymentState {
	private static String sessionToken;
	private static JSONObject payloadJson;
	private static JSONObject headerJson;
	private static String payerName;
	private static String cardNumber;
	private static String bankCode;
	private static byte[] keyBytes;
	private static String lastError;
	
	/**
	 * Call this before a new payment; every getter returns null afterwards until its setter is
	 * called again.
	 */
	public static void clearAll(){
		sessionToken = null;
		payloadJson = null;
		headerJson = null;
		payerName = null;
		cardNumber = null;
		bankCode = null;
		keyBytes = null;
		lastError = null;
	}
	
	public static String getSessionToken(){
		return sessionToken;
	}
	
	public static void setSessionToken(String sessionTokenValue){
		sessionToken = sessionTokenValue;
	}
	
	public static JSONObject getPayloadJson(){
		return payloadJson;
	}
	
	public static void setPayloadJson(JSONObject json){
		payloadJson = json;
	}

	public static JSONObject getHeaderJson() {
		return headerJson;
	}

	public static void setHeaderJson(JSONObject headerJson) {
		PaymentState.headerJson = headerJson;
	}

	public static String getPayerName(){
		return payerName;
	}
	
	public static void setPayerName(String payerNameValue){
		payerName = payerNameValue;
	}
	
	public static String getBankCode(){
		return bankCode;
	}
	
	public static void setCardNumber(String cardNumberValue){
		cardNumber = cardNumberValue;
	}
	
	public static String getCardNumber(){
		return cardNumber;
	}
	
	public static void setBankCode(String bankCodeValue){
		bankCode = bankCodeValue;
	}
	
	public static byte[] getKeyBytes(){
		return keyBytes;
	}
	
	/**
	 * Keeps the caller's array itself, so later changes to that array show through getKeyBytes.
	 */
	public static void setKeyBytes(byte[] saltBytesValue){
		keyBytes = saltBytesValue;
	}
	
	public static String getLastError(){
		return lastError;
	}
	
	public static void setLastError(String error){
		lastError = error;
	}
}
