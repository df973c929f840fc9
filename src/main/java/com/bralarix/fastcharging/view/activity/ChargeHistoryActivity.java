/*
 * Shows charge statistics kept in shared preferences: counts of normal, healthy and overcharged
 * sessions, as numbers and as a pie chart, plus details of the last charge. initData reads each
 * value and turns the stored durations into display strings. initView then binds the views, builds
 * the chart and writes the numbers, so it expects initData to have filled the fields first. Chart
 * data is attached 300 ms after setup, on the main thread. The slice selection callbacks are
 * implemented but do nothing.
 */
package com.bralarix.fastcharging.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.base.BaseActivity;
import com.bralarix.fastcharging.util.AdManager;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.ads.nativetemplates.TemplateView;

import java.util.ArrayList;

public class ChargeHistoryActivity extends BaseActivity implements OnChartValueSelectedListener {
    private TextView mChargeCountTv;
    private TextView mChargeNormalTv;
    private TextView mChargeHealthyTv;
    private TextView mChargeOverchargedTv;
    private PieChart pieChart;
    ArrayList<PieEntry> pieEntries;
    PieDataSet pieDataSet;
    PieData pieData;

    private TextView mChargeTypeValue;
    private TextView mChargeQuantityValue;
    private TextView mChargeDurationValue;
    private TextView mOverchargedChargeTimeValue;
    private TextView mFullChargeDurationValue;
    private TemplateView nativeAdView;

