/*
 * Shows bank card transfer limits in two tabs, 储蓄卡 and 信用卡, each backed by a BankCardListFragment.
 * The constructor fills the tab titles. onCreate binds the views, sets the title and wires the
 * back button. The inner adapter gives the view pager one cached fragment per tab, and the tab
 * strip mirrors the pager.
 */
package com.brivovik.payment.more.ysb_quickpass.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.eltetor.baseview.TITActivity;
import com.eltetor.baseview.widget.PagerSlidingTabStrip;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_quickpass.fragments.BankCardListFragment;
import com.brivovik.payment.more.ysb_quickpass.widgets.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class BankCardTrasferLimitationActivity extends TITActivity {

    private NavigationBar navigationBar;
    private PagerSlidingTabStrip tabTitle;
    private ViewPager mViewPager;
    private LimitFragmentPagerAdapter mDailyFragmentPagerAdapter;
    /**
     * Filled in the constructor before any view exists. Its size is the adapter's page count, and
     * each entry is a tab label.
     */
    private List<String> titles = new ArrayList<>();
    /**
     * Created lazily by the adapter and kept on the activity, so each request for a page returns
     * the same instance.
     */
    private BankCardListFragment bankCardListFragment_debit, bankCardListFragment_credit;

    public BankCardTrasferLimitationActivity() {
        titles.add("储蓄卡");
        titles.add("信用卡");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_trasfer_limitation);

        initViews();
        setDatas();
        setLisener();
    }

    private void setDatas() {
        navigationBar.setTitle("银行卡限额");
    }

    private void initViews() {
        navigationBar = findViewById(R.id.quickpay_banklist_nav);

        tabTitle = findViewById(R.id.tabTitle);
        mViewPager = findViewById(R.id.viewPager);

        mDailyFragmentPagerAdapter = new LimitFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mDailyFragmentPagerAdapter);
        tabTitle.setViewPager(mViewPager);
        // With only two pages, a limit of 4 keeps both fragments alive while switching tabs.
        mViewPager.setOffscreenPageLimit(4);
        tabTitle.setTextSize(14);
        tabTitle.setTextColorResource(R.color._2f3132);
    }

    private void setLisener() {
        navigationBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankCardTrasferLimitationActivity.this.finish();
            }
        });
    }


    /**
     * FragmentStatePagerAdapter may call getItem again after dropping a page's state; the cached
     * fields make it hand back the same fragment instance.
     */
    private class LimitFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public LimitFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to 0 and 1, the two cases handled here. The argument
            // passed to getInstance matches the tab index.
            Fragment f = null;
            switch (position) {
                case 0:
                    if (bankCardListFragment_debit == null) {
                        bankCardListFragment_debit = BankCardListFragment.getInstance(0);
                    }
                    f = bankCardListFragment_debit;
                    break;
                case 1:
                    if (bankCardListFragment_credit == null) {
                        bankCardListFragment_credit = BankCardListFragment.getInstance(1);
                    }
                    f = bankCardListFragment_credit;
                    break;
            }
            return f;
        }
    }
}
