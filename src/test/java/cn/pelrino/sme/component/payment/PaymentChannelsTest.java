package cn.pelrino.sme.component.payment;

import static cn.pelrino.sme.Screens.find;
import static cn.pelrino.sme.Screens.next;
import static cn.pelrino.sme.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.basewebview.utils.SMEJavaScriptInterface;
import cn.pelrino.sme.component.onlineinquiry.activity.OnlineInquiryActivity;
import cn.pelrino.sme.component.payment.activity.ChargePaymentActivity;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.alipay.sdk.app.PayTask;
import com.brinetec.cs.plugin.BrinetecPluginLoadingActivity;
import com.brinetec.cs.plugin.BrinetecVedioActivity;
import com.juhe.juhesdk.JuHeAliPay;
import com.brinetec.cs.plugin.js.JsBridge;
import com.brinetec.cs.plugin.util.ResourceUtils;
import com.brinetec.cs.plugin.view.CaptchaPasswordPopup;
import com.brinetec.cs.plugin.view.NumericKeyboardPopup;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.model.GetPaymentStateModel;
import com.brivovik.payment.strategy.PaymentStrategyFactory;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.conponent.lianlian_authpay.activity.LLAuthPayBankCardActivity;
import com.brivovik.payment.conponent.lianlian_authpay.activity.LLAuthPayWebViewActivity;
import com.brivovik.payment.conponent.yeepay.activity.YeepayActivity;
import com.brivovik.payment.conponent.ysb_balancepay.activity.YSBBalancePayActivity;
import standin.server.PaymentEndpoints;
import standin.server.StandInServer;

