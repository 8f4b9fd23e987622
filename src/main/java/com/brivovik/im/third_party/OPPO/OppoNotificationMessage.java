/*
 * Plain data holder that the OPPO message services fill from a JSON copy of a Heytap data message,
 * before it is wrapped as a pass-through model and broadcast.
 */
package com.brivovik.im.third_party.OPPO;

import com.eltetor.core.BaseModel;

public class OppoNotificationMessage extends BaseModel {
    /*
     通知ID
     */
    public int mNotifyID;
    /*
     应用包名
     */
    public String mAppPackage;
    /*
     消息ID
     */
    public String mMessageID;
    /*
     任务ID
     */
    public String mTaskID = "";
    /**
     * 消息标题
     */
    public String mTitle;

    /*
      消息内容
     */
    public String mContent;

    /*
     通知副标题
     */
    public String mDescription;
}
