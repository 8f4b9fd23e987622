/*
 * Withdrawal screen: it loads the bound bank card and phone, then the available balance, and lets
 * the user enter an amount, request a withdrawal and confirm it with a verification code. onCreate
 * binds the views, installs the listeners, then calls refreshData. The page-info request chains
 * into getBalance, and one loading dialog spans both requests. A TextWatcher rewrites the amount
 * field on every edit: it caps the value at the balance and removes leading zeros, extra decimal
 * points and a third decimal digit. Applying returns an order id, which the code dialog sends with
 * the entered code to confirmWithdraw; success unwinds to HomeActivity.
 */
package cn.pelrino.sme.component.cashier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.VerifyCodeView;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.utils.ImageLoaderHelper;
import cn.pelrino.sme.component.cashier.CashierManager;
import cn.pelrino.sme.component.cashier.model.WithdrawBalanceModel;
import cn.pelrino.sme.component.cashier.model.WithdrawConfirmOut;
import cn.pelrino.sme.component.cashier.model.WithdrawOutModel;
import cn.pelrino.sme.component.cashier.model.WithdrawPageInfoModel;
import cn.pelrino.sme.component.cashier.net.CashierWebHelper;
import cn.pelrino.sme.config.HttpConfig;
import cn.pelrino.sme.getsystemconfig.GetSysConfHelper;
import cn.pelrino.sme.home.HomeActivity;

