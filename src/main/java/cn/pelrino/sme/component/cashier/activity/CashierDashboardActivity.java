/*
 * Shows the cashier dashboard: totals for a date range plus a single-line chart of per-point
 * sales. onCreate builds the views and chart, registers listeners, then calls refresh, which
 * requests chart statistics for startDate..endDate through CashierWebHelper and passes the result
 * to setDatas. setDatas fills the totals text and rebuilds the one dataset set1 and the axis
 * ranges. The date filter dialog's callback replaces the range, rewrites the header and calls
 * refresh again. isTimeSharing is read by setDatas, setXRange and the x-axis formatter, so entry x
 * values and labels use one unit: epoch minutes within a day, or local day numbers across days.
 */
package cn.pelrino.sme.component.cashier.activity;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.BaseActivity;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.component.cashier.CashierManager;
import cn.pelrino.sme.component.cashier.interfaces.OnDateFilter;
import cn.pelrino.sme.component.cashier.model.ChartModel;
import cn.pelrino.sme.component.cashier.net.CashierWebHelper;
import cn.pelrino.sme.component.cashier.util.CashierUtil;
import cn.pelrino.sme.component.cashier.util.DataUtils;
import cn.pelrino.sme.component.cashier.widgets.DateFilterDialog;
import cn.pelrino.sme.component.cashier.widgets.HintMarkerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.eltetor.common.DecimalUtil;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 现金收银台 收银仪表盘
 */

public class CashierDashboardActivity extends BaseActivity implements OnChartValueSelectedListener {
    /**
     * Today's start and end in milliseconds; used only for the x-axis bounds set in initChart
     * before any data arrives.
     */
    private long currentSelectedStartDate =
            CashierUtil.getStartTimeOfDay(new Date().getTime(), null);
    private long currentEndDate = CashierUtil.getEndTimeOfDay(new Date().getTime(), null);

    /**
     * Range sent to the server by refresh; starts as the current day and is replaced by the date
     * filter callback.
     */
    private Date startDate;
    private Date endDate;

    private YSBNavigationBar nav;
    private TextView tvCurrentDate;
    private View rl_datafilter;
    private TextView tvTotalMoney;
    private TextView tvBillsnumber;
    private TextView tvAvgPrice;
    private TextView tvTotalOut;
    private LineChart chartToday;
    private DateFilterDialog dateFilterDialog;
    private ImageView tv_apply_bill_detail;
    private ScrollView scrollView;
    private ImageView imgDateFilter;

    /**
     * True: x values are minutes since the epoch and labels are HH:mm. False: x values are local
     * day numbers and labels are MM.dd. Set by the filter callback and overwritten from the
     * server's chartType in setDatas.
     */
    private boolean isTimeSharing = true;
    private YAxis yAxis;

    private static final int MAX_MONEY_NEAR_30DAY = 6000;
    /**
     * Placeholder y-axis maximum until setYRange computes one from real totals.
     */
    private static final int MAX_MONEY_PER_DAY_DEFAULT = 60;

    /**
     * The chart's only dataset; created or fetched in initChart(int, float) and cleared and
     * refilled on every load.
     */
    private LineDataSet set1;
    private XAxis xAxis;

    protected Typeface tfRegular;

    protected Typeface tfLight;

    /**
     * Marker shown over a highlighted point; setDatas tells it which time mode to display.
     */
    private HintMarkerView mv;


    /**
     * startDate and endDate come from CashierUtil.getStartOfDay/getEndOfDay on the current
     * calendar, so the first refresh covers today.
     */
    public CashierDashboardActivity() {
        CashierUtil.getSpecifiedDay(Calendar.getInstance(), -31, 0, 0, 0, 0);
        CashierUtil.getSpecifiedDay(Calendar.getInstance(), 0, 23, 59, 59, 999);
        Calendar startDateCalendar = CashierUtil.getStartOfDay(Calendar.getInstance());
        Calendar endDateCalendar = CashierUtil.getEndOfDay(Calendar.getInstance());
        this.startDate = startDateCalendar.getTime();
        this.endDate = endDateCalendar.getTime();
    }

