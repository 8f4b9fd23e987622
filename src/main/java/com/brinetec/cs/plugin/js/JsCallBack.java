/*
 * Carries the JSON result text back once JavaScript has finished a method called from the native
 * side.
 */
package com.brinetec.cs.plugin.js;

/**
 * js执行完本地发起的方法后回传结果
 */
public interface JsCallBack {

	void call(String jsonReturn);
}
