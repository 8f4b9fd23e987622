/*
 * Robolectric tests that drive a quick-pay request from a web page's JavaScript bridge, through
 * the charge screen and into the quick-pay checkout, then down each route: PIN pay with a saved
 * card, a card added through the OCR camera screens, SMS-code pay over BaoFu, and three blank-note
 * credit screens. quickPay builds the page, charge and checkout activities in that order and keeps
 * them in fields. pageAnswer later waits for the charge screen to close, feeds its result back to
 * the page and reads the callback URL. Assertions check the test server's Payment state: orders,
 * cards, baofuPays and loans. Tests that change that state, a route or the plugin's base-URL
 * property put it back in a finally block.
 */
package cn.pelrino.sme.component.payment;

import static cn.pelrino.sme.Screens.find;
import static cn.pelrino.sme.Screens.started;
import static cn.pelrino.sme.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.basewebview.utils.SMEJavaScriptInterface;
import cn.pelrino.sme.component.onlineinquiry.activity.OnlineInquiryActivity;
import cn.pelrino.sme.component.payment.activity.ChargePaymentActivity;
import com.baidu.ocr.ui.activitys.ConfirmBankCardActivity;
import com.baidu.ocr.ui.activitys.DetectedActivity;
import com.brinetec.cs.plugin.pub.PaymentState;
import com.brinetec.cs.plugin.util.ResourceUtils;
import com.brinetec.cs.plugin.view.CaptchaPasswordPopup;
import com.brinetec.cs.plugin.view.QuickPayPopup;
import com.brivovik.payment.baseviews.BaseWebViewActivity;
import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.conponent.blanknote.widget.BlankNoteConfirmDialog;
import com.brivovik.payment.more.ysb_bn.ysb_bqbn.activity.BQBNPaymentActivity;
import com.brivovik.payment.more.ysb_bn.ysb_yzbn.activity.YZBlankNotePaymentActivity;
import com.brivovik.payment.strategy.PaymentStrategyFactory;
import com.brivovik.payment.more.ysb_bn.ysb_fxbn.activity.FXBlankNotePaymentActivity;
import com.brivovik.payment.more.ysb_quickpass.activity.AddNewBankCardActivity;
import com.brivovik.payment.more.ysb_quickpass.activity.QuickPaymentActivity;
import com.brivovik.payment.more.ysb_quickpass.widgets.BaoFuConfirmDialog;
import com.brivovik.payment.more.ysb_quickpass.widgets.PaySwitchAddMoreBankCardLayout;
import standin.server.PaymentEndpoints;
import standin.server.StandInServer;

/** Quick pay (32) from the web page's bridge: the saved card, a card added through the OCR screens, the blank notes. */
@RunWith(RobolectricTestRunner.class)
public class QuickPayTest {

    /**
     * Set fresh before each test; its state() holds the Payment records the assertions read and
     * the flags some tests flip.
     */
    private StandInServer server;
    /**
     * The web page that starts the payment; pageAnswer hands the charge result back to it and
     * reads the URL it loads in reply.
     */
    private OnlineInquiryActivity page;
    /**
     * Kept as a controller so pageAnswer can wait for the charge screen to finish and read its
     * result code.
     */
    private ActivityController<ChargePaymentActivity> charge;
    /**
     * Kept as a controller so the FX test can pause and resume the checkout after the order is
     * paid on the server.
     */
    private ActivityController<QuickPaymentActivity> checkout;

    @Before
    public void setUp() {
        server = Backend.server();
        System.setProperty("brinetec.baseUrl", server.baseUrl().replaceAll("/$", ""));
        // Each test starts logged in, so the page and checkout requests run for that store
        // account.
        Backend.logIn("13900000001");
    }

