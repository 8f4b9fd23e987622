package cn.pelrino.sme.eventbus.model;

/**
 * Description：订单导入成功
 */
public class ImportResultSuccessEvent {
}
