/*
 * Exercises the V-shop products tab under Robolectric against the Vdian state of shop 1001. setUp
 * logs in, opens the home activity, switches to the products tab and waits for rows, so every test
 * starts from a loaded list. Tests act on real views and adapters, follow started intents into
 * activities they build themselves, and then check both the screen and the server's product
 * records. count and product read the products array directly. holder lays out a RecyclerView so a
 * row's view holder exists before it is tapped, and topWindow reaches the newest window so popups
 * can be searched.
 */
package cn.pelrino.sme.component.vdian;

import static cn.pelrino.sme.Screens.press;
import static cn.pelrino.sme.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.component.vdian.activity.ModifyProductImageActivity;
import cn.pelrino.sme.component.vdian.activity.ProductScanCheckActivity;
import cn.pelrino.sme.component.vdian.activity.VdianHomeManagerActivity;
import cn.pelrino.sme.component.vdian.activity.VdianProductDetailActivity;
import cn.pelrino.sme.component.vdian.activity.VdianProductSearchActivity;
import cn.pelrino.sme.component.vdian.model.ProductClassifyModel;
import cn.pelrino.sme.component.vdian.model.ProductDetailModel;
import standin.server.StandInServer;

/** The V-shop's products tab: categories, filters, the shelf toggle, search and scan, the detail edit and a new image. */
@RunWith(RobolectricTestRunner.class)
public class VdianProductsTest {

    private StandInServer server;
    private ActivityController<VdianHomeManagerActivity> shop;

    @Before
    public void setUp() {
        server = Backend.server();
        Backend.logIn("13900000001");
        shop = Robolectric.buildActivity(VdianHomeManagerActivity.class).setup();
        // The products page is only there after the tab switch, so the wait checks that the
        // recycler exists before reading its data.
        shop.get().findViewById(R.id.ll_tab_product).performClick();
        Backend.waitFor(() -> shop.get().findViewById(R.id.vdian_product_recycler_view) != null && !rows().isEmpty());
    }

    @After
    public void tearDown() {
        // No test destroys the activity itself, so teardown needs no guard.
        shop.pause().stop().destroy();
    }

    @Test
    public void detailOfAMissingProductIgnoresTheImageTap() throws Exception {
        // An id the shop does not have; after the toast, the image tap must start nothing.
        Intent open = new Intent().putExtra(VdianProductDetailActivity.EXTRA_FOR_ID, 999999);
        VdianProductDetailActivity detail = Robolectric.buildActivity(VdianProductDetailActivity.class, open).setup().get();
        Backend.waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.iv_vdian_product_detail_image).performClick();
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void categoriesAndFiltersWithCounts() throws Exception {
        RecyclerView left = shop.get().findViewById(R.id.vdian_product_classify_recycler_view);
        // The category list shows two rows beyond the server's categories; for example, 6
        // categories give 8 rows.
        assertEquals(server.state().part("Vdian").getJSONObject("shops").getJSONObject("1001").getJSONArray("categories").length() + 2,
                left.getAdapter().getItemCount());
        TextView filter = shop.get().findViewById(R.id.vdian_product_tv_filter);
        // The label carries the count in parentheses; count(-1, false) counts every product whose
        // status is at most 1.
        Backend.waitFor(() -> filter.getText().toString().equals("全部商品(" + count(-1, false) + ")"));

        // Tapping row 1 must narrow the list to typeId 11, with the label count following.
        tapRow(left, 1);
        Backend.waitFor(() -> rows().size() == count(11, false) && rows().stream().allMatch(p -> p.typeId == 11));
        Backend.waitFor(() -> filter.getText().toString().equals("全部商品(" + count(11, false) + ")"));

        shop.get().findViewById(R.id.vdian_product_ll_filter).performClick();
        // The filter popup's no-picture entry carries category 11's count, and the click goes to
        // the entry's parent view.
        View item = withText(topWindow(), "无图片(" + count(11, true) + ")");
        ((View) item.getParent()).performClick();
        Backend.waitFor(() -> rows().size() == count(11, true) && rows().stream().allMatch(p -> p.logo.isEmpty()));
        // After the choice, the label takes the chosen filter's text and count.
        assertEquals("无图片(" + count(11, true) + ")", filter.getText().toString());
    }

