/*
 * Header for the scan-reward home screen: it inflates its own layout, shows the total and today's
 * bonus, and handles three taps. Building the view requests the bonus figures at once, and refresh
 * requests them again. A successful reply rewrites both texts; a failure or error shows a toast.
 * The transfer tap first asks the server for the user's entry status, then either opens the
 * transfer screen or offers a dialog to open online inquiry. setNoScanTips swaps between the
 * no-scan tip and the bonus group.
 */
package cn.pelrino.sme.component.scan4money.view;

import android.app.Activity;
import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.utils.ToastUtils;
import cn.pelrino.sme.component.onlineinquiry.OnlineInquiryManager;
import cn.pelrino.sme.component.onlineinquiry.model.UserEntryInfoModel;
import cn.pelrino.sme.component.onlineinquiry.net.OnlineInquiryWebHelper;
import cn.pelrino.sme.component.scan4money.activity.ScanCodeEarnMoneyScanRecordActivity;
import cn.pelrino.sme.component.scan4money.activity.ScanCodeEarnMoneyTransferActivity;
import cn.pelrino.sme.component.scan4money.model.ScanBonusModel;
import cn.pelrino.sme.component.scan4money.net.Scan4MoneyWebHelper;

import com.eltetor.baseview.widget.UniversalDialog;
import com.eltetor.cache.SharedPreferencesHelper;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

/**
 * 扫码赚钱首页顶部view
 */
public class ScanCodeEarnMoneyHomeHeaderView extends ConstraintLayout implements View.OnClickListener {

    private View mLeftArrowView;
    private TextView mBonusTextView;
    private TextView mTransferView;
    private TextView mMoneyTodayGetTextView;
    private View mScanRecordView;
    private Group mBonusGroup;
    private TextView mNoScanTipsView;

    public ScanCodeEarnMoneyHomeHeaderView(Context context) {
        this(context, null);
    }

    public ScanCodeEarnMoneyHomeHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so every instance inflates its children and starts a bonus
     * request during construction.
     */
    public ScanCodeEarnMoneyHomeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Attaches the layout to this view, so the findViewById calls below search it; they must
        // come after inflation or they return null.
        LayoutInflater.from(getContext()).inflate(R.layout.scan4money_layout_home_header, this, true);
        mLeftArrowView = findViewById(R.id.scan4money_home_header_iv_left_arrow);
        mBonusTextView = findViewById(R.id.scan4money_home_header_tv_bonus);
        mTransferView = findViewById(R.id.scan4money_home_header_tv_transfer);
        mMoneyTodayGetTextView = findViewById(R.id.scan4money_home_header_tv_today_get);
        mScanRecordView = findViewById(R.id.scan4money_home_header_iv_scan_record);
        mBonusGroup = findViewById(R.id.scan4money_home_header_group_money);
        mNoScanTipsView = findViewById(R.id.scan4money_home_header_tv_no_scan_tips);

        // Only these three children use this view as their click listener, and onClick switches on
        // exactly these ids.
        mLeftArrowView.setOnClickListener(this);
        mScanRecordView.setOnClickListener(this);
        mTransferView.setOnClickListener(this);

        // Runs last so that the text views it writes are already bound.
        getNetData();
    }

    private void getNetData() {
        //奖金数据
        Scan4MoneyWebHelper.getScanCodeBonus(new IModelResultListener<ScanBonusModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, ScanBonusModel data, List<ScanBonusModel> dataList, String message, String hint) {
                // A success with no data leaves both texts as they were.
                if (data != null) {
                    // Both amounts are server strings placed into formatted resource strings
                    // unchanged, so no number parsing or rounding happens here.
                    mBonusTextView.setText(getContext().getString(R.string.scan4money_all_bonus, data.totalSubsidized));
                    mMoneyTodayGetTextView.setText(getContext().getString(R.string.scan4money_today_bonus, data.todaySubsidized));
                }
            }

            @Override
            public void onFail(String code, String message, String hint) {
                ToastUtils.showShort(message);
            }

            @Override
            public void onError(String errorMsg) {
                ToastUtils.showShort(errorMsg);
            }
        });
    }

    public void refresh() {
        getNetData();
    }

    public void setNoScanTips(boolean showNoScanTips) {
        // The tip and the bonus group always end in opposite visibility states, so one call
        // switches both.
        if (showNoScanTips) {
            mNoScanTipsView.setVisibility(VISIBLE);
            mBonusGroup.setVisibility(GONE);
        } else {
            mNoScanTipsView.setVisibility(GONE);
            mBonusGroup.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan4money_home_header_iv_left_arrow:
                // Finishes the host only when the context is an Activity; with any other context
                // the tap does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                break;
            case R.id.scan4money_home_header_iv_scan_record:
                ScanCodeEarnMoneyScanRecordActivity.newInstance(getContext());
                break;
            case R.id.scan4money_home_header_tv_transfer: {
                // Each tap fetches the user's entry info first, because the result decides between
                // opening the transfer screen and prompting to open online inquiry.
                OnlineInquiryWebHelper.getUserEntryInfo(new IModelResultListener<UserEntryInfoModel>() {
                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        return true;
                    }

                    @Override
                    public void onSuccess(String code, UserEntryInfoModel data, List<UserEntryInfoModel> dataList, String message, String hint) {
                        // A successful reply without data does nothing, not even a toast.
                        if (data == null) return;
                        //已开通，直接去转账页面
                        if (data.userStatus == 1) {
                            // Only a status of 1 opens the transfer screen; every other value,
                            // including 0 or unknown codes, falls through to the dialog.
                            ScanCodeEarnMoneyTransferActivity.newInstance((Activity) getContext(), 1);
                            return;
                        }
                        //未开通，提示前往开通问诊
                        UniversalDialog dialog = new UniversalDialog(getContext());
                        dialog.setTitleBarVisibility(false);
                        dialog.setContent("需要先开通远程问诊，奖励金将直接转至远程问诊余额（可用于开电子处方）");
                        dialog.addButton(getContext().getString(R.string.cancel), 2, (dialog1, which) -> {
                            dialog1.dismiss();
                        });
                        dialog.addButton("前往开通", -1, R.color._1ea9d1, (dialog12, which) -> {
                            // The entry URL is read from shared preferences when the button is
                            // tapped, not when the dialog is built, so a value stored in between
                            // is still used.
                            String url = SharedPreferencesHelper.getUserDefault("SEAPP_HOSPITAL_ENTRY_URL", String.class);
                            OnlineInquiryManager.enterOnlineInquiry(getContext(), url);
                            // Dismisses after handing the URL to OnlineInquiryManager; a null or
                            // empty stored URL is passed on as it is.
                            dialog12.dismiss();
                        });
                        dialog.show();
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        // Failures show the server message, while errors on this request show
                        // nothing, unlike the bonus request.
                        ToastUtils.showShort(message);
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });
                break;
            }
            default:
                break;
        }
    }
}
