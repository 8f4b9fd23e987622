/*
 * Form screen for applying for an install, opened with a CheckStockModel extra that fills the
 * fields and chooses the step indicator. onCreate reads the model, binds the views and then fills
 * them, in that order, because setView needs both the model and the views. State 0 highlights the
 * first step and labels the button as submit. State 1 also highlights step two, shows the finished
 * tips and labels the button to save changes. Submitting checks that the four inputs are
 * non-empty, copies them with the store name and state into an ApplyRequestModel, and closes the
 * screen when the server replies with the success code.
 */
package cn.pelrino.sme.component.inventory.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.base.net.NetCodeConstants;
import cn.pelrino.sme.base.utils.ImageLoaderHelper;
import cn.pelrino.sme.component.inventory.model.ApplyRequestModel;
import cn.pelrino.sme.component.inventory.model.CheckStockModel;
import cn.pelrino.sme.component.inventory.net.InventoryWebHelper;

import com.eltetor.common.CommonUtil;
import com.eltetor.core.CoreFuncReturn;
import com.eltetor.web.IResultListener;
import com.eltetor.web.model.NetResultModel;

public class InventoryApplyInstallActivity extends BaseActivity {
    /**
     * Shared with InventoryManager.enterApplyInstallActivity, which writes the extra under this
     * key.
     */
    public static final String INTENT_MODEL = "INTENT_MODEL";

    /**
     * Taken from the launching intent and dereferenced in setView without a check, so the screen
     * requires it to be present.
     */
    private CheckStockModel checkStockModel;

    private YSBNavigationBar mNavigationBar;
    private TextView storeName;
    private TextView submitText;
    private TextView applyFinishedTips;
    private EditText inputContactPhone;
    private EditText inputContactName;
    private EditText inputSysVersion;
    private EditText inputQQ;
    private ImageView logoIcon;


