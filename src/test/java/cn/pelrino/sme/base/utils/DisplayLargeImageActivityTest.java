/*
 * Tests DisplayLargeImageActivity with two PNG images that setUp adds to the server's Upload
 * files, so the viewer loads them over HTTP from the StandInServer. One test opens the viewer
 * through DisplayLargeImageManager and pages through it. The other opens it on the second image
 * with the navigation bar and save button on, and waits for that image to load. It then taps save,
 * with Gallery registered as the media store to record what the viewer inserts.
 */
package cn.pelrino.sme.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import uk.co.senab.photoview.PhotoView;

/** The full-screen image viewer: paging through the images, and saving one under its own name. */
@RunWith(RobolectricTestRunner.class)
public class DisplayLargeImageActivityTest {

    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    private ArrayList<String> images;

    @Before
    public void setUp() throws Exception {
        // Two images the stand-in serves, as uploaded ones are.
        String base = Backend.server().baseUrl() + "qiniu/file?key=rx/";
        JSONObject upload = Backend.server().state().part("Upload");
        // No upload may have run yet in this sandbox; creating the files object first lets the
        // keys be added.
        if (!upload.has("files")) upload.put("files", new JSONObject());
        // The keys match the key= part of the urls built below.
        upload.getJSONObject("files").put("rx/rx-1.png", PNG).put("rx/rx-2.png", PNG);
        images = new ArrayList<>(Arrays.asList(base + "rx-1.png", base + "rx-2.png"));
    }

    @Test
    public void managerOpensTheViewerThatPagesThroughTheImages() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayLargeImageManager.enterDisplayLargeImageActivity(caller, images);
        // The intent the manager started is built into the viewer.
        DisplayLargeImageActivity viewer = Robolectric.buildActivity(DisplayLargeImageActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        ViewPager pager = viewer.findViewById(R.id.display_large_image_vp);
        assertEquals(2, pager.getAdapter().getCount());
        // Without the navigation flag, the bar is hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.display_large_image_navigationbar).getVisibility());
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void saveStoresTheShownImageUnderItsOwnName() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayLargeImageActivity.class)
                .putExtra(DisplayLargeImageActivity.EXTRA_SRC, images).putExtra(DisplayLargeImageActivity.EXTRA_INDEX, 1)
                .putExtra(DisplayLargeImageActivity.FLAG_SHOW_NAVIGATION_BAR, true).putExtra(DisplayLargeImageActivity.FLAG_SAVE_BUTTON, true);
        DisplayLargeImageActivity viewer = Robolectric.buildActivity(DisplayLargeImageActivity.class, intent).setup().get();
        // Index 1 of two images shows as "2/2": position plus one, over the count.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tvNavTitle)).getText().toString());
        // Each page is tagged with its url, and its first child is the PhotoView.
        View page = viewer.findViewById(R.id.display_large_image_vp).findViewWithTag(images.get(1));
        // Saving needs the loaded image, so the test waits until the PhotoView has a drawable.
        Backend.waitFor(() -> ((PhotoView) ((android.view.ViewGroup) page).getChildAt(0)).getDrawable() != null);

        // Registered under MediaStore.AUTHORITY, so the viewer's insert into the media store
        // reaches this provider.
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        // With FLAG_SAVE_BUTTON set, the right side of the bar saves the shown image.
        viewer.findViewById(R.id.llNavRight).performClick();

        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // Saved as sme/rx-2.png under Pictures, keeping the file name from the image url.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sme/rx-2.png");
        assertTrue(saved.exists());
        assertEquals(saved.getPath(), gallery.added.getAsString(MediaStore.Images.Media.DATA));
        assertEquals("rx-2.png", gallery.added.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    /** The phone's media store, as far as the viewer uses it: it is told of a saved file. */
    public static class Gallery extends ContentProvider {
        /**
         * The values from the last insert; null until the viewer inserts.
         */
        ContentValues added;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            added = values;
            // Answers with the table uri plus "1", as a new row would have.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The viewer only inserts, so the other operations return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
