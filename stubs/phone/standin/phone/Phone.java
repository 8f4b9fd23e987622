// The phone's stand-in for the README's start command: on Robolectric it does the host's part
// and no more. It starts the backend stand-in, lets Robolectric create the manifest's
// Application, launches the manifest's launcher activity, then prints the texts on the screen
// and writes target/start-screen.png. Run with
//   mvn -q -B test -Dtest=Phone -Dsurefire.failIfNoSpecifiedTests=false
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    static {
        // The app reads its server address once, when its endpoint table loads.
        if (System.getProperty("sme.server") == null) {
            try {
                StandInServer server = StandInServer.start(Integer.getInteger("standin.port", 0));
                System.setProperty("sme.server", server.baseUrl());
                System.setProperty("sme.qiniu.upHost", "127.0.0.1:" + server.port());
                System.setProperty("brinetec.baseUrl", server.baseUrl().replaceAll("/$", ""));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("phone: " + app.getClass().getName() + " started, launching " + launcher.getName());
        Robolectric.buildActivity(launcher, launch).setup();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : com.eltetor.TITApplication.getInstance().getTheTopActivity().getWindow().getDecorView();
        System.out.println("phone: screen texts:");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("phone: screenshot written to target/start-screen.png");
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
