/*
 * Caches display metrics and converts between dp, sp and pixels, and adjusts an activity window's
 * status bar, navigation bar, fullscreen mode and cutout handling. init measures the default
 * display once, stores width, height, densities and DPIs through SharedPreferencesHelper, and
 * fills a table of pixel sizes for 1 to 10 dp. The metric getters and dp1 to dp10 only read that
 * stored state, so init has to run before them. The status bar helpers branch on API level:
 * Lollipop and later color the bar directly, while KitKat adds a tagged colored view to the decor
 * view and pushes the content down by the bar height.
 */
package com.eltetor.common;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.eltetor.cache.SharedPreferencesHelper;

import java.util.List;

public class ScreenUtil {

    /**
     * Preference keys written by init and read back by the getters below; both sides must use the
     * same key for a stored value to be found.
     */
    private static final String FLAG_SCREEN_WIDTH = "FLAG_TIT_ANDROID_SCREEN_UTIL_SCREEN_WIDTH";
    private static final String FLAG_SCREEN_HEIGHT = "FLAG_TIT_ANDROID_SCREEN_UTIL_SCREEN_HEIGHT";
    private static final String FLAG_SCREEN_DENSITY_DPI = "FLAG_TIT_ANDROID_SCREEN_UTIL_DENSITY_DPI";
    private static final String FLAG_SCREEN_DENSITY = "FLAG_TIT_ANDROID_SCREEN_UTIL_DENSITY";
    private static final String FLAG_SCREEN_XDPI = "FLAG_TIT_ANDROID_SCREEN_UTIL_XDPI";
    private static final String FLAG_SCREEN_YDPI = "FLAG_TIT_ANDROID_SCREEN_UTIL_YDPI";
    private static final String FLAG_SCREEN_SCALED_DENSITY = "FLAG_TIT_ANDROID_SCREEN_UTIL_SCALED_DENSITY";

    /**
     * Pixel sizes for 1 to 10 dp, where index i holds i + 1 dp; every entry stays 0 until init
     * fills it.
     */
    private static final int[] dp1To10 = new int[10];

