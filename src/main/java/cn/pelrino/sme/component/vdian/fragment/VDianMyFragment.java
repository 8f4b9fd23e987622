/*
 * Shows the shop's "me" screen: the signed-in user's store name, plus four text rows that open the
 * delivery charge setting, shopping list, contact phone and voice reminder screens through
 * VdianManager. onViewCreated must call init, which looks up every view, before set, which uses
 * those views. Each click handler first checks FastClickDetectUtil and returns without navigating
 * when it reports a fast click.
 */
package cn.pelrino.sme.component.vdian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.baseviews.BaseFragment;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.component.vdian.VdianManager;

import com.eltetor.utils.FastClickDetectUtil;

/**
 * 描述：微店-- 我
 */

public class VDianMyFragment extends BaseFragment {

    private YSBNavigationBar nav_vdian_my;
    private ImageView iv_logo;
    private TextView tv_store_name;
    private TextView tv_charge_setting;
    private TextView tv_shopping_list;
    private TextView tv_contact_phone;
    private TextView tv_remind_setting;

    /**
     * Takes no arguments and sets no bundle; the only data shown comes from AuthManager when the
     * view is created.
     */
    public static VDianMyFragment newInstance(){
        return new VDianMyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.component_vdian_my_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before set, because set dereferences the TextView fields that init assigns.
        init(view);

        set();
    }

    private void set() {
        // The store name is read from the current user info each time the view is created.
        tv_store_name.setText(AuthManager.getUserInfo().storeName);
        tv_charge_setting.setOnClickListener(v -> {
            // Returns early when isFastClick reports true, so the settings screen is not opened by
            // that tap.
            if (FastClickDetectUtil.isFastClick()) return;

            VdianManager.enterVDianDeliveryChargeSettingActivity(v.getContext());
        });

        tv_shopping_list.setOnClickListener(v -> {
            if (FastClickDetectUtil.isFastClick()) return;

            VdianManager.enterVDianShoppingListActivity(v.getContext());
        });

        tv_contact_phone.setOnClickListener(v -> {
            if (FastClickDetectUtil.isFastClick()) return;

            VdianManager.enterVDianContactPhoneActivity(v.getContext());
        });

        tv_remind_setting.setOnClickListener(v -> {
            if (FastClickDetectUtil.isFastClick()) return;
            VdianManager.enterVDianVoiceRemindActivity(v.getContext());
        });
    }

    private void init(View view) {
        // Each field is found by its id in component_vdian_my_fragment; an id missing from that
        // layout would leave the field null and make set fail.
        nav_vdian_my = view.findViewById(R.id.nav_component_vdian_my_fragment);
        iv_logo = view.findViewById(R.id.iv_component_vdian_my_fragment_store_logo);
        tv_store_name = view.findViewById(R.id.tv_component_vdian_my_fragment_store_name);
        tv_charge_setting = view.findViewById(R.id.tv_component_vdian_my_fragment_charge_setting);
        tv_shopping_list = view.findViewById(R.id.tv_component_vdian_my_fragment_shopping_list);
        tv_contact_phone = view.findViewById(R.id.tv_component_vdian_my_fragment_contact_phone);
        tv_remind_setting = view.findViewById(R.id.tv_component_vdian_my_fragment_voice_remind_setting);
    }
}