    private int mNormalCount;
    private int mHealthyCount;
    private int mOverchargedCount;
    private int mStartLevel; // >0
    private int mStopLevel;
    private String mLastChargeType;
    private String mLastChargeTime;
    private String mExceedFullLevelTime;
    private String mOverchargedTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_charge_history;
    }

    @Override
    public int getTitleResId() {
        return R.string.charge_history;
    }

    /**
     * Slice order is normal, healthy, overcharged, matching the three colors set in setupChart.
     * When all counts are zero, a 3/94/3 placeholder is drawn so the ring is not empty; with
     * percent values on, it reads as 3%, 94% and 3%.
     */
    private void buildPieEntries() {
        pieEntries = new ArrayList<>();
        if (mNormalCount == 0 && mHealthyCount == 0 && mOverchargedCount == 0) {
            pieEntries.add(new PieEntry(3, 0));
            pieEntries.add(new PieEntry(94, 1));
            pieEntries.add(new PieEntry(3, 2));
        } else {
            pieEntries.add(new PieEntry(mNormalCount, 0));
            pieEntries.add(new PieEntry(mHealthyCount, 1));
            pieEntries.add(new PieEntry(mOverchargedCount, 2));
        }
    }

    private void updateStatistics() {
        // The total is the sum of the three counters, so 2 + 5 + 1 shows 8.
        mChargeCountTv.setText(Integer.toString(mNormalCount + mHealthyCount + mOverchargedCount));
        mChargeNormalTv.setText(Integer.toString(mNormalCount));
        mChargeHealthyTv.setText(Integer.toString(mHealthyCount));
        mChargeOverchargedTv.setText(Integer.toString(mOverchargedCount));
        // last_charge_start_level defaults to -1. The last-charge rows are filled only once a
        // start level above zero was stored; otherwise they keep their layout text.
        if (mStartLevel > 0) {
            mChargeTypeValue.setText(mLastChargeType);
            // The format string receives the start level first and the stop level second.
            mChargeQuantityValue.setText(String.format(getResources().getString(R.string.charge_history_charge_quantity_detail),
                    mStartLevel, mStopLevel));
            mChargeDurationValue.setText(mLastChargeTime);
            mFullChargeDurationValue.setText(mExceedFullLevelTime);
            mOverchargedChargeTimeValue.setText(mOverchargedTime);
        }
    }

    private void setupChart() {
        pieChart = findViewById(R.id.charge_history_chart);
        buildPieEntries();
        pieDataSet = new PieDataSet(pieEntries, "");
        pieDataSet.a(false);
        pieDataSet.a(2f);
        pieData = new PieData(pieDataSet);
        // Colors are set on the data set after PieData wraps it. This works because PieData holds
        // that same data set object.
        pieDataSet.setColors(getResources().getColor(R.color.chargeNormal),
                getResources().getColor(R.color.chargeHealthy), getResources().getColor(R.color.chargeOvercharged));

        pieChart.a(null);
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().a(false);
        pieChart.a(0, 0, 0, 0);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(getResources().getColor(R.color.localWhite));
        pieChart.setHoleRadius(70);
        pieChart.setTransparentCircleRadius(70);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawEntryLabels(false);
        // Rotation is fixed at 0 and disabled, so slices stay where they are drawn. Taps still
        // highlight a slice and report to this activity's listener methods.
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.setOnChartValueSelectedListener(this);
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.b(false);
        l.a(false);

        // The data is set after a 300 ms delay on the main looper, so the chart shows no data
        // until then.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            pieChart.setData(pieData);
            pieChart.a(800);
        }, 300);
    }

    private void loadNativeAd(){
        nativeAdView = findViewById(R.id.my_native_ads_template);
        AdManager.getInstance(this).loadNativeAd(nativeAdView, true);
    }

    @Override
    public void initData() {
        // Counters default to 0, so a fresh install gets the placeholder chart and a total of 0.
        mNormalCount = PrefHelper.getInt(preferences, "key_charge_normal", 0);
        mHealthyCount = PrefHelper.getInt(preferences, "key_charge_healthy", 0);
        mOverchargedCount = PrefHelper.getInt(preferences, "key_charge_overcharged", 0);
        mStartLevel = PrefHelper.getInt(preferences, "last_charge_start_level", -1);
        mStopLevel = PrefHelper.getInt(preferences, "last_charge_stop_level", -1);
        mLastChargeType = PrefHelper.getString(preferences, "last_charge_type",
                getResources().getString(R.string.charge_history_no_record));
        // last_charge_time defaults to -1, and that value is passed straight to formatDuration.
        mLastChargeTime = AppHelper.formatDuration(PrefHelper.getLong(preferences, "last_charge_time", -1L));
        // These durations use two sentinels. -2 means the key was never written and shows "no
        // record". -1 means a charge was recorded but never reached full and shows the "not reach"
        // text. Any other value is formatted as a duration.
        long exceedFullLevelTime = PrefHelper.getLong(preferences, "key_full_charge_duration", -2L);
        if (exceedFullLevelTime != -2L) {
            if (exceedFullLevelTime != -1L) {
                mExceedFullLevelTime = AppHelper.formatDuration(exceedFullLevelTime);
            } else {
                mExceedFullLevelTime = getString(R.string.charge_history_not_reach);
            }
        } else {
            mExceedFullLevelTime = getString(R.string.charge_history_no_record);
        }
        // The same scheme applies: -2 gives "no record", -1 gives the "no overcharged" text, and
        // anything else gives a formatted duration.
        long overchargedTime = PrefHelper.getLong(preferences, "key_overcharged_charge_time", -2L);
        if (overchargedTime != -2L) {
            if (overchargedTime != -1) {
                mOverchargedTime = AppHelper.formatDuration(overchargedTime);
            } else {
                mOverchargedTime = getResources().getString(R.string.charge_history_no_overcharged);
            }
        } else {
            mOverchargedTime = getString(R.string.charge_history_no_record);
        }
    }

    @Override
    public void initView() {
        loadNativeAd();
        mChargeCountTv = findViewById(R.id.tv_charge_count);
        mChargeNormalTv = findViewById(R.id.tv_normal_value);
        mChargeHealthyTv = findViewById(R.id.tv_healthy_value);
        mChargeOverchargedTv = findViewById(R.id.tv_overcharged_value);

        mChargeTypeValue = findViewById(R.id.charge_type_value);
        mChargeQuantityValue = findViewById(R.id.charge_quantity_value);
        mChargeDurationValue = findViewById(R.id.charge_duration_value);
        mOverchargedChargeTimeValue = findViewById(R.id.overcharged_charge_time_value);
        mFullChargeDurationValue = findViewById(R.id.full_charge_duration_value);
        // setupChart and updateStatistics both read the counters that initData loaded.
        setupChart();
        updateStatistics();
    }

    /**
     * Empty, so selecting or clearing a slice only changes the chart's own highlight.
     */
    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setLocale(this, PrefHelper.getString(this.preferences, "my_battery_saver_language", "en"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native ad loaded in initView. The null check covers the case where no ad
        // view was ever looked up.
        if (nativeAdView != null) {
            nativeAdView.destroyNativeAd();
        }
    }

}