    /**
     * The order matters: initViews creates set1, mv and the dialog before setListeners registers
     * on them and before refresh, whose callback calls setDatas using set1 and mv.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cashier_dashboard_activity);
        initViews();
        setListeners();
        refresh();
    }

    private void initViews() {
        nav = (YSBNavigationBar) findViewById(R.id.nav);
        rl_datafilter = findViewById(R.id.rl_datafilter);
        tv_apply_bill_detail = (ImageView) findViewById(R.id.tv_apply_bill_detail);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        imgDateFilter = (ImageView) findViewById(R.id.img_date_filter);

        tvCurrentDate = (TextView) findViewById(R.id.tv_currentDate);
        tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
        tvBillsnumber = (TextView) findViewById(R.id.tv_billsnumber);
        tvAvgPrice = (TextView) findViewById(R.id.tv_avg_price);
        tvTotalOut = (TextView) findViewById(R.id.tv_total_out);
        chartToday = (LineChart) findViewById(R.id.chart_today);
        dateFilterDialog = new DateFilterDialog(this);
        nav.setTitle(getString(R.string.cashier_title));
        // The header starts with today's date and the "today" suffix, matching the default range.
        tvCurrentDate.setText(CashierUtil.getTime(new Date(), "yyyy-MM-dd") + "（今天）");
        initChart();

    }

    /**
     * Sets up chart styling, the marker, drag and zoom, and both axes, then creates the dataset;
     * the x bounds start as today in epoch minutes.
     */
    private void initChart() {
        //chart 的背景颜色
        chartToday.setBackgroundColor(Color.WHITE);
        //隐藏描述label
        chartToday.getDescription().setEnabled(false);
        //触摸事件
        chartToday.setTouchEnabled(true);
        // Selection callbacks go to onValueSelected and onNothingSelected, which only write logs.
        chartToday.setOnChartValueSelectedListener(this);
        //不绘制网格背景
        chartToday.setDrawGridBackground(false);

        // setChartView gives the marker the chart so it can keep itself inside the chart's bounds.
        mv = new HintMarkerView(this, R.layout.chart_custom_marker_view);
        mv.setChartView(chartToday); // For bounds control
        chartToday.setMarker(mv);
        //启动拖动
        chartToday.setDragEnabled(true);
        //启动缩放
        chartToday.setScaleEnabled(true);
        //设置touch状态的向着x方向和y方向上进行缩放
        chartToday.setPinchZoom(true);


        xAxis = chartToday.getXAxis();
        //设置XAxis位置 bottom 底部  top 顶部
        xAxis.enableGridDashedLine(10f, 20f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //是否绘制X轴上的对应文字
        xAxis.setDrawLabels(true);
        xAxis.setTextColor(ContextCompat.getColor(this, R.color._333333));
        xAxis.setTextSize(10f);
        //设置X轴上label 坐标数目
        xAxis.setLabelCount(9, true);
        //X轴上label两点直接的最小距离，
        //如果使用默认值，itemshow相邻两个可能会有一定的缝隙
        xAxis.setGranularity(1f);
        // Axis values are minutes, not milliseconds, matching the x values setDatas produces in
        // time-sharing mode.
        xAxis.setAxisMinimum(TimeUnit.MILLISECONDS.toMinutes(currentSelectedStartDate));
        xAxis.setAxisMaximum(TimeUnit.MILLISECONDS.toMinutes(currentEndDate));
        // Turns an axis value back into a date label. In time-sharing mode the value is minutes,
        // converted to milliseconds and formatted in the default zone. Otherwise it is a local day
        // number: day n maps to 00:00 UTC of day n, and formatting in UTC prints that same
        // calendar date, which is the local date setDatas placed the item in.
        xAxis.setValueFormatter(new ValueFormatter() {
            private SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");

            @Override
            public String getFormattedValue(float value) {
                if (isTimeSharing) {
                    mFormat = new SimpleDateFormat("HH:mm");
                    long millis = TimeUnit.MINUTES.toMillis((long) value);

                    return mFormat.format(new Date(millis));
                } else {
                    mFormat = new SimpleDateFormat("MM.dd");
                    mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    long millis = TimeUnit.DAYS.toMillis((long) value);
                    return mFormat.format(new Date(millis));
                }
            }
        });
        // Only the left axis is used; setYRange later adjusts its bounds.
        yAxis = chartToday.getAxisLeft();
        YAxis rightAxis = chartToday.getAxisRight();
        rightAxis.setEnabled(false);
        //虚线条的长度和线之前的空隙
        yAxis.enableGridDashedLine(10f, 5f, 0f);
        //数据范围
        yAxis.setAxisMinimum(0);
        yAxis.setAxisMaximum(MAX_MONEY_PER_DAY_DEFAULT);

//去掉下面的label框
        Legend l = chartToday.getLegend();
        l.setEnabled(false);
        // Creates set1 and attaches it to the chart, so setDatas always has a dataset to clear and
        // fill.
        initChart(24, 50);
        chartToday.setScaleEnabled(true);

        chartToday.animateX(1500);

    }

    private void setListeners() {

        // On touch down, stops the ScrollView from taking the gesture so drags and pinches reach
        // the chart. Up or cancel hands scrolling back. Returning false lets the chart still
        // handle the event itself.
        chartToday.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        rl_datafilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the dialog if it is not already open, so repeated taps do not show it
                // again.
                if (dateFilterDialog != null && !dateFilterDialog.isShowing()) {
                    dateFilterDialog.show();
                }
            }
        });

        tv_apply_bill_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashierManager.enterApplyBillDeatil(CashierDashboardActivity.this);

            }
        });

        // Ignores the result when either date is null. Otherwise it stores the range and picks a
        // header format: today alone gets the "today" suffix, another single day shows its date
        // with both times, and a multi-day range shows two dates.
        dateFilterDialog.setOnTimeFilter(new OnDateFilter() {
            @Override
            public void onFilter(Date sDate, Date eDate) {
                if (sDate == null || eDate == null) {
                    return;
                }
                startDate = sDate;
                endDate = eDate;
                //重新设置时间

                if (CashierUtil.isSameDay(startDate, new Date())
                        && CashierUtil.isSameDay(startDate, endDate)) {
                    tvCurrentDate.setText(CashierUtil.getTime(startDate, "yyyy-MM-dd") + "（今天）");
                } else if (CashierUtil.isSameDay(startDate, endDate)) {
                    tvCurrentDate.setText(CashierUtil.getTime(startDate, "yyyy-MM-dd") +
                            "  (" + CashierUtil.getTime(startDate, " HH:mm:ss") +
                            "--" + CashierUtil.getTime(endDate, " HH:mm:ss") + ")");
                } else {
                    tvCurrentDate.setText(CashierUtil.getTime(startDate, "yyyy-MM-dd") +
                            "--" + CashierUtil.getTime(endDate, "yyyy-MM-dd"));
                }

                // Sets the time mode for the new request; setDatas can still overwrite it from the
                // response's chartType.
                if (DataUtils.isMoreThanOneDay(sDate, eDate)) {
                    isTimeSharing = false;
                } else {
                    isTimeSharing = true;
                }

              refresh();
            }
        });

    }

    /**
     * Applies a response: null is ignored. A position of 0 hides the bill-detail icon, 1 shows it,
     * and other values leave it unchanged.
     */
    private void setDatas(ChartModel model) {
        if (model == null) {
            return;
        }
        if (model.position == 0) {
            tv_apply_bill_detail.setVisibility(View.GONE);
        } else if (model.position == 1) {
            tv_apply_bill_detail.setVisibility(View.VISIBLE);
        }
        isTimeSharing = model.chartType == 0;
        mv.setTimesharing(isTimeSharing);
        // Money fields are formatted by DecimalUtil.FormatMoney and prefixed with the currency
        // symbol string.
        tvTotalMoney.setText(getString(R.string.symbol_rmb) + DecimalUtil.FormatMoney(model.total));
        tvBillsnumber.setText(model.count + "");
        tvAvgPrice.setText(getString(R.string.symbol_rmb) + DecimalUtil.FormatMoney(model.averagePrice));
        tvTotalOut.setText(getString(R.string.symbol_rmb) + DecimalUtil.FormatMoney(model.expenditure));

        // With no points the earlier range's entries are cleared. The no-data text only shows when
        // the chart holds no data at all.
        if (model.statisticsInfoDTOList == null || model.statisticsInfoDTOList.size() == 0) {
            chartToday.setNoDataText("暂无数据");
            set1.clear();
            chartToday.invalidate();
            return;
        }
        // With exactly one point, circles and value text are turned on so the lone point appears
        // as a marked dot with its amount; with more points they are off.
        if (model.statisticsInfoDTOList.size() == 1) {
            showCircle(model.statisticsInfoDTOList.size() == 1);
        } else {
            showCircle(false);
        }
        List<ChartModel.ItemBean> statisticsList = model.statisticsInfoDTOList;
        // Sorts in ItemBean's natural order. statisticsList is the same list object, so later
        // code, including setXRange's first and last elements, sees this order.
        Collections.sort(model.statisticsInfoDTOList);
        set1.clear();
        List<Entry> entries = new ArrayList<>();

        Collections.sort(statisticsList);
        for (int i = 0; i < statisticsList.size(); i++) {

            ChartModel.ItemBean item = statisticsList.get(i);
            long xValue = 0;
            long millis = TimeUnit.MILLISECONDS.toMinutes(item.millisecond);
            float yValue = item.total;
            // Multi-day mode adds the zone offset before taking whole days, so items fall on their
            // local date. For example, 72,000,000 ms (20:00 UTC on day 0) with a +8 h offset
            // becomes 100,800,000 ms, which is day 1.
            if (isTimeSharing)
                xValue = TimeUnit.MILLISECONDS.toMinutes(item.millisecond);
            else
                xValue = TimeUnit.MILLISECONDS.toDays(item.millisecond
                        + TimeZone.getDefault().getOffset(item.millisecond));
            entries.add(new Entry(xValue, yValue));
            // Entries go straight into the existing set1, so the chart keeps the same LineData
            // object.
            set1.addEntry(new Entry(xValue, yValue));
        }

        // Axis bounds are set after the entries are in. Both notify calls then make the dataset
        // and chart recompute their extents before invalidate redraws.
        setXRange(model);
        setYRange(model);
        set1.notifyDataSetChanged();

        chartToday.notifyDataSetChanged();
        chartToday.invalidate();
    }

    /**
     * If the chart already has a dataset, set1 is pointed at index 0 and emptied. Otherwise a
     * styled dataset is built and wrapped in new LineData. Either way, set1 ends up as the chart's
     * first dataset.
     */
    private void initChart(int count, float range) {
        // create a dataset and give it a type
        ArrayList<Entry> values = new ArrayList<Entry>();
        if (chartToday.getData() != null &&
                chartToday.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) chartToday.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.notifyDataSetChanged();
            chartToday.getData().notifyDataChanged();
            chartToday.notifyDataSetChanged();

        } else {
            set1 = new LineDataSet(values, null);
            set1.setDrawFilled(false);
            set1.setHighlightLineWidth(0.2f);
            set1.setDrawIcons(false);
            set1.enableDashedLine(10f, 0f, 0f);
            // 线颜色
            set1.setColor(Color.parseColor("#1ea9d1"));
            set1.setCircleColor(ContextCompat.getColor(this, R.color.black));
            set1.setLineWidth(2f);
            set1.setCircleRadius(0f);
            set1.setDrawCircleHole(false);
            set1.setDrawCircles(false);
            set1.setDrawValues(false);
            set1.setFormLineWidth(0.5f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15f);
            set1.setValueTextSize(9f);
            set1.enableDashedHighlightLine(10f, 5f, 0f);
            set1.setDrawFilled(false);
            // When filling is enabled, the area under the line reaches down to the left axis's
            // current minimum.
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chartToday.getAxisLeft().getAxisMinimum();
                }
            });

            // set the filled area
            if (Utils.getSDKInt() >= 18) {
                // drawables only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.chart_fade_red);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.BLACK);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the data sets

            // create a data object with the data sets
            LineData data = new LineData(dataSets);

            // set data
            chartToday.setData(data);

        }
    }

    /**
     * Sends the range as "yyyy-MM-dd HH:mm:ss" strings. Success goes to setDatas, which handles a
     * null model. Failures and errors show the given message as a toast.
     */
    private void refresh() {
        CashierWebHelper.getChartDatas(CashierUtil.getTime(startDate, "yyyy-MM-dd HH:mm:ss"),
                CashierUtil.getTime(endDate, "yyyy-MM-dd HH:mm:ss"),
                new IModelResultListener<ChartModel>() {
                    @Override
                    public boolean onGetResultModel(NetResultModel resultModel) {
                        return true;
                    }

                    @Override
                    public void onSuccess(String code, ChartModel data, List<ChartModel> dataList, String message, String hint) {
                        setDatas(data);
                    }

                    @Override
                    public void onFail(String code, String message, String hint) {
                        showToast(message);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        showToast(errorMsg);
                    }
        });
    }

    /**
     * Only logs the selected entry and the chart's visible and overall extents; it changes
     * nothing.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
        Log.i("LOW HIGH", "low: " + chartToday.getLowestVisibleX() + ", high: " + chartToday.getHighestVisibleX());
        Log.i("MIN MAX", "xMin: " + chartToday.getXChartMin() + ", xMax: " + chartToday.getXChartMax() + ", yMin: " + chartToday.getYChartMin() + ", yMax: " + chartToday.getYChartMax());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /**
     * Returns start plus Math.random() times range, truncated to long. For example, range 50 and
     * start 10 give values from 10 to 59.
     */
    protected long getRandom(float range, float start) {
        return (long) (Math.random() * range + start);
    }

    /**
     * Needs a non-empty list; setDatas returns earlier when it is empty. In time-sharing mode the
     * axis runs in minutes from the start of the first item's day to the end of the last item's
     * day. In day mode it uses local day numbers padded by three days on each side, so days
     * 100..106 give an axis of 97..109.
     */
    private void setXRange(ChartModel model) {

        List<ChartModel.ItemBean> statisticsList = model.statisticsInfoDTOList;
        Collections.sort(model.statisticsInfoDTOList);
        long scaleStart = 0;
        long scaleEnd = 0;
        scaleStart = CashierUtil.getStartTimeOfDay(statisticsList.get(0).millisecond, null);
        scaleEnd = CashierUtil.getEndTimeOfDay(statisticsList.get(statisticsList.size() - 1).
                millisecond, null);

        if (isTimeSharing) {
            long xStart = CashierUtil.getStartTimeOfDay(statisticsList.get(0).millisecond, null);
            long xEnd = CashierUtil.getEndTimeOfDay(statisticsList.get(statisticsList.size() - 1).
                    millisecond, null);
            xAxis.setAxisMinimum(TimeUnit.MILLISECONDS.toMinutes(xStart));
            xAxis.setAxisMaximum(TimeUnit.MILLISECONDS.toMinutes(xEnd));
        } else {
            long xStart = CashierUtil.getStartTimeOfDay(statisticsList.get(0).millisecond, null);
            long xEnd = CashierUtil.getEndTimeOfDay(statisticsList.get(statisticsList.size() - 1).
                    millisecond, null);
            xAxis.setAxisMinimum(TimeUnit.MILLISECONDS.toDays(xStart
                    + TimeZone.getDefault().getOffset(xStart)) - 3);
            xAxis.setAxisMaximum(TimeUnit.MILLISECONDS.toDays(xEnd
                    + TimeZone.getDefault().getOffset(xEnd)) + 3);
        }

    }

    /**
     * yMax starts at 0 and takes the largest total, so the axis runs from 0 to 1.5 times the peak:
     * a peak of 200 gives 0..300. If no total is above 0, the maximum becomes 0.
     */
    private void setYRange(ChartModel model) {
        List<ChartModel.ItemBean> statisticsList = model.statisticsInfoDTOList;
        Collections.sort(statisticsList);
        float yMin = 0;
        float yMax = 0;

        for (int i = 0; i < statisticsList.size(); i++) {

            ChartModel.ItemBean item = statisticsList.get(i);
            if (yMin > item.total) {
                yMin = (float) item.total;
            }
            if (yMax < item.total) {
                yMax = (float) item.total;
            }
        }
        yAxis.setAxisMinimum(0);
        yAxis.setAxisMaximum(yMax * 1.5f);
    }

    /**
     * Switches circles, circle holes and value labels on or off together for the whole dataset.
     */
    private void showCircle(boolean show) {
        if (show) {
            set1.setDrawCircleHole(true);
            set1.setDrawCircles(true);
            set1.setDrawValues(true);
        } else {
            set1.setDrawCircleHole(false);
            set1.setDrawCircles(false);
            set1.setDrawValues(false);
        }
    }
}
