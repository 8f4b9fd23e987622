/*
 * Runs FileUploaderManager.uploadFile against the StandInServer. The manager first asks the server
 * for upload info for a category, then sends the file to the host that sme.qiniu.upHost names. The
 * shared listener records "ok" or "fail " plus the message in outcome, and on success the upload
 * info in uploaded. Both are one-slot arrays the tests wait on and check.
 */
package cn.pelrino.sme.base.fileUploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.pelrino.sme.Backend;
import standin.server.StandInServer;

/** The photo upload: upload info from the server, then the file to the storage it names. */
@RunWith(RobolectricTestRunner.class)
public class FileUploaderManagerTest {

    /**
     * Stays null until the listener is called; waitFor polls it.
     */
    private final String[] outcome = new String[1];
    private final QiNiuUploadImgOutModel[] uploaded = new QiNiuUploadImgOutModel[1];
    private final FileUploaderManager.OnUploadStateListener listener = new FileUploaderManager.OnUploadStateListener() {
        public void onFail(String imgBase64, QiNiuUploadImgOutModel uploadInfo, String errMsg) {
            outcome[0] = "fail " + errMsg;
        }

        public void onSuccess(String imgBase64, QiNiuUploadImgOutModel uploadInfo) {
            uploaded[0] = uploadInfo;
            outcome[0] = "ok";
        }

        public void onProgress(String imgBase64, QiNiuUploadImgOutModel uploadInfo, double percent) {
        }
    };
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.server();
        // The setting is the JVM's: a test in another Robolectric sandbox may have named its own stand-in.
        System.setProperty("sme.qiniu.upHost", "127.0.0.1:" + server.port());
        Backend.logIn("13900000001");
    }

    @Test
    public void photoIsStoredWhereItsUrlPoints() throws Exception {
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        new FileUploaderManager().uploadFile(Base64.encodeToString(photo, Base64.DEFAULT), "SE_SCAN_ORDER", listener);
        Backend.waitFor(() -> outcome[0] != null);

        assertEquals("ok", outcome[0]);
        // The stored key is the info's path, then uuidName, then ".jpg".
        String key = uploaded[0].path + uploaded[0].uuidName + ".jpg";
        // The database url is the server's file endpoint with that key as the query.
        assertEquals(server.baseUrl() + "qiniu/file?key=" + key, uploaded[0].getDbUrl());
        // The server's Upload state maps each key to the stored file in Base64, so decoding it
        // must give back the bytes sent.
        JSONObject files = server.state().part("Upload").getJSONObject("files");
        assertArrayEquals(photo, java.util.Base64.getDecoder().decode(files.getString(key)));
    }

    @Test
    public void refusedUploadInfoFailsWithTheServersMessage() {
        // An unknown category is refused while asking for upload info, so the listener fails with
        // the server's message and no upload info is recorded.
        new FileUploaderManager().uploadFile("AAEC", "NO_SUCH_CATEGORY", listener);
        Backend.waitFor(() -> outcome[0] != null);

        assertEquals("fail 不支持的上传类别", outcome[0]);
        assertNull(uploaded[0]);
    }
}
