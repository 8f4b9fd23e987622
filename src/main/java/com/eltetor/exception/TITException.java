/*
 * Unchecked exception for the project; each constructor only passes its message, cause or both on
 * to RuntimeException.
 */
package com.eltetor.exception;

/**
 * 安卓项目基础异常类
 */
public class TITException extends RuntimeException {
    public TITException() {
    }

    public TITException(String message) {
        super(message);
    }

    public TITException(String message, Exception exception) {
        super(message, exception);
    }

    public TITException(Exception exception) {
        super(exception);
    }
}
