/*
 * Activity with two switches for voice reminders, one for the app and one for the PC. getData sets
 * both switches from getVoiceWarning, where a value of 0 means on and any other value means off.
 * Flipping a switch calls updateVoiceWarning with 0 for on or 1 for off on that channel, and -1 on
 * the other channel. Only a successful update calls toggleSwitch to set the switch to the
 * requested state.
 */
package cn.pelrino.sme.component.vdian.activity;

import android.os.Bundle;
import android.view.View;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.SwitchButton;
import cn.pelrino.sme.component.vdian.model.GetVoiceWarningModel;
import cn.pelrino.sme.component.vdian.net.VdianMyWebHelper;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.List;

public class VDianMyVoiceRemindActivity extends BaseActivity {
    private SwitchButton sb_remind_business_background_app, sb_remind_business_background_pc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before set and getData, because both use the switches that init finds.
        init();
        set();
        getData();
    }

    private void set() {
        sb_remind_business_background_app.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchButton view) {
                // -1 is sent for the channel that is not being changed.
                updateVoiceWarning(0,-1,view);
            }

            @Override
            public void toggleToOff(SwitchButton view) {
                updateVoiceWarning(1,-1,view);
            }
        });

        sb_remind_business_background_pc.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchButton view) {
                updateVoiceWarning(-1,0,view);
            }

            @Override
            public void toggleToOff(SwitchButton view) {
                updateVoiceWarning(-1,1,view);
            }
        });

    }

    /**
     * The switch state comes from the values that were sent, not from the server reply. For
     * example, turning the PC switch on sends (-1, 0), so pc == 0 and the switch is toggled on.
     * Turning the app switch off sends (1, -1), neither value is 0, and the switch is toggled off.
     */
    private void updateVoiceWarning(final int app, final int pc, final SwitchButton sb) {
        showLoadingView();
        VdianMyWebHelper.updateVoiceWarning(app, pc, new IModelResultListener() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, Object data, List dataList, String message, String hint) {
                hideLoadingView();

                if (app == 0 || pc == 0) {
                    sb.toggleSwitch(true);
                } else {
                    sb.toggleSwitch(false);
                }
            }

            // On a failure or a network error toggleSwitch is not called, so this code does not
            // change the switch.
            @Override
            public void onFail(String code, String message, String hint) {
                hideLoadingView();
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                hideLoadingView();
            }
        });
    }

    private void getData() {
        showLoadingViewWithWhiteBg();
        VdianMyWebHelper.getVoiceWarning(new IModelResultListener<cn.pelrino.sme.component.vdian.model.GetVoiceWarningModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, GetVoiceWarningModel data, List<GetVoiceWarningModel> dataList, String message, String hint) {
                // With null data both switches keep their current state, but the loader is still
                // hidden.
                if (data != null) {
                    if (data.voiceApp == 0) {
                        sb_remind_business_background_app.setOpened(true);
                    } else {
                        sb_remind_business_background_app.setOpened(false);
                    }

                    if (data.voicePc == 0) {
                        sb_remind_business_background_pc.setOpened(true);
                    } else {
                        sb_remind_business_background_pc.setOpened(false);
                    }
                }
                // Hiding the loader is posted to the switch's message queue, so it happens after
                // this callback returns and the switches have been set.
                sb_remind_business_background_pc.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingView();
                    }
                });
            }

            @Override
            public void onFail(String code, String message, String hint) {
                hideLoadingView();
                showToast(message);
            }

            @Override
            public void onError(String errorMsg) {
                hideLoadingView();
                // A network error replaces the page with a retry view that runs getData again, and
                // getData shows the loader again.
                showFailedLoading(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getData();
                    }
                });
            }
        });
    }

    private void init() {
        setContentView(R.layout.component_vdian_my_voice_remind_activity);
        sb_remind_business_background_app = findViewById(R.id.sb_component_vdian_my_voice_remind_business_background_app);
        sb_remind_business_background_pc = findViewById(R.id.sb_component_vdian_my_voice_remind_business_background_pc);
    }
}
