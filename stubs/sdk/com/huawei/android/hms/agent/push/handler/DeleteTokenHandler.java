// Stand-in for the Huawei HMS 2.x agent's DeleteTokenHandler.
package com.huawei.android.hms.agent.push.handler;

public interface DeleteTokenHandler {
    void onResult(int rst);
}
