package cn.pelrino.sme.ysbanalytics.base;

/**
 * 统计事件基类，各渠道的事件由此派生
 */
public class BaseYsbEvent {
}
