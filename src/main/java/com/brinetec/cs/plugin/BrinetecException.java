/*
 * Checked exception that carries an error code and a description. Both constructors build the
 * message from the two values and keep them for the getters, and the second also chains a cause.
 */
package com.brinetec.cs.plugin;

public class BrinetecException extends Exception {

	private static final long serialVersionUID = -4360407837849427286L;

	private String code;
	private String description;

	public BrinetecException(String code, String description) {
		super(String.format("错误码：%s，错误描述：%s", code, description));
		this.code = code;
		this.description = description;
	}

	public BrinetecException(String code, String description, Throwable throwable) {
		super(String.format("错误码：%s，错误描述：%s", code, description), throwable);
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

}
