// Stand-in for the Huawei HMS 2.x agent's ConnectHandler.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
