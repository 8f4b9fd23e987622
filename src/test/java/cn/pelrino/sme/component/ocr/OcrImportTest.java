/*
 * Tests photo import of purchase orders under Robolectric with native graphics. It drives the
 * guide, camera, crop and review screens and the web pages' JavaScript bridge against the test
 * backend's Ocr state for store 1001. setUp resets that store to unpaid with no draft; the first
 * time, it saves the draft into seedDraft so that cases can put back fresh copies. It also grants
 * camera and storage permissions and clears FileProvider's cached roots. Photos are drawn, saved
 * as JPEG files, sent through the camera's gallery path and crop, and returned to the caller as
 * activity results, which start upload and recognition. Cases assert on screens and on the server
 * JSON that the app wrote.
 */
package cn.pelrino.sme.component.ocr;

import static cn.pelrino.sme.Screens.text;
import static cn.pelrino.sme.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.system.Os;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.auth.model.Privilege;
import cn.pelrino.sme.base.baseviews.basewebview.SMEWebViewActivity;
import cn.pelrino.sme.base.baseviews.basewebview.utils.SMEJavaScriptInterface;
import cn.pelrino.sme.base.utils.PathUtil;
import cn.pelrino.sme.component.ocr.activity.CameraActivity;
import cn.pelrino.sme.component.ocr.adapter.CommodityListAdapter;
import cn.pelrino.sme.component.ocr.activity.CameraCropActivity;
import cn.pelrino.sme.component.ocr.activity.CommodityListActivity;
import cn.pelrino.sme.component.ocr.activity.RenewWebViewActivity;
import cn.pelrino.sme.component.ocr.activity.TakePhotoGuideActivity;
import cn.pelrino.sme.component.ocr.model.ScanOrderInfoModel;
import cn.pelrino.sme.home.HomeActivity;
import cn.pelrino.sme.home.widget.HomeHeaderView;
import standin.server.StandInServer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltetor.cache.SharedPreferencesHelper;