    @Test
    public void shelfToggleTakesAProductOffAndBack() throws Exception {
        // Picks the first product with status 0; taking it off the shelf sets status 1.
        int row = 0;
        while (rows().get(row).status != 0) row++;
        ProductDetailModel p = rows().get(row);
        RecyclerView list = shop.get().findViewById(R.id.vdian_product_recycler_view);
        holder(list, row).findViewById(R.id.tv_vdian_product_item_opShelf).performClick();
        press("确认");
        // p is the adapter's own model, so both the server record and the row's model must reach
        // status 1.
        Backend.waitFor(() -> product(p.id).optInt("status") == 1 && p.status == 1);
        assertEquals("下架成功", ShadowToast.getTextOfLatestToast());

        // The holder is fetched again after the change, since the row may have been rebound.
        TextView button = holder(list, row).findViewById(R.id.tv_vdian_product_item_opShelf);
        assertEquals("上架", button.getText().toString());
        // Putting the product back on the shelf needs only the click, with no confirmation step.
        button.performClick();
        Backend.waitFor(() -> product(p.id).optInt("status") == 0 && p.status == 0);
    }

    @Test
    public void searchByKeywordAndByScannedBarcode() throws Exception {
        shop.get().findViewById(R.id.rl_vdian_search).performClick();
        Intent open = shadowOf(shop.get()).getNextStartedActivity();
        VdianProductSearchActivity search = Robolectric.buildActivity(VdianProductSearchActivity.class, open).setup().get();
        EditText input = search.findViewById(R.id.vdian_product_search_et_input);
        // Setting the text alone does not search; the IME search action does, and exactly one
        // product matches.
        input.setText("板蓝根");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.vdian_product_search_recycler_view);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        TextView num = search.findViewById(R.id.vdian_product_search_tv_product_num);
        // The count line is the format string with 1 filled in.
        assertEquals(search.getString(R.string.vdian_product_search_num, 1), num.getText().toString());

        search.findViewById(R.id.vdian_product_search_iv_vdian_product_scan).performClick();
        // The scan tap may also start other activities for result, so the queue is drained until
        // the REQUEST_FOR_SCAN entry.
        ShadowActivity.IntentForResult scanIntent = shadowOf(search).getNextStartedActivityForResult();
        while (scanIntent.requestCode != VdianManager.REQUEST_FOR_SCAN) scanIntent = shadowOf(search).getNextStartedActivityForResult();
        ProductScanCheckActivity scan = Robolectric.buildActivity(ProductScanCheckActivity.class, scanIntent.intent).setup().get();
        // handleDecode gets a decoded EAN-13 result directly, with no camera; the activity must
        // then finish.
        scan.handleDecode(new Result("6901234500011", null, null, BarcodeFormat.EAN_13), null, 1f);
        assertTrue(scan.isFinishing());
        // Passing the scan's result code and intent back makes the search page fill the input with
        // the code and search by it; product 2001 must be the first hit.
        shadowOf(search).receiveResult(scanIntent.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("6901234500011", input.getText().toString());
        Backend.waitFor(() -> ((ProductDetailModel) ((BaseQuickAdapter) list.getAdapter()).getData().get(0)).id == 2001);
    }

    @Test
    public void detailEditAsksForTheRxClassThenSavesCategoryAndClass() throws Exception {
        RecyclerView list = shop.get().findViewById(R.id.vdian_product_recycler_view);
        // Category row 5 is the one that must list product 2013.
        tapRow(shop.get().findViewById(R.id.vdian_product_classify_recycler_view), 5);
        Backend.waitFor(() -> rows().stream().anyMatch(p -> p.id == 2013));
        // Finds 2013's row by scanning, since its position in the list is not fixed.
        int row = 0;
        while (rows().get(row).id != 2013) row++;
        tapRow(list, row);
        Intent open = shadowOf(shop.get()).getNextStartedActivity();
        VdianProductDetailActivity detail = Robolectric.buildActivity(VdianProductDetailActivity.class, open).setup().get();
        TextView name = detail.findViewById(R.id.tv_vdian_product_detail_name);
        Backend.waitFor(() -> name.getText().toString().contains("电子体温计"));

        // The nav bar's right text is the save button; with no prescription class set, saving is
        // refused with a toast.
        TextView save = ((YSBNavigationBar) detail.findViewById(R.id.nav_vdian_product_detail_bar)).getRightTextView();
        save.performClick();
        assertEquals("请设置处方药分类", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.rl_vdian_product_detail_classify).performClick();
        Backend.waitFor(() -> withText(topWindow(), "慢病用药") != null);
        RecyclerView types = topWindow().findViewById(R.id.rv_component_vdian_product_detail_classify_popupwindow);
        // The type popup is searched by name rather than position, and choosing 慢病用药 updates the
        // detail label straight away.
        int t = 0;
        while (!"慢病用药".equals(((ProductClassifyModel) ((BaseQuickAdapter) types.getAdapter()).getData().get(t)).productTypeName)) t++;
        tapRow(types, t);
        assertEquals("慢病用药", ((TextView) detail.findViewById(R.id.tv_vdian_product_detail_classify)).getText().toString());

        detail.findViewById(R.id.rl_vdian_drug_detail_classify).performClick();
        RecyclerView rx = findRecycler(topWindow());
        // The prescription-class popup's last entry is chosen, which the server stores as otcId 4.
        tapRow(rx, rx.getAdapter().getItemCount() - 1);
        save.performClick();
        // Saving finishes with RESULT_OK and the chosen type stored as typeId 14.
        Backend.waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(14, product(2013).getInt("typeId"));
        assertEquals(4, product(2013).getInt("otcId"));
    }

