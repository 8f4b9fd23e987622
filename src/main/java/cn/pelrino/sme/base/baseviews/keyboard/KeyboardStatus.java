/*
 * The two states KeyboardProxy reports when keyboard visibility flips.
 */
package cn.pelrino.sme.base.baseviews.keyboard;

/**
 * 键盘显示状态
 */
public enum  KeyboardStatus {
    SHOW,HIDE
}
