/*
 * Application subclass whose onCreate, after the base setup, registers the default Gloading
 * adapter, creates the notification channels and initialises payment, once per process start.
 */
package cn.pelrino.sme;

import cn.pelrino.sme.base.globalloading.GlobalLoadingTipsAdapter;
import cn.pelrino.sme.component.payment.PaymentManager;
import cn.pelrino.sme.im.ChannelFactory;

import com.billy.android.loading.Gloading;
import com.eltetor.TITApplication;

/**
 * 掌店易应用：框架准备好之后，装上全局加载视图，建好消息提醒通道，配好支付库
 */
public class SMEApplication extends TITApplication {

    public static SMEApplication getInstance() {
        // The cast holds only when the running application is this class.
        return (SMEApplication) TITApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Gloading.initDefault(new GlobalLoadingTipsAdapter());
        ChannelFactory.newInstance(this).initChannel();
        PaymentManager.init(this);
    }
}
