/*
 * A Dialog that inflates one layout in its constructor, caches that layout's child views in
 * fields, and exposes setters for the window size and position, the title, the text content, a
 * content area for caller views, a scroll area, and two button bars. Most setters end by calling
 * update(), which only invalidates the root view while the dialog is showing. Horizontal buttons
 * get weight 1 so they share the bar's width. Optional 1px separator Views live in the same bar as
 * the buttons, so they shift the child indices that the button setters read.
 */
package com.eltetor.baseview.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltetor.common.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import eltetor.eltetor.R;

/**
 * 一个使用代码控制的dialog，模拟android默认的style，但不同的是，这个dialog多了按钮数量可控，内容大小也可以控制，内容位置也可以控制
 * 这个dialog使用平时，自定宽度高度位置时，请使用setSize，setPosition方法
 * 在放置内容时，可以用addViewToContent添加自己的view，高度由view决定，可以设置position，将view放到dialog中
 * 也可以使用setContent方法，来为dialog添加文本，高度由内容字数决定。注意，两种函数不能混合使用
 * button坚直放置，布局比较简单，不做赘述。
 * button水平放置时，几个button的大小是平分的
 * 高度由内容决定。注意，button区域的每个button默认均分
 */
public class UniversalDialog extends Dialog {

    /**
     * dialog最外层根布局
     */
    protected View dialogView;

    /**
     * 放入水平button按钮的条
     */
    protected LinearLayout ll_buttonBar;
    /**
     * 放入垂直button按钮的条
     */
    public LinearLayout ll_buttonBar_vertical;
    /**
     * content与button之间的分割线
     */
    public View v_cutLineContentButton;
    /**
     * 标题条
     */
    protected RelativeLayout rl_titleBar;

    /**
     * dialog框框
     */
    protected LinearLayout ll_frame;

    /**
     * 标题文本
     */
    protected TextView tv_title;
    /**
     * 文本
     */
    protected TextView tv_content;

    /**
     * 在content内部ScrollView
     */
    protected ScrollView sv_scrollView;

    /**
     * 放置ScrollView内容的LinearLayout
     */
    protected LinearLayout ll_scroll_content;
    /**
     * content内容的放置Layout
     */
    protected LinearLayout ll_content;

    /**
     * Used to inflate the layout, to build buttons and separators, and to read the display density
     * in dip2px/px2dip; getActivity casts it.
     */
    protected Context mContext;

    /**
     * 按钮文字的大小
     */
    private float textSize = 16f;


    /**
     * 标题水平位置坐
     */
    public final static int POSITION_LEFT = 1;
    /**
     * 标题水平位置中
     */
    public final static int POSITION_CENTER = 2;
    /**
     * 标题水平位置右
     */
    public final static int POSITION_RIGHT = 3;


    /**
     * TitlePosition
     */
    private int titlePosition = POSITION_CENTER;


    /**
     * 按钮监听
     */
    public interface OnClickListener {
        /**
         * Receives this dialog and the clicked Button; the wrapper does not dismiss the dialog, so
         * the listener must call dismiss() itself when needed.
         */
        void onClick(UniversalDialog dialog, View v);
    }

    /**
     * 添加按钮的时候，可以表明它是一个确定性的按钮
     */
    public static final int BTN_POSITIVE = 1;

    /**
     * 添加按钮的时候，可以表明它是一个否定性的按钮
     */
    public static final int BTN_NEGATIVE = 2;

    public static final int CUT_TITLE = 1;

    public static final int CUT_CONTENT = 2;


    /**
     * Passes the universal_dialog style resource as the theme to the two-argument constructor.
     */
    public UniversalDialog(Context context) {
        this(context, R.style.universal_dialog);
        mContext = context;
        initLayout();
    }