import com.eltetor.baseview.widget.UniversalDialogV2;
import com.eltetor.common.DecimalUtil;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity {
    //按逻辑从上到下排列，为了看得方便一点。
    //顶部导航条
    private YSBNavigationBar navigationBar;
    //输入框：输入提现金额
    private EditText edt_inputMoney;
    //文字，显示可用总金额
    private TextView tv_available;
    //按钮：全部
    private Button btn_all;
    //包含以下3个控件（图标，银行名称，卡号尾号）的view
    private LinearLayout ll_bankInfo;
    //图标，显示银行logo
    private ImageView iv_bankIcon;
    //文字，显示银行名称
    private TextView tv_bankName;
    //文字，显示卡号尾号
    private TextView tv_bankCardTail;
    //按钮：申请提现
    private Button btn_apply;
    //文字，底部描述
    private TextView tv_bottomDescription;
    //修改银行卡
    private TextView withdraw_tv_changeCard;
    //获取到的可用余额
    private WithdrawBalanceModel _withdrawBalanceModel;
    //获取到的提现页面信息
    private WithdrawPageInfoModel _withdrawPageInfoModel;

    /**
     * init must run first, because set and the network callbacks use the view fields it assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cashier_withdraw_activity);
        init();
        set();
        refreshData();
    }

    /**
     * 初始化按钮等控件
     */
    private void init() {
        navigationBar = (YSBNavigationBar) findViewById(R.id.withdraw_navigation_bar);
        edt_inputMoney = (EditText) findViewById(R.id.withdraw_edt_input_money);
        tv_available = (TextView) findViewById(R.id.withdraw_tv_available);
        btn_all = (Button) findViewById(R.id.withdraw_btn_all);
        ll_bankInfo = (LinearLayout) findViewById(R.id.withdraw_ll_bank_info);
        iv_bankIcon = (ImageView) findViewById(R.id.withdraw_iv_bank_icon);
        tv_bankName = (TextView) findViewById(R.id.withdraw_tv_bank_name);
        tv_bankCardTail = (TextView) findViewById(R.id.withdraw_tv_bank_card_tail);
        btn_apply = (Button) findViewById(R.id.withdraw_btn_apply);
        tv_bottomDescription = (TextView) findViewById(R.id.withdraw_tv_bottom_description);
        withdraw_tv_changeCard = (TextView) findViewById(R.id.withdraw_tv_changeCard);
    }

    //设置监听等
    private void set() {
        //导航栏右上角：提现记录
        navigationBar.setRightListener(view -> {
            //进入提现记录
            CashierManager.enterWithdrawHistory(WithdrawActivity.this);
        });

        //输入框默认显示0，光标默认在最后，且隐藏。点击弹出软键盘
        edt_inputMoney.setText("0");
        // Index 1 places the cursor after the single "0", and hiding it makes the field look like
        // a display.
        edt_inputMoney.setSelection(1);
        edt_inputMoney.setCursorVisible(false);
        // Returning true consumes the touch, so the EditText's own cursor placement never runs;
        // focus and the keyboard are requested by hand instead.
        edt_inputMoney.setOnTouchListener((view, motionEvent) ->{
                edt_inputMoney.requestFocus();//输入框获得焦点
                showInput();// 弹软键盘
                return true;
        });
        edt_inputMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each setText below runs this watcher again on the new text, so every rewrite
                // must produce a string that a later pass leaves unchanged, or the rewrites would
                // loop.
                String inputStr = editable.toString();
                //输入的数字不能比可用余额大
                try {
                    // Text that cannot be parsed, such as "" or ".", throws NumberFormatException
                    // and drops through to the checks below. Parseable text while the balance is
                    // not yet loaded throws NullPointerException. Example: with balance 100.5,
                    // typing "150" replaces the text with the formatted balance.
                    if (Double.valueOf(inputStr) > _withdrawBalanceModel.balance) {
                        edt_inputMoney.setText(DecimalUtil.FormatMoney(_withdrawBalanceModel.balance));
                        edt_inputMoney.setSelection(edt_inputMoney.getText().length());
                        return;
                    }
                }
                //未获取到可用余额之前的空异常，下面分支检测输入的有效性
                catch (NumberFormatException e) {
                }
                catch (NullPointerException e) {
                    // The check avoids calling setText("0") on text that is already "0", which
                    // would run this watcher again.
                    if (!inputStr.equals("0")) {
                        edt_inputMoney.setText("0");
                        edt_inputMoney.setSelection(1);
                    }
                    return;
                }
                //空
                if (inputStr.equals("")) {
                    edt_inputMoney.setText("0");
                    edt_inputMoney.setSelection(1);
                    return;
                }
                // Any single character, such as a digit or ".", is kept as typed.
                if (inputStr.length() < 2) {
                    return;
                }
                //第一位为0，且不是0.
                if (inputStr.length() == 2) {
                    //第一位不是0 或者是0.（小数点前面位0，小数点后面再也没有其他数字）
                    if (inputStr.charAt(0) != '0' || inputStr.equals("0.")) {
                        // Two characters that start with a non-zero digit, such as "12", or the
                        // text "0.", are kept so the user can go on typing.
                        return;
                    }
                    else if (inputStr.equals("00")) {
                        edt_inputMoney.setText("0");
                        edt_inputMoney.setSelection(1);
                        return;
                    } else{
                        // A leading zero before one digit is dropped: "05" becomes "5", with the
                        // cursor at 1.
                        edt_inputMoney.setText(inputStr.substring(1));
                        edt_inputMoney.setSelection(1);
                        return;
                    }
                }
                //字符串长度超过2位，下面是长度3位及以上的情况
                //第一位是0
                if (inputStr.charAt(0) == '0') {
                    //第二位不是.号，说明不是小数
                    if (inputStr.charAt(1) != '.') {
                        // A leading zero not followed by a point is dropped, e.g. "012" becomes
                        // "12". "007" first becomes "07", and the next pass of the watcher turns
                        // that into "7".
                        edt_inputMoney.setText(inputStr.substring(1));
                        edt_inputMoney.setSelection(edt_inputMoney.getText().length());
                        return;
                    }
                }
                //找到第一个小数点的索引值
                int firstIndex = inputStr.indexOf(".");
                //如果小于0，说明没有小数点，跳出
                if (firstIndex < 0) {
                    // Text without a decimal point is accepted as it is.
                    return;
                }
                //找到最后一个小数点的索引值
                int lastIndex = inputStr.lastIndexOf(".");
                //如果前后小数点索引值不等，说明输入的有两个小数点，取最后一个之前的
                if (firstIndex != lastIndex) {
                    // Text is cut just before the last point, so "1.2." becomes "1.2" and "1.2.5"
                    // also becomes "1.2", dropping the 5.
                    edt_inputMoney.setText(inputStr.substring(0, lastIndex));
                    edt_inputMoney.setSelection(lastIndex);
                }
                else {
                    //下面只保留小数点后两位
                    //小数点后面字符的长度大于2，现在保存2位
                    if (inputStr.length() - firstIndex > 3) {
                        // length minus the index of the point exceeds 3 only when more than two
                        // digits follow it: "3.456" has length 5 and the point at 1, and 4 > 3, so
                        // it becomes "3.45".
                        edt_inputMoney.setText(inputStr.substring(0, firstIndex + 3));
                        edt_inputMoney.setSelection(firstIndex + 3);
                    }
                }
            }
        });
       //点击按钮全部，把可用金额全显示在输入框内
        btn_all.setOnClickListener(view -> {
            // Until getBalance succeeds there is nothing to fill in.
            if (_withdrawBalanceModel == null) {
                return;
            }
            edt_inputMoney.setText(DecimalUtil.FormatMoney(_withdrawBalanceModel.balance));
            edt_inputMoney.setSelection(edt_inputMoney.getText().length());
        });
        //按钮申请提现
        btn_apply.setOnClickListener(view -> {
            // The button is disabled for 100 ms to absorb a quick second tap, and the delayed post
            // re-enables it whether or not the request has returned.
            btn_apply.setEnabled(false);
            btn_apply.postDelayed(() -> btn_apply.setEnabled(true),100);
            applyWithdraw();
        });
        //替换银行卡
        withdraw_tv_changeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change-card page gets its address through the "url" extra.
                Intent intent = new Intent(WithdrawActivity.this,ModifyBankcardActivityActivity.class);
                intent.putExtra("url", HttpConfig.URL_changeBindCard);
                startActivity(intent);
            }
        });


    }
    //下面两个请求共用此loading框
    private  void refreshData() {
        // This dialog stays open through the balance request started in onSuccess, and
        // getBalance's callbacks close it.
        LoadingDialogManager.getInstance().showLoadingDialog(this);
        CashierWebHelper.getInfoForWithdraw(new IModelResultListener<WithdrawPageInfoModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, WithdrawPageInfoModel data, List<WithdrawPageInfoModel> dataList, String message, String hint) {
                // The balance is requested only after page info succeeds. If page info fails,
                // _withdrawBalanceModel stays null, and the watcher holds the amount field at "0".
                getBalance();
                _withdrawPageInfoModel = data;
                setInfo();
            }

            @Override
            public void onFail(String code, String message, String hint) {
                LoadingDialogManager.getInstance().dismissDialog();
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                LoadingDialogManager.getInstance().dismissDialog();
                showToast(errorMsg);
            }
        });
        // Runs alongside the page-info request; the bottom text is replaced only when the config
        // lookup succeeds.
        GetSysConfHelper.getSystemConfig("SE_CASHIER_WITHDRAW_PAGE_TIP", (success, data, setConfList) -> {
            if (success) {
                tv_bottomDescription.setText(data);
            }
        });
    }
    /**
     * 获取可用余额
     */
    private void getBalance() {
        CashierWebHelper.getAvailableBalance(new IModelResultListener<WithdrawBalanceModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, WithdrawBalanceModel data, List<WithdrawBalanceModel> dataList, String message, String hint) {
                LoadingDialogManager.getInstance().dismissDialog();
                _withdrawBalanceModel = data;
                // The label shows the currency symbol, a space, then the formatted balance.
                tv_available.setText(DecimalUtil.getRmbSymbol(WithdrawActivity.this) + " " + DecimalUtil.FormatMoney(_withdrawBalanceModel.balance));
            }

            @Override
            public void onFail(String code, String message, String hint) {
                LoadingDialogManager.getInstance().dismissDialog();
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                LoadingDialogManager.getInstance().dismissDialog();
                showToast(errorMsg);
            }
        });
    }

    /**
     * 给页面设置信息
     */
    private void setInfo() {
        // With a null model the bank views keep their layout defaults.
        if (_withdrawPageInfoModel == null) {
            return;
        }
        tv_bankName.setText(_withdrawPageInfoModel.bankName);
        //格式：卡号尾号 + 银行卡类型
        tv_bankCardTail.setText(String.format(getString(R.string.withdraw_collect_bank_card_num_tail_format),
                _withdrawPageInfoModel.bankCardTailNumber,_withdrawPageInfoModel.bankCardTypeName));
        ImageLoaderHelper.displayImage(_withdrawPageInfoModel.bankLogo,iv_bankIcon);
    }

    /**
     * 申请提现
     */
    private void applyWithdraw() {
        // Both models are needed: the balance bounds the amount, and the page info provides the
        // phone shown in the code dialog.
        if (_withdrawBalanceModel == null || _withdrawPageInfoModel == null) {
            showToast(getString(R.string.withdraw_toast_data_error_exit_and_retry));
            return;
        }
        double amount;
        try {
            // The watcher has already capped the text at the balance and two decimals; unparseable
            // text such as "." counts as 0.
            amount = Double.valueOf(edt_inputMoney.getText().toString());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        // "0.", "0.0" and "0.00" all parse to 0 and are rejected here as well.
        if (amount == 0) {
            showToast(getString(R.string.withdraw_toast_please_type_amount));
            return;
        }
        LoadingDialogManager.getInstance().showLoadingDialog(this);
        // This request only creates an order and returns its id; the withdrawal is completed by
        // confirmWithdraw with that id and the entered code.
        CashierWebHelper.applyWithdraw(amount, new IModelResultListener<WithdrawOutModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            //成功就显示验证码对话框
            @Override
            public void onSuccess(String code, WithdrawOutModel data, List<WithdrawOutModel> dataList, String message, String hint) {
                LoadingDialogManager.getInstance().dismissDialog();
                showVerifyCodeDialog(data.orderId);
            }

            @Override
            public void onFail(String code, String message, String hint) {
                LoadingDialogManager.getInstance().dismissDialog();
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                LoadingDialogManager.getInstance().dismissDialog();
                showToast(errorMsg);
            }
        });
    }

    //显示验证码的对话框
    private void showVerifyCodeDialog(int orderId) {
        // The title masks the phone as its first three characters, four asterisks, then everything
        // from index 7, so 13800001234 becomes 138****1234.
        UniversalDialogV2 dialog = new UniversalDialogV2(WithdrawActivity.this);
        //标题
        dialog.setTitle(String.format(getString(R.string.withdraw_type_verify_code_format),
                //前3位+后4位
                _withdrawPageInfoModel.phone.substring(0, 3) + "****" + _withdrawPageInfoModel.phone.substring(7)));
        // Lets the formatted title wrap onto several lines.
        dialog.getTitleTextView().setSingleLine(false);
        //验证码输入框
        VerifyCodeView verifyCodeView = new VerifyCodeView(WithdrawActivity.this);
        verifyCodeView.setTextSize(12);
        dialog.addViewToContent(verifyCodeView);
        dialog.setCutLineEnable_content_bottom(true);
        //取消按钮
        dialog.addButton(getString(R.string.text_cancel), null, 0xff333333, view -> dialog.dismiss());
        //确定按钮
        dialog.addButton(getString(R.string.text_ok), null, 0xff1ea9d1, view -> {
            String verifyCode = verifyCodeView.getVerifyCode();
            //如果验证码不足6位，直接返回，不消失对话框
            if (verifyCode.length() < 6) {
                return;
            }
            // Cancel only closes the dialog, leaving the order from applyWithdraw unconfirmed; OK
            // sends the order id and the code and closes the dialog.
            confirmWithdraw(orderId, verifyCode);
            dialog.dismiss();
        });
        // Touching outside does not close the dialog; the listener below only hides the keyboard.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnTouchOutsideListener(view -> {
            try {
                // Any exception from hiding the keyboard is printed and ignored, and the dialog
                // stays open.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(verifyCodeView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        dialog.show();
    }

    /**
     * 确认提现
     * @param orderId 订单ID
     * @param verifyCode 验证码
     */
    private void confirmWithdraw(int orderId, String verifyCode) {
        LoadingDialogManager.getInstance().showLoadingDialog(this);
        CashierWebHelper.confirmWithdraw(orderId, verifyCode, new IModelResultListener<WithdrawConfirmOut>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, WithdrawConfirmOut data, List<WithdrawConfirmOut> dataList, String message, String hint) {
                LoadingDialogManager.getInstance().dismissDialog();
                if (data != null) {
                    showToast(data.message);
                }
                // Runs on every success, including when data is null and no message is shown.
                SMEApplication.getInstance().finishToActivity(HomeActivity.class);
            }

            @Override
            public void onFail(String code, String message, String hint) {
                LoadingDialogManager.getInstance().dismissDialog();
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                LoadingDialogManager.getInstance().dismissDialog();
                showToast(errorMsg);
            }
        });
    }
    //弹出软键盘
    private void showInput(){
        // The touch listener has already focused the field, so this keyboard request targets it.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edt_inputMoney,InputMethodManager.SHOW_IMPLICIT);
    }


}