    /**
     * The display is measured only when either stored dimension reads back as the -1 default, so
     * later calls keep the values from the first measurement even after rotation or a display
     * change. Any exception while reading or storing is printed and swallowed, and the dp table is
     * filled afterwards in either case.
     */
    public static void init(Context context) {
        try {
            int width = SharedPreferencesHelper.getUserDefault(FLAG_SCREEN_WIDTH, int.class, -1);
            int height = SharedPreferencesHelper.getUserDefault(FLAG_SCREEN_HEIGHT, int.class, -1);
            if (width == -1 || height == -1) {
                // 初始化屏幕相关参数
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // getMetrics reports the area the app may use, which can leave out system
                // decorations such as the navigation bar; getNavigationBarHeight relies on that
                // gap.
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                int screen_width = displayMetrics.widthPixels;
                int screen_height = displayMetrics.heightPixels;
                SharedPreferencesHelper.setUserDefault(FLAG_SCREEN_WIDTH, screen_width);
                SharedPreferencesHelper.setUserDefault(FLAG_SCREEN_HEIGHT, screen_height);

                float xdpi = displayMetrics.xdpi;
                float ydpi = displayMetrics.ydpi;
                float density = displayMetrics.density;
                float scale = displayMetrics.scaledDensity;
                int densityDpi = displayMetrics.densityDpi;
                SharedPreferencesHelper.setUserDefault(FLAG_SCREEN_XDPI, xdpi);
                SharedPreferencesHelper.setUserDefault(FLAG_SCREEN_YDPI, ydpi);
                SharedPreferencesHelper.setUserDefault(FLAG_SCREEN_DENSITY, density);
                SharedPreferencesHelper.setUserDefault(FLAG_SCREEN_SCALED_DENSITY, scale);
                SharedPreferencesHelper.setUserDefault(FLAG_SCREEN_DENSITY_DPI, densityDpi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The table uses the context's live density through dp2px rather than the stored one; at
        // density 2.75, 1 dp gives ceil(2.75) = 3 and 10 dp gives ceil(27.5) = 28.
        for (int i = 0; i < dp1To10.length; i++) {
            dp1To10[i] = dp2px(context, i + 1);
        }
    }

    /**
     * Reads the width cached by init instead of measuring, so it reflects the display as it was at
     * the first successful init.
     */
    public static int getScreenWidth() {
        return SharedPreferencesHelper.getUserDefault(FLAG_SCREEN_WIDTH, int.class);
    }

    public static int getScreenHeight() {
        return SharedPreferencesHelper.getUserDefault(FLAG_SCREEN_HEIGHT, int.class);
    }

    public static int getDensityDPI() {
        return SharedPreferencesHelper.getUserDefault(FLAG_SCREEN_DENSITY_DPI, int.class);
    }

    public static float getScreenDensity() {
        return SharedPreferencesHelper.getUserDefault(FLAG_SCREEN_DENSITY, float.class);
    }

    public static float getXDPI() {
        return SharedPreferencesHelper.getUserDefault(FLAG_SCREEN_XDPI, float.class);
    }

    public static float getYDPI() {
        return SharedPreferencesHelper.getUserDefault(FLAG_SCREEN_YDPI, float.class);
    }

    public static float getScaledDensity() {
        return SharedPreferencesHelper.getUserDefault(FLAG_SCREEN_SCALED_DENSITY, float.class);
    }

    /**
     * [dp to pixels]<br/>
     */
    public static int dp2px(Context context, float dpVal) {
        // Rounds up, so any positive dp gives at least one pixel: 0.5 dp at density 1.5 is 0.75,
        // which becomes 1.
        return (int) Math.ceil(dpVal * context.getResources().getDisplayMetrics().density);
    }

    /**
     * [pixels to dp]<br/>
     */
    public static float px2dp(Context context, float px) {
        // Plain division with no rounding; 30 px at density 3 gives 10.0 dp.
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }

    /**
     * [pixels to sp]<br/>
     */
    public static float px2sp(Context context, float px) {
        // scaledDensity includes the user's font scale, so the same pixel count gives fewer sp
        // when the font size setting is raised.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * [sp to pixels]<br/>
     */
    public static int sp2px(Context context, float spVal) {
        // Rounds up like dp2px, but uses scaledDensity so the user's font size setting affects the
        // result.
        return (int) Math.ceil(spVal * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Does nothing below KitKat and for a null activity. On KitKat alone the color is drawn by a
     * view added to the window. On Lollipop and later the translucent flag is cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, because the window paints the bar color only
     * with that flag set and a translucent bar does not show it. Exceptions are printed and
     * swallowed.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = activity.getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(color);
                } else {
                    setStatusBarColorForKitkat(activity, color);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on Marshmallow and later, and needs a non-null window. setSystemUiVisibility
     * replaces the whole flag set, so either branch also drops flags set earlier, such as the
     * layout flags from setFullScreen. SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives dark icons on a light
     * bar, while LAYOUT_STABLE alone leaves the icons light.
     */
    public static void changeStatusBarStyle(Window window, int color, boolean wordsWhiteColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);

            View decorView = window.getDecorView();
            if (!wordsWhiteColor) {//字体黑色
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {//字体白色
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    /**
     * Only Lollipop and later can color the navigation bar; older versions and a null activity are
     * skipped, and unlike setStatusBarColor there is no exception guard.
     */
    public static void setNavigationBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // This clears the translucent navigation flag, so the navigation bar colour is
            // applied.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(color);
        }
    }

    /**
     * On KitKat and later, immersive sticky mode with the navigation bar hidden lets a swipe bring
     * the bars back for a short time, and FLAG_FULLSCREEN hides the status bar. On Pie and later
     * the window is also laid out into the short-edge cutout area. Older versions only extend the
     * layout behind the status bar.
     */
    public static void setFullScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.getWindow().
                        getDecorView().
                        setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    // The attributes object is changed in place, and setAttributes applies it to
                    // the window.
                    activity.getWindow().setAttributes(lp);
                }
            } else {
                activity.getWindow().
                        getDecorView().
                        setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void keepScreenOn(Activity activity) {
        // The flag keeps the screen on only while this window is visible, and it stays until it is
        // cleared.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void setLightStatusBar(Activity activity) {  //浅色状态栏的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Replaces the whole visibility set with this one flag, so any other flags on the
            // decor view are cleared.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setDarkStatusBar(Activity activity) {   //深色状态栏的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reads, masks and writes back, so only the light-status-bar bit is cleared and flags
            // set by setFullScreen or expandToStatusBar stay.
            int flg = activity.getWindow().getDecorView().getSystemUiVisibility();
            flg = flg & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(flg);
        }
    }

    /**
     * Makes the status bar translucent so the window draws under it, then places a colored view of
     * status bar height at the top of the decor view. The view is found again by its tag, so a
     * repeat call recolors it instead of stacking another. The content root's top margin grows by
     * the bar height only once, guarded by a second tag: with a 24 px bar and margin 0 the margin
     * becomes 24, and a second call leaves it at 24.
     */
    private static void setStatusBarColorForKitkat(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        int statusBarHeight = getStatusBarHeight(activity);
        // 通过添加 View 来模拟状态栏
        View statusView = decorViewGroup.findViewWithTag("COLOR_BAR_ON_STATUS_BAR");
        if (statusView != null) {
            statusView.setBackgroundColor(color);
        } else {
            statusView = new View(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            layoutParams.gravity = android.view.Gravity.TOP;
            statusView.setLayoutParams(layoutParams);
            statusView.setBackgroundColor(color);
            statusView.setTag("COLOR_BAR_ON_STATUS_BAR");
            decorViewGroup.addView(statusView);
        }
        // 设置根布局的参数
        ViewGroup parent = (ViewGroup) window.findViewById(android.R.id.content);
        View rootView = parent.getChildAt(0);
        if (rootView != null && !"MARGIN_IS_SET".equals(rootView.getTag())) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            layoutParams.topMargin += statusBarHeight;
            rootView.setLayoutParams(layoutParams);
            // The marker replaces any tag the root view already carried.
            rootView.setTag("MARGIN_IS_SET");
            // The margin already reserves the bar's space, so fitsSystemWindows is turned off to
            // keep the root from adding inset padding on top of it.
            ViewCompat.setFitsSystemWindows(rootView, false);
        }
        // When a framework action bar is present, the content container is padded by the bar's
        // current height so the content starts below it.
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            int h = bar.getHeight();
            ViewGroup parentView = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
            parentView.setPadding(0, h, 0, 0);
        }
    }

    /**
     * On Lollipop and later the status bar becomes fully transparent, and the root view's
     * fitsSystemWindows makes it pad itself by the insets, keeping content below the bar while the
     * bar shows the root's background. On KitKat only the translucent flag applies, because
     * setStatusBarColor is not available there.
     */
    public static void setStatusBarTransparentWithFitSystemWindows(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // 0x00000000 has zero alpha, so the bar is fully transparent.
                    window.setStatusBarColor(0x00000000);
                }
                ViewGroup parent = (ViewGroup) window.findViewById(android.R.id.content);
                View rootView = parent.getChildAt(0);
                if (rootView != null) {
                    ViewCompat.setFitsSystemWindows(rootView, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the status bar transparent like the previous method, but the root view is asked to lay
     * out behind the bar instead of fitting it. LAYOUT_STABLE keeps the reported insets steady
     * while the bars show or hide, so the root has to pad its own content.
     */
    public static void expandToStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(0x00000000);
                }
                ViewGroup parent = (ViewGroup) window.findViewById(android.R.id.content);
                View rootView = parent.getChildAt(0);
                if (rootView != null) {
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取activity的根布局
     */
    public static ViewGroup getAndroidContentView(Activity activity) {
        // Returns the android.R.id.content container that holds the layout set with
        // setContentView, or null for a null activity or when the lookup throws.
        if (activity == null) {
            return null;
        }
        try {
            return (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取activity的根布局的主布局
     */
    public static View getContentView(Activity activity) {
        // Returns the first child of the content container, which is the layout given to
        // setContentView, or null when the activity is null, the container is empty or the lookup
        // throws.
        if (activity == null) {
            return null;
        }
        try {
            ViewGroup contentView = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
            if (contentView.getChildCount() > 0) {
                return contentView.getChildAt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -1 for a null activity or when both lookups fail. The framework dimen resource is
     * looked up by name first. The reflective fallback runs only while the result is still -1,
     * which happens when the named lookup found no id.
     */
    public static int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            return -1;
        }
        int statusBarHeight = -1;
        //获取status_bar_height资源的ID
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        if (statusBarHeight < 0) {
            try {
                Class<?> dimensionClass = Class.forName("com.android.internal.R$dimen");
                Object mDimensionObj = dimensionClass.newInstance();
                String heightField = "status_bar_height";
                // The static field holds the resource id, which is turned into an int through its
                // string form and then resolved to pixels.
                int height = Integer.parseInt(dimensionClass.getField(heightField).get(mDimensionObj).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * 底部导航栏高度
     */
    public static int getNavigationBarHeight(Activity activity) {
        // Compares the display's real size with the usable size reported by getMetrics and takes
        // the difference as the bar size. Returns -1 for a null activity and 0 when the sizes
        // match or an exception occurs.
        if (activity == null) {
            return -1;
        }
        int navigationBarHeight = 0;
        try {
            Window window = activity.getWindow();
            Display display = window.getWindowManager().getDefaultDisplay();

            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);

            int realWidth  = realMetrics.widthPixels;
            int realHeight = realMetrics.heightPixels;

            int displayWidth  = outMetrics.widthPixels;
            int displayHeight = outMetrics.heightPixels;

            // A height difference overrides a width difference, so when both differ the vertical
            // gap is used.
            if (realWidth > displayWidth) {
                navigationBarHeight = realWidth - displayWidth;
            }
            if (realHeight > displayHeight) {
                navigationBarHeight = realHeight - displayHeight;
            }

            // The usable area can also leave out a top cutout, so the notch height is subtracted:
            // with a real height of 2340, a usable height of 2106 and an 80 px notch, the result
            // is 234 - 80 = 154.
            if (navigationBarHeight > 0) {
                navigationBarHeight -= getNotchHeight(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return navigationBarHeight;
    }

    /**
     * Returns 0 below Pie, for a null activity, when there is no cutout, or on an exception. The
     * insets are null before the decor view is attached, and the NullPointerException that follows
     * is caught, giving 0.
     */
    public static int getNotchHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (activity == null) {
                return 0;
            }
            try {
                DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if (displayCutout == null) {
                    return 0;
                }
                List<Rect> rects = displayCutout.getBoundingRects();
                if (rects == null || rects.size() == 0) {
                    return 0;
                }
                int resultHeight = 0;
                // Only cutouts touching the top edge count, and the result is the lowest bottom
                // edge among them; with top cutouts whose bottoms are 80 and 96, the result is 96.
                for (Rect rect : rects) {
                    if (rect.top == 0) {
                        if (rect.bottom > resultHeight) {
                            resultHeight = rect.bottom;
                        }
                    }
                }
                return resultHeight;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 这个是根据屏幕及系统相关参数来获取状态栏的，有些机型获取不准确
     *
     * @return status_bar_height
     */
    @SuppressWarnings("all")
    public static int getStatusBarHeight(Context context) {
        // Unlike the Activity overload there is no fallback and no -1 result; the identifier found
        // by name goes straight to getDimensionPixelSize.
        Resources resources = context.getResources();
        //获取status_bar_height资源的ID
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * dp1 to dp10 return entries from the table built by init, and each one is 0 if init has not
     * run.
     */
    public static int dp1() {
        return dp1To10[0];
    }

    public static int dp2() {
        return dp1To10[1];
    }

    public static int dp3() {
        return dp1To10[2];
    }

    public static int dp4() {
        return dp1To10[3];
    }

    public static int dp5() {
        return dp1To10[4];
    }

    public static int dp6() {
        return dp1To10[5];
    }

    public static int dp7() {
        return dp1To10[6];
    }

    public static int dp8() {
        return dp1To10[7];
    }

    public static int dp9() {
        return dp1To10[8];
    }

    public static int dp10() {
        return dp1To10[9];
    }

}
