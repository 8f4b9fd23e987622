/*
 * Builds an app-update prompt dialog entirely in code and later turns it into a download progress
 * display. The caller passes an UpdateModel and sets accept and reject listeners, either before or
 * after show(). show() then builds the whole view tree: a header image, a white panel with the
 * description and the buttons, and a hidden progress section. setProgress() is called as work
 * advances; it posts a UI update that hides the buttons and reveals the progress section. That
 * update touches views that only show() creates, so show() must have run by the time the posted
 * task executes.
 */
package cn.pelrino.sme.autoupdate.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.autoupdate.model.UpdateModel;

import com.eltetor.common.DensityUtil;
import com.eltetor.common.DrawableCreator;
import com.eltetor.common.ImageUtil;
import com.eltetor.common.ViewBackgroundCreator;

public class UpdateDialog extends Dialog {
    private LinearLayout contentView;
    private ImageView iv_topView;
    private LinearLayout ll_bottom;
    private TextView tv_description;
    private LinearLayout ll_buttonTask;
    private TextView tv_reject, tv_accept;
    private UpdateModel mUpdateModel;

    /**
     * The listeners are kept here so that show(), which builds new buttons on every call, can
     * attach them; the setters also attach them right away when the buttons already exist.
     */
    private View.OnClickListener _onAcceptListener;
    private View.OnClickListener _onRejectListener;

    private LinearLayout ll_progress;
    private LinearLayout ll_progressTextTask;
    private View v_progress;
    private TextView tv_progress;
    private ProgressBar pb_progress;
    private Handler progressHandler;

    /**
     * A null model is replaced with a default instance, so show() can read updateDec and
     * forceUpdate without null checks. dp5, the pixel size of 5dp, is the unit every padding and
     * margin below is built from. The no-argument Handler binds to the calling thread's Looper, so
     * the constructor has to run on a thread that has one, normally the main thread.
     */
    public UpdateDialog(Context context, UpdateModel model) {
        super(context);
        mUpdateModel = model;
        if (mUpdateModel == null) {
            mUpdateModel = new UpdateModel();
        }
        dp5 = DensityUtil.dip2px(context, 5);
        progressHandler = new Handler();
    }