    /** The page asks for quick pay; the charge screen opens the quick-pay checkout for the new order. */
    private QuickPaymentActivity quickPay() {
        // setup() runs create, start and resume, so the page and its bridge exist before importPay
        // is called.
        page = Robolectric.buildActivity(OnlineInquiryActivity.class,
                new Intent().putExtra("url", server.baseUrl() + "pay/page")).setup().get();
        // The bridge is fetched from the web view's shadow under the name "Android" and called
        // directly, as the page script would call it: amount 98, payType 32, and the callback name
        // payDone that pageAnswer later looks for.
        WebView web = page.findViewById(R.id.sme_webview_activity_webview);
        ((SMEJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).importPay(
                "{\"priceConfigId\":11,\"businessType\":5,\"rechargeAmount\":98,\"payType\":32,\"_callFuncName\":\"payDone\"}");
        // The page starts the charge screen for a result; its intent is replayed here so the
        // charge screen gets the same extras.
        charge = Robolectric.buildActivity(ChargePaymentActivity.class, shadowOf(page).getNextStartedActivityForResult().intent).setup();
        // The charge screen creates the order before opening the checkout, so the test polls with
        // peek, which leaves the started intent in place for the get on the next line.
        Backend.waitFor(() -> shadowOf(charge.get()).peekNextStartedActivityForResult() != null);
        Intent it = shadowOf(charge.get()).getNextStartedActivityForResult().intent;
        // A payType of 32 must route to the quick-pay checkout and no other screen.
        assertEquals(QuickPaymentActivity.class.getName(), it.getComponent().getClassName());
        checkout = Robolectric.buildActivity(QuickPaymentActivity.class, it).setup();
        QuickPaymentActivity quick = checkout.get();
        // Granted after setup and before any tap, so the pay steps that read the phone state or
        // SMS find the permissions in place.
        shadowOf(quick.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        return quick;
    }

    /** What the page's callback got once the charge screen closed. */
    private String pageAnswer() {
        // The charge screen finishes once its child flow reports back; only then is its result
        // code final.
        Backend.waitFor(() -> charge.get().isFinishing());
        // The request intent names ChargePaymentActivity so Robolectric can match it to the page's
        // earlier startActivityForResult; no data intent is passed, only the code.
        shadowOf(page).receiveResult(new Intent(page, ChargePaymentActivity.class), shadowOf(charge.get()).getResultCode(), null);
        WebView web = page.findViewById(R.id.sme_webview_activity_webview);
        // String.valueOf turns a not-yet-loaded null URL into "null", so the poll keeps waiting
        // instead of throwing.
        Backend.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("payDone"));
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Newest order on the server, i.e. the one the charge screen just created; an empty list makes
     * getJSONObject(-1) throw.
     */
    private JSONObject lastOrder() throws Exception {
        JSONArray orders = server.state().part("Payment").getJSONArray("orders");
        return orders.getJSONObject(orders.length() - 1);
    }

    @Test
    public void savedCardPaysThroughThePluginAndLeavingThePinIsUnpaid() throws Exception {
        QuickPaymentActivity quick = quickPay();
        View payButton = payButton(quick);
        // The checkout shows the saved card's bank name before paying, which proves the store's
        // cards loaded.
        assertTrue(texts(quick.getWindow().getDecorView()).contains("示例工商银行"));
        payButton.performClick();
        // The PIN popup is a PopupWindow, not a Dialog, so it is found through the application
        // shadow.
        Backend.waitFor(() -> shadowOf(quick.getApplication()).getLatestPopupWindow() instanceof CaptchaPasswordPopup);
        // By the time the PIN popup shows, the server has rewritten the order's payType from 32 to
        // 35.
        assertEquals(35, lastOrder().getInt("payType"));
        // Dismissing the popup with no PIN typed is the "left the PIN" case: the page gets
        // paymentCode false, the order stays unpaid and the checkout finishes.
        shadowOf(quick.getApplication()).getLatestPopupWindow().dismiss();
        assertTrue(pageAnswer().contains("paymentCode :false"));
        assertFalse(lastOrder().getBoolean("paid"));
        assertTrue(quick.isFinishing());
    }

    @Test
    public void cardAddedThroughTheOcrScreensIsBoundAndPaysWithThePlugin() throws Exception {
        AddNewBankCardActivity add = addNewCard();
        // Tapping the camera icon starts the camera screen for a result; permission is granted
        // before the started intent is read.
        add.findViewById(com.brivovik.payment.R.id.imgv_addCardNumBy_camera).performClick();
        // the camera's picture of the card (the OCR stand-in reads the digits in the file)
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent camIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        DetectedActivity camera = Robolectric.buildActivity(DetectedActivity.class, camIntent).setup().get();
        // The picture bytes carry the card digits as text, which the OCR step reads back as the
        // card number.
        camera.onPictureTaken("card 6222020200998877".getBytes(), null);
        Intent confirmIntent = started(camera, ConfirmBankCardActivity.class);
        ConfirmBankCardActivity confirm = Robolectric.buildActivity(ConfirmBankCardActivity.class, confirmIntent).setup().get();
        confirm.findViewById(com.baidu.R.id.bt_next).performClick();
        // Results are passed back by hand, innermost first: confirm to camera, then camera to the
        // add screen, as the real activity stack would unwind.
        shadowOf(camera).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        shadowOf(add).receiveResult(camIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        EditText number = add.findViewById(com.brivovik.payment.R.id.quickpay_ed_cardnumber_input);
        // Sixteen digits come back grouped in fours with single spaces.
        assertEquals("6222 0202 0099 8877", number.getText().toString());
        add.findViewById(com.brivovik.payment.R.id.bt_addbankcard_nextstep).performClick();
        // The owner form appears only after the next-step tap is answered, so the test waits for
        // its first field.
        Backend.waitFor(() -> add.findViewById(com.brivovik.payment.R.id.ed_bankcardowner) != null);
        ((EditText) add.findViewById(com.brivovik.payment.R.id.ed_bankcardowner)).setText("王店长");
        ((EditText) add.findViewById(com.brivovik.payment.R.id.ed_idcardnum)).setText("11010519491231002X");
        ((EditText) add.findViewById(com.brivovik.payment.R.id.ed_phone)).setText("13900000001");
        ((CheckBox) add.findViewById(com.brivovik.payment.R.id.quickpay_cb_agreement_check)).setChecked(true);
        Thread.sleep(1500); // the pay button takes one tap in 1.5 s, by the wall clock
        add.findViewById(com.brivovik.payment.R.id.bt_addbankcard_pay).performClick();
        // The PIN popup is the point where the new card has been bound on the server, so the card
        // list is read here.
        Backend.waitFor(() -> shadowOf(add.getApplication()).getLatestPopupWindow() instanceof CaptchaPasswordPopup);
        JSONArray cards = server.state().part("Payment").getJSONArray("cards");
        // The newly bound card is the last one in the server's list, stored without spaces.
        assertEquals("6222020200998877", cards.getJSONObject(cards.length() - 1).getString("bankCardNo"));
        shadowOf(add.getApplication()).getLatestPopupWindow().dismiss();
        assertTrue(pageAnswer().contains("paymentCode :false"));
    }

    @Test
    public void baofuCardPaysWithTheTextedCodeAndAWrongCodeIsTold() throws Exception {
        // Marks the saved card as bound to BaoFu before the checkout loads it; finally sets it
        // back even when an assertion fails.
        bindSavedCardToBaoFu(true);
        try {
            QuickPaymentActivity quick = quickPay();
            payButton(quick).performClick();
            Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaoFuConfirmDialog);
            Dialog confirm = ShadowDialog.getLatestDialog();
            // The server records the SMS code it sent for each BaoFu pay; the newest entry belongs
            // to this payment.
            JSONArray sent = server.state().part("Payment").getJSONArray("baofuPays");
            String code = sent.getJSONObject(sent.length() - 1).getString("smsCode");
            EditText codeField = confirm.findViewById(com.brivovik.payment.R.id.baofu_confirm_edt_code);
            // A wrong code that surely differs from the sent one: 222222 if the sent code is
            // 111111, otherwise 111111.
            codeField.setText(code.equals("111111") ? "222222" : "111111");
            confirm.findViewById(com.brivovik.payment.R.id.baofu_confirm_btn_confirm).performClick();
            // The wrong code is refused with a toast and the dialog stays open, so the same field
            // and button are reused.
            Backend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
            codeField.setText(code);
            confirm.findViewById(com.brivovik.payment.R.id.baofu_confirm_btn_confirm).performClick();
            assertTrue(pageAnswer().contains("paymentCode :false"));
            // Paying over BaoFu rewrites the order's payType from 32 to 45.
            assertEquals(45, lastOrder().getInt("payType"));
        } finally {
            bindSavedCardToBaoFu(false);
        }
    }

    @Test
    public void newCardOnBaoFuAsksForNameAndIdAndGetsItsCode() throws Exception {
        // guards BaoFuBankPayFragment: a new card (cardId 0) had its name and ID rows hidden, then demanded
        bindSavedCardToBaoFu(true);
        try {
            AddNewBankCardActivity add = addNewCard();
            ((EditText) add.findViewById(com.brivovik.payment.R.id.quickpay_ed_cardnumber_input)).setText("6228480012345678");
            add.findViewById(com.brivovik.payment.R.id.bt_addbankcard_nextstep).performClick();
            // The send-code button exists only on the BaoFu form, so waiting for it also waits for
            // the form to load.
            Backend.waitFor(() -> add.findViewById(com.brivovik.payment.R.id.btn_send_code) != null && add.findViewById(com.brivovik.payment.R.id.btn_send_code).isShown());
            // For a new card the name row must be visible, since the form requires the name and
            // ID.
            assertTrue(add.findViewById(com.brivovik.payment.R.id.rl_name).isShown());
            ((EditText) add.findViewById(com.brivovik.payment.R.id.ed_bankcardowner)).setText("王店长");
            ((EditText) add.findViewById(com.brivovik.payment.R.id.ed_idcardnum)).setText("11010519491231002X");
            ((EditText) add.findViewById(com.brivovik.payment.R.id.ed_phone)).setText("13900000001");
            ((CheckBox) add.findViewById(com.brivovik.payment.R.id.quickpay_cb_agreement_check)).setChecked(true);
            // Sending the code is what binds the card on the server; the wait checks the newest
            // card for a baofuBindSms entry.
            add.findViewById(com.brivovik.payment.R.id.btn_send_code).performClick();
            JSONArray cards = server.state().part("Payment").getJSONArray("cards");
            Backend.waitFor(() -> cards.optJSONObject(cards.length() - 1).has("baofuBindSms"));
            assertEquals("6228480012345678", cards.getJSONObject(cards.length() - 1).getString("bankCardNo"));
        } finally {
            bindSavedCardToBaoFu(false);
        }
    }

    @Test
    public void cardNumberEditedMidwayIsRegroupedNotCrashed() {
        // guards AddCardStepOneFragment's formatter: charAt(start) threw when the regrouped text was shorter than start
        EditText number = addNewCard().findViewById(com.brivovik.payment.R.id.quickpay_ed_cardnumber_input);
        // Worked case: deleting indices 5 to 9 of "1234 5678 9012 3" removes "5678", leaving the
        // digits 1234 9012 3; appending 4 gives ten digits, grouped in fours as "1234 9012 34".
        number.setText("1234 5678 9012 3");
        number.getText().delete(5, 9); // the user deletes one group
        number.append("4"); // and types on at the end
        assertEquals("1234 9012 34", number.getText().toString());
    }

    @Test
    public void aPinPayThatCannotReachThePluginServerEndsUnpaid() throws Exception {
        // guards BrinetecPluginPayIn: a pay request failing before any HTTP status (refused) reported nothing
        QuickPaymentActivity quick = quickPay();
        payButton(quick).performClick();
        Backend.waitFor(() -> shadowOf(quick.getApplication()).getLatestPopupWindow() instanceof CaptchaPasswordPopup);
        View popup = shadowOf(quick.getApplication()).getLatestPopupWindow().getContentView();
        // The current value is saved so finally can put it back for the later tests.
        String baseUrl = System.getProperty("brinetec.baseUrl");
        // Port 1 has no listener, so the connection is refused before any HTTP status comes back.
        System.setProperty("brinetec.baseUrl", "http://127.0.0.1:1"); // nothing listens: refused, no HTTP status
        try {
            ((EditText) popup.findViewById(ResourceUtils.getViewId(quick, "brinetec_pwkeyboard_passwordview"))).setText("123456");
            popup.findViewById(ResourceUtils.getViewId(quick, "brinetec_ckb_payBtn")).performClick();
            // The failed request must still reach the page as paymentCode false and leave the
            // order unpaid.
            assertTrue(pageAnswer().contains("paymentCode :false"));
            assertFalse(lastOrder().getBoolean("paid"));
        } finally {
            System.setProperty("brinetec.baseUrl", baseUrl);
        }
    }

    @Test
    public void quickPayPopupWithoutBankInfoOpens() {
        // guards QuickPayPopup: the empty default phone number was masked with substring(0, 3), which threw
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentState.setLastError(act.getPackageName()); // the package doPay keeps for the plugin's lookups
        // Bank info and card are null and the phone is empty; the popup must still show.
        assertTrue(QuickPayPopup.create(act, act.getWindow().getDecorView(), null, "", null).isShowing());
    }

    @Test
    public void fxBlankNoteHandsTheLoanToItsProviderAndIsPaidWhenItSaysSo() throws Exception {
        QuickPaymentActivity quick = quickPay();
        View fx = row(quick, "FX白条");
        fx.performClick();
        Intent it = started(quick, FXBlankNotePaymentActivity.class);
        FXBlankNotePaymentActivity note = Robolectric.buildActivity(FXBlankNotePaymentActivity.class, it).setup().get();
        Backend.waitFor(() -> texts(note.getWindow().getDecorView()).contains("费率"));
        note.findViewById(com.brivovik.payment.R.id.btnBNSumit).performClick();
        // Submitting before agreeing to the protocol is refused with a toast and goes no further.
        assertEquals("请同意药师帮信用付款协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) note.findViewById(com.brivovik.payment.R.id.cbProtocol)).setChecked(true);
        Thread.sleep(1000); // the button takes one tap a second, by the wall clock
        note.findViewById(com.brivovik.payment.R.id.btnBNSumit).performClick();
        // The loan is handed to its provider in a web view started from the checkout, with channel
        // 42 in the URL.
        Intent provider = started(quick, BaseWebViewActivity.class);
        assertTrue(provider.getStringExtra(BaseWebViewActivity.INTENT_KEY_URL).contains("channel=42"));
        assertTrue(note.isFinishing());
        // The server marks the order paid as the provider would; the pause and resume then make
        // the checkout report back, and the page gets paymentCode true.
        PaymentEndpoints.channelPaid(server.state(), lastOrder().getString("orderId"));
        checkout.pause().resume();
        assertTrue(pageAnswer().contains("paymentCode :true"));
    }

    @Test
    public void yzBlankNoteCancelledAtTheLoanConfirmIsUnpaid() throws Exception {
        QuickPaymentActivity quick = quickPay();
        row(quick, "圆周白条").performClick();
        YZBlankNotePaymentActivity note = Robolectric.buildActivity(YZBlankNotePaymentActivity.class, started(quick, YZBlankNotePaymentActivity.class)).setup().get();
        // Besides the fee text, the screen's private checkModel field must be loaded, read by
        // reflection, before submit can go through.
        Backend.waitFor(() -> texts(note.getWindow().getDecorView()).contains("费率") && org.robolectric.util.ReflectionHelpers.getField(note, "checkModel") != null);
        ((CheckBox) note.findViewById(com.brivovik.payment.R.id.cbProtocol)).setChecked(true);
        Thread.sleep(1000); // taps count one a second, by the wall clock
        note.findViewById(com.brivovik.payment.R.id.btnBNSumit).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BlankNoteConfirmDialog);
        Dialog loan = ShadowDialog.getLatestDialog();
        // The loan dialog shows the charged 98 with two decimals.
        assertTrue(texts(loan.getWindow().getDecorView()).contains("借款 98.00 元"));
        withText(loan.getWindow().getDecorView(), "取消").performClick();
        assertTrue(pageAnswer().contains("paymentCode :false"));
        JSONArray loans = server.state().part("Payment").getJSONArray("loans");
        // Cancelling at the loan dialog leaves the server's newest loan unsubmitted and the page
        // with paymentCode false.
        assertFalse(loans.getJSONObject(loans.length() - 1).getBoolean("submitted"));
    }

    @Test
    public void bqBlankNoteBeyondItsCreditLineIsRefusedAndUnpaid() throws Exception {
        QuickPaymentActivity quick = quickPay();
        // Counted before submitting, so the last assertion proves the refusal created no loan.
        int loans = server.state().part("Payment").getJSONArray("loans").length();
        submitBqBlankNote(quick);
        assertTrue(pageAnswer().contains("paymentCode :false"));
        assertEquals("可用额度不足", ShadowToast.getTextOfLatestToast());
        assertTrue(quick.isFinishing());
        assertEquals(loans, server.state().part("Payment").getJSONArray("loans").length());
    }

    @Test
    public void bqBlankNoteWhoseCreditPayGetsNoReplyEndsUnpaid() throws Exception {
        // The credit line sits under the keys "1001" then "49" in the server's Payment credit
        // record.
        JSONObject line = server.state().part("Payment").getJSONObject("credit").getJSONObject("1001").getJSONObject("49");
        String path = "/store-ease/creditpay/useBaoqianCreditpay/v110";
        // A limit of 500, above the 98 charged, gets past the credit check so the request reaches
        // the failing route.
        line.put("limit", 500.0);
        server.registerRaw(path, (ex, st) -> { throw new IllegalStateException("no reply"); }); // the stand-in answers 500
        try {
            QuickPaymentActivity quick = quickPay();
            BQBNPaymentActivity note = submitBqBlankNote(quick);
            assertTrue(pageAnswer().contains("paymentCode :false"));
            assertTrue(note.isFinishing());
        } finally {
            // Restores 60, the limit the refusal test expects to be below 98.
            line.put("limit", 60.0);
            ((Map<?, ?>) ReflectionHelpers.getField(server, "rawRoutes")).remove(path);
        }
    }

    @Test
    public void eachQuickPayAndCreditTypeHasItsStrategy() {
        // Each pay type number must map to its strategy class, compared by simple class name; no
        // context is passed.
        PaymentStrategyFactory f = new PaymentStrategyFactory();
        int[] types = {27, 32, 42, 45, 49};
        String[] names = {"BlankNoteStrategy", "QuickPassStrategy", "FXBlankNoteStrategy", "BaoFuBankPayStrategy", "BQBlankNoteStrategy"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(names[i], f.CreatePaymentStrategy(PaymentType.getPaymentType(types[i]), null).getClass().getSimpleName());
        }
    }

    /** Opens BQ credit from the checkout, agrees to its protocol and submits it. */
    private BQBNPaymentActivity submitBqBlankNote(QuickPaymentActivity quick) throws InterruptedException {
        row(quick, "BQ白条").performClick();
        BQBNPaymentActivity note = Robolectric.buildActivity(BQBNPaymentActivity.class, started(quick, BQBNPaymentActivity.class)).setup().get();
        Backend.waitFor(() -> texts(note.getWindow().getDecorView()).contains("费率"));
        ((CheckBox) note.findViewById(com.brivovik.payment.R.id.cbProtocol)).setChecked(true);
        // Submit is reached only after the fee text loads and the protocol is checked.
        Thread.sleep(1000); // one tap a second, by the wall clock
        note.findViewById(com.brivovik.payment.R.id.btnBNSumit).performClick();
        return note;
    }

    /** Sets whether the store's saved card is bound to BaoFu in the stand-in, which routes its pay there. */
    private void bindSavedCardToBaoFu(boolean bound) throws Exception {
        // Writes under the state object's monitor, so the change does not interleave with other
        // code holding that lock.
        synchronized (server.state()) {
            // The first card in the list is the store's saved card that the checkout shows.
            server.state().part("Payment").getJSONArray("cards").getJSONObject(0).put("hasBindBaoFoo", bound);
        }
    }

    /** The add-card screen, opened from the checkout's card list ("add a card"). */
    private AddNewBankCardActivity addNewCard() {
        QuickPaymentActivity quick = quickPay();
        // Called only to wait until the checkout's cards have loaded; the button itself is not
        // used.
        payButton(quick);
        quick.findViewById(com.brivovik.payment.R.id.quickpay_bank_change).performClick();
        // The "add a card" item is found by type inside the card-list popup opened by the
        // change-card tap.
        find(shadowOf(quick.getApplication()).getLatestPopupWindow().getContentView(), PaySwitchAddMoreBankCardLayout.class).performClick();
        return Robolectric.buildActivity(AddNewBankCardActivity.class, started(quick, AddNewBankCardActivity.class)).setup().get();
    }

    /** The saved card's pay button, once the checkout has loaded the store's cards. */
    private static View payButton(QuickPaymentActivity quick) {
        // Polls until the button both exists and is on screen, then looks it up once more to
        // return it.
        Backend.waitFor(() -> {
            View b = quick.findViewById(com.brivovik.payment.R.id.bt_addbankcard_pay);
            return b != null && b.isShown();
        });
        return quick.findViewById(com.brivovik.payment.R.id.bt_addbankcard_pay);
    }

    /** The pay row of the checkout that shows the given name. */
    private static View row(QuickPaymentActivity quick, String name) {
        // A one-element array, because the lambda cannot assign a local variable.
        View[] found = {null};
        Backend.waitFor(() -> (found[0] = withText(quick.getWindow().getDecorView(), name)) != null);
        View v = found[0];
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /**
     * Depth-first text of every TextView under v, each followed by '|', e.g. two labels "A" and
     * "B" in one group give "A|B|"; callers check it with contains.
     */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
