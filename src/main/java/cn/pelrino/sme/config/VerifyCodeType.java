/*
 * Holds verification-code type constants as strings; LOGIN is the only one.
 */
package cn.pelrino.sme.config;

public class VerifyCodeType {
    public static final String LOGIN = "STORE_EASE_LOGIN";
}