    @Test
    public void newImageIsUploadedAndWaitsForReview() throws Exception {
        Intent open = new Intent().putExtra("EXTRA_FOR_ID", 2008);
        VdianProductDetailActivity detail = Robolectric.buildActivity(VdianProductDetailActivity.class, open).setup().get();
        TextView name = detail.findViewById(R.id.tv_vdian_product_detail_name);
        Backend.waitFor(() -> name.getText().length() > 0);
        detail.findViewById(R.id.iv_vdian_product_detail_image).performClick();
        ModifyProductImageActivity page = Robolectric.buildActivity(ModifyProductImageActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        TextView change = page.findViewById(R.id.tv_modify_image_change);
        // The change button appears only once the current image data has loaded.
        Backend.waitFor(() -> change.getVisibility() == View.VISIBLE);

        // Storage permissions are granted before the tap, so the picker popup opens.
        shadowOf(page.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        change.performClick();
        topWindow().findViewById(R.id.popupwindow_choose_picture_btn_choose).performClick();
        // Entries with request code -1 are not the gallery request, so they are skipped.
        ShadowActivity.IntentForResult gallery = shadowOf(page).getNextStartedActivityForResult();
        while (gallery.requestCode == -1) gallery = shadowOf(page).getNextStartedActivityForResult();
        // A real 40x30 JPEG is written to the cache dir so the page has a decodable file behind
        // the returned uri.
        File photo = new File(page.getCacheDir(), "shelf.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TextView submit = page.findViewById(R.id.tv_modify_image_submit);
        // Submit must be visible and enabled before it can be pressed.
        Backend.waitFor(() -> submit.getVisibility() == View.VISIBLE && submit.isEnabled());

        submit.performClick();
        // After submitting, the button is disabled with its submitted text, and the server's image
        // record gets newImgStatus 0.
        Backend.waitFor(() -> !submit.isEnabled());
        assertEquals("已提交审核", submit.getText().toString());
        assertEquals(0, product(2008).getJSONObject("img").getInt("newImgStatus"));
    }

    private List<ProductDetailModel> rows() {
        RecyclerView list = shop.get().findViewById(R.id.vdian_product_recycler_view);
        // The adapter's own data list, so checks see model changes as they happen.
        return ((BaseQuickAdapter) list.getAdapter()).getData();
    }

    /** The shop's products of a category (-1 all) on or off the shelf, or only those without a picture. */
    private int count(int type, boolean noPicture) {
        try {
            JSONArray all = server.state().part("Vdian").getJSONObject("shops").getJSONObject("1001").getJSONArray("products");
            int n = 0;
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                // A product counts when its status is at most 1, its typeId matches unless type is
                // -1, and, with noPicture, its logo is missing or empty. For example, count(11,
                // true) counts category 11's products that have no logo.
                if (p.getInt("status") <= 1 && (type == -1 || p.getInt("typeId") == type) && (!noPicture || p.optString("logo").isEmpty())) n++;
            }
            return n;
        } catch (Exception e) {
            // Checked JSON exceptions become unchecked so the helper works inside waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }

    private JSONObject product(int id) {
        try {
            JSONArray all = server.state().part("Vdian").getJSONObject("shops").getJSONObject("1001").getJSONArray("products");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
            }
            // Returns null when the shop has no product with that id.
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static View holder(RecyclerView list, int position) {
        // Measures and lays out at 1080x4000 so rows get bound holders; the position must be one
        // of the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapRow(RecyclerView list, int position) {
        holder(list, position).performClick();
    }

    /** The window shown last (a popup's). */
    private static View topWindow() {
        try {
            // WindowManagerGlobal is hidden API, so its instance and its mViews list of root views
            // are reached by reflection, and the last one added is taken.
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            List<View> views = ReflectionHelpers.getField(global, "mViews");
            return views.get(views.size() - 1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RecyclerView findRecycler(View v) {
        // Depth-first search that returns the first RecyclerView found, or null if there is none.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView hit = findRecycler(((ViewGroup) v).getChildAt(i));
            if (hit != null) return hit;
        }
        return null;
    }
}
