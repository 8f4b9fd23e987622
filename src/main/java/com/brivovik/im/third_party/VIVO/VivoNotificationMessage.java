package com.brivovik.im.third_party.VIVO;

import com.eltetor.core.BaseModel;

/**
 * Built from the JSON of a vivo UPSNotificationMessage.
 */
public class VivoNotificationMessage extends BaseModel {
    /*
      消息内容
     */
    public String mContent;
}
