package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

/**
 * 获取：V店->订单语音提醒
 */
public class GetVoiceWarningModel extends BaseModel {
    /**
     * pc端可否语音提醒（0-允许/1-不允许，默认0）
     */
    public int voicePc;

    /**
     * app端可否语音提醒（0-允许/1-不允许，默认0）
     */
    public int voiceApp;
}
