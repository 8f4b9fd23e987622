/*
 * Collects a bank card number as the first step of adding a card: the user types it or fills it
 * from a camera scan, the text is grouped into blocks of four as it grows, and the next-step
 * button checks the length and sends the digits to YSBQuickPassWebHelper.queryBankCard. A
 * successful query is handed to the hosting activity through
 * OnStepOneInteractionListener.onNextStep, which that activity must implement or attaching throws.
 * The configured loading dialog is shown on each tap and dismissed on the early returns and in the
 * callbacks. A separate link opens the transfer-limit screen.
 */
package com.brivovik.payment.more.ysb_quickpass.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.baidu.core.ORCInitUtils;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.ui.DispatchManager;
import com.eltetor.baseview.widget.drawable.ShapeDrawable;
import com.eltetor.common.LoadingDialogManager;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;
import com.brivovik.payment.more.ysb_quickpass.activity.BankCardTrasferLimitationActivity;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardQueryResponseModel;
import com.brivovik.payment.more.ysb_quickpass.net.YSBQuickPassWebHelper;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;
import com.brivovik.payment.util.StringFormatUtils;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AddCardStepOneFragment.OnStepOneInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AddCardStepOneFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddCardStepOneFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach; the query callback tests it for null because a
     * query can finish after the fragment has left its activity.
     */
    private OnStepOneInteractionListener mListener;
    private NavigationBar navigationBar;
    private EditText quickpay_ed_cardnumber_input;
    private TextView bt_addbankcard_nextstep;
    private TextView tv_check_transfer_limit;
    private ImageView imgview;

    public AddCardStepOneFragment() {
        // Required empty public constructor
    }

    private static final int PLUS_ONE_REQUEST_CODE = 0x0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AddCardStepOneFragment.
     */
    public static AddCardStepOneFragment newInstance(String param1, String param2) {
        AddCardStepOneFragment fragment = new AddCardStepOneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_card_step_one, container, false);
        // Views are looked up once per inflation; the text watcher, the scan result handler and
        // getCardNumString all rely on quickpay_ed_cardnumber_input having been set here.
        navigationBar = (NavigationBar) view.findViewById(R.id.quickpay_addnewBankcard_nav);
        quickpay_ed_cardnumber_input = (EditText) view.findViewById(R.id.quickpay_ed_cardnumber_input);
        bt_addbankcard_nextstep = (TextView) view.findViewById(R.id.bt_addbankcard_nextstep);
        tv_check_transfer_limit = (TextView) view.findViewById(R.id.tv_check_transfer_limit);
        imgview = (ImageView) view.findViewById(R.id.imgv_addCardNumBy_camera);
        navigationBar.setTitle("添加银行卡");
        navigationBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OCR initialisation is requested on every tap of the camera icon; the card
                // scanning screen is entered only from the success callback, and its result
                // arrives in onActivityResult.
                DispatchManager.initOCR(getActivity(), new ORCInitUtils.OnOCRInitListener() {
                    @Override
                    public void onSuccess() {
                        // 跳转
                        DispatchManager.enterBankCardActivity(getActivity());
                    }

                    @Override
                    public void onError(final OCRError error) {
                        // A missing error or missing message ends the callback silently, so such a
                        // failure shows nothing to the user.
                        if (error == null || error.getMessage() == null) {
                            return;
                        }
                        // 确保执行在主线程中
                        imgview.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
        quickpay_ed_cardnumber_input.addTextChangedListener(textWatcher);
        bt_addbankcard_nextstep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before any checks, which is why each early return below
                // dismisses it again; setCanceledOnTouchOutside(false) keeps a stray tap from
                // hiding it while the query runs.
                final LoadingDialogManager loadingDialogManager = YSBQuickPassManager.getConfig().getLoadingDialogManager();
                if (loadingDialogManager != null) {
                    loadingDialogManager.showLoadingDialog(getActivity());
                    loadingDialogManager.getDialog().setCanceledOnTouchOutside(false);
                }

                // TextUtils.isEmpty also covers the null that getCardNumString returns before the
                // field exists, and because of the short-circuit, replace is reached only for a
                // non-empty string.
                if (TextUtils.isEmpty(getCardNumString()) || TextUtils.isEmpty(getCardNumString().replace(" ", ""))) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "请输入银行卡信息", Toast.LENGTH_SHORT).show();
                    }
                    if (loadingDialogManager != null) {
                        loadingDialogManager.dismissDialog();
                    }
                    return;
                }

                // The length counts characters with the grouping spaces removed, and 8 to 30
                // inclusive is accepted: "6222 0000" gives 8 and passes, while "6222 000" gives 7
                // and is rejected with a toast.
                int cardNumInt = getCardNumString().replace(" ", "").length();
                if (cardNumInt < 8 || cardNumInt > 30) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "请输入正确银行卡信息", Toast.LENGTH_SHORT).show();
                    }
                    if (loadingDialogManager != null) {
                        loadingDialogManager.dismissDialog();
                    }
                    return;
                }

                // The number is sent with its spaces removed, so the server receives "62220000"
                // rather than the displayed "6222 0000".
                YSBQuickPassWebHelper.queryBankCard(getCardNumString().replace(" ", ""), new IModelResultListener<BankCardQueryResponseModel>() {
                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        // Dismisses the dialog first; code "40001" returns true with no toast,
                        // while any other code shows the server message and returns false.
                        if (loadingDialogManager != null) {
                            loadingDialogManager.dismissDialog();
                        }
                        if (resultModel.code.equals("40001")) {
                            return true;
                        } else {
                            // Each toast is guarded by isAdded because getActivity() can return
                            // null once the fragment is detached while the request is still
                            // running.
                            if (isAdded()) {
                                Toast.makeText(getActivity(), resultModel.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onSuccess(String code, BankCardQueryResponseModel data, List<BankCardQueryResponseModel> dataList, String message, String hint) {
                        // Only forwards the parsed model, and only while an activity is attached;
                        // this method itself does not touch the dialog.
                        if (mListener != null) {
                            mListener.onNextStep(data);
                        }
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                        if (loadingDialogManager != null) {
                            loadingDialogManager.dismissDialog();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        if (isAdded()) {
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        if (loadingDialogManager != null) {
                            loadingDialogManager.dismissDialog();
                        }
                    }
                });

            }
        });

        tv_check_transfer_limit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the transfer-limit screen with an empty intent; the entered card number is
                // not passed along.
                Intent intent = new Intent(getActivity(), BankCardTrasferLimitationActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // Gives the next-step button an orange fill with corner radius 10 built in code, replacing
        // whatever background the layout assigned.
        ShapeDrawable drawable = new ShapeDrawable.ShapeDrawableBuilder().setColor(Color.parseColor("#fd5c02")).setCornerRadius(10).build();
        bt_addbankcard_nextstep.setBackgroundDrawable(drawable);
        return view;
    }

    /**
     * Returns the trimmed field text, or null if called before onCreateView has found the field;
     * callers must treat null like an empty entry, as the click handler does through
     * TextUtils.isEmpty.
     */
    public String getCardNumString() {
        if (quickpay_ed_cardnumber_input != null) {
            return quickpay_ed_cardnumber_input.getText().toString().trim();
        }
        return null;
    }

    // 输入时按四位一组插入空格
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reformats only when characters were added (before < count); deletions are left alone
            // so the user can remove digits and spaces freely.
            if (before < count) {
                if (s != null && s.length() != 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        // Spaces are dropped and the text is regrouped, with one exception: a
                        // character at index 4 is kept even if it is a space, so the separator
                        // after the first block survives the rebuild.
                        if (i == 4 || s.charAt(i) != ' ') {
                            sb.append(s.charAt(i));
                            // When the rebuilt text reaches 5, 10, 15 or 20 characters and the
                            // last one is not a space, a space is inserted before it. Typing
                            // "12345" gives "1234 5"; typing a ninth digit into "1234 5678" gives
                            // "1234 5678 9". No space is added past 20 characters, so the fifth
                            // block grows without a break.
                            if (sb.length() == 5 || sb.length() == 10 || sb.length() == 15 || sb.length() == 20) {
                                if (sb.charAt(sb.length() - 1) != ' ') {
                                    sb.insert(sb.length() - 1, ' ');
                                }
                            }
                        }
                    }
                    // setText fires this watcher again with the formatted text; that second pass
                    // rebuilds the identical string, so this equality test ends the loop. The
                    // cursor is then put at the end, even when the edit was made in the middle of
                    // the number.
                    if (!sb.toString().equals(s.toString())) {
                        quickpay_ed_cardnumber_input.setText(sb.toString());
                        quickpay_ed_cardnumber_input.setSelection(sb.toString().length());
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement OnStepOneInteractionListener throws, so
        // the host contract is checked on attach rather than on the first tap.
        if (context instanceof OnStepOneInteractionListener) {
            mListener = (OnStepOneInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnStepOneInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that arrive after the fragment has been removed are ignored before the edit
        // field is touched.
        if (!isAdded()) {
            return;
        }
        //处理扫描结果
        if (requestCode == 51) {
            if (resultCode == -1) {
                if (data != null && data.getExtras() != null) {

                    // The watcher is detached while the already grouped scan result is written, so
                    // it is not regrouped, then attached again for later typing; the cursor goes
                    // to the end and the field takes focus.
                    quickpay_ed_cardnumber_input.removeTextChangedListener(textWatcher);
                    String sn = data.getExtras().getString("SN");
                    String bankCardString = StringFormatUtils.splitBankCardString(sn);
                    quickpay_ed_cardnumber_input.setText(bankCardString);
                    quickpay_ed_cardnumber_input.setSelection(bankCardString.length());
                    quickpay_ed_cardnumber_input.addTextChangedListener(textWatcher);
                    quickpay_ed_cardnumber_input.requestFocus();
                }
            }
        }
    }

    /***
     * 切割数字字符串
     * @param bankCardString
     * @return
     */
    public String splitBankCardString(String bankCardString) {
        // Returns the input unchanged when it is null, empty or at most four characters long;
        // otherwise rebuilds it in blocks of four separated by single spaces.
        if (!TextUtils.isEmpty(bankCardString) && bankCardString.length() > 4) {
            StringBuilder sb = new StringBuilder();
            // The block count rounds up: 10 characters give 10 / 4 + 1 = 3 blocks, so "6222000011"
            // becomes "6222 0000 11".
            int I = bankCardString.length() % 4 == 0 ? bankCardString.length() / 4 : bankCardString.length() / 4 + 1;
            for (int i = 0; i < I; i++) {
                int startIndex = i * 4;
                int endIndex = (i + 1) * 4 >= bankCardString.length() ? bankCardString.length() : (i + 1) * 4;
                sb.append(bankCardString.substring(startIndex, endIndex));
                // No space follows the last block, so a 12-character input ends with its final
                // four characters and no trailing space.
                if (endIndex < bankCardString.length()) {
                    sb.append(" ");
                }
            }
            bankCardString = sb.toString();
        }
        return bankCardString;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnStepOneInteractionListener {
        /**
         * Receives the model from a successful card query; the activity decides what the next step
         * shows.
         */
        void onNextStep(BankCardQueryResponseModel responseModel);
    }
}