    @Override
    public void show() {
        // 初始化Dialog
        Window window = getWindow();
        // requestFeature must be called before any content is set. contentView is null only before
        // the first show(), so the no-title request happens once and later calls skip it.
        if (contentView == null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // With cancelable false, the back key and outside taps cannot dismiss the dialog; only the
        // code behind the listeners can.
        setCancelable(false);
        super.show();

        // 获取屏幕款
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // 设置窗口宽度与背景
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The dialog is 536/750 of the screen width; multiplying before dividing avoids early
        // truncation. For example, 1080 * 536 / 750 = 771 px after integer division.
        int dialogWidth = screenWidth * 536 / 750;
        lp.width = dialogWidth;
        // A transparent window background lets the panel's own rounded shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(lp);

        // Each call to show() creates a new content tree and reassigns every view field, so views
        // from an earlier show are dropped.
        contentView = new LinearLayout(getContext());
        ViewGroup.LayoutParams contentViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, contentViewLayoutParams);
        contentView.setOrientation(LinearLayout.VERTICAL);
        // 图片显示
        iv_topView = new ImageView(getContext());
        contentView.addView(iv_topView);
        LinearLayout.LayoutParams iv_topViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iv_topView.setLayoutParams(iv_topViewLayoutParams);
        Bitmap currentBitmap = ImageUtil.getBitmap(getContext(), R.drawable.bg_update_dialog);
        // The header bitmap is fitted to dialogWidth so the image lines up with the window width
        // set above.
        currentBitmap = ImageUtil.getAbsoluteWidthBitmap(currentBitmap, dialogWidth);
        iv_topView.setImageBitmap(currentBitmap);

        //文本数据
        ll_bottom = new LinearLayout(getContext());
        contentView.addView(ll_bottom);
        LinearLayout.LayoutParams ll_bottomLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_bottom.setLayoutParams(ll_bottomLayoutParams);
        ll_bottom.setOrientation(LinearLayout.VERTICAL);
        Drawable ll_bottomBackground = new DrawableCreator.Shape().solid(Color.WHITE).corner(0, 0, dp5 * 2, dp5 * 2).build();
        ll_bottom.setBackground(ll_bottomBackground);
        ll_bottom.setPadding(0, dp5 * 4, 0, dp5 * 5);

        TextView tv_updateText = new TextView(getContext());
        ll_bottom.addView(tv_updateText);
        LinearLayout.LayoutParams tv_updateTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_updateText.setLayoutParams(tv_updateTextLayoutParams);
        tv_updateText.setTextColor(Color.BLACK);
        tv_updateText.setTextSize(16);
        tv_updateText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv_updateText.setPadding(dp5 * 4, 0, dp5 * 4, dp5);
        tv_updateText.setText("更新内容");

        tv_description = new TextView(getContext());
        ll_bottom.addView(tv_description);
        LinearLayout.LayoutParams tv_descriptionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_description.setLayoutParams(tv_descriptionLayoutParams);
        // Between 4 and 10 lines keeps the panel height bounded for both very short and very long
        // descriptions.
        tv_description.setMinLines(4);
        tv_description.setMaxLines(10);
        tv_description.setTextColor(0xff2e3133);
        tv_description.setTextSize(14);
        tv_description.setPadding(dp5 * 4, 0, dp5 * 4, 0);
        // A null or empty description is replaced with default text. The replacement is written
        // back into the model, so the caller's UpdateModel is changed too.
        if (mUpdateModel.updateDec == null || mUpdateModel.updateDec.equals("")) {
            mUpdateModel.updateDec = "\n\n1.暂无有关更新的详细信息....请直接升级";
        }
        tv_description.setText(mUpdateModel.updateDec);

        // 立即升级或拒绝升级
        ll_buttonTask = new LinearLayout(getContext());
        ll_bottom.addView(ll_buttonTask);
        LinearLayout.LayoutParams ll_buttonTaskLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_buttonTask.setLayoutParams(ll_buttonTaskLayoutParams);
        ll_buttonTask.setOrientation(LinearLayout.HORIZONTAL);
        ll_buttonTask.setPadding(dp5 * 3, dp5 * 4, dp5 * 3, 0);

        tv_reject = new TextView(getContext());
        ll_buttonTask.addView(tv_reject);
        LinearLayout.LayoutParams tv_rejectLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_rejectLayoutParams.weight = 1;
        tv_rejectLayoutParams.setMargins(dp5, 0, dp5, 0);
        tv_reject.setLayoutParams(tv_rejectLayoutParams);
        tv_reject.setPadding(0, dp5 * 2, 0, dp5 * 2);
        tv_reject.setGravity(Gravity.CENTER);
        tv_reject.setText("残忍拒绝");
        tv_reject.setTextSize(16);
        tv_reject.setTextColor(0xff8a9399);
        tv_reject.setBackgroundResource(R.drawable.bg_solid_white_stroke_l1_corner_50dp);
        // GONE rather than INVISIBLE frees the row space, so a forced update shows only the accept
        // button.
        if (mUpdateModel.forceUpdate) {
            tv_reject.setVisibility(View.GONE);
        } else {
            tv_reject.setVisibility(View.VISIBLE);
        }
        // If no listener is set yet, setOnRejectListener attaches one once it is called.
        if (_onRejectListener != null) {
            tv_reject.setOnClickListener(_onRejectListener);
        }

        tv_accept = new TextView(getContext());
        ll_buttonTask.addView(tv_accept);
        LinearLayout.LayoutParams tv_acceptLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_acceptLayoutParams.weight = 1;
        tv_acceptLayoutParams.setMargins(dp5, 0, dp5, 0);
        tv_accept.setLayoutParams(tv_acceptLayoutParams);
        tv_accept.setGravity(Gravity.CENTER);
        tv_accept.setTextSize(16);
        tv_accept.setTextColor(0xFFFFFFFF);
        tv_accept.setBackgroundResource(R.drawable.bg_solid_34d3e3_20aed3_corner_50dp);
        if (!mUpdateModel.forceUpdate) {
            tv_accept.setText("愉快升级");
            tv_accept.setPadding(0, dp5 * 2, 0, dp5 * 2);
        } else {
            tv_accept.setText("立即升级");
            tv_accept.setPadding(0, dp5 * 2, 0, dp5 * 2);
            // With the reject button gone, the lone weight-1 accept button would fill the row; the
            // wider 10*dp5 side margins inset it instead.
            tv_acceptLayoutParams.setMargins(dp5 * 10, 0, dp5 * 10, 0);
            tv_accept.setLayoutParams(tv_acceptLayoutParams);
        }
        if (_onAcceptListener != null) {
            tv_accept.setOnClickListener(_onAcceptListener);
        }

        //下载进度，默认隐藏
        {
            // The progress section is built with the current progress value and then hidden.
            // Because of that, a show() after setProgress() starts from the last value, although
            // the buttons stay visible until the next refresh.
            ll_progress = new LinearLayout(getContext());
            ll_progress.setOrientation(LinearLayout.VERTICAL);
            ll_bottom.addView(ll_progress);
            LinearLayout.LayoutParams ll_progress_LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll_progress_LayoutParams.setMargins(0, dp5 * 4, 0, 0);
            ll_progress.setLayoutParams(ll_progress_LayoutParams);

            ll_progressTextTask = new LinearLayout(getContext());
            ll_progressTextTask.setOrientation(LinearLayout.HORIZONTAL);
            ll_progress.addView(ll_progressTextTask);
            LinearLayout.LayoutParams ll_progressTextTask_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll_progressTextTask_layoutParams.setMargins(dp5 * 3, 0, dp5 * 3, dp5);
            ll_progressTextTask.setLayoutParams(ll_progressTextTask_layoutParams);

            v_progress = new View(getContext());
            ll_progressTextTask.addView(v_progress);
            // This invisible zero-width spacer and the percent label share the row's free space in
            // a ratio of progress to 100 - progress, so the label slides rightward as progress
            // grows. At 30, the spacer gets 30 parts of the free width and the label 70 parts. At
            // 0, the label sits at the left edge; at 100, its weight is 0 and it ends up at the
            // right.
            LinearLayout.LayoutParams v_progress_layoutParams = new LinearLayout.LayoutParams(0, 1);
            v_progress_layoutParams.weight = progress;
            v_progress.setLayoutParams(v_progress_layoutParams);
            v_progress.setVisibility(View.INVISIBLE);

            tv_progress = new TextView(getContext());
            ll_progressTextTask.addView(tv_progress);
            LinearLayout.LayoutParams tv_progress_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv_progress_layoutParams.weight = 100 - progress;
            tv_progress.setLayoutParams(tv_progress_layoutParams);
            tv_progress.setTextColor(0xff26a8ff);
            tv_progress.setTextSize(14);
            tv_progress.setText(progress + "%");

            pb_progress = new ProgressBar(getContext(), null, android.R.style.Widget_ProgressBar_Horizontal);
            ll_progress.addView(pb_progress);
            LinearLayout.LayoutParams pb_progress_layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp5 * 2);
            pb_progress_layoutParams.setMargins(dp5 * 4, 0, dp5 * 4, 0);
            pb_progress.setLayoutParams(pb_progress_layoutParams);

            Drawable bgDrawable = ViewBackgroundCreator.getBackground(0xffffffff);
            Drawable progressDrawable = ViewBackgroundCreator.getCornerBackground(0xff26a8ff, 32);
            // The coloured layer is wrapped in a ClipDrawable that clips horizontally from the
            // left, so it is revealed in proportion to the bar's level over the white base layer.
            ClipDrawable progressClipDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bgDrawable, progressClipDrawable});
            pb_progress.setProgressDrawable(layerDrawable);
            pb_progress.setProgress(progress);

            ll_progress.setVisibility(View.GONE);
        }
    }

    /**
     * The setter stores the listener and also binds it if show() has already built tv_accept, so
     * it works whether it is called before or after show().
     */
    public void setOnAcceptListener(View.OnClickListener listener) {
        _onAcceptListener = listener;
        if (tv_accept != null) {
            tv_accept.setOnClickListener(_onAcceptListener);
        }
    }

    /**
     * Reject counterpart of setOnAcceptListener; a listener set here has no visible effect when
     * forceUpdate hides the button.
     */
    public void setOnRejectListener(View.OnClickListener listener) {
        _onRejectListener = listener;
        if (tv_reject != null) {
            tv_reject.setOnClickListener(_onRejectListener);
        }
    }

    /**
     * Pixel value of 5dp, computed once in the constructor.
     */
    private int dp5;

    /**
     * Current percent in 0..100, kept in range by setProgress and read by both show() and
     * refreshProgress().
     */
    private int progress = 0;

    /**
     * Out-of-range values are clamped before they are stored: -5 becomes 0 and 150 becomes 100.
     */
    public void setProgress(int percent) {
        percent = percent < 0 ? 0 : percent;
        percent = percent > 100 ? 100 : percent;
        progress = percent;
        refreshProgress();
    }

    private void refreshProgress() {
        // Posting to progressHandler runs the view changes on that handler's thread, so
        // setProgress can be called from another thread. The task reads progress when it runs, so
        // several quick calls all end up showing the latest value.
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                // Hiding the button row when progress first arrives means accept and reject can no
                // longer be pressed; nothing shown here makes the buttons visible again.
                ll_buttonTask.setVisibility(View.GONE);
                ll_progress.setVisibility(View.VISIBLE);
                {
                    // The same weight formula as in show() is reapplied. Calling setLayoutParams
                    // again is what triggers a new layout with the new weights.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v_progress.getLayoutParams();
                    layoutParams.weight = progress;
                    v_progress.setLayoutParams(layoutParams);
                }
                {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_progress.getLayoutParams();
                    layoutParams.weight = 100 - progress;
                    tv_progress.setText((progress) + "%");
                    tv_progress.setLayoutParams(layoutParams);
                }
                // The bar uses its default maximum, so the 0..100 percent maps directly onto its
                // level.
                pb_progress.setProgress(progress);
            }
        });
    }
}
