/*
 * Drives the photo sheet on ModifyProductImageActivity against the StandInServer, for product
 * 2003. setUp logs in, grants camera and storage permissions, mounts external storage and empties
 * FileProvider's path cache before it builds the screen. Each test taps the change label through
 * open(), which checks that the sheet dims the window and then taps camera or gallery. The test
 * then answers the started activity itself through the shadow's receiveResult. The label turning
 * to "重新上传" shows that a photo reached the screen and went up.
 */
package cn.pelrino.sme.base.baseviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.component.vdian.activity.ModifyProductImageActivity;

/** The photo sheet on the product image screen: camera or gallery, each handed back as the phone would. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoPopupWindowTest {

    private ModifyProductImageActivity screen;
    private TextView change;

    @Before
    public void setUp() throws Exception {
        Backend.logIn("13900000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A phone's storage: mounted, with Pictures under its root; FileProvider forgets an earlier test's folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Public directories now resolve to the storage root, so Pictures sits under it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // sCache is private, so it is reached by reflection; clearing it makes FileProvider build
        // its roots again from this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        screen = Robolectric.buildActivity(ModifyProductImageActivity.class,
                new Intent().putExtra(ModifyProductImageActivity.INTENT_PRODUCT_ID, 2003)).setup().get();
        change = screen.findViewById(R.id.tv_modify_image_change);
        // setup() can return before the label is shown; waiting keeps the first click from landing
        // on a hidden view.
        Backend.waitFor(() -> change.isShown());
    }

    @Test
    public void cameraPhotoReachesTheScreenWhichUploadsIt() throws Exception {
        PopupWindow sheet = open(R.id.popupwindow_choose_picture_btn_takephoto);
        // Once a choice is tapped, the sheet is closed and the window alpha is back from 0.5 to 1.
        assertFalse(sheet.isShowing());
        assertEquals(1f, screen.getWindow().getAttributes().alpha, 0);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // The camera writes the photo where the output uri (the app's "external" root) points.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri's path starts with "/external/"; dropping that prefix turns
        // "/external/a/b.jpg" into a/b.jpg under the storage root, where the camera would write.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""));
        // A real 40x30 JPEG, so the screen's image decoding has something valid to read.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Handed back with null data, as a camera that wrote to EXTRA_OUTPUT does; the screen has
        // to find the photo at the uri it chose.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Backend.waitFor(() -> "重新上传".contentEquals(change.getText()));
        assertTrue(screen.findViewById(R.id.tv_modify_image_submit).isEnabled());
    }

    @Test
    public void galleryPickIsHandedOnAndAnUntakenPhotoIsNot() throws Exception {
        open(R.id.popupwindow_choose_picture_btn_takephoto);
        // The camera is cancelled; the label must stay "更换图片".
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A condition that is already true makes waitFor skip its loop and idle the main looper
        // once, so posted work runs before the check.
        Backend.waitFor(() -> true);
        assertEquals("更换图片", change.getText().toString());

        open(R.id.popupwindow_choose_picture_btn_choose);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The picked file is in the app's cache directory and comes back as a file uri in the
        // result's data.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Backend.waitFor(() -> "重新上传".contentEquals(change.getText()));
    }

    /** Taps the screen's change button, checks the sheet dims the screen, then taps a choice. */
    private PopupWindow open(int choice) {
        change.performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        // While the sheet shows, the window alpha is 0.5.
        assertEquals(0.5f, screen.getWindow().getAttributes().alpha, 0);
        sheet.getContentView().findViewById(choice).performClick();
        return sheet;
    }

    @Test
    public void cameraWithNoPicturesFolderStartsNothingAndDoesNotCrash() throws Exception {
        // The app's folder under Pictures cannot be made (as under scoped storage): a dangling link holds its name.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The link's target does not exist, so the app cannot create its folder under that name.
        java.nio.file.Files.createSymbolicLink(new File(pictures, screen.getString(R.string.app_name)).toPath(), new File("/nonexistent/dir").toPath());

        open(R.id.popupwindow_choose_picture_btn_takephoto);

        // No camera intent is started and the label is unchanged, so the screen went on without
        // crashing.
        assertEquals(null, shadowOf(screen).getNextStartedActivityForResult());
        assertEquals("更换图片", change.getText().toString());
    }
}
