/*
 * Shows a modal privacy-policy dialog that back press and outside touches cannot close. Confirming
 * dismisses it and then calls the registered ConfirmListener; rejecting asks the application to
 * finish all activities. The constructor builds the window, wires both buttons, sizes the window
 * and then has setContent fill the texts. Those texts come from an asynchronous system-config
 * request, so the dialog first shows what the layout holds and is filled in only when the request
 * succeeds with data. setConfirmListener may be called after construction, because the listener is
 * read at click time.
 */
package cn.pelrino.sme.privacy;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.base.baseviews.basewebview.WebViewManager;
import cn.pelrino.sme.getsystemconfig.BaseSysConfigModel;
import cn.pelrino.sme.getsystemconfig.GetSysConfHelper;

import com.eltetor.common.ScreenUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

public class PrivacyPolicyDialog extends Dialog{

    public static String KEY_IS_HAS_SHOW_AND_AGREE_PRIVACY_POLICY = "zdy_key_is_has_show_and_agree_privacy_policy";
    private ConfirmListener listener;
    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.universal_dialog);
        Window window = getWindow();
        // requestFeature must run before setContentView, or Android throws, so the no-title
        // request comes first.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Clears the default window background so only the inflated layout's own drawing is
        // visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Back press and outside touches do not close it; in this class only the got-it button
        // dismisses it.
        setCancelable(false);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.privacy_dialog_private_policy, null);
        setContentView(dialogView);

        dialogView.findViewById(R.id.dialog_private_policy_got_it_btn).setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so the callback sees it already
            // closed; with a null listener the click just closes it.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        // Rejecting leaves the dialog as it is and asks the application singleton to finish all
        // activities.
        dialogView.findViewById(R.id.dialog_private_policy_reject_btn).setOnClickListener(v -> SMEApplication.getInstance().finishAllActivities());
        setWindowSize();
        // Runs last, after the views exist; it only starts the request, and the texts change later
        // in onSuccess.
        setContent(dialogView);
    }

    private void setContent(View dialogView) {
        TextView titleTv = dialogView.findViewById(R.id.dialog_private_policy_title_tv);
        TextView contentTv = dialogView.findViewById(R.id.dialog_private_policy_content_tv);
        TextView linkTv = dialogView.findViewById(R.id.dialog_private_policy_link_tv);
        TextView linkTvApp = dialogView.findViewById(R.id.dialog_private_policy_link_tv_app);
        // The four keys are requested together, and each is later read from the single returned
        // model by the same string.
        GetSysConfHelper.getSysConfV2(new String[]{"ZDY_APP_PERSONAL_INFORMATION_GUIDE_TITLE", "ZDY_APP_PERSONAL_INFORMATION_GUIDE",
                "ZDY_APP_USER_AGREEMENT", "ZDY_APP_PRIVACY_AGREEMENT"}, new IModelResultListener<BaseSysConfigModel>() {
            @Override
            public void onSuccess(String code, BaseSysConfigModel data, List<BaseSysConfigModel> dataList, String message, String hint) {
                // Null data, onError and onFail all leave the texts from the layout untouched.
                if (data != null) {
                    String infoTitle = data.get("ZDY_APP_PERSONAL_INFORMATION_GUIDE_TITLE", String.class);
                    String infoContent = data.get("ZDY_APP_PERSONAL_INFORMATION_GUIDE", String.class);
                    String userAgreement = data.get("ZDY_APP_USER_AGREEMENT", String.class);
                    String priacyAgreemnet = data.get("ZDY_APP_PRIVACY_AGREEMENT", String.class);
                    // Null or empty config values become empty strings, so a missing key blanks
                    // the text instead of passing null.
                    titleTv.setText(TextUtils.isEmpty(infoTitle) ? "" : infoTitle);
                    // The body text is treated as HTML and rendered through Html.fromHtml.
                    contentTv.setText(Html.fromHtml(TextUtils.isEmpty(infoContent) ? "" : infoContent));
                    // Start index 4 skips the four leading characters 点击查看, so only 《用户协议》 is
                    // clickable; the privacy link starts at 0, so its whole text is clickable.
                    setLink(linkTv, 4, "点击查看《用户协议》", TextUtils.isEmpty(userAgreement) ? "" : userAgreement);
                    setLink(linkTvApp, 0, "《掌店易隐私政策》", TextUtils.isEmpty(priacyAgreemnet) ? "" : priacyAgreemnet);

                }
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onFail(String code, String message, String hint) {

            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }
        });
    }

    /**
     * Turns value into clickable text whose tap opens url in the app's web view activity. The span
     * runs from startIndex to the end of value, so startIndex must lie between 0 and
     * value.length(), or setSpan throws.
     */
    private void setLink(TextView tv, int startIndex, String value, String url) {
        // A zero highlight color is transparent, so a tapped link gets no selection background.
        tv.setHighlightColor(0);
        // Without LinkMovementMethod the TextView does not route touches to a ClickableSpan, and
        // the link would not react.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(value);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewManager.enterWebViewActivity(getContext(), url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link look with a fixed resource color and no underline.
                ds.setColor(getContext().getResources().getColor(R.color._c4a680));
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.setSpan(clickableSpan, startIndex, spannableStringBuilder.length(), 0);
        // BufferType.SPANNABLE keeps the span attached in the stored text.
        tv.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    private void setWindowSize() {
        Window window = getWindow();
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        mParams.copyFrom(window.getAttributes());
        // Width is the screen width minus 96dp in total, e.g. 1080 - 288 = 792 px at density 3.
        mParams.width =  ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(getContext(), 96.0F);
        // Height is a fixed 422/667 share of the screen height; multiplying before dividing keeps
        // integer precision, e.g. 1334 * 422 / 667 = 844.
        mParams.height = ScreenUtil.getScreenHeight() * 422 / 667;
        window.setAttributes(mParams);
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
