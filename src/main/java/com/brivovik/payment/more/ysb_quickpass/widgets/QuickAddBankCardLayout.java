/*
 * Collects a bank card number for quick pay. The number can be typed, or filled from the camera
 * icon, which runs OCR through DispatchManager and writes the result into the field. A TextWatcher
 * regroups the characters into blocks of four separated by spaces. The next button reads the
 * number with spaces removed and rejects empty input or a length outside 8 to 30 with a toast;
 * only then does it forward the click to the listener from setOnNextBtnClickListener.
 */
package com.brivovik.payment.more.ysb_quickpass.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.ui.DispatchManager;
import com.baidu.ocr.ui.interfaces.OnOCRResultListener;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_quickpass.activity.BankCardTrasferLimitationActivity;

/**
 * 快捷卡号输入 控件
 */
public class QuickAddBankCardLayout extends FrameLayout{
    /**
     * Last card number read with spaces removed. It is refreshed by getCardNumberInput and
     * setCardNumberInput, and overwritten by non-null OCR results.
     */
    private String cardNumberInput;
    private View.OnClickListener _clickListener;

    /**
     * Every constructor calls init before set, because set attaches listeners to the views that
     * init looks up.
     */
    public QuickAddBankCardLayout(Context context) {
        super(context);
        init();
        set();
    }


    public QuickAddBankCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        set();
    }

    public QuickAddBankCardLayout(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
        set();
    }

    public QuickAddBankCardLayout(Context context, AttributeSet attrs, int
            defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
        set();
    }

    private TextView tv_bankLimit;
    private EditText edt_bankcardNo;
    private ImageView iv_camera;
    private TextView  tv_recommend;
    private Button btn_next;


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.quick_add_bankcard_layout, this);

        tv_bankLimit = (TextView) findViewById(R.id.quick_add_bankcard_layout_tv_bank_limit);
        edt_bankcardNo = (EditText) findViewById(R.id.quick_add_bankcard_layout_edt_card_number);
        iv_camera = (ImageView) findViewById(R.id.quick_add_bankcard_layout_iv_camera);
        tv_recommend = (TextView) findViewById(R.id.quick_add_bankcard_layout_tv_recommend);
        btn_next = (Button) findViewById(R.id.quick_add_bankcard_layout_btn_next);

        cardNumberInput="";
    }

    private void set() {
        tv_bankLimit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BankCardTrasferLimitationActivity.class);
                getContext().startActivity(intent);
            }
        });

        iv_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result keeps the previously cached number, which is written back into the
                // field. Setting the text runs the formatting watcher again.
                DispatchManager.OCR(getContext(), new OnOCRResultListener() {
                    @Override
                    public void onOCRResult(String s) {
                        if(s!=null){
                            cardNumberInput= s;
                        }
                        edt_bankcardNo.setText(cardNumberInput);
                    }
                });
            }
        });


        TextWatcher cardNumberWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 仅在输入字符时格式化
                if (before >= count || s == null || s.length() == 0)
                    return;

                // Keeps every non-space character, plus whatever sits at index 4. Whenever the
                // rebuilt text reaches length 5, 10, 15 or 20 without ending in a space, a space
                // is inserted before its last character. Typing a fifth digit after "1234" gives
                // "1234 5"; that setText calls this method again, which rebuilds "1234 5"
                // unchanged and so stops.
                StringBuilder sb = new StringBuilder();
                for (int index = 0; index < s.length(); index++) {
                    if (index == 4 || s.charAt(index) != ' ') {
                        sb.append(s.charAt(index));
                        if ((sb.length() == 5 || sb.length() == 10 ||
                                sb.length() == 15 || sb.length() == 20) &&
                                sb.charAt(sb.length() - 1) != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }

                if (!sb.toString().equals(s.toString())) {
                    if (start < sb.length()) {
                        sb.charAt(start);
                    }

                    // After each regrouping the cursor goes to the end of the text, even when the
                    // edit was made in the middle.
                    edt_bankcardNo.setText(sb.toString());
                    edt_bankcardNo.setSelection(sb.toString().length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {



            }
        };
        edt_bankcardNo.addTextChangedListener(cardNumberWatcher);

        btn_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are stripped first, so the length limits below count only the other
                // characters: "1234 567" counts as 7 and is rejected.
                String cardNo = getCardNumberInput();
                if(TextUtils.isEmpty(cardNo)) {
                    Toast.makeText(getContext(), "请输入银行卡信息", Toast.LENGTH_SHORT).show();

                    return;
                }

                // Because && binds tighter than ||, this check accepts exactly the lengths 8 to
                // 30; the empty case has already returned above.
                if(!TextUtils.isEmpty(cardNo)&&cardNo.length()<8||cardNo.length()>30){
                    Toast.makeText(getContext(), "请输入正确卡号", Toast.LENGTH_SHORT).show();

                    return;
                }

                if(_clickListener!=null){
                    _clickListener.onClick(v);
                }
            }
        });
    }


    public void setCardNumberInput(CharSequence cardNo){
        edt_bankcardNo.setText(cardNo);
        // Reads the field back after setText and caches its text without spaces.
        cardNumberInput = edt_bankcardNo.getText().toString().replaceAll(" ", "");
    }

    public String getCardNumberInput(){
        cardNumberInput = edt_bankcardNo.getText().toString().replaceAll(" ", "");
        return cardNumberInput;
    }

    public void setRecommendText(CharSequence recommendText){
        tv_recommend.setText(recommendText);
    }

    /**
     * Changes the visibility of the recommend text's parent view, so its whole container is shown
     * or hidden rather than only the text.
     */
    public void setRecommendVisibility(int visibility) {
        ((View)tv_recommend.getParent()).setVisibility(visibility);
    }

    /**
     * Only one listener is kept, and it runs only after the next button's checks pass. With a null
     * listener, valid clicks do nothing.
     */
    public void setOnNextBtnClickListener(View.OnClickListener clickListener){
        _clickListener = clickListener;
    }


}