/** Each pay channel family run from the web page's bridge, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PaymentChannelsTest {

    private StandInServer server;
    private OnlineInquiryActivity page;
    private ActivityController<ChargePaymentActivity> charge;

    @Before
    public void setUp() {
        server = Backend.server();
        System.setProperty("brinetec.baseUrl", server.baseUrl().replaceAll("/$", ""));
        Backend.logIn("13900000001");
    }

    @After
    public void tearDown() {
        PayTask.setTestResult(null);
    }

    /** The page calls importPay; the charge screen it asks for starts and pays with that type. */
    private ChargePaymentActivity pay(int payType) {
        return pay(payType, 11);
    }

    private ChargePaymentActivity pay(int payType, int priceConfigId) {
        page = Robolectric.buildActivity(OnlineInquiryActivity.class,
                new Intent().putExtra("url", server.baseUrl() + "pay/page")).setup().get();
        WebView web = page.findViewById(R.id.sme_webview_activity_webview);
        ((SMEJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).importPay(
                "{\"priceConfigId\":" + priceConfigId + ",\"businessType\":5,\"rechargeAmount\":98,\"payType\":" + payType + ",\"_callFuncName\":\"payDone\"}");
        Intent it = shadowOf(page).getNextStartedActivityForResult().intent;
        charge = Robolectric.buildActivity(ChargePaymentActivity.class, it).setup();
        return charge.get();
    }

    /** Once the order is made, the saved card's row of the quick-pay checkout asks for the info (QuickPayLayout.bankcardPay). */
    private static void askSavedCardPayInfo(ChargePaymentActivity act) {
        Backend.waitFor(() -> PaymentProcessManager.getInstance().getPayment().getOrderId() != 0);
        java.util.HashMap<String, Object> card = new java.util.HashMap<>();
        card.put("format", "json");
        card.put("bankCardId", 500);
        PaymentProcessManager.getInstance().getPaymentInfo(card, act);
    }

    /** Hands the charge screen's result to the page as the phone does and returns what the page's callback got. */
    private String pageAnswer() {
        Backend.waitFor(() -> charge.get().isFinishing());
        Intent it = new Intent(page, ChargePaymentActivity.class);
        shadowOf(page).receiveResult(it, shadowOf(charge.get()).getResultCode(), null);
        Backend.waitFor(() -> String.valueOf(shadowOf((WebView) page.findViewById(R.id.sme_webview_activity_webview)).getLastLoadedUrl()).contains("payDone"));
        return shadowOf((WebView) page.findViewById(R.id.sme_webview_activity_webview)).getLastLoadedUrl();
    }

    private JSONObject lastOrder() throws Exception {
        JSONArray orders = server.state().part("Payment").getJSONArray("orders");
        return orders.getJSONObject(orders.length() - 1);
    }

    private int orderCount() throws Exception {
        return server.state().part("Payment").getJSONArray("orders").length();
    }

    @Test
    public void alipayCancelledInTheSdkLeavesTheOrderUnpaid() throws Exception {
        int before = orderCount();
        pay(0);
        assertTrue(pageAnswer().contains("paymentCode :false"));
        assertEquals(before + 1, orderCount());
        assertEquals(98.0, lastOrder().getDouble("amount"), 0.001);
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayPaidOnlyWhenItsChannelSaysSo() throws Exception {
        PayTask.setTestResult(Collections.singletonMap("resultStatus", "9000"));
        int before = orderCount();
        pay(0);
        Backend.waitFor(() -> {
            try {
                return orderCount() > before;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        PaymentEndpoints.channelPaid(server.state(), lastOrder().getString("orderId"));
        assertTrue(pageAnswer().contains("paymentCode :true"));
    }

    @Test
    public void wechatMissingOnThePhoneIsToldAndUnpaid() {
        pay(1);
        assertTrue(pageAnswer().contains("paymentCode :false"));
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chinaUmsIsCheckedWhenTheAppComesBack() throws Exception {
        UnifyPayPlugin.lastRequest = null;
        pay(3);
        Backend.waitFor(() -> UnifyPayPlugin.lastRequest != null);
        assertTrue(UnifyPayPlugin.lastRequest.payData.contains(lastOrder().getString("orderId")));
        PaymentEndpoints.channelPaid(server.state(), lastOrder().getString("orderId"));
        charge.pause().resume();
        assertTrue(pageAnswer().contains("paymentCode :true"));
    }

    @Test
    public void yeepaySuccessPageWithoutTheChannelsWordIsUnpaid() {
        ChargePaymentActivity act = pay(8);
        Backend.waitFor(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
        Intent it = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(YeepayActivity.class.getName(), it.getComponent().getClassName());
        YeepayActivity yee = Robolectric.buildActivity(YeepayActivity.class, it).setup().get();
        WebView web = yee.findViewById(com.brivovik.payment.R.id.wv_payment_web);
        shadowOf(web).getWebViewClient().onPageStarted(web, it.getStringExtra(YeepayActivity.INTENT_KEY_CALLBACK_URL), null);
        yee.findViewById(com.brivovik.payment.R.id.tv_payment_web_close_text).performClick();
        shadowOf(act).receiveResult(it, shadowOf(yee).getResultCode(), shadowOf(yee).getResultIntent());
        assertTrue(pageAnswer().contains("paymentCode :false"));
    }

    @Test
    public void balancePaysWhenTheStoreBalanceCoversTheOrder() throws Exception {
        JSONObject balances = server.state().part("Payment").getJSONObject("balances");
        synchronized (server.state()) {
            balances.put("1001", 50.0);
        }
        pay(9);
        assertTrue(pageAnswer().contains("paymentCode :false"));
        synchronized (server.state()) {
            balances.put("1001", 100.0);
        }
        pay(9);
        assertTrue(pageAnswer().contains("paymentCode :true"));
        assertEquals(2.0, balances.getDouble("1001"), 0.001);
    }

    @Test
    public void cashOnDeliveryIsUnpaidUntilTheCashIsCollected() throws Exception {
        pay(29);
        assertTrue(pageAnswer().contains("paymentCode :false"));
        assertFalse(lastOrder().getBoolean("paid"));
    }

    @Test
    public void easyLinkPluginPageReportsTheUsersCancel() throws Exception {
        ChargePaymentActivity act = pay(6);
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        BrinetecPluginLoadingActivity plugin = Robolectric.buildActivity(BrinetecPluginLoadingActivity.class, started(act, BrinetecPluginLoadingActivity.class)).setup().get();
        WebView web = find(plugin.getWindow().getDecorView(), WebView.class);
        Backend.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(lastOrder().getString("orderId")));
        ((JsBridge) shadowOf(web).getJavascriptInterface("mybridge")).syn("notifyPayResult", "{\"respCode\":\"W101\",\"respDesc\":\"用户取消\"}");
        assertTrue(pageAnswer().contains("paymentCode :false"));
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoReturningToARecreatedPluginScreenDoesNotCrashIt() throws Exception {
        ChargePaymentActivity act = pay(6);
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        Intent it = started(act, BrinetecPluginLoadingActivity.class);
        ActivityController<BrinetecPluginLoadingActivity> first = Robolectric.buildActivity(BrinetecPluginLoadingActivity.class, it).setup();
        android.os.Bundle saved = new android.os.Bundle();
        first.saveInstanceState(saved); // the process dies while the camera is open
        ActivityController<BrinetecPluginLoadingActivity> again = Robolectric.buildActivity(BrinetecPluginLoadingActivity.class, it).create(saved).start();
        shadowOf(again.get()).callOnActivityResult(0, android.app.Activity.RESULT_OK, new Intent().putExtra("type", "jpg").putExtra("data", "AAAA"));
        again.resume();
        Backend.waitFor(() -> {   // the order query reloads the page
            WebView w = find(again.get().getWindow().getDecorView(), WebView.class);
            return w != null && shadowOf(w).getLastLoadDataWithBaseURL() != null;
        });
    }

    @Test
    public void thePluginsVideoIsRecordedIntoTheAppsFilesAndPlayedFromThere() {
        // guards BrinetecVedioActivity: the video went to a bare file name, i.e. the process's working directory
        BrinetecVedioActivity rec = Robolectric.buildActivity(BrinetecVedioActivity.class, new Intent().putExtra("vedioTime", 1)).setup().get();
        rec.findViewById(ResourceUtils.getViewId(rec, "luXiang_bt")).performClick();
        assertTrue(new File(rec.getFilesDir(), "brinetecVedio.mp4").exists());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the timer stops the recording
        rec.findViewById(ResourceUtils.getViewId(rec, "bofang_bt")).performClick();
        assertEquals("content://cn.pelrino.sme.fileprovider/files/brinetecVedio.mp4", next(rec).getDataString());
    }

    @Test
    public void aVideoThatFailsToStopEndsTheRecordingOnce() {
        // guards BrinetecVedioActivity: a failed stop left the timer calling stop every second, record disabled
        BrinetecVedioActivity rec = recordingWhoseStopFails().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(rec.findViewById(ResourceUtils.getViewId(rec, "luXiang_bt")).isEnabled());
        // and leaving the screen during such a recording crashed
        recordingWhoseStopFails().destroy();
    }

    /** The video screen recording, its recorder throwing on stop as a device's does just after the start. */
    private static ActivityController<BrinetecVedioActivity> recordingWhoseStopFails() {
        ActivityController<BrinetecVedioActivity> screen = Robolectric.buildActivity(BrinetecVedioActivity.class, new Intent().putExtra("vedioTime", 1)).setup();
        screen.get().findViewById(ResourceUtils.getViewId(screen.get(), "luXiang_bt")).performClick();
        ReflectionHelpers.setField(screen.get(), "recorder", new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed");
            }
        });
        return screen;
    }

    @Test
    public void aNumberKeyboardLeftOnAClosedScreenIsNotHandedToTheNextScreen() {
        // guards NumericKeyboardPopup: its static instance outlived the screen and came back, never shown
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        NumericKeyboardPopup.showNumericKeyboard(first.get(), first.get().getWindow().getDecorView(), "", 0, 6, "", true, false, 1, null);
        first.destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(second, NumericKeyboardPopup.showNumericKeyboard(second, second.getWindow().getDecorView(), "", 0, 6, "", true, false, 1, null).getContentView().getContext());
    }

    @Test
    public void bankQuickPayPluginAsksThePinAndLeavingItIsUnpaid() throws Exception {
        ChargePaymentActivity act = pay(35);
        askSavedCardPayInfo(act);
        Backend.waitFor(() -> shadowOf(act.getApplication()).getLatestPopupWindow() instanceof CaptchaPasswordPopup);
        shadowOf(act.getApplication()).getLatestPopupWindow().dismiss();
        assertTrue(pageAnswer().contains("paymentCode :false"));
        assertFalse(lastOrder().getBoolean("paid"));
    }

    @Test
    public void anUnknownPriceIsRefusedBeforeAnyOrder() throws Exception {
        int before = orderCount();
        pay(0, 99);
        assertTrue(pageAnswer().contains("paymentCode :false"));
        assertEquals("套餐不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(before, orderCount());
    }

    @Test
    public void stateQueryAnswersOnlyTheStoresOwnOrders() throws Exception {
        pay(29);
        pageAnswer();
        String orderId = lastOrder().getString("orderId");
        Backend.logIn("13900000003");
        String[] fail = {null};
        new ChargePaymentWebHelper().getPaymentState(orderId, 5, "0", new IModelResultListener<GetPaymentStateModel>() {
            public boolean onGetResultModel(NetResultModel resultModel) { return true; }
            public void onSuccess(String code, GetPaymentStateModel data, List<GetPaymentStateModel> dataList, String message, String hint) { fail[0] = "answered"; }
            public void onFail(String code, String message, String hint) { fail[0] = message; }
            public void onError(String errorMsg) { fail[0] = errorMsg; }
        });
        Backend.waitFor(() -> fail[0] != null);
        assertEquals("订单不存在", fail[0]);
    }

    @Test
    public void closingTheChargeScreenWhileThePayInfoIsPendingDoesNotCrash() throws Exception {
        ChargePaymentActivity act = pay(35);
        askSavedCardPayInfo(act);
        charge.pause().stop().destroy();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertNull(PaymentProcessManager.getInstance().getPayment());
    }

    @Test
    public void eachPageTypeHasItsStrategy() {
        PaymentStrategyFactory f = new PaymentStrategyFactory();
        int[] types = {0, 1, 2, 3, 6, 8, 9, 13, 29, 35, 37, 44};
        String[] names = {"AlipayStrategy", "WechatStrategy", "LLPayStrategy", "UnionAlipayStrategy", "EasyLinkStrategy",
                "YeepayStrategy", "BalanceStrategy", "JdpayStrategy", "CashDeliveryStrategy", "YSBBankQuickPayPaymentStrategy",
                "BaoFuPayStrategy", "AntCreditInstallmentPayStrategy"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(names[i], f.CreatePaymentStrategy(PaymentType.getPaymentType(types[i]), null).getClass().getSimpleName());
        }
        assertNull(f.CreatePaymentStrategy(PaymentType.PAY_TYPE_NONE, null));
    }

    @Test
    public void balanceSheetPaysFromTheBalanceItShows() throws Exception {
        JSONObject balances = server.state().part("Payment").getJSONObject("balances");
        synchronized (server.state()) {
            balances.put("1001", 50.0);
        }
        YSBBalancePayActivity sheet = Robolectric.buildActivity(YSBBalancePayActivity.class, started(pay(47), YSBBalancePayActivity.class)).setup().get();
        assertEquals("-48.00", ((TextView) sheet.findViewById(com.brivovik.payment.R.id.bltp_payment_activity_tv_remaining)).getText().toString());
        sheet.findViewById(com.brivovik.payment.R.id.bltp_payment_activity_btn_confirm).performClick();
        Backend.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.state()) {
            balances.put("1001", 100.0);
        }
        sheet.findViewById(com.brivovik.payment.R.id.bltp_payment_activity_btn_confirm).performClick();
        Backend.waitFor(sheet::isFinishing);
        charge.pause().resume();
        assertTrue(pageAnswer().contains("paymentCode :true"));
        assertEquals(2.0, balances.getDouble("1001"), 0.001);
    }

    @Test
    public void lianLianAuthPayShowsTheChannelsPageForTheCard() throws Exception {
        ChargePaymentActivity act = pay(48);
        LLAuthPayBankCardActivity card = Robolectric.buildActivity(LLAuthPayBankCardActivity.class, started(act, LLAuthPayBankCardActivity.class)).setup().get();
        ((EditText) card.findViewById(com.brivovik.payment.R.id.llauthpay_card_ussername_et)).setText("王店长");
        ((EditText) card.findViewById(com.brivovik.payment.R.id.llauthpay_card_idcard_et)).setText("11010519491231002X");
        ((EditText) card.findViewById(com.brivovik.payment.R.id.llaythpay_card_bankcard_et)).setText("6222 0000");
        card.findViewById(com.brivovik.payment.R.id.llauthpay_backcard_submit_btn).performClick();
        Backend.waitFor(() -> "银行卡号不正确".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) card.findViewById(com.brivovik.payment.R.id.llaythpay_card_bankcard_et)).setText("6222000011112222");
        card.findViewById(com.brivovik.payment.R.id.llauthpay_backcard_submit_btn).performClick();
        Intent web = started(card, LLAuthPayWebViewActivity.class);
        assertTrue(web.getStringExtra(LLAuthPayWebViewActivity.INTENT_WEBVIEW_HTML).contains("2222"));
        charge.pause().resume();
        assertTrue(pageAnswer().contains("paymentCode :false"));
    }

    @Test
    public void baofuJuHeDialogEndsCancelledWhenTheAppComesBack() {
        pay(37);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof JuHeAliPay);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        charge.pause().resume();
        assertTrue(pageAnswer().contains("paymentCode :false"));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
    }
}
