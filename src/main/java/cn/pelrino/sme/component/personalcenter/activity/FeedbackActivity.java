/*
 * Lets the user type feedback and upload it through PersonalCenterWebHelper, closing the screen
 * once the server reports success. onCreate inflates the views first and then wires the listeners.
 * The first layout of the text box schedules the keyboard to appear, and each text change enables
 * the submit button only while the trimmed text is non-empty. A tap on submit calls submit, which
 * hides the keyboard, sets mIsSubmiting and sends the text; each result callback clears the flag
 * again. The keyboard is also hidden in onPause.
 */
package cn.pelrino.sme.component.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.utils.DeviceUtils;
import cn.pelrino.sme.component.personalcenter.model.UploadFeedbackModel;
import cn.pelrino.sme.component.personalcenter.net.PersonalCenterWebHelper;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

@Deprecated
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private YSBNavigationBar mNavigationBar;
    private EditText         mEditText;
    private Button           mSubmitView;
    /**
     * True from the moment an upload starts until its success, failure or error callback runs;
     * submit returns early while it is set, so repeated taps during a request send nothing more.
     */
    private boolean          mIsSubmiting = false;

    /**
     * Starts the screen from any Context; no extras are needed.
     */
    public static void newInstance(Context ctx){
        ctx.startActivity(new Intent(ctx, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because the listeners added there use mEditText and
        // mSubmitView found in initView.
        initView();
        initData();
    }

    private void initView(){
        setContentView(R.layout.personalcenter_activity_feedback);
        mNavigationBar = (YSBNavigationBar) findViewById(R.id.feedback_tool_bar);
        mEditText = (EditText) findViewById(R.id.feedback_et);
        mSubmitView = (Button) findViewById(R.id.feedback_bt_submit);
        mNavigationBar.setTitle("意见反馈");
        mSubmitView.setOnClickListener(this);
    }

    private void initData(){
        mEditText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself on its first call, so later layout passes do not
                // show the keyboard again.
                mEditText.removeOnLayoutChangeListener(this);
                // The keyboard is shown 250 ms after that first layout rather than at once.
                mEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleSoftInput(true);
                    }
                }, 250);
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing only spaces leaves trim() empty and the button disabled,
                // while typing "a" enables it.
                mSubmitView.setEnabled(canSubmit());
            }
        });
    }

    private boolean canSubmit(){
        return !TextUtils.isEmpty(mEditText.getText().toString().trim());
    }

    private void submit(){
        if (mEditText == null){
            return;
        }
        if(mIsSubmiting){
            return;
        }
        handleSoftInput(false);
        // The text is sent as typed, without the trim used by canSubmit, so leading and trailing
        // spaces reach the server.
        String content = mEditText.getText().toString();
        mIsSubmiting = true;
        PersonalCenterWebHelper.uploadFeedback(content, new IModelResultListener<UploadFeedbackModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, UploadFeedbackModel data, List<UploadFeedbackModel> dataList, String message, String hint) {
                showToast(message);
                mIsSubmiting = false;
                finish();
            }

            @Override
            public void onFail(String code, String message, String hint) {
                // On failure or error the screen stays open, so the typed text remains for another
                // try.
                mIsSubmiting = false;
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                mIsSubmiting = false;
                showToast(errorMsg);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground, including after finish
        // runs on a successful upload.
        handleSoftInput(false);
    }

    //  ================================================== Click =====================================================

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener in initView, so a single case is
        // needed.
        switch (v.getId()){
            case R.id.feedback_bt_submit:
                submit();
                break;
        }

    }

    //  ================================================== other =====================================================

    private void handleSoftInput(boolean show){
        // Showing first makes the box focusable and focused, because the soft keyboard opens for
        // the focused view.
        if (show){
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            DeviceUtils.showSoftKeyboard(this, mEditText);
        }else{
            DeviceUtils.hideSoftKeyboard(this, mEditText);
        }
    }
}
