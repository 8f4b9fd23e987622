/*
 * Sets the status bar's colour and the shade of its icons for an activity's window. Every public
 * method clears the translucent status flag and asks the window to draw the bar background, so
 * that the colour it sets takes effect. setLightContent then picks light or dark icons, and darken
 * blends the colour toward black.
 */
package cn.pelrino.sme.base.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colouring. The boolean arguments say whether the bar's icons and text are light
 * (true, for a dark colour) or dark (false, for a light colour; Android 6.0 and later).
 */
public class StatusBarUtil {

    public static void setColorNoTranslucent(Activity activity, int color, boolean lightContent) {
        // With alpha 0 the colour is used unchanged.
        setColor(activity, color, 0, lightContent);
    }

    /**
     * alpha (0-255) darkens color with black: 0 keeps it, 255 gives black.
     */
    public static void setColor(Activity activity, int color, int alpha, boolean lightContent) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // darken returns an opaque colour whenever alpha is non-zero.
        window.setStatusBarColor(darken(color, alpha));
        setLightContent(window, lightContent);
    }

    /**
     * The window background becomes the drawable, and the status bar turns see-through with a
     * black veil of the given alpha (0-255), so the drawable shows behind the status bar.
     */
    public static void setTranslucentForWindow(Activity activity, int drawableRes, int alpha) {
        Window window = activity.getWindow();
        window.setBackgroundDrawableResource(drawableRes);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The veil is pure black at the given alpha, so the window drawable shows through it.
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        // Light icons are always chosen here, to suit the dark veil.
        setLightContent(window, true);
    }

    private static void setLightContent(Window window, boolean lightContent) {
        // The light status bar flag exists only from Android 6.0; on older versions the icons stay
        // light.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightContent) {
            // Clearing the flag gives light icons, and setting it gives dark ones; other system UI
            // flags are kept.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    private static int darken(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        // Each channel is scaled by keep and rounded. With alpha 128, keep is about 0.498, so a
        // red of 200 becomes 100.
        float keep = 1 - alpha / 255f;
        return Color.rgb((int) (Color.red(color) * keep + 0.5), (int) (Color.green(color) * keep + 0.5),
                (int) (Color.blue(color) * keep + 0.5));
    }
}