    /**
     * Builds the whole view tree right away, so every view field is set before any setter can be
     * called.
     */
    public UniversalDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        initLayout();
    }

    /**
     * Throws ClassCastException if the dialog was built with a Context that is not an Activity.
     */
    protected Activity getActivity() {
        return (Activity) mContext;
    }

    /**
     * 加载布局文件
     */

    private void initLayout() {
        LayoutInflater inflate = LayoutInflater.from(this.mContext);

        dialogView = inflate.inflate(R.layout.dialog_universal, null);

        // Must run before the findViewById calls on the Dialog itself below, because those search
        // the window's content view that this installs.
        this.setContentView(dialogView);

        ll_frame = (LinearLayout) dialogView.findViewById(R.id.dialog_universal_ll_frame);
        rl_titleBar = (RelativeLayout) dialogView.findViewById(R.id.dialog_universal_rl_title_bar);
        tv_title = (TextView) dialogView.findViewById(R.id.dialog_universal_tv_title);
        tv_content = (TextView) dialogView.findViewById(R.id.dialog_universal_tv_content);
        v_cutLineContentButton = dialogView.findViewById(R.id.dialog_universal_v_content_button_cut);
        ll_buttonBar = (LinearLayout) dialogView.findViewById(R.id.dialog_universal_ll_button);
        ll_buttonBar_vertical = (LinearLayout) dialogView.findViewById(R.id.dialog_universal_ll_button_vertical);
        ll_content = (LinearLayout)findViewById(R.id.dialog_universal_ll_content);
        sv_scrollView = (ScrollView)findViewById(R.id.dialog_universal_scroller);
        ll_scroll_content = (LinearLayout)findViewById(R.id.dialog_universal_scroll_ll_content);
        // Must come after the lookups, since it uses sv_scrollView.
        setDefault();
    }

    /**
     * 当弹出框已经显示后,改变弹出框的各个组件后,要调用更新
     *
     */

    public void update() {
        // While the dialog is hidden nothing is done, because the next show lays out and draws the
        // views anyway.
        if (this.isShowing())
            dialogView.invalidate();
    }

    /**
     * 设置对话框的大小
     *
     * @param width,height
     */

    public void setSize(int width, int height) {
        Window window =this.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starting from a copy of the current attributes keeps gravity, offsets and flags, so only
        // the size changes; width and height are pixels or the MATCH_PARENT/WRAP_CONTENT
        // constants.
        lp.copyFrom(window.getAttributes());
        lp.width = width;
        lp.height = height;
        window.setAttributes(lp);
        // The cast expects ll_frame's parent to be a FrameLayout; the frame is stretched so it
        // fills the new window height instead of wrapping its content.
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams)ll_frame.getLayoutParams();
        frameParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        update();
    }

    /**
     * 设置对话框显示的位置
     *
     * @param x，y
     */

    public void setPosition(int x, int y) {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner rather than
        // from the centre.
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = x;
        lp.y = y;
        window.setAttributes(lp);
        update();
    }

    /**
     * 设置对话框背景的图片
     *
     * @param pic
     */

    public void setBackground(int pic) {

        ll_frame.setBackgroundResource(pic);

        update();
    }

    /**
     * 设置对话框的标题
     *
     * @param text
     */
    public TextView setTitle(String text) {
        try {
            // When CommonUtil.isStringNotEmpty rejects the text, only the title TextView is hidden
            // and the bar stays. A later non-empty call sets the text but leaves the visibility as
            // it is. Both paths return tv_title so the caller can style it further.
            if (CommonUtil.isStringNotEmpty(text)) {
                tv_title.setText(text);
            }
            else {
                tv_title.setVisibility(View.GONE);

            }
            update();
        } catch (Exception e) {
            return tv_title;
        }
        return tv_title;
    }

    /**
     * 设置对话框标题的字体大小
     *
     * @param size
     */

    public void setTitleSize(int size, boolean isDip) {
        try {
            // isDip picks dip units, otherwise sp; the int size is used as is.
            tv_title.setTextSize(isDip ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_SP, size);

            update();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 设置title字体颜色
     *
     * @param color
     */

    public void setTitleColor(final int color) {
        try {
            tv_title.setTextColor(color);
            update();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 设置对话框内容区域的最大高度
     *
     * @param maxHeight_dp
     */

    public void setContentScrollMaxHeight(int maxHeight_dp) {
        // The ScrollView's height is set to exactly this many dp converted to pixels, so it acts
        // as a fixed height rather than a cap.
        setScrollContentMaxHeight(maxHeight_dp);
    }

    /**
     * 在content的滑动区域中添加一个view
     *
     * @param view
     */

    public LinearLayout addViewInScrollerINContentView(View view) {
        return addViewToScrollContent(view);
    }

    /**
     * 设置title的位置
     *
     * @param postion
     */
    public void setTitlePosition(int postion) {
        try {
            this.titlePosition = postion;
            // Each case first clears the conflicting rules with addRule(verb, 0), then adds its
            // own. LEFT leaves no horizontal rule, so RelativeLayout places the title at the left
            // edge. The params object is changed in place, and any exception is swallowed.
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams)tv_title
                    .getLayoutParams();
            switch (postion) {
                case POSITION_LEFT: {
                    rParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                    rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    rParams.addRule(RelativeLayout.LEFT_OF, 0);
                    break;
                }
                case POSITION_CENTER: {
                    rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    rParams.addRule(RelativeLayout.RIGHT_OF, 0);
                    rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    rParams.addRule(RelativeLayout.LEFT_OF, 0);
                    rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    break;
                }
                case POSITION_RIGHT: {
                    rParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                    rParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    rParams.addRule(RelativeLayout.RIGHT_OF, 0);
                    rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                default:
                    break;
            }
            update();
        } catch (Exception e) {
        }

    }

    /**
     * 设置Content中文字的水平位置
     *
     * @param postion
     */
    public void setContentTextPosition(int postion) {
        // The cast expects tv_content's parent to be a LinearLayout. Each case sets both the
        // view's layout gravity inside its parent and the text gravity inside the view. Values
        // other than the three POSITION_ constants change nothing.
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) tv_content
                .getLayoutParams();
        switch (postion) {
            case POSITION_LEFT:
                lParams.gravity = Gravity.START;
                tv_content.setGravity(Gravity.START);
                break;
            case POSITION_CENTER:
                lParams.gravity = Gravity.CENTER_HORIZONTAL;
                tv_content.setGravity(Gravity.CENTER);
                break;
            case POSITION_RIGHT:
                lParams.gravity = Gravity.END;
                tv_content.setGravity(Gravity.END);
                break;
        }
        // Reassigning the params makes the gravity change take effect in the next layout pass.
        tv_content.setLayoutParams(lParams);
    }

    /**
     * 返回content与button中间的那条线
     */
    public View getCutLineContentView() {
        return v_cutLineContentButton;
    }

    /**
     * 设置标题是否可见 gone visiable
     *
     * @param isVisibility 默认可见
     */

    public void setTitleBarVisibility(boolean isVisibility) {
        try {
            // Hides or shows the whole title bar, unlike setTitle, which only hides the text.
            rl_titleBar.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
            update();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 给对话框内容区域添加控件（默认左右边距25dip，gravity.START）
     *
     * @return
     */

    public LinearLayout addViewToContent(View view) {
        // Defaults are full width, wrap-content height and 25dp left and right margins.
        return addViewToContent(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 25, 0, 25, 0,
                Gravity.START);
    }

    /**
     * 给对话框内容区域添加控件（指定边距，默认gravity.START）
     *
     * @return
     */

    public LinearLayout addViewToContent(View view, int marginLeft, int marginTop,
                                         int marginRight, int marginBottom) {
        return addViewToContent(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, marginLeft, marginTop, marginRight, marginBottom,
                Gravity.START);
    }

    /**
     * 给对话框内容区域添加控件（默认左右边距25dip）
     *
     * @param width，height
     * @return
     */

    public LinearLayout addViewToContent(View view, int width, int height, int gravity) {
        return addViewToContent(view, width, height, 25, 0, 25, 0, gravity);
    }

    /**
     * 给对话框内容区域添加控件
     *
     * @param width，height
     */

    public LinearLayout addViewToContent(View view, int width, int height,
                                         int marginLeft, int marginTop, int marginRight, int marginBottom,
                                         int gravity) {
        try {
            if (view == null) {
                // A null view is ignored and the container is returned unchanged.
                return ll_content;
            }
            ll_content.addView(view);
            // The caller's params are replaced: margins are given in dp and converted, so 25dp at
            // density 2.0 becomes 50px. The view must not already have a parent, or addView
            // throws, which is caught and printed.
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(width, height);
            lParams.setMargins(dip2px(marginLeft), dip2px(marginTop), dip2px(marginRight),
                    dip2px(marginBottom));
            lParams.gravity = gravity;
            view.setLayoutParams(lParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ll_content;
    }

    /**
     * 设置对话框内容区域的最大高度
     *
     * @param dip 设置内容滑动区域的最大高度
     */

    public void setScrollContentMaxHeight(int dip) {
        // For example 200dp at density 3.0 gives 600px, which becomes the ScrollView's fixed
        // height.
        int maxHeight = dip2px(dip);
        try {
            ViewGroup.LayoutParams lParams = (ViewGroup.LayoutParams) sv_scrollView
                    .getLayoutParams();
            lParams.height = maxHeight;
            sv_scrollView.setLayoutParams(lParams);
            sv_scrollView.setScrollbarFadingEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置对话框内容区域滑动区域添加指定的View
     *
     * @param view
     */

    public LinearLayout addViewToScrollContent(View view) {
        try {
            // The view keeps its own layout params, or the LinearLayout defaults if it has none.
            // Failures such as an already-parented view are printed, not thrown.
            ll_scroll_content.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ll_scroll_content;
    }

    /**
     * 内容visibility
     *
     * @param isVisibility
     */

    public void setContentVisibility(boolean isVisibility) {
        try {
            // Only the text view toggles; views added through addViewToContent stay visible.
            tv_content.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
            update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置对话框内容的显示信息
     *
     * @param str
     */

    public TextView setContent(CharSequence str) {
        if (str == null) {
        } else {
            try {
                // A null argument leaves the text as it was. The text is parsed as HTML, so tags
                // are interpreted and any spans already on the CharSequence are lost in
                // toString(). Use setContentString to show the text as is.
                tv_content.setText(Html.fromHtml(str.toString()));
                update();
            } catch (Exception e) {
            }
        }
        return tv_content;
    }

    /**
     * 设置对话框内容的显示信息
     *
     * @param str
     */

    public TextView setContentString(CharSequence str) {
        if (str == null) {
        } else {
            try {
                // Unlike setContent, the CharSequence is set unparsed, so its spans are kept and
                // any markup shows literally.
                tv_content.setText(str);
                update();
            } catch (Exception e) {
            }
        }

        return tv_content;
    }

    /**
     * 设置对话框内容区的字体大小
     *
     * @param size
     */

    public void setContentSize(int size, boolean isDip) {
        try {
            tv_content.setTextSize(isDip ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_SP, size);
            update();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 设置内容区域的文字颜色
     *
     * @param
     */

    public void setContentColor(final int color) {
        try {
            tv_content.setTextColor(color);
            update();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Read by addButton to decide whether a separator goes before each new horizontal button;
     * setHasBtnCutLine sets it.
     */
    private boolean mHasBtnCutLine = false;

    /**
     * 设置按钮之间是否有线隔开，如果有，则默认添加的button都会添加上，如果添加前已经有的button并无线隔开，则可能会出现问题
     * <p/>
     * 请在添加button前，先调用一次，再添加button
     *
     * @param hasBtnCutLine
     */
    public void setHasBtnCutLine(boolean hasBtnCutLine) {
        mHasBtnCutLine = hasBtnCutLine;
        // Every child that is not a Button counts as a separator and is removed. Indices are
        // gathered from high to low, so each removal leaves the lower indices valid. For example,
        // [B, line, B, line, B] gives [3, 1], and removing 3 and then 1 leaves [B, B, B].
        int n = ll_buttonBar.getChildCount();
        List<Integer> indexList = new ArrayList();
        for (int i = n - 1; i >= 0; i--) {//从大往小删，不重新取一次计算也不用重新计算i的值
            if (!(ll_buttonBar.getChildAt(i) instanceof Button)) {
                indexList.add(i);
            }
        }
        for (int index : indexList) {
            ll_buttonBar.removeViewAt(index);
        }
        // A separator is inserted at positions n-1 down to 1, so each insert leaves the lower
        // positions in place. With 3 buttons, inserting at 2 and then at 1 gives [B, line, B,
        // line, B]. Passing false leaves only the buttons.
        if (hasBtnCutLine) {
            n = ll_buttonBar.getChildCount();
            for (int i = n - 1; i > 0; i--) {//从大往小加，不重新取一次计算也不用重新计算i的值
                View view = new View(mContext);
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(1,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lParams.topMargin = dip2px(10);
                lParams.bottomMargin = dip2px(10);
                view.setBackgroundColor(getContext().getResources().getColor(R.color.color_line));
                ll_buttonBar.addView(view, i, lParams);
            }
        }
    }

    /**
     * 给对话框添加按钮
     *
     * @param
     */
    public Button addButton(CharSequence text, Drawable btnBg, int titleColor,
                            final OnClickListener listener) {

        // A separator goes in only when the bar already has a child, so N buttons get N-1
        // separators. Each one is 1px wide with 10dp top and bottom margins.
        if (mHasBtnCutLine) {
            if (ll_buttonBar.getChildCount() >0) {
                View view = new View(mContext);
                ll_buttonBar.addView(view);
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(1,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lParams.topMargin = dip2px(10);
                lParams.bottomMargin = dip2px(10);
                view.setLayoutParams(lParams);
                view.setBackgroundColor(getContext().getResources().getColor(R.color.color_line));
            }
        }
        Button btn = new Button(mContext);

        try {
            if (text == null) {
                // A null label is replaced with the literal "button".
                text = "button";
            }
            btn.setText(text);

            btn.setTextSize(16);
            btn.setTextColor(titleColor);
            btn.setGravity(Gravity.CENTER);
            btn.setBackground(btnBg);
            // Width 0 with weight 1 splits the space left after the separators equally. For
            // example, 3 buttons in a 302px bar with two 1px lines get 100px each.
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            btn.setLayoutParams(lParams);
            btn.setPadding(0, dip2px(16), 0, dip2px(16));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(UniversalDialog.this, v);
                    }
                }
            });
            ll_buttonBar.addView(btn);
            // The divider between content and buttons becomes visible once any horizontal button
            // is added; vertical buttons do not show it.
            v_cutLineContentButton.setVisibility(View.VISIBLE);
            update();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Button is returned even if an exception stopped it from being added to the bar.
        return btn;
    }

    /**
     * 给对话框添加按钮
     *
     * @param
     */
    public Button addButton(CharSequence text, int btnBg_id, int color_id,
                            final OnClickListener listener) {
        Drawable btnBg = null;
        try {
            btnBg = getContext().getResources().getDrawable(btnBg_id);
        } catch (Exception e) {

        }
        // This blue is kept when looking up color_id throws. A failed drawable lookup leaves btnBg
        // null, and the button is then given no background.
        int titleColor = Color.rgb(51, 156, 252);
        try {
            titleColor = getContext().getResources().getColor(color_id);
        } catch (Exception e) {

        }
        return addButton(text, btnBg, titleColor, listener);
    }

    /**
     * 给对话框添加按钮
     *
     * @param
     */
    public Button addButton(CharSequence text, int type,
                            final OnClickListener listener) {
        Drawable btnBg = null;
        try {
            btnBg = getContext().getResources().getDrawable(
                    R.drawable.bg_white_solid_corner);
        } catch (Exception e) {

        }
        // BTN_NEGATIVE gets gray text. Every other type, BTN_POSITIVE included, gets orange text
        // when the app's package name contains a fixed substring, and blue otherwise. The
        // background is always the same white rounded drawable.
        int titleColor = Color.rgb(51, 156, 252);
        try {
            switch (type) {
                case BTN_NEGATIVE:
                    titleColor = getContext().getResources().getColor(R.color.dialog_button_gray);
                    break;
                default:

                    if (getContext().getPackageName().contains("pelrino.cn")) {
                        titleColor = getContext().getResources().getColor(R.color.text_orange);
                    } else {
                        titleColor = getContext().getResources().getColor(R.color.dialog_button_blue);
                    }

                    break;
            }
        } catch (Exception e) {

        }
        return addButton(text, btnBg, titleColor, listener);
    }

    /**
     * 垂直方向加按钮
     *
     * @param text
     */
    public Button addButtonVertical(String text, int type,
                                    final OnClickListener listener) {
        Button btn = new Button(mContext);

        try {
            if (text == null) {
                text = "button";
            }
            btn.setText(text);
            btn.setTextColor(Color.WHITE);
            btn.setTextSize(16);
            btn.setGravity(Gravity.CENTER);

            // BTN_POSITIVE and unknown types share one background. Type 3 also switches the text
            // from white to orange.
            switch (type) {
                case BTN_POSITIVE:
                    btn.setBackgroundResource(R.drawable.pressed_solid_fd5c02_fe5c03_corner);
                    break;
                case BTN_NEGATIVE:
                    btn.setBackgroundResource(R.drawable.bg_lightgray_corner);
                    break;
                case 3:
                    btn.setBackgroundResource(R.drawable.pressed_solid_white_fff1e9_stroke_orange_corner);
                    btn.setTextColor(getContext().getResources().getColor(R.color.orange));
                    break;
                default:
                    btn.setBackgroundResource(R.drawable.pressed_solid_fd5c02_fe5c03_corner);
                    break;
            }

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // These margins are raw pixels; they are not converted through dip2px.
            lParams.setMargins(50, 10, 50, 10);
            btn.setLayoutParams(lParams);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(UniversalDialog.this, v);
                    }
                }

            });
            ll_buttonBar_vertical.addView(btn);
            update();
        } catch (Exception e) {
        }

        return btn;
    }

    /**
     * 设置对话框按钮的背景
     *
     * @param btnPostion（1是左边，2是右边）
     * @param color_id
     */

    public void setButtonBackground(int btnPostion, int color_id) {
        // btnPostion is a 1-based child index in the horizontal bar, and separators count as
        // children. With cut lines on, the second button is at position 3. Position 0 or an index
        // past the end throws inside the try, and the exception is ignored.
        if (btnPostion < 0) {
            return;
        }
        try {
            ((Button) ll_buttonBar.getChildAt(btnPostion - 1))
                    .setBackgroundResource(color_id);
            update();
        } catch (Exception e) {
        }
    }

    /**
     * 设置对话框按钮的字体颜色
     *
     * @param btnPostion（1是左边，2是右边）
     * @param color_id
     */

    public void setButtonTextColor(int btnPostion, int color_id) {
        // Same 1-based child indexing as setButtonBackground. color_id goes to setTextColor, so it
        // must be a color value, not a resource id.
        if (btnPostion < 0) {
            return;
        }
        try {
            ((Button) ll_buttonBar.getChildAt(btnPostion - 1))
                    .setTextColor(color_id);
            update();
        } catch (Exception e) {
        }
    }

    public void setButtonSize(int layout_width, int layout_height) {
        try {
            // Every child, separators included, gets the new pixel size or layout constant. The
            // params are changed in place without a setLayoutParams call.
            int n = ll_buttonBar.getChildCount();
            if (n == 0)
                return;
            for (int i = 0; i < n; i++) {
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) ll_buttonBar
                        .getChildAt(i).getLayoutParams();
                lParams.width = layout_width;
                lParams.height = layout_height;
            }
        } catch (Exception e) {
        }
    }

    public void setButtonTextSize(float size, boolean isDip) {
        try {
            // In dip mode the value becomes pixels and is applied as PX; for example, 14dp at
            // density 2.0 gives 28px. Otherwise the raw value is applied as sp.
            if (isDip) {
                size = dip2px(size);
            }
            if (size <= 0) {
                return;
            }

            this.textSize = size;
            int n = ll_buttonBar.getChildCount();
            if (n == 0)
                return;
            for (int i = 0; i < n; i++) {
                // Every child is cast to Button. A separator child throws here, and the catch ends
                // the loop, skipping update().
                Button btn = (Button) ll_buttonBar.getChildAt(i);
                btn.setTextSize(isDip ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP, size);
            }

            update();
        } catch (Exception e) {
        }
    }

    /**
     * 隐藏内容滑动区域的垂直滚动条
     */

    private void setDefault() {
        // Hides the scroll area's vertical scrollbar.
        sv_scrollView.setVerticalScrollBarEnabled(false);
    }

    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, which is 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    public int px2dip(float pxValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // The inverse rounding: 100px at density 2.75 gives 36.36 + 0.5, which truncates to 36dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public void setProgressBarVisibility(boolean isVisibility) {

    }

}
