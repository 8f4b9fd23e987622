/*
 * Shows a non-cancelable dialog with three actions. "Check more" fetches a configured URL and
 * opens it in a web view. "Retake" runs the caller's listener and then closes the dialog, and
 * "Cancel" just closes it. Callers create it through newInstance, then set the retake and dismiss
 * listeners before showing it. Every dismissal is passed on to the optional dismiss listener.
 * onResume widens the window to the screen width minus 30dp.
 */
package cn.pelrino.sme.component.ocr.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.basewebview.WebViewManager;
import cn.pelrino.sme.getsystemconfig.GetSysConfHelper;

import com.eltetor.common.DensityUtil;
import com.eltetor.utils.FastClickDetectUtil;

import java.util.Map;

public class ErrorOCRDialog extends DialogFragment {

    private TextView mTvCheckMore;
    private TextView mTvRetake;
    private TextView mTvCancel;

    private DialogInterface.OnDismissListener mOnDismissListener;
    private View.OnClickListener mOnRetakeClickListener;

    /**
     * Attaches the given Bundle as the fragment's arguments.
     */
    public static ErrorOCRDialog newInstance(Bundle args) {
        ErrorOCRDialog fragment = new ErrorOCRDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.component_ocr_error_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTvCheckMore = view.findViewById(R.id.tv_component_ocr_error_dialog_check_more);
        mTvRetake = view.findViewById(R.id.tv_component_ocr_error_dialog_retake);
        mTvCancel = view.findViewById(R.id.tv_component_ocr_error_dialog_cancel);

        // Back presses and outside touches no longer close the dialog, so only the Retake and
        // Cancel buttons can dismiss it.
        setCancelable(false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_solid_white_corner_10dp);

        mTvCheckMore.setOnClickListener(v -> {
            // Ignores a tap that follows another too quickly, so repeated taps don't start several
            // config requests.
            if (FastClickDetectUtil.isFastClick())
                return;

            // Asks for the single config key. The callback opens whatever URL it receives, using
            // the context of the tapped view.
            GetSysConfHelper.getSystemConfig(new String[] { "SE_APP_OCRIMPORT_FAQ_APP_TO_WEB" }, new GetSysConfHelper.OnGetSystemConfigListener() {
                @Override
                public void onGetConfig(boolean isSuccess, final String url, Map<String, String> map) {
                    WebViewManager.enterWebViewActivity(v.getContext(), url);
                }
            });

        });

        // The caller's listener runs before dismiss, while the dialog is still attached. This
        // button has no fast-tap guard.
        mTvRetake.setOnClickListener(v -> {
            if (mOnRetakeClickListener != null)
                mOnRetakeClickListener.onClick(v);
            dismiss();
        });

        mTvCancel.setOnClickListener(v -> {
            if (FastClickDetectUtil.isFastClick())
                return;
            dismiss();
        });
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    /**
     * super runs first so the fragment's own dismissal handling finishes before the caller is
     * notified.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss(dialog);
    }

    public void setRetakeOnClickListener(View.OnClickListener onClickListener) {
        this.mOnRetakeClickListener = onClickListener;
    }

    @Override
    public void onResume() {
        // Width is the screen width in pixels minus 30dp. For example, a 1080px screen at density
        // 3 gives 1080 − 90 = 990px. Height wraps the content, and the size is set before
        // super.onResume.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(getContext(), 30.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

}
