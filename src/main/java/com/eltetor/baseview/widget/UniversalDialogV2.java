/*
 * Reusable dialog built from a fixed layout whose optional title, text or custom content and
 * button row are filled in through setters before showing. The constructor unwraps the given
 * context to look for an Activity and, when none is found, switches the window to an overlay type
 * so the dialog can appear from a non-activity context. Buttons are appended left to right at
 * equal widths with dividers between them, and after show an optional maximum height is enforced
 * by measuring the laid-out frame and shrinking it.
 */
package com.eltetor.baseview.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import eltetor.eltetor.R;

/**
 * 提示/确认对话框：可选标题、文字或自定义内容、一排按钮。
 * 不在Activity里（如Service）时使用悬浮窗类型的窗口。
 */
public class UniversalDialogV2 extends Dialog {

    private final LinearLayout llFrame;
    private final TextView tvTitle;
    private final LinearLayout llContent;
    private final TextView tvContent;
    private final View vContentButtonCut;
    private final LinearLayout llButton;
    /**
     * Called with the decor view when a touch starts outside the window; null disables it.
     */
    private View.OnClickListener onTouchOutsideListener;
    /**
     * Pixels; 0 or less means show applies no limit.
     */
    private int maxHeight = 0;

    public UniversalDialogV2(Context context) {
        super(context, R.style.universal_dialog);
        setContentView(R.layout.dialog_universal_v2);
        llFrame = (LinearLayout) findViewById(R.id.dialog_universal_v2_ll_frame);
        tvTitle = (TextView) findViewById(R.id.dialog_universal_v2_tv_title);
        llContent = (LinearLayout) findViewById(R.id.dialog_universal_v2_ll_content);
        tvContent = (TextView) findViewById(R.id.dialog_universal_v2_tv_content);
        vContentButtonCut = findViewById(R.id.dialog_universal_v2_v_cut);
        llButton = (LinearLayout) findViewById(R.id.dialog_universal_v2_ll_button);

        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Without an Activity there is no window token, so an overlay window type is used;
        // TYPE_APPLICATION_OVERLAY is the type required from Android 8.0, and either type needs
        // the overlay permission.
        if (!(context instanceof Activity) && getWindow() != null) {
            getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        }
    }

    public void setTitleVisible(boolean visible) {
        tvTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        // Setting a title also makes it visible again after setTitleVisible(false).
        tvTitle.setVisibility(View.VISIBLE);
    }

    public TextView getTitleTextView() {
        return tvTitle;
    }

    public void setContentText(CharSequence text) {
        tvContent.setText(text);
        tvContent.setVisibility(View.VISIBLE);
    }

    public void addViewToContent(View view) {
        llContent.addView(view);
    }

    /**
     * 内容与按钮之间的分割线
     */
    public void setCutLineEnable_content_bottom(boolean enable) {
        vContentButtonCut.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * @param style 0 取消（灰色），1 确认（蓝色）
     */
    public Button addButton(String text, int style, View.OnClickListener listener) {
        // Any style other than 1 gets the gray color.
        int color = getContext().getResources().getColor(style == 1 ? R.color.dialog_button_blue : R.color.dialog_button_gray);
        return addButton(text, null, color, listener);
    }

    /**
     * @param background 按钮背景，null 为透明
     */
    public Button addButton(String text, Drawable background, int textColor, View.OnClickListener listener) {
        // A 1px divider goes before every button except the first, so n buttons get n-1 dividers.
        if (llButton.getChildCount() > 0) {
            View line = new View(getContext());
            line.setBackgroundResource(R.color.color_line);
            llButton.addView(line, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(textColor);
        button.setTextSize(16);
        button.setBackground(background);
        button.setOnClickListener(listener);
        llButton.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        llButton.setVisibility(View.VISIBLE);
        return button;
    }

    /**
     * 点击对话框外部时回调（是否关闭仍由 setCanceledOnTouchOutside 决定）
     */
    public void setOnTouchOutsideListener(View.OnClickListener listener) {
        this.onTouchOutsideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View decor = getWindow() == null ? null : getWindow().getDecorView();
        // Only ACTION_DOWN counts; a point is outside when it is left of or above the decor origin
        // or beyond its width or height, and the event still goes on to Dialog's own handling.
        if (onTouchOutsideListener != null && decor != null && event.getAction() == MotionEvent.ACTION_DOWN
                && (event.getX() < 0 || event.getY() < 0 || event.getX() > decor.getWidth() || event.getY() > decor.getHeight())) {
            onTouchOutsideListener.onClick(decor);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 对话框最大高度（像素），超出时内容滚动
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    public void show() {
        super.show();
        if (maxHeight > 0) {
            // Posted so the check runs after layout, when getHeight is real; a 900px frame with
            // maxHeight 600 is resized to 600px at its current width.
            llFrame.post(new Runnable() {
                @Override
                public void run() {
                    if (llFrame.getHeight() > maxHeight) {
                        setSize(getWindowWidth(), maxHeight);
                    }
                }
            });
        }
    }

    public void setSize(int width, int height) {
        // The frame's parent must supply FrameLayout.LayoutParams for this cast to succeed.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) llFrame.getLayoutParams();
        lp.width = width;
        lp.height = height;
        llFrame.setLayoutParams(lp);
    }

    public int getWindowWidth() {
        int width = llFrame.getLayoutParams().width;
        // A fixed layout width is returned as is; MATCH_PARENT and WRAP_CONTENT are negative, so
        // the measured width is used for them.
        return width > 0 ? width : llFrame.getWidth();
    }

    public int getWindowPositionY() {
        return getWindow() == null ? 0 : getWindow().getAttributes().y;
    }
}
