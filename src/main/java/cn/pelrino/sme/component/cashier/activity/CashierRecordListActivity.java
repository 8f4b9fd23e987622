/*
 * Hosts two tabs, income records and expense records, in a ViewPager and keeps both filtered to
 * the same date range. A default range is computed when the activity object is built and is handed
 * to both fragments before they are added. Picking a range in the date filter dialog, which is
 * opened from the dashboard view in the navigation bar, pushes the new range to both fragments.
 * The pager adapter points the fragment fields at the instances the fragment manager actually
 * attaches, so later range updates reach the pages on screen.
 */
package cn.pelrino.sme.component.cashier.activity;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.component.cashier.CashierManager;
import cn.pelrino.sme.component.cashier.fragment.ExpendFragment;
import cn.pelrino.sme.component.cashier.fragment.IncomeFragment;
import cn.pelrino.sme.component.cashier.interfaces.OnDateFilter;
import cn.pelrino.sme.component.cashier.util.CashierUtil;
import cn.pelrino.sme.component.cashier.widgets.DateFilterDialog;
import cn.pelrino.sme.component.cashier.widgets.TableDashboardView;

import com.eltetor.baseview.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CashierRecordListActivity extends BaseActivity {

	private DateFilterDialog dateFilterDialog;
	private TableDashboardView tableDashboardView;
	public FragmentPagerAdapter adapter;
	ViewHolder viewHolder;
	/**
	 * Order must match mFragments: position 0 is income, position 1 is expense.
	 */
	private final List<String> titles=Arrays.asList("收款记录","支出记录");
	/**
	 * Tab opened first; 0 selects the income tab.
	 */
	private int index=0;
	private IncomeFragment incomeFragment;
	private ExpendFragment expendFragment;
	private Date startDate;
	private Date endDate;
	/**
	 * The range is computed here so it already exists when initView passes it to both fragments
	 * during onCreate.
	 */
	public CashierRecordListActivity(){
		Calendar calendarStartDate = CashierUtil.getSpecifiedDay(Calendar.getInstance(), -2, 0, 0, 0, 0);
		Calendar calendarEndDate = CashierUtil.getSpecifiedDay(Calendar.getInstance(), 0, 23, 59, 59, 999);
		startDate=calendarStartDate.getTime();
		endDate =calendarEndDate.getTime();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashier_recordlist_activity);
		initView();
		setView();
	}

	class ViewHolder {
		public ViewHolder(Activity v) {
			nav = (YSBNavigationBar) v.findViewById(R.id.nav);
			pstTabTitle = (PagerSlidingTabStrip) v.findViewById(R.id.cashier_tabTitle);
			mViewPager = (ViewPager) v.findViewById(R.id.integral_vPager);
		}

		YSBNavigationBar nav;
		PagerSlidingTabStrip pstTabTitle;
		ViewPager mViewPager;		
	}
	
	private void initView()
	{
		viewHolder = new ViewHolder(this);
		final List<Fragment> mFragments = new ArrayList<Fragment>();
		incomeFragment=new IncomeFragment();
		expendFragment=new ExpendFragment();
		incomeFragment.setDateFilter(startDate, endDate);
		expendFragment.setDateFilter(startDate, endDate);
		tableDashboardView=new TableDashboardView(this);
		mFragments.add(incomeFragment);
		mFragments.add(expendFragment);
		dateFilterDialog=new DateFilterDialog(this);
		adapter=new FragmentPagerAdapter(getSupportFragmentManager()){
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				return titles.get(position);
			}
			
			@Override
			public int getCount() {
				return mFragments.size();
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// After the activity is recreated, the fragment manager may return a restored
				// fragment instead of the one built in initView; storing that instance keeps
				// setDateFilter calls aimed at the page actually attached.
				Object item = super.instantiateItem(container, position);
				if (item instanceof IncomeFragment) {
					incomeFragment = (IncomeFragment) item;
				} else if (item instanceof ExpendFragment) {
					expendFragment = (ExpendFragment) item;
				}
				mFragments.set(position, (Fragment) item);
				return item;
			}
			
			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes every page be recreated whenever notifyDataSetChanged is
				// called.
				return POSITION_NONE;
			}
		};
		viewHolder.mViewPager.setAdapter(adapter);
		// With only two pages, a limit of 2 keeps both fragments alive while either tab is shown.
		viewHolder.mViewPager.setOffscreenPageLimit(2);
		viewHolder.pstTabTitle.setViewPager(viewHolder.mViewPager);
		viewHolder.pstTabTitle.setTextColorResource(R.color._333333);
		viewHolder.pstTabTitle.setTextSize(16);
		viewHolder.mViewPager.setCurrentItem(index);
		tableDashboardView.setOnEventsLisenter(new TableDashboardView.OnEventsLisenter() {//筛选
			
			@Override
			public void onFilter() {
				// Skips show() while the dialog is already up, so repeated taps do not open it
				// twice.
				if(dateFilterDialog!=null&&!dateFilterDialog.isShowing())
				dateFilterDialog.show();
			}

			@Override
			public void onDataViewClick() {
				CashierManager.enterDataTablesPage(CashierRecordListActivity.this,null);
			}
		});
	}
	
	private void setView(){
		viewHolder.nav.setTitle("收支记录");
		viewHolder.nav.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CashierRecordListActivity.this.finish();
			}
		});
		viewHolder.nav.addViewToRightLayout(tableDashboardView);
		this.dateFilterDialog.setOnTimeFilter(new OnDateFilter() {
			@Override
			public void onFilter(Date startDate,Date endDate) {
				// A range with a missing end is ignored; otherwise both tabs get the same new
				// range.
				if(startDate==null||endDate==null)return;
				incomeFragment.setDateFilter(startDate, endDate);
				expendFragment.setDateFilter(startDate, endDate);
			}
		});
	}
	
}
