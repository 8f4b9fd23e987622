/*
 * Title bar inflated from a layout and configured first from XML attributes in the constructor,
 * then through setters that fill the left, title and right areas. The back area, the title and the
 * right container each take their own click listener; the default back action finishes the
 * activity found by unwrapping the context. changeStyle recolours the bar, and the status-bar
 * methods pass a colour and an icon shade to StatusBarUtil.
 */
package cn.pelrino.sme.base.baseviews;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.utils.StatusBarUtil;

/**
 * 导航栏：左侧返回（R.id.llNavLeft），中间标题，右侧容器（R.id.llNavRight，可放图标、文字或自定义View）。
 * Without a left listener, the back button finishes the host activity. XML attributes:
 * ysb_nav_title, ysb_nav_right_text, ysb_nav_right_image, ysb_nav_left_visible (default true).
 */
public class YSBNavigationBar extends RelativeLayout {
    /**
     * changeStyle: 1 white bar with dark text, 2 black bar with white text.
     */
    public static final int STYLE_LIGHT = 1;
    /**
     * Any value other than STYLE_DARK, 0 included, gets the light colours in changeStyle.
     */
    public static final int STYLE_DARK = 2;
    private static final int COLOR_LIGHT_BG = Color.WHITE;
    private static final int COLOR_LIGHT_TEXT = 0xFF333333;
    private static final int COLOR_DARK_BG = Color.BLACK;
    private static final int COLOR_DARK_TEXT = Color.WHITE;

    private LinearLayout llNavLeft;
    private LinearLayout llNavRight;
    private ImageView ivNavLeft;
    private ImageView ivNavRight;
    private TextView tvNavTitle;
    private TextView tvNavRight;

    public YSBNavigationBar(Context context) {
        this(context, null);
    }

    public YSBNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YSBNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.ysb_navigation_bar, this, true);
        llNavLeft = findViewById(R.id.llNavLeft);
        llNavRight = findViewById(R.id.llNavRight);
        ivNavLeft = findViewById(R.id.ivNavLeft);
        ivNavRight = findViewById(R.id.ivNavRight);
        tvNavTitle = findViewById(R.id.tvNavTitle);
        tvNavRight = findViewById(R.id.tvNavRight);
        // A background from XML is kept; otherwise white is set, which setDefaultColorBar later
        // reads back as a ColorDrawable.
        if (getBackground() == null) {
            setBackgroundColor(COLOR_LIGHT_BG);
        }
        // The default back action; setLeftListener replaces it entirely.
        llNavLeft.setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        });

        // When attrs is null (construction in code), every attribute takes its default: no title,
        // no right text or image, and a visible left area.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.YSBNavigationBar);
        tvNavTitle.setText(a.getString(R.styleable.YSBNavigationBar_ysb_nav_title));
        String rightText = a.getString(R.styleable.YSBNavigationBar_ysb_nav_right_text);
        // The right text view keeps its layout state unless non-empty text is given.
        if (!TextUtils.isEmpty(rightText)) {
            tvNavRight.setText(rightText);
            tvNavRight.setVisibility(VISIBLE);
        }
        int rightImage = a.getResourceId(R.styleable.YSBNavigationBar_ysb_nav_right_image, 0);
        if (rightImage != 0) {
            setRightImageView(rightImage);
        }
        // INVISIBLE rather than GONE, so the hidden left area still takes its space in the layout.
        llNavLeft.setVisibility(a.getBoolean(R.styleable.YSBNavigationBar_ysb_nav_left_visible, true) ? VISIBLE : INVISIBLE);
        a.recycle();
    }

    /**
     * Returns the title view, for further styling.
     */
    public TextView setTitle(String title) {
        tvNavTitle.setText(title);
        return tvNavTitle;
    }

    public void setTitleMarqueeEnable(boolean enable) {
        tvNavTitle.setEllipsize(enable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        // A repeat limit of -1 repeats the marquee forever; disabling switches back to end
        // ellipsis.
        tvNavTitle.setMarqueeRepeatLimit(-1);
        // A selected single-line TextView scrolls its marquee without holding the focus.
        tvNavTitle.setSelected(enable);
    }

    public void setLeftListener(OnClickListener listener) {
        llNavLeft.setOnClickListener(listener);
    }

    public void setRightListener(OnClickListener listener) {
        llNavRight.setOnClickListener(listener);
    }

    public void setMiddleListener(OnClickListener listener) {
        tvNavTitle.setOnClickListener(listener);
    }

    /**
     * Hides or shows the whole right container at once: text, image and added views.
     */
    public void setRightVisibility(int visibility) {
        llNavRight.setVisibility(visibility);
    }

    /**
     * Sets only the image; a tap on the container goes to whatever listener setRightListener last
     * set.
     */
    public void setRightImageView(int drawableRes) {
        ivNavRight.setImageResource(drawableRes);
        ivNavRight.setVisibility(VISIBLE);
    }

    public void enableRightImageView(int drawableRes, OnClickListener listener) {
        setRightImageView(drawableRes);
        setRightListener(listener);
    }

    /**
     * Does not hide a right image shown earlier, so text and image can both appear.
     */
    public void enableRightTextView(String text, OnClickListener listener) {
        tvNavRight.setText(text);
        tvNavRight.setVisibility(VISIBLE);
        setRightListener(listener);
    }

    public TextView getRightTextView() {
        return tvNavRight;
    }

    public LinearLayout getRightLayout() {
        return llNavRight;
    }

    public void addViewToRightLayout(View view) {
        // Appended after the layout's own right children.
        llNavRight.addView(view);
    }

    /**
     * The background becomes a ColorDrawable, so a later setDefaultColorBar picks up this colour.
     * The left icon is tinted with the text colour; the right image is not.
     */
    public void changeStyle(int style) {
        boolean dark = style == STYLE_DARK;
        int textColor = dark ? COLOR_DARK_TEXT : COLOR_LIGHT_TEXT;
        setBackgroundColor(dark ? COLOR_DARK_BG : COLOR_LIGHT_BG);
        tvNavTitle.setTextColor(textColor);
        tvNavRight.setTextColor(textColor);
        ivNavLeft.setColorFilter(textColor);
    }

    /**
     * Gives the status bar the bar's own background colour (white when it has none), with light
     * icons on a dark colour.
     */
    public void setDefaultColorBar() {
        // A background that is not a plain colour, such as a gradient, counts as white.
        int color = getBackground() instanceof ColorDrawable ? ((ColorDrawable) getBackground()).getColor() : COLOR_LIGHT_BG;
        Activity activity = getActivity();
        if (activity != null) {
            // isDark supplies the flag for light status bar icons.
            StatusBarUtil.setColorNoTranslucent(activity, color, isDark(color));
        }
    }

    /**
     * lightContent: light status bar icons (for a dark colour).
     */
    public void changeStatusBarStyle(int colorRes, boolean lightContent) {
        Activity activity = getActivity();
        if (activity != null) {
            StatusBarUtil.setColorNoTranslucent(activity, getResources().getColor(colorRes), lightContent);
        }
    }

    private static boolean isDark(int color) {
        // Weighted luminance (0.299 R, 0.587 G, 0.114 B) below 160 counts as dark. Example:
        // 0xFF333333 gives 51, dark; pure red gives about 76, dark; white gives 255, light.
        return Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 < 160;
    }

    /**
     * Walks through ContextWrapper base contexts until an Activity appears, since a view can
     * receive a wrapped context; returns null when the chain ends without one.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
