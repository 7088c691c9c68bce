/*
 * Shows the air-quality forecast as a list of rows plus a hellocharts line chart of AQI against
 * time, with an optional reference line at 100 and optional axis grid lines. onCreateView injects
 * the views, registers a receiver for the refresh-success broadcast and calls initView. initView,
 * on start and on each such broadcast, rebuilds the rows and the shared axisXValues and
 * pointValues lists from HomeActivity's AirInfo. handleLinerCharts then pushes those lists into
 * the chartData and lines pair made for the view. The two switch taps flip flags and redraw
 * through handleLinerCharts. A touch listener on the scroll view turns a downward pull at the top
 * into calls to HomeActivity's tip and loading methods.
 */
package com.galrorio.net.main.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.activity.HomeActivity;
import com.galrorio.net.main.vo.AirInfo;
import com.galrorio.net.main.vo.AirInfoItem;
import com.galrorio.net.util.Constants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class ForecastFragment extends Fragment
{
    @ViewInject(R.id.baseLineSwitchTV)
    private TextView baseLineSwitchTV;
    
    @ViewInject(R.id.kdLineSwitchTV)
    private TextView kdLineSwitchTV;
    
    @ViewInject(R.id.forecastLL)
    private LinearLayout forecastLL;
    
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    
    @ViewInject(R.id.lineChart)
    private LineChartView lineChart;
    
    /**
     * Read by handleLinerCharts to add or drop the reference line. initView sets it back to true,
     * so each data refresh turns the line on again.
     */
    private boolean showBaseLine = true;
    
    /**
     * Controls grid lines on both axes; initView resets it to false.
     */
    private boolean showKDLine = false;
    
    /**
     * Filled by initView with one entry per charted item. Each entry's x position is its index, so
     * it stays in step with pointValues.
     */
    private List<AxisValue> axisXValues = new ArrayList<AxisValue>();
    
    private List<PointValue> pointValues = new ArrayList<PointValue>();
    
    /**
     * Created once per view in onCreateView and reused by every handleLinerCharts call. lines is
     * the list set on it: index 0 is the AQI line and index 1, when present, is the reference
     * line.
     */
    private LineChartData chartData;
    
    private List<Line> lines;
    
    private float lastY;// 记录按下时的Y坐标
                        
    /**
     * Pixels of downward pull measured from lastY. The move handler uses a quarter of it, 100, as
     * the point where a tip first appears.
     */
    private float deltaY = 400;// 下拉距离达到多少时触发刷新
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.f_forecast, container, false);
        // Fills the @ViewInject fields and binds the @OnClick methods; initView below needs the
        // injected views.
        ViewUtils.inject(this, view);
        IntentFilter filter = new IntentFilter(Constants.BROADCAST_REFRESH_DATA_SUCCESS);
        // Registered here and unregistered in onDestroyView. Each matching broadcast calls initView.
        getActivity().registerReceiver(receiver, filter);
        // chartData and lines must exist before initView, because initView ends in
        // handleLinerCharts, which reads lines.
        chartData = new LineChartData();
        lines = new ArrayList<Line>();
        chartData.setLines(lines);
        initView();
        // Touching the chart while the page is at the top moves the scroll view to offset 1. The
        // scroll view's pull handling below acts only at offset 0.
        lineChart.setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (scrollView.getScrollY() == 0)
                {
                    scrollView.scrollTo(scrollView.getScrollX(), 1);
                }
                // Lets the scroll view intercept touches again. Returning false leaves the event
                // to the chart for its own handling.
                scrollView.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (scrollView.getScrollY() == 0)
                {
                    int action = event.getAction();
                    // The press point is the origin for every later move and release in this
                    // gesture.
                    if ((action == MotionEvent.ACTION_DOWN))
                    {
                        lastY = event.getY();
                    }
                    // Only downward movement from the press point counts.
                    // Returning true stops the scroll view from scrolling while the tip changes.
                    // Upward moves fall through and return false.
                    if ((MotionEvent.ACTION_MOVE == event.getAction())
                            && (event.getY() - lastY >= 0))
                    {
                        // With deltaY 400, a pull of 100 px or less hides the tip, a pull over 100
                        // and under 400 shows tip 1, and 400 or more shows tip 2. For example, a
                        // pull of 250 shows tip 1.
                        if (event.getY() - lastY > deltaY / 4
                                && event.getY() - lastY < deltaY)
                        {
                            ((HomeActivity) getActivity()).showLoadtip(1);
                        }
                        else if (event.getY() - lastY >= deltaY)
                        {
                            ((HomeActivity) getActivity()).showLoadtip(2);
                        }
                        else
                        {
                            ((HomeActivity) getActivity()).hideLoadtip();
                        }
                        return true;
                    }
                    else if ((MotionEvent.ACTION_UP == event.getAction()))
                    {
                        // It is consumed like the move, so a release at the top does not also
                        // scroll. A pull of at least deltaY always loads.
                        if (event.getY() - lastY >= deltaY)
                        {
                            ((HomeActivity) getActivity()).showLoading();
                        }
                        else
                        {
                            // 判断当前是否存在提示信息“松开后加载最新数据”
                            TextView loadTipTV = ((HomeActivity) getActivity())
                                    .getLoadTipTV();
                            // A shorter release still triggers loading when the activity's tip
                            // view is visible with exactly the text compared here. A null tip view
                            // or any other text just hides the tip.
                            if (loadTipTV != null
                                    && loadTipTV.getVisibility() == View.VISIBLE
                                    && "松开后加载最新数据".equals(loadTipTV.getText()
                                            .toString()))
                            {
                                ((HomeActivity) getActivity()).showLoading();
                            }
                            else
                            {
                                ((HomeActivity) getActivity()).hideLoadtip();
                            }
                        }
                        return true;
                    }
                }
                else
                {
                    // Below the top the origin follows the finger, so a drag that reaches the top
                    // in the same gesture is measured from where it got there.
                    lastY = event.getY();
                }
                // Other events at the top, such as the press and upward moves, return false, as do
                // all events below the top, so the scroll view scrolls normally.
                return false;
            }
        });
        return view;
    }
    
    @Override
    public void onDestroyView()
    {
        // Pairs with the registration in onCreateView, so each recreated view registers once and
        // no broadcast reaches initView after the view is destroyed.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }
    
    /**
     * Rebuilds everything from the current AirInfo. It sets the switch labels back to reference on
     * and grid off, clears the axis and point lists, inflates one row per item and then redraws
     * the chart.
     */
    private void initView()
    {
        showBaseLine = true;
        showKDLine = false;
        baseLineSwitchTV.setText("标准线/开");
        baseLineSwitchTV.setTextColor(Color.parseColor("#ffffff"));
        baseLineSwitchTV.setBackgroundResource(R.drawable.bg_baseline_open);
        baseLineSwitchTV.setAlpha(1.0f);
        kdLineSwitchTV.setText("刻度线/关");
        kdLineSwitchTV.setTextColor(Color.parseColor("#000000"));
        kdLineSwitchTV.setBackgroundResource(R.drawable.bg_baseline_close);
        kdLineSwitchTV.setAlpha(0.6f);
        // Cleared in place because handleLinerCharts passes these same list objects to the axis
        // and the line, so a refresh replaces points rather than appending them.
        axisXValues.clear();
        pointValues.clear();
        if (forecastLL.getChildCount() > 0)
        {
            forecastLL.removeAllViews();
        }
        // Outside HomeActivity, or with no AirInfo or no item list, no rows are built and the
        // chart is drawn from the emptied lists.
        if (getActivity() instanceof HomeActivity)
        {
            AirInfo airInfo = ((HomeActivity) getActivity()).getAirInfo();
            if (airInfo != null && airInfo.getAiis() != null)
            {
                for (AirInfoItem ai : airInfo.getAiis())
                {
                    // Inflated against forecastLL without attaching, so its layout params apply;
                    // addView below attaches it.
                    LinearLayout childLL = (LinearLayout) getActivity()
                            .getLayoutInflater().inflate(
                                    R.layout.item_forecast, forecastLL, false);
                    ImageView forecastImg = (ImageView) childLL
                            .findViewById(R.id.forecastImg);
                    TextView forecastDateTV = (TextView) childLL
                            .findViewById(R.id.forecastDateTV);
                    TextView forecastLevelTV = (TextView) childLL
                            .findViewById(R.id.forecastLevelTV);
                    TextView mainFoulsTV = (TextView) childLL
                            .findViewById(R.id.mainFoulsTV);
                    String level = ai.getKqzl();
                    level = level == null ? "" : level;
                    if ("优".equals(level))
                    {
                        forecastImg
                                .setImageResource(R.drawable.background_you);
                    }
                    else if ("良".equals(level))
                    {
                        forecastImg
                                .setImageResource(R.drawable.background_liang);
                    }
                    else if ("轻度污染".equals(level))
                    {
                        forecastImg
                                .setImageResource(R.drawable.background_qingdu);
                    }
                    else if ("中度污染".equals(level))
                    {
                        forecastImg
                                .setImageResource(R.drawable.background_zhongdu);
                    }
                    else if ("重度污染".equals(level))
                    {
                        forecastImg
                                .setImageResource(R.drawable.background_zhongdu2);
                    }
                    else if ("严重污染".equals(level))
                    {
                        forecastImg
                                .setImageResource(R.drawable.background_yanzhong);
                    }
                    forecastDateTV.setText(ai.getTime());
                    forecastLevelTV.setText(ai.getAqi() + "（" + level + "）");
                    mainFoulsTV.setText(ai.getZywrw());
                    forecastLL.addView(childLL);
                    String aqi = ai.getAqi();
                    // A missing, empty or "-" AQI becomes "0", which the > 0 check then leaves off
                    // the chart. Text that does not parse throws, and the catch skips only the
                    // chart point, since the row was already added.
                    aqi = (aqi == null || "".equals(aqi) || "-".equals(aqi))
                            ? "0" : aqi;
                    try
                    {
                        float aqiFloat = Float.parseFloat(aqi);
                        if (aqiFloat > 0)
                        {
                            DecimalFormat decimalFormat = new DecimalFormat(
                                    "######0");
                            String timeLabel = (ai.getTime() == null) ? ""
                                    : ai.getTime();
                            // Times of ten or more characters drop their first five, so a
                            // ten-character time labels the axis with its last five.
                            timeLabel = (timeLabel.length() >= 10)
                                    ? timeLabel.substring(5) : timeLabel;
                            // Both x positions come from the list sizes before adding, so charted
                            // points sit at 0, 1, 2 and so on, with no gaps for skipped items. The
                            // point label is the full time over the AQI rounded to a whole number,
                            // so 85.6 shows as 86.
                            axisXValues.add(new AxisValue(axisXValues.size())
                                    .setLabel(timeLabel));
                            pointValues.add(new PointValue(pointValues.size(),
                                    aqiFloat).setLabel(ai.getTime() + "\n"
                                            + decimalFormat.format(aqiFloat)));
                        }
                    }
                    catch (Exception e)
                    {
                        continue;
                    }
                }
            }
        }
        handleLinerCharts();
    }
    
    /** 处理折线图结果 */
    private void handleLinerCharts()
    {
        // The reference line runs at y 100 from x 0 to the last point's x. With five points it
        // goes from (0,100) to (4,100); with one point or none it has a single point.
        List<PointValue> standardPoints = new ArrayList<PointValue>();
        standardPoints.add(new PointValue(0, 100));
        if (pointValues != null && pointValues.size() > 1)
        {
            standardPoints.add(new PointValue(pointValues.size() - 1, 100));
        }
        // lines is empty only on the first call for this view, since index 0 is never removed.
        // That call builds the lines and axes, and later calls update them in place.
        if (lines.size() == 0)
        {
            Line line = new Line(pointValues).setColor(
                    Color.parseColor("#776cb0"));// 776cb0
            line.setShape(ValueShape.CIRCLE);
            line.setCubic(false);// 曲线是否平滑，即是曲线还是折线
            line.setStrokeWidth(2);// 线条的粗细
            line.setFilled(false);// 是否填充曲线的面积
            line.setHasLabelsOnlyForSelected(true);
            line.setHasLines(true);// 曲线是否可见，如果为否，曲线中的数据点也不可见
            line.setHasPoints(true);// 坐标点是否可见
            line.setPointRadius(4);
            line.setPointColor(Color.parseColor("#f1f5f7"));
            lines.add(line);
            // On the first call the flag is true because initView has just reset it.
            if (showBaseLine)
            {
                Line baseLine = new Line(standardPoints).setColor(
                        Color.parseColor("#5c89d0"));// 5c89d0
                baseLine.setCubic(false);// 曲线是否平滑，即是曲线还是折线
                baseLine.setStrokeWidth(1);// 线条的粗细
                baseLine.setFilled(false);// 是否填充曲线的面积
                baseLine.setHasLabels(false);
                baseLine.setHasLines(true);// 曲线是否可见，如果为否，曲线中的数据点也不可见
                baseLine.setHasPoints(false);// 坐标点是否可见
                lines.add(baseLine);
            }
            Axis axisX = new Axis();// X轴
            axisX.setHasTiltedLabels(false);// X轴下面坐标轴字体是斜的显示还是直的，true是斜的显示
            axisX.setTextColor(Color.parseColor("#ffffff"));// 设置字体颜色
            axisX.setTextSize(10);// 设置字体大小
            axisX.setValues(axisXValues);
            axisX.setHasSeparationLine(false);// 无分割线
            // With fewer than two axis values the labels are drawn inside the chart area.
            if (axisXValues != null && axisXValues.size() > 1)
            {
                axisX.setInside(false);
            }
            else
            {
                axisX.setInside(true);
            }
            axisX.setMaxLabelChars(4);// 标签最多字符数
            chartData.setAxisXBottom(axisX);
            // Grid lines on both axes follow showKDLine.
            axisX.setHasLines(this.showKDLine);
            Axis axisY = new Axis();// Y轴
            axisY.setTextSize(9);// 设置字体大小
            axisY.setHasLines(this.showKDLine);
            axisY.setTextColor(Color.parseColor("#ffffff"));
            axisY.setHasSeparationLine(false);// 无分割线
            chartData.setAxisYLeft(axisY);
            chartData.setValueLabelBackgroundAuto(false);// 数值标签背景不自动取色
            chartData.setValueLabelBackgroundColor(Color
                    .parseColor("#66000000"));// 数值标签背景色
            chartData.setValueLabelBackgroundEnabled(true);
            chartData.setValueLabelsTextColor(Color.WHITE);
            // 折线图可交互
            lineChart.setInteractive(true);
            // 水平缩放
            lineChart.setZoomType(ZoomType.HORIZONTAL);
            // 最大扩大倍数
            lineChart.setMaxZoom(1f);
            // 视图显示
            lineChart.setVisibility(View.VISIBLE);
            lineChart.setValueSelectionEnabled(true);
        }
        else
        {
            // Later calls swap in the rebuilt lists and apply the same label rule and flags again
            // to the existing axes and lines.
            chartData.getAxisXBottom().setValues(axisXValues);
            if (axisXValues != null && axisXValues.size() > 1)
            {
                chartData.getAxisXBottom().setInside(false);
            }
            else
            {
                chartData.getAxisXBottom().setInside(true);
            }
            lines.get(0).setValues(pointValues);
            if (this.showBaseLine)
            {
                // Index 1 is always the reference line when present, since it is the only line
                // ever added after the AQI line.
                if (lines.size() > 1)
                {
                    lines.get(1).setValues(standardPoints);
                }
                else
                {
                    Line baseLine = new Line(standardPoints).setColor(
                            Color.parseColor("#5c89d0"));// 5c89d0
                    baseLine.setCubic(false);// 曲线是否平滑，即是曲线还是折线
                    baseLine.setStrokeWidth(1);// 线条的粗细
                    baseLine.setFilled(false);// 是否填充曲线的面积
                    baseLine.setHasLabels(false);
                    baseLine.setHasLines(true);// 曲线是否可见，如果为否，曲线中的数据点也不可见
                    baseLine.setHasPoints(false);// 坐标点是否可见
                    lines.add(baseLine);
                }
            }
            else
            {
                // Turning the flag off removes the reference line; turning it back on rebuilds it
                // above with the same styling.
                if (lines.size() > 1)
                    lines.remove(1);
            }
            chartData.getAxisXBottom().setHasLines(this.showKDLine);
            chartData.getAxisYLeft().setHasLines(this.showKDLine);
        }
        // After the data is set, the maximum viewport is read back, its bottom is pinned to 0 and
        // its top is raised by 10. A computed top of 150 becomes 160.
        lineChart.setLineChartData(chartData);
        Viewport v = new Viewport(lineChart.getMaximumViewport());
        v.bottom = 0;
        v.top = v.top + 10;
        lineChart.setMaximumViewport(v);
        v.left = 0;
        v.right = 0;
        lineChart.setCurrentViewport(v);
    }
    
    @OnClick(R.id.baseLineSwitchTV)
    public void onBaseLineSwitchClick(View view)
    {
        // Flips the flag, restyles the switch text and redraws, which adds or removes the
        // reference line.
        showBaseLine = !showBaseLine;
        if (showBaseLine)
        {
            baseLineSwitchTV.setText("标准线/开");
            baseLineSwitchTV.setTextColor(Color.parseColor("#ffffff"));
            baseLineSwitchTV.setBackgroundResource(R.drawable.bg_baseline_open);
            baseLineSwitchTV.setAlpha(1.0f);
        }
        else
        {
            baseLineSwitchTV.setText("标准线/关");
            baseLineSwitchTV.setTextColor(Color.parseColor("#000000"));
            baseLineSwitchTV
                    .setBackgroundResource(R.drawable.bg_baseline_close);
            baseLineSwitchTV.setAlpha(0.6f);
        }
        handleLinerCharts();
    }
    
    @OnClick(R.id.kdLineSwitchTV)
    public void onKdLineSwitchClick(View view)
    {
        // Same pattern for the grid flag; handleLinerCharts applies it to both axes.
        showKDLine = !showKDLine;
        if (showKDLine)
        {
            kdLineSwitchTV.setText("刻度线/开");
            kdLineSwitchTV.setAlpha(1.0f);
            kdLineSwitchTV.setTextColor(Color.parseColor("#ffffff"));
            kdLineSwitchTV.setBackgroundResource(R.drawable.bg_baseline_open);
        }
        else
        {
            kdLineSwitchTV.setText("刻度线/关");
            kdLineSwitchTV.setTextColor(Color.parseColor("#000000"));
            kdLineSwitchTV.setAlpha(0.6f);
            kdLineSwitchTV
                    .setBackgroundResource(R.drawable.bg_baseline_close);
        }
        handleLinerCharts();
    }
    
    /**
     * Created with the fragment, so the same instance is registered in onCreateView and
     * unregistered in onDestroyView.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The action is checked again although the filter holds only this one action.
            if (Constants.BROADCAST_REFRESH_DATA_SUCCESS.equals(intent.getAction()))
            {
                initView();
            }
        }
    };
}
