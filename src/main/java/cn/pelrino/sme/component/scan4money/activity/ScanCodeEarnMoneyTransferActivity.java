/*
 * Moves scan bonus into balance. onCreate builds the screen and fetches the bonus total through
 * Scan4MoneyWebHelper.getScanCodeBonus, which moves mStateView from state 3 to 0 when data arrives
 * or to 1 on failure. Editing mMoneyEditView enables submit whenever the trimmed text is
 * non-empty, and a click parses the amount and calls transferBonus. On success the activity
 * returns RESULT_CODE with RESULT_BOOLEAN true to the caller that started it with REQUEST_CODE,
 * then finishes. The keyboard is shown once after the first layout and hidden on pause and before
 * submitting.
 */
package cn.pelrino.sme.component.scan4money.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.MultiStateView;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.utils.DeviceUtils;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.component.scan4money.model.ScanBonusModel;
import cn.pelrino.sme.component.scan4money.model.ScanBonusTransferModel;
import cn.pelrino.sme.component.scan4money.net.Scan4MoneyWebHelper;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

public class ScanCodeEarnMoneyTransferActivity extends BaseActivity implements View.OnClickListener{


    private YSBNavigationBar mYSBNavigationBar;
    private MultiStateView mStateView;

    private EditText mMoneyEditView;
    private TextView mBonusTextView;
    private View mSubmitView;

    private TextView mTransferTips;

    /**
     * Read from the "type" extra in initView; it is 0 when the overload without a type was used,
     * and only 1 hides the transfer tips.
     */
    private int type;

    /**
     * Both newInstance overloads pass this to startActivityForResult, so callers match it together
     * with RESULT_CODE in onActivityResult.
     */
    public static final int REQUEST_CODE = 0x1001;
    /**
     * Set on a successful transfer instead of Activity.RESULT_OK (-1), so a caller has to compare
     * the result code against this value.
     */
    public static final int RESULT_CODE = 0x2000;
    public static final String RESULT_BOOLEAN = "result_boolean";

    public static void newInstance(@NonNull Activity activity) {
        Intent intent = new Intent(activity, ScanCodeEarnMoneyTransferActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    public static void newInstance(@NonNull Activity activity, int type) {
        Intent intent = new Intent(activity, ScanCodeEarnMoneyTransferActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard each time the activity pauses, so it is also closed when another
        // screen comes to the front.
        if (mMoneyEditView != null) {
            handleSoftInput(false);
        }

    }

    private void initView() {
        setContentView(R.layout.scan4money_activity_transfer);

        mYSBNavigationBar = (YSBNavigationBar) findViewById(R.id.scan4money_transfer_tool_bar);
        mStateView = (MultiStateView) findViewById(R.id.scan4money_transfer_state_view);

        mMoneyEditView = (EditText) findViewById(R.id.scan4money_transfer_et_money);
        mBonusTextView = (TextView) findViewById(R.id.scan4money_transfer_tv_bonus);
        mSubmitView = findViewById(R.id.scan4money_transfer_bt_submit);
        mTransferTips = (TextView) findViewById(R.id.scan4money_transfer_tv_tips);
        // Submit starts disabled because the field starts empty; the text watcher below enables
        // it.
        mSubmitView.setEnabled(false);
        mSubmitView.setOnClickListener(this);
        mYSBNavigationBar.setTitle("转出到余额");
        initErrorView();
        // The keyboard is requested only after the field has been laid out. The listener removes
        // itself on its first callback, so later relayouts, such as the window resizing for the
        // keyboard, do not request it again. The 250 ms delay runs after that first layout.
        mMoneyEditView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mMoneyEditView.removeOnLayoutChangeListener(this);
                mMoneyEditView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleSoftInput(true);
                    }
                }, 250);
            }
        });

        mMoneyEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the button always follows the current text: "  "
                // disables it and " 5" enables it.
                boolean b = canSubmit();
                mSubmitView.setEnabled(b);
            }
        });
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            mTransferTips.setVisibility(View.GONE);
        }

    }

    private void initErrorView() {
        // This is the view for state 1, the state the load callbacks switch to on failure; tapping
        // its error layout returns to state 3 and repeats the bonus request.
        View errorView = mStateView.getView(1);
        if (errorView != null) {
            View errorLayout = errorView.findViewById(R.id.universal_error_cl);
            if (errorLayout != null) {
                errorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mStateView.setViewState(3);
                        getNetData();
                    }
                });
            }
        }
    }

    private void initData() {
        // State 3 is set before each request, and the getNetData callbacks replace it with 0 or 1.
        mStateView.setViewState(3);
        getNetData();
    }

    private void getNetData() {
        Scan4MoneyWebHelper.getScanCodeBonus(new IModelResultListener<ScanBonusModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, ScanBonusModel data, List<ScanBonusModel> dataList, String message, String hint) {
                if (data != null) {
                    // Only a non-null model reaches state 0; a null body shows the error view
                    // without a toast.
                    mBonusTextView.setText(getString(R.string.scan4money_all_bonus, data.totalSubsidized));

                    mStateView.setViewState(0);
                } else {
                    mStateView.setViewState(1);
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                ToastUtils.showShort(message);
                mStateView.setViewState(1);
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showShort(errorMsg);
                mStateView.setViewState(1);
            }
        });

    }

    /**
     * Checks only for non-blank text, not for a valid number; submit does the parsing and rejects
     * input such as "." or "1.2.3".
     */
    private boolean canSubmit() {
        String trim = mMoneyEditView.getText().toString().trim();
        boolean empty = TextUtils.isEmpty(trim);
        return !empty;
    }

    /**
     * The field is made focusable and focused first because the keyboard is shown for the focused
     * view.
     */
    private void handleSoftInput(boolean show) {
        if (show) {
            mMoneyEditView.setFocusable(true);
            mMoneyEditView.setFocusableInTouchMode(true);
            mMoneyEditView.requestFocus();
            DeviceUtils.showSoftKeyboard(this, mMoneyEditView);
        } else {

            DeviceUtils.hideSoftKeyboard(this, mMoneyEditView);
        }
    }

    private void submit() {
        if (mMoneyEditView != null) {
            handleSoftInput(false);
            // Float.parseFloat ignores surrounding whitespace, so " 12.5 " gives 12.5f, which
            // matches the trimmed check in canSubmit. Text that is not a number shows a toast and
            // returns before the loading view appears or any request is sent.
            String money = mMoneyEditView.getText().toString();
            float amount;
            try {
                amount = Float.parseFloat(money);
            } catch (NumberFormatException e) {
                showToast("请输入正确的金额");
                return;
            }
            showLoadingView();
            Scan4MoneyWebHelper.transferBonus(amount, new IModelResultListener<ScanBonusTransferModel>() {
                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    // The loading view is hidden here, not in each outcome callback below; a
                    // transport error skips this and hides it in onError.
                    hideLoadingView();
                    return true;
                }

                @Override
                public void onSuccess(String code, ScanBonusTransferModel data, List<ScanBonusTransferModel> dataList, String message, String hint) {
                    // On success the caller receives RESULT_CODE and the screen closes; on onFail
                    // it stays open and only shows the message.
                    showToast(message);
                    Intent intent = new Intent();
                    intent.putExtra(RESULT_BOOLEAN, true);
                    setResult(RESULT_CODE, intent);
                    finish();
                }

                @Override
                public void onFail(String code, String message, String hint) {

                    showToast(message);
                }

                @Override
                public void onError(String errorMsg) {
                    hideLoadingView();
                    showToast(errorMsg);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.scan4money_transfer_bt_submit) {
            submit();
        }
    }
}
