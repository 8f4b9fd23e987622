/*
 * Hosts three tab pages (orders, products, and the "my" page) in one container, and swaps between
 * them by hiding and showing fragments rather than replacing them. init binds the tab views,
 * creates all three fragments up front, adds only the order fragment and records it in
 * currentFragment. initListener gives each tab a click handler that marks its own icon selected,
 * clears the other two, and commits the transaction built by switchFragment. switchFragment adds a
 * fragment on its first visit and afterwards only hides and shows, so fragments stay attached with
 * their views. currentFragment is the shared state that must always name the fragment currently
 * shown.
 */
package cn.pelrino.sme.component.vdian.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.utils.StatusBarUtil;
import cn.pelrino.sme.component.vdian.fragment.VDianMyFragment;
import cn.pelrino.sme.component.vdian.fragment.VdianOrderHomeFragment;
import cn.pelrino.sme.component.vdian.fragment.VdianProductFragment;

/**
 * 电商服务 首页
 */

public class VdianHomeManagerActivity extends BaseActivity {
    private LinearLayout llTabOrder, llTabProduct, ll_tab_my;
    private ImageView ivTabOrder, ivTabProduct, iv_tab_my;
    private TextView tvTabOrder, tvTabProduct;

    private VdianOrderHomeFragment vdianOrderHomeFragment;
    private VdianProductFragment vdianProductFragment;
    private VDianMyFragment vDianMyFragment;

    /**
     * Always the visible fragment, so switchFragment knows which one to hide; it must be set
     * before the first tab click, or the show branch would hide null.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.component_vdian_home_manager_activity);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0, false);
        init();
        initListener();
    }

    private void init() {
        llTabOrder = (LinearLayout) findViewById(R.id.ll_tab_order);
        ivTabOrder = (ImageView) findViewById(R.id.iv_tab_order);
        tvTabOrder = (TextView) findViewById(R.id.tv_tab_order);

        llTabProduct = (LinearLayout) findViewById(R.id.ll_tab_product);
        ivTabProduct = (ImageView) findViewById(R.id.iv_tab_product);
        tvTabProduct = (TextView) findViewById(R.id.tv_tab_product);

        ll_tab_my = (LinearLayout) findViewById(R.id.ll_tab_my);
        iv_tab_my = (ImageView) findViewById(R.id.iv_tab_my);

        vdianOrderHomeFragment = VdianOrderHomeFragment.newInstance();
        vdianProductFragment = VdianProductFragment.newInstance();
        vDianMyFragment = VDianMyFragment.newInstance();
        // Set to the order fragment before it is added, so the first switch to another tab hides
        // it. This add uses no tag, unlike the adds in switchFragment, which tag by class name.
        currentFragment = vdianOrderHomeFragment;
        getSupportFragmentManager().beginTransaction().add(R.id.fl_vdian_fl_root, vdianOrderHomeFragment).commit();
    }

    private void initListener() {
        // Each handler resets all three icons, so exactly one tab looks selected whichever tab was
        // active before.
        llTabOrder.setOnClickListener(view -> {
            ivTabProduct.setImageResource(R.drawable.vdian_product_manager_not_selected);
            ivTabOrder.setImageResource(R.drawable.vdian_order_manager_icon_selected);
            iv_tab_my.setImageResource(R.drawable.vdian_my_icon_not_selected);
            // switchFragment only builds the transaction; the commit happens here.
            switchFragment(vdianOrderHomeFragment).commit();
        });

        llTabProduct.setOnClickListener(view -> {
            ivTabProduct.setImageResource(R.drawable.vdian_product_manager_selected);
            ivTabOrder.setImageResource(R.drawable.vdian_order_manager_icon_not_selected);
            iv_tab_my.setImageResource(R.drawable.vdian_my_icon_not_selected);
            switchFragment(vdianProductFragment).commit();
        });

        ll_tab_my.setOnClickListener(view -> {
            ivTabProduct.setImageResource(R.drawable.vdian_product_manager_not_selected);
            ivTabOrder.setImageResource(R.drawable.vdian_order_manager_icon_not_selected);
            iv_tab_my.setImageResource(R.drawable.vdian_my_icon_selected);
            switchFragment(vDianMyFragment).commit();
        });
    }

    /**
     * Returns an uncommitted transaction that hides the current fragment and adds or shows the
     * target. Tapping the tab already shown hides and shows the same fragment in one transaction,
     * so it stays visible.
     */
    private FragmentTransaction switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // First visit: the fragment is added with its class name as tag; later visits take the
        // show branch.
        if (!targetFragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.fl_vdian_fl_root, targetFragment, targetFragment.getClass().getName());
        } else {
            // Reached only for fragments already added, which includes the one added in init, so
            // currentFragment is non-null here.
            transaction.hide(currentFragment).show(targetFragment);
        }
        // Updated before the caller commits, so the next click hides this fragment.
        currentFragment = targetFragment;
        return transaction;
    }
}
