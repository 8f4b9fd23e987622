// Stand-in for the Xiaomi MiPush SDK's MiPushMessage (a pushed message). The SDK builds it from
// what the push service sends; here the phone's side (a test) builds it for a notification click.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private String content;
    private String topic;
    private String alias;
    private String userAccount;
    private Map<String, String> extra;

    public MiPushMessage(String content, Map<String, String> extra) {
        this.content = content;
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }

    /**
     * Topic, alias and userAccount always stay null here; MiPush fills them from the message.
     */
    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