    private View lineOne;
    private View lineTwo;
    private TextView numberOne;
    private TextView numberTwo;
    private TextView numberThree;
    private TextView numberTextOne;
    private TextView numberTextTwo;
    private TextView numberTextThree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.component_inventory_apply_install_activity);
        getIntentModel();
        initView();
        setView();
    }

    private void getIntentModel() {
        // A missing extra yields null here.
        checkStockModel = (CheckStockModel) getIntent().getSerializableExtra(INTENT_MODEL);
    }

    private void initView() {
        mNavigationBar = findViewById(R.id.inventory_apply_install_bar);
        submitText = findViewById(R.id.inventory_apply_install_submit);
        inputSysVersion = findViewById(R.id.input_system_version);
        inputContactPhone = findViewById(R.id.input_contact_phone);
        inputContactName = findViewById(R.id.input_contact_name);
        storeName = findViewById(R.id.input_store_name);

        numberTextThree = findViewById(R.id.number_text_three);
        numberTextTwo = findViewById(R.id.number_text_two);
        numberTextOne = findViewById(R.id.number_text_one);
        numberThree = findViewById(R.id.number_three);
        lineTwo = findViewById(R.id.line_two);
        numberTwo = findViewById(R.id.number_two);
        lineOne = findViewById(R.id.line_one);
        numberOne = findViewById(R.id.number_one);

        logoIcon = findViewById(R.id.inventory_apply_install_logo);
        applyFinishedTips = findViewById(R.id.inventory_apply_install_finished_tips);
        inputQQ = findViewById(R.id.input_contact_qq);

        // ADJUST_PAN pans the window to keep the focused input visible when the keyboard opens,
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void setView() {
        mNavigationBar.setTitle(getString(R.string.check_inventory));

        ImageLoaderHelper.displayImage(checkStockModel.picUrl, logoIcon);
        // The state drives both the step indicator and the submit label. Values other than 0 or 1
        // leave both as the layout defines them.
        setStatus(checkStockModel.state);
        storeName.setText(checkStockModel.storeName);

        inputContactName.setText(checkStockModel.contactName);
        inputContactPhone.setText(checkStockModel.phone);
        inputQQ.setText(checkStockModel.qq);
        inputSysVersion.setText(checkStockModel.systemType);

        if (checkStockModel.state == 0) {
            submitText.setText(getString(R.string.submit));
        } else if (checkStockModel.state == 1) {
            submitText.setText(getString(R.string.save_change));
        }

        // Checks run in the order name, phone, QQ, then system version. The first empty value
        // shows its toast and stops. Only emptiness is checked, through CommonUtil.isStringEmpty.
        submitText.setOnClickListener(view -> {
            final String contactNameStr = inputContactName.getText().toString();
            final String contactPhoneStr = inputContactPhone.getText().toString();
            final String contactQQStr = inputQQ.getText().toString();
            final String sysVersionStr = inputSysVersion.getText().toString();

            if (CommonUtil.isStringEmpty(contactNameStr)) {
                showToast(getString(R.string.contact_name_not_empty));
                return;
            }

            if (CommonUtil.isStringEmpty(contactPhoneStr)) {
                showToast(getString(R.string.contact_phone_not_empty));
                return;
            }

            if (CommonUtil.isStringEmpty(contactQQStr)) {
                showToast(getString(R.string.contact_qq_not_empty));
                return;
            }

            if (CommonUtil.isStringEmpty(sysVersionStr)) {
                showToast(getString(R.string.sys_version_not_empty));
                return;
            }

            ApplyRequestModel model = new ApplyRequestModel();
            model.contactName = contactNameStr;
            model.phone = contactPhoneStr;
            model.qq = contactQQStr;
            // The store name comes from the displayed label, and type reuses the model's state, so
            // a state-1 record is sent with type 1.
            model.storeName = storeName.getText().toString();
            model.systemType = sysVersionStr;
            model.type = checkStockModel.state;

            InventoryWebHelper.applyInstall(model, new IResultListener() {
                @Override
                public void onResult(CoreFuncReturn result) {
                    // Only an OK result is parsed. result.tag is turned into text and read into a
                    // NetResultModel, whose message is shown whatever the code. The screen closes
                    // only on NetCodeConstants.SUCCESS, and a result that is not OK gives no
                    // feedback.
                    if (result.isOK) {
                        NetResultModel netResultModel = new NetResultModel();
                        netResultModel.setModelByJson(result.tag + "");
                        showToast(netResultModel.message);
                        if (netResultModel.code.equals(NetCodeConstants.SUCCESS)) {
                            finish();
                        }
                    }
                }
            });
        });
    }

    /**
     * Each changeStyle call paints one step: the circle's text colour and background, a connecting
     * line's colour and the caption colour. In state 0 only step one is blue. In state 1, steps
     * one and two and the first line are blue.
     */
    private void setStatus(int status) {
        switch (status) {
            case 0:
                changeStyle(R.color.white, R.drawable.bg_solid_1ea9d1_oval, R.color._999999, R.color._1ea9d1, numberOne, lineOne, numberTextOne);
                changeStyle(R.color._333333, R.drawable.bg_solid_f0f0f0_oval, R.color._999999, R.color._333333, numberTwo, lineTwo, numberTextTwo);
                changeStyle(R.color._333333, R.drawable.bg_solid_f0f0f0_oval, R.color._999999, R.color._333333, numberThree, lineTwo, numberTextThree);
                break;
            case 1:
                changeStyle(R.color.white, R.drawable.bg_solid_1ea9d1_oval, R.color._1ea9d1, R.color._1ea9d1, numberOne, lineOne, numberTextOne);
                changeStyle(R.color.white, R.drawable.bg_solid_1ea9d1_oval, R.color._999999, R.color._1ea9d1, numberTwo, lineTwo, numberTextTwo);
                changeStyle(R.color._333333, R.drawable.bg_solid_f0f0f0_oval, R.color._999999, R.color._333333, numberThree, lineTwo, numberTextThree);

                applyFinishedTips.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * All colour and drawable arguments are resource ids resolved here. colorOne and resourceOne
     * style the circle, colorTwo colours the line view, and colorThree colours the caption.
     */
    private void changeStyle(int colorOne, int resourceOne, int colorTwo, int colorThree, TextView textViewOne, View textViewTwo, TextView textViewThree) {
        textViewOne.setTextColor(getResources().getColor(colorOne));
        textViewOne.setBackgroundResource(resourceOne);
        textViewTwo.setBackgroundColor(getResources().getColor(colorTwo));
        textViewThree.setTextColor(getResources().getColor(colorThree));
    }
}