/** Photo import of purchase orders: the guide from home, the draft prompt, camera, crop, upload, recognition and the order review. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = OcrImportTest.PhoneOs.class)
public class OcrImportTest {

    /** The phone's dup(2), which Robolectric leaves out (ExifInterface reads a photo's turn through it). */
    @Implements(Os.class)
    public static class PhoneOs {
        @Implementation
        protected static FileDescriptor dup(FileDescriptor fd) {
            // Returns the same descriptor instead of a copy, so the reader and its caller share
            // one descriptor.
            return fd;
        }
    }

    /**
     * Static because JUnit builds a new instance for each case, while the draft is removed from
     * the state after the first setUp copies it.
     */
    private static JSONObject seedDraft;
    private StandInServer server;
    private JSONObject store;

    @Before
    public void setUp() throws Exception {
        server = Backend.server();
        Backend.logIn("13900000001");
        store = server.state().part("Ocr").getJSONObject("stores").getJSONObject("1001");
        // Copied by serialising, so cases that edit their draft never touch the saved seed.
        if (seedDraft == null) seedDraft = new JSONObject(store.getJSONObject("draft").toString());
        // Every case starts unpaid and without a draft, then puts back what it needs before
        // opening screens.
        store.put("paid", false).remove("draft");
        // Granted up front so the camera and crop screens find their permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone's shared storage: a media folder (the crop screen writes there), and FileProvider's
        // roots read afresh, since each test has new folders while FileProvider keeps the first ones.
        if (RuntimeEnvironment.getApplication().getExternalMediaDirs().length == 0) ShadowEnvironment.addExternalDir("media");
        // sCache is FileProvider's static map of path strategies; clearing it through reflection
        // makes the next URI lookup rebuild its roots from this case's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void homeTileOpensGuideShowingTheExpiredService() throws Exception {
        // The controller is kept so that home can be paused and stopped once the guide covers it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView grid = home.findViewById(R.id.home_gv_options);
        // Waits for exactly five tiles and the online header before looking for pid 8.
        Backend.waitFor(() -> grid.getAdapter().getItemCount() == 5 && ((HomeHeaderView) home.findViewById(R.id.home_hv_header)).isOnlineStatus());
        int pos = 0;
        while (((Privilege) ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getItem(pos)).pid != 8) pos++;
        grid.findViewHolderForAdapterPosition(pos).itemView.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TakePhotoGuideActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop();  // the guide covers home, whose PC-status polling stops

        TakePhotoGuideActivity guide = guide(next);

        assertEquals(AuthManager.getUserInfo().storeName, text(guide, R.id.tv_component_ocr_activity_take_photo_guide_store_name));
        // Unpaid, the guide shows the trial end date, the past tag and the renew link, with start
        // disabled.
        assertEquals("功能开通至: " + store.optString("trialEndDate"), text(guide, R.id.tv_component_ocr_activity_take_photo_guide_expire_date));
        assertEquals("已成功入库: " + store.optInt("nums") + "单", text(guide, R.id.tv_component_ocr_activity_take_photo_guide_success_order));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_component_ocr_activity_take_photo_guide_past_tag).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_component_ocr_activity_take_photo_guide_renew).getVisibility());
        assertFalse(guide.findViewById(R.id.btn_component_ocr_activity_take_photo_guide_start).isEnabled());
        // The draft was removed in setUp, so no draft prompt dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        WebView intro = guide.findViewById(R.id.wv_component_ocr_activity_take_photo_guide_intro);
        Backend.waitFor(() -> shadowOf(intro).getLastLoadDataWithBaseURL() != null);
        // The intro page's HTML embeds the SE_APP_OCRIMPORT_INTRO text from the server's sysConf.
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains(server.state().sysConf.getString("SE_APP_OCRIMPORT_INTRO")));
        tap(guide.findViewById(R.id.llNavRight));
        // started() drops any other screens started before the FAQ page.
        assertEquals(server.baseUrl() + "web/ocr-import/faq", started(SMEWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void draftPromptRestoreOpensTheReviewOfTheDraft() throws Exception {
        // A fresh copy each time, so the case's edits never reach seedDraft.
        store.put("draft", new JSONObject(seedDraft.toString()));
        TakePhotoGuideActivity guide = guide(null);

        click(draftPrompt(), "恢复");

        // Restore starts the review for a result, with the draft in the intent.
        Intent next = shadowOf(guide).getNextStartedActivityForResult().intent;
        CommodityListActivity review = Robolectric.buildActivity(CommodityListActivity.class, next).setup().get();
        assertEquals(seedDraft.getString("providerName"), text(review, R.id.tv_component_ocr_activity_commodity_list_provider_name));
        assertEquals(seedDraft.getJSONArray("products").length(), rows(review).getAdapter().getItemCount());
        assertEquals(seedDraft.getString("money") + "元", text(review, R.id.tv_component_ocr_activity_commodity_list_product_info_total_money));
    }

    @Test
    public void draftPromptIgnoreDropsTheDraft() throws Exception {
        store.put("draft", new JSONObject(seedDraft.toString()));
        TakePhotoGuideActivity guide = guide(null);

        click(draftPrompt(), "忽略");
        // The ignore request answers asynchronously, so the toast is awaited.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("已忽略上次的草稿", ShadowToast.getTextOfLatestToast());
        // Ignoring deletes the draft on the server as well, and starts nothing.
        assertFalse(store.has("draft"));
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void photoIsCroppedUploadedAndRecognisedIntoANewOrder() throws Exception {
        // Paid service enables the start button.
        store.put("paid", true);
        TakePhotoGuideActivity guide = guide(null);
        View start = guide.findViewById(R.id.btn_component_ocr_activity_take_photo_guide_start);
        assertTrue(start.isEnabled());

        start.performClick();
        Intent cameraIntent = shadowOf(guide).getNextStartedActivityForResult().intent;
        // takePhoto runs the camera, gallery pick and crop; its result is fed back to the guide as
        // the camera's reply.
        Intent photo = takePhoto(cameraIntent, photoUri());
        shadowOf(guide).receiveResult(cameraIntent, Activity.RESULT_OK, photo);
        // Upload and recognition run asynchronously; the guide then starts the review for a
        // result.
        Backend.waitFor(() -> shadowOf(guide).peekNextStartedActivityForResult() != null);

        Intent reviewIntent = shadowOf(guide).getNextStartedActivityForResult().intent;
        ScanOrderInfoModel order = (ScanOrderInfoModel) reviewIntent.getSerializableExtra("EXTRA_SCAN_ORDER_INFO_MODEL");
        assertFalse(order.products.isEmpty());
        assertEquals(1, order.picUrlList.size());
        // The review's model and the server's saved draft share one order id.
        assertEquals(order.orderId, store.getJSONObject("draft").getInt("orderId"));

        // A further page, photographed through "add product", joins the same order.
        CommodityListActivity review = Robolectric.buildActivity(CommodityListActivity.class, reviewIntent).setup().get();
        tap(review.findViewById(R.id.tv_component_ocr_activity_commodity_list_add_product));
        Intent again = shadowOf(review).getNextStartedActivityForResult().intent;
        shadowOf(review).receiveResult(again, Activity.RESULT_OK, takePhoto(again, photoUri()));
        // The second page joins the same draft, so the picture list grows to 2 and the review
        // reloads the combined products.
        Backend.waitFor(() -> store.optJSONObject("draft").optJSONArray("picUrlList").length() == 2);
        Backend.waitFor(() -> rows(review).getAdapter().getItemCount() == store.optJSONObject("draft").optJSONArray("products").length());
        assertTrue(rows(review).getAdapter().getItemCount() > order.products.size());
    }

    @Test
    public void blankPageFromTheShutterFailsRecognitionWithTheRetakeDialog() throws Exception {
        // A paid store with a draft, so the review built from it can add a page.
        store.put("paid", true).put("draft", new JSONObject(seedDraft.toString()));
        CommodityListActivity review = review();
        tap(review.findViewById(R.id.tv_component_ocr_activity_commodity_list_add_product));
        Intent cameraIntent = shadowOf(review).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();

        // The shutter's picture goes on to crop just as a gallery pick does.
        tap(camera.findViewById(R.id.iv_component_ocr_activity_take_photo));
        Backend.waitFor(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
        Intent cropIntent = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(cropIntent, Activity.RESULT_OK, crop(cropIntent));
        // The camera's result is handed to the review by hand, as the system would after the
        // camera finishes.
        shadowOf(review).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // Failed recognition shows a DialogFragment tagged errorOCRDialog.
        Backend.waitFor(() -> review.getSupportFragmentManager().findFragmentByTag("errorOCRDialog") != null);
        DialogFragment dialog = (DialogFragment) review.getSupportFragmentManager().findFragmentByTag("errorOCRDialog");
        View root = dialog.getDialog().getWindow().getDecorView();
        tap(root.findViewById(R.id.tv_component_ocr_error_dialog_check_more));
        assertEquals(server.baseUrl() + "web/ocr-import/faq", started(SMEWebViewActivity.class).getStringExtra("url"));

        tap(root.findViewById(R.id.tv_component_ocr_error_dialog_retake));
        // Retake starts the camera again for a result, and the dialog is then removed.
        assertEquals(CameraActivity.class.getName(), shadowOf(review).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Backend.waitFor(() -> !dialog.isAdded());
    }

    @Test
    public void reviewSavesOrderNumberAndDateAndDeletesARow() throws Exception {
        // The known starting date lets the later wait tell when the picker's date has replaced it.
        store.put("draft", new JSONObject(seedDraft.toString()).put("orderDate", "2020-01-01"));
        CommodityListActivity review = review();

        // The number is typed with the keyboard up; lowering the keyboard then leads to the server
        // save and the success toast.
        keyboard(review, true);
        ((TextView) review.findViewById(R.id.edt_component_ocr_activity_commodity_list_goods_order)).setText(" SH2026121501 ");
        keyboard(review, false);
        Backend.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the number with its surrounding spaces trimmed.
        assertEquals("SH2026121501", store.getJSONObject("draft").getString("providerSn"));

        review.findViewById(R.id.ll_component_ocr_activity_commodity_list_order_date).performClick();
        // Confirms the date picker as it opens; the test waits until the shown date changes and
        // then expects it to match the server's.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        TextView date = review.findViewById(R.id.tv_component_ocr_activity_commodity_list_order_date);
        Backend.waitFor(() -> !"2020-01-01".equals(date.getText().toString()));
        assertEquals(store.getJSONObject("draft").getString("orderDate"), date.getText().toString());

        // Deleting the first of three rows leaves 2 in the list, in the server's draft and in the
        // line count.
        rows(review).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_component_ocr_adapter_commodity_list_delete).performClick();
        Backend.waitFor(() -> rows(review).getAdapter().getItemCount() == 2);
        assertEquals(2, store.getJSONObject("draft").getJSONArray("products").length());
        assertEquals("2", text(review, R.id.tv_component_ocr_activity_commodity_list_product_info_line));
    }

    @Test
    public void reviewOpensTheMatchingProviderAndOriginalPicturePages() throws Exception {
        store.put("draft", new JSONObject(seedDraft.toString()));
        CommodityListActivity review = review();
        JSONObject row = seedDraft.getJSONArray("products").getJSONObject(0);

        // The row's top area opens the drug-matching page with the row's detailId and drugId and
        // type 2.
        tap(rows(review).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_component_ocr_adapter_commodity_list_click_top));
        assertEquals(server.baseUrl() + "web/ocr-import/match-drug?detailId=" + row.get("detailId") + "&drugId=" + row.get("drugId") + "&type=2",
                started(SMEWebViewActivity.class).getStringExtra("url"));
        tap(review.findViewById(R.id.ll_component_ocr_activity_commodity_list_provider_name));
        assertEquals(server.baseUrl() + "web/ocr-import/provider?id=7001&providerName=" + seedDraft.getString("providerName") + "&type=0",
                started(SMEWebViewActivity.class).getStringExtra("url"));

        // The original pictures open in a dialog rather than a new screen.
        review.findViewById(R.id.tv_component_ocr_activity_commodity_list_check_original_pic).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void stockingInNeedsEveryRowsQuantityAndPriceAndTheOrderNumber() throws Exception {
        JSONObject draft = new JSONObject(seedDraft.toString());
        store.put("draft", draft);
        // Each review() call builds a new review from the draft as it stands, so the edits made
        // between taps take effect.
        tap(review().findViewById(R.id.tv_component_ocr_activity_commodity_list_start_put));
        // Checks run row by row and the message names the first failing row counting from 1, here
        // the second row, whose quantity or price is missing.
        assertEquals("请填写第2条商品的数量/单价", ShadowToast.getTextOfLatestToast());

        draft.getJSONArray("products").getJSONObject(1).put("num", 5);
        // A price of 0.00 counts as missing, so the third row now fails.
        draft.getJSONArray("products").getJSONObject(2).put("price", "0.00");
        tap(review().findViewById(R.id.tv_component_ocr_activity_commodity_list_start_put));
        assertEquals("请填写第3条商品的数量/单价", ShadowToast.getTextOfLatestToast());

        draft.getJSONArray("products").getJSONObject(2).put("price", "2.10");
        tap(review().findViewById(R.id.tv_component_ocr_activity_commodity_list_start_put));
        // Once every row is complete, an empty order number is the next check.
        assertEquals("请输入随货单号", ShadowToast.getTextOfLatestToast());

        draft.put("providerSn", "SH2026121502");
        tap(review().findViewById(R.id.tv_component_ocr_activity_commodity_list_start_put));
        // When every check passes, the review opens the in-storage page.
        assertEquals(server.baseUrl() + "web/ocr-import/in-storage?id=7001&providerName=" + draft.getString("providerName") + "&type=1",
                started(SMEWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void configuredSideSizeLimitsTheUploadedPhoto() throws Exception {
        String side = server.state().sysConf.getString("SE_APP_OCRIMPORT_PIC_SIDE_MAX");
        // The longest allowed side comes from sysConf; the finally block restores it because the
        // state outlives this case.
        server.state().sysConf.put("SE_APP_OCRIMPORT_PIC_SIDE_MAX", "200");
        try {
            store.put("paid", true);
            TakePhotoGuideActivity guide = guide(null);
            // The guide copies the setting into preferences; waiting for 200 there ensures the
            // upload reads the new limit.
            Backend.waitFor(() -> SharedPreferencesHelper.getUserDefault("SE_APP_OCRIMPORT_PIC_SIDE_MAX", int.class) == 200);
            guide.findViewById(R.id.btn_component_ocr_activity_take_photo_guide_start).performClick();

            // The camera is skipped here: its request is answered directly with the photo's URI.
            shadowOf(guide).receiveResult(shadowOf(guide).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photoUri()));
            Backend.waitFor(() -> store.has("draft"));

            // {base} in stored URLs stands for the server's address; replacing it lets ImageIO
            // fetch the uploaded file.
            String url = store.getJSONObject("draft").getJSONArray("picUrlList").getString(0).replace("{base}", server.baseUrl());
            BufferedImage uploaded = ImageIO.read(new URL(url));
            // The 300×400 photo, scaled so that its longer side is 200, keeps its 3:4 shape and
            // becomes 150×200.
            assertEquals(150, uploaded.getWidth());
            assertEquals(200, uploaded.getHeight());
        } finally {
            server.state().sysConf.put("SE_APP_OCRIMPORT_PIC_SIDE_MAX", side);
        }
    }

    @Test
    public void renewalPageRelaysThePaymentResultAndRefreshesTheGuide() throws Exception {
        TakePhotoGuideActivity guide = guide(null);
        guide.findViewById(R.id.tv_component_ocr_activity_take_photo_guide_renew).performClick();
        Intent page = started(RenewWebViewActivity.class);
        // Splitting at ?token= or &token= leaves the page address without its token.
        assertEquals(server.baseUrl() + "web/ocr-import/pay", page.getStringExtra("url").split("[?&]token=")[0]);
        RenewWebViewActivity renew = Robolectric.buildActivity(RenewWebViewActivity.class, page).setup().get();
        WebView web = renew.findViewById(R.id.sme_webview_activity_webview);
        SMEJavaScriptInterface js = bridge(renew);

        // Calls the bridge as the pay page would, naming payDone as the function for the result.
        js.importPay("{\"priceConfigId\":2,\"businessType\":\"6\",\"rechargeAmount\":\"198\",\"payType\":\"1\",\"_callFuncName\":\"payDone\"}");
        Intent pay = shadowOf(renew).getNextStartedActivityForResult().intent;
        // A cancelled payment reports paymentCode false to the page, which stays open.
        shadowOf(renew).receiveResult(pay, Activity.RESULT_CANCELED, null);
        Backend.waitFor(() -> "javascript: payDone({ paymentCode :false})".equals(shadowOf(web).getLastLoadedUrl()));
        assertFalse(renew.isFinishing());

        // The purchase goes through: the test's own call marks the service paid.
        store.put("paid", true);
        js.importPay("{\"priceConfigId\":2,\"businessType\":\"6\",\"rechargeAmount\":\"198\",\"payType\":\"1\",\"_callFuncName\":\"payDone\"}");
        // A successful result reports true, finishes the page and makes the guide reload its
        // service info.
        shadowOf(renew).receiveResult(shadowOf(renew).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Backend.waitFor(() -> guide.findViewById(R.id.btn_component_ocr_activity_take_photo_guide_start).isEnabled());
        assertEquals("javascript: payDone({ paymentCode :true})", shadowOf(web).getLastLoadedUrl());
        assertTrue(renew.isFinishing());
        assertEquals("功能开通至: " + store.getString("paidUntil"), text(guide, R.id.tv_component_ocr_activity_take_photo_guide_expire_date));
    }

    @Test
    public void webBridgeRefreshesTheReviewAfterAnEditAndTheGuideAfterStockingIn() throws Exception {
        // The guide stays in place to receive the final import result.
        TakePhotoGuideActivity guide = guide(null);
        store.put("draft", new JSONObject(seedDraft.toString()));
        CommodityListActivity review = review();

        // The product page saves a quantity, then asks the review to reload.
        store.getJSONObject("draft").getJSONArray("products").getJSONObject(1).put("num", 6);
        SMEWebViewActivity product = page("web/ocr-import/product");
        // refreshImportData makes the review fetch the draft again and finishes the calling page.
        bridge(product).refreshImportData("{}");
        Backend.waitFor(() -> ((CommodityListAdapter) rows(review).getAdapter()).getData().get(1).num == 6);
        assertTrue(product.isFinishing());

        // The stocking-in page books the order, then reports the import done.
        store.remove("draft");
        store.put("nums", store.getInt("nums") + 1);
        SMEWebViewActivity inStorage = page("web/ocr-import/in-storage");
        // importResult with type 1 finishes the page and the review and refreshes the guide's
        // order count.
        bridge(inStorage).importResult("{\"type\":1}");
        Backend.waitFor(() -> text(guide, R.id.tv_component_ocr_activity_take_photo_guide_success_order).equals("已成功入库: " + store.optInt("nums") + "单"));
        assertTrue(inStorage.isFinishing() && review.isFinishing());
        assertFalse(guide.isFinishing());
    }

    // ---- helpers

    /** The guide, started as home starts it, once both its requests have answered. */
    private TakePhotoGuideActivity guide(Intent intent) {
        // A null intent works because the guide reads no extras from its caller.
        TakePhotoGuideActivity guide = Robolectric.buildActivity(TakePhotoGuideActivity.class, intent).setup().get();
        TextView date = guide.findViewById(R.id.tv_component_ocr_activity_take_photo_guide_expire_date);
        // A filled expiry date shows that the guide's service info has arrived.
        Backend.waitFor(() -> date.getText().length() > 0);
        return guide;
    }

    /** The guide's draft prompt, once its own draft lookup (a request of its own) has answered. */
    private static View draftPrompt() {
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The review of the store's draft, opened as the guide opens it. */
    private CommodityListActivity review() throws Exception {
        ScanOrderInfoModel model = new ScanOrderInfoModel();
        // The draft JSON, with {base} replaced by the server address, is parsed into the model
        // that is passed as EXTRA_SCAN_ORDER_INFO_MODEL.
        model.setModelByJson(store.getJSONObject("draft").toString().replace("{base}", server.baseUrl()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityListActivity.class).putExtra("EXTRA_SCAN_ORDER_INFO_MODEL", model);
        return Robolectric.buildActivity(CommodityListActivity.class, intent).setup().get();
    }

    /** The camera screen: a picture from the gallery, cropped; returns what the camera hands its caller. */
    private Intent takePhoto(Intent cameraIntent, Uri picked) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        camera.findViewById(R.id.iv_component_ocr_activity_gallery).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        // Answering the gallery picker with the URI sends the camera on to crop, whose result
        // makes the camera finish with its own result.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent cropIntent = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).receiveResult(cropIntent, Activity.RESULT_OK, crop(cropIntent));
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        return shadowOf(camera).getResultIntent();
    }

    /** The crop screen confirmed as opened; returns its result. */
    private Intent crop(Intent cropIntent) {
        CameraCropActivity crop = Robolectric.buildActivity(CameraCropActivity.class, cropIntent).setup().get();
        // Confirming without moving the frame crops to the frame as it opened.
        crop.findViewById(R.id.tv_component_ocr_activity_camera_crop_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent();
    }

    /** A photographed order page: dark lines on white. */
    private static Uri photoUri() throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStrokeWidth(4);
        Canvas c = new Canvas(b);
        // Lines every 40 px from y = 40 to 360, inset 20 px from each side, give the page content;
        // 300×400 is the size that the side-limit case scales from.
        for (int y = 40; y < b.getHeight(); y += 40) c.drawLine(20, y, b.getWidth() - 20, y, p);
        // nanoTime in the name keeps each photo in its own file.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "order-" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The URI comes through FileProvider, which is why setUp clears its cached roots.
        return PathUtil.getUriFromFile(RuntimeEnvironment.getApplication(), f);
    }

    /** The next screen of this class the app starts, waiting for it (the ones before it are passed over). */
    private static Intent started(Class<?> cls) {
        // An array so that the lambda can set the match.
        Intent[] found = {null};
        Backend.waitFor(() -> {
            // Each poll takes started intents in order and drops those of other classes; once a
            // match is found the loop stops, so later intents stay queued.
            for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); found[0] == null && i != null; i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The soft keyboard up or down: the window's visible part shrinks to the space above it. */
    private static void keyboard(Activity a, boolean up) {
        // Window height as a qualifier: 100dp acts as the keyboard up and 470dp as down; the
        // relayout and idle let the screen's layout listeners see the change.
        RuntimeEnvironment.setQualifiers(up ? "+h100dp" : "+h470dp");
        a.getWindow().getDecorView().requestLayout();
        ShadowLooper.idleMainLooper();
    }

    private SMEWebViewActivity page(String path) {
        return Robolectric.buildActivity(SMEWebViewActivity.class, new Intent().putExtra("url", server.baseUrl() + path)).setup().get();
    }

    /** The page's JavaScript bridge, as the page's script calls it. */
    private static SMEJavaScriptInterface bridge(SMEWebViewActivity page) {
        return (SMEJavaScriptInterface) shadowOf((WebView) page.findViewById(R.id.sme_webview_activity_webview)).getJavascriptInterface("Android");
    }

    private static RecyclerView rows(Activity review) {
        return review.findViewById(R.id.rv_component_ocr_activity_commodity_list);
    }

    /**
     * Time of the previous tap, shared by every tap in the class.
     */
    private static long lastTap;

    /** A tap a second after the last one, past the screens' fast-click guard (it reads the wall clock). */
    private static void tap(View v) throws InterruptedException {
        // Sleeps until 1100 ms have passed since the last tap; a tap 300 ms after the last one
        // waits 800 ms.
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        v.performClick();
        // Recorded after the click, so the next wait counts from this tap's end.
        lastTap = System.currentTimeMillis();
    }

    /** Taps the view under root showing exactly this text. */
    private static void click(View root, String label) {
        View v = withText(root, label);
        assertNotNull(label, v);
        v.performClick();
    }
}
