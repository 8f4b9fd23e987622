/*
 * Lets the merchant view and edit up to three contact phone numbers. onCreate inflates the layout,
 * wires the save button and then loads the current numbers. The save button stays invisible until
 * that load succeeds, so the user cannot submit before the fields are filled. Saving checks only
 * the first number, sends all three through VdianMyWebHelper.updatePhones and closes the screen on
 * success.
 */
package cn.pelrino.sme.component.vdian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.component.vdian.model.GetPhonesModel;
import cn.pelrino.sme.component.vdian.net.VdianMyWebHelper;

import com.eltetor.baseview.widget.drawable.ShapeDrawable;
import com.eltetor.common.CommonUtil;
import com.eltetor.common.DensityUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

/**
 * 联系手机号码Activity
 */
public class VDianMyContactPhoneActivity extends BaseActivity {

    private YSBNavigationBar nav;
    private TextView tv_short_note;
    private EditText edt_phone_1;
    private EditText edt_phone_2;
    private EditText edt_phone_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        set();
        getData();
    }

    private void getData() {
        // The white-background loading view covers the empty form while the request runs.
        this.showLoadingViewWithWhiteBg();

        VdianMyWebHelper.getPhones(new IModelResultListener<GetPhonesModel>() {
            @Override
            public void onSuccess(String code, GetPhonesModel data, List<GetPhonesModel> dataList, String message, String hint) {
                // A null result leaves all three fields empty, but the save button is still shown
                // below.
                if (data != null) {
                    edt_phone_1.setText(data.phone);
                    edt_phone_2.setText(data.phone2);
                    edt_phone_3.setText(data.phone3);
                }

                // The save button becomes visible only on success; onFail hides the spinner
                // without this, so after a failed load the button stays hidden.
                nav.setRightVisibility(View.VISIBLE);
                hideLoadingView();
            }

            @Override
            public void onFail(String code, String message, String hint) {
                hideLoadingView();
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                hideLoadingView();
                // A network error swaps in a failed-loading page whose click calls getData again,
                // repeating the whole load including the spinner.
                showFailedLoading(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData();
                    }
                });
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }
        });
    }

    private void set() {
        // The button is hidden until getData succeeds, so an unloaded form cannot be submitted.
        nav.setRightVisibility(View.INVISIBLE);
        nav.setRightListener(v -> {
            String phone1 = edt_phone_1.getText().toString().trim();
            String phone2 = edt_phone_2.getText().toString().trim();
            String phone3 = edt_phone_3.getText().toString().trim();

            // Only the first number is checked: it must be non-empty and exactly 11 characters
            // after trimming, so "1381234567" (10 characters) is rejected. The second and third
            // numbers are sent as typed, even if empty.
            if (CommonUtil.isStringEmpty(phone1) || phone1.length() != 11) {
                showToast("第一个电话需输入手机号，用于接收短信");
                return;
            }

            showLoadingView();

            VdianMyWebHelper.updatePhones(phone1, phone2, phone3, new IModelResultListener() {

                @Override
                public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                    showToast(message);
                    hideLoadingView();
                    // The screen closes only after the server accepts the update; on failure the
                    // user stays on the form with the server's message.
                    finish();
                }

                @Override
                public void onFail(String code, String message, String hint) {
                    showToast(message);
                    hideLoadingView();
                }

                @Override
                public void onError(String errorMsg) {
                    // A network error only removes the spinner and shows no message, leaving the
                    // form open for another attempt.
                    hideLoadingView();
                }

                @Override
                public boolean onGetResultModel(NetResultModel resultModel) {
                    return true;
                }
            });
        });
    }

    private void init() {
        setContentView(R.layout.component_vdian_my_contact_phone_activity);

        nav = findViewById(R.id.nav_component_vdian_my_contact_phone);
        tv_short_note = findViewById(R.id.tv_component_vdian_my_contact_phone_short_note);
        edt_phone_1 = findViewById(R.id.edt_component_vdian_my_contact_phone_1);
        edt_phone_2 = findViewById(R.id.edt_component_vdian_my_contact_phone_2);
        edt_phone_3 = findViewById(R.id.edt_component_vdian_my_contact_phone_3);

        // Gives the short note text a light tinted background with 3dp rounded corners, converted
        // to pixels for the screen density.
        ShapeDrawable shapeDrawable = new ShapeDrawable.ShapeDrawableBuilder()
                .setColor(this.getResources().getColor(R.color._e7f7ff))
                .setCornerRadius(DensityUtil.dip2px(this, 3f))
                .build();
        tv_short_note.setBackground(shapeDrawable);
    }
}
