/*
 * Holds one socket message: envelope fields plus a loosely typed data map that the accessors read
 * by key. Each int accessor first casts the value to int, then parses its string form, and returns
 * -1 when the key is absent or cannot be parsed. The chat media accessors return -1 or null unless
 * msgtype is chat. Equality compares only comtype and msgid.
 */
package com.brivovik.im.model;

import com.eltetor.common.JsonHelper;
import com.eltetor.core.BaseModel;
import com.brivovik.im.constants.MessageTypeConstants;

import java.util.Map;

public class SocketMessageModel extends BaseModel implements ISocketMessageHelper {
    public int comtype;
    public int si;
    public String di;
    public int t;
    public String hint;
    public int i;
    /**
     * Payload map holding msgid, msgtype, eventid, eventtype and the chat media keys; every
     * accessor reads from it.
     */
    public Map data;


    @Override
    public String getMsgID() {
        Object mo = JsonHelper.getValueByName(data, "msgid");
        if (mo != null) {
            try {
                // A msgid stored as a non-string value makes this cast throw; the exception is
                // printed and the method returns null.
                return (String) mo;
            } catch (Exception igg) {
                igg.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int getMsgType() {
        Object mo = JsonHelper.getValueByName(data, "msgtype");
        if (mo != null) {
            try {
                // The direct cast works when the value is an Integer. A string such as "4" fails
                // the cast and falls through to Integer.valueOf, which gives 4.
                return (int) mo;
            } catch (Exception igg) {
                try {
                    return Integer.valueOf(mo.toString());
                } catch (Exception igg1) {
                }
            }
        }
        return -1;
    }

    @Override
    public int getMsgEventID() {
        Object mo = JsonHelper.getValueByName(data, "eventid");
        if (mo != null) {
            try {
                return (int) mo;
            } catch (Exception igg) {
                try {
                    return Integer.valueOf(mo.toString());
                } catch (Exception igg1) {
                }
            }
        }
        return -1;
    }

    @Override
    public int getMsgEventType() {
        Object mo = JsonHelper.getValueByName(data, "eventtype");
        if (mo != null) {
            try {
                return (int) mo;
            } catch (Exception igg) {
                try {
                    return Integer.valueOf(mo.toString());
                } catch (Exception igg1) {
                }
            }
        }
        return -1;
    }

    @Override
    public int getChatMsgMediaType() {
        if (getMsgType() != MessageTypeConstants.MSG_TYPE_CHAT)
            return -1;
        try {
            // A missing mediatype makes the unboxing throw, and the catch turns that into -1. A
            // string value also ends up here, because unlike getMsgType this method does not parse
            // it.
            int mediaType = (int) JsonHelper.getValueByName(data, "mediatype");
            return mediaType;
        } catch (Exception ig) {
        }
        return -1;
    }

    @Override
    public String getChatMsgMediaPath() {
        if (getMsgType() != MessageTypeConstants.MSG_TYPE_CHAT)
            return null;
        try {
            String mediaPath = (String) JsonHelper.getValueByName(data, "mediaFilePath");
            return mediaPath;
        } catch (Exception ig) {
        }
        return null;
    }

    @Override
    public String getChatMsgMediaKey() {
        if (getMsgType() != MessageTypeConstants.MSG_TYPE_CHAT)
            return null;
        try {
            String mediakey = (String) JsonHelper.getValueByName(data, "mediakey");
            return mediakey;
        } catch (Exception ig) {
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (obj instanceof SocketMessageModel) {
            SocketMessageModel smm = (SocketMessageModel) obj;
            if (smm.comtype == this.comtype) {
                // Two messages with the same comtype that both lack a msgid are unequal, because a
                // null msgid on the other message returns false.
                if (smm.getMsgID() != null && smm.getMsgID().equals(this.getMsgID()))
                    return true;
                return false;
            } else
                return false;
        }
        return false;
    }
}
