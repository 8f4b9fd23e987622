/*
 * Wires the HMS push agent into the shared push manager. start() runs the base setup, initialises
 * the agent, registers a one-shot token listener with the receiver, connects through the start
 * activity and requests a token, logging each result code. The token arrives later through the
 * receiver's onToken, which stores it here and unregisters the listener, so the field stays null
 * until then. stop() clears the registered handlers and asks the agent to delete the stored token.
 */
package com.brivovik.im.third_party.HW;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.brivovik.im.third_party.ThirdPartyPushManager;

/**
 * 第三方推送管理
 */
public class YSBHWPushManager extends ThirdPartyPushManager<YSBHWPushOption> {
    @Override
    public int getType() {
        // Type code 2 is what callers of getType() see for this provider.
        return 2;
    }

    /**
     * Set only by the token callback registered in start() and read by stop().
     */
    private String token = null;

    public YSBHWPushManager(YSBHWPushOption option) {
        super(option);
    }

    @Override
    public void start() {
        super.start();
        HMSAgent.init(getOption().getApplication());// HMS SDK的初始化入口
        YSBHWPushRevicer.registerPushCallback(new YSBHWPushRevicer.OnGetTokenListener() {
            @Override
            public void onGetToken(String token) {
                YSBHWPushManager.this.token = token;
                YSBHWPushRevicer.unRegisterPushCallback();
            }
        });
        HMSAgent.connect(getOption().getStartActivity(), new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                log("HMS connect end:" + rst);
            }
        });
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                if (rtnCode == 0) {
                    log("连接华为推送成功");
                } else {
                    log("连接华为推送失败，错误码->" + rtnCode);
                }
            }
        });
        log("连接到华为推送");
    }

    @Override
    public void stop() {
        super.stop();
        clearReceiverListener();
        HMSAgent.Push.deleteToken(token, new DeleteTokenHandler() {
            @Override
            public void onResult(int rst) {
                if (rst == 0) {
                    log("断开华为推送成功");
                } else {
                    log("断开华为推送失败，错误码->" + rst);
                }
            }
        });
    }
}
