/*
 * Shows one monitoring station's air-quality readings: the station name, a list of AQI readings
 * and a pollutant-concentration record come in as Intent extras in onCreate. initView fills the
 * header from the reading at index 0 and turns every reading into one point series per pollutant
 * name. handleLinerCharts then binds the series named by currentLinerName to a single chart line.
 * Tapping a tab goes through changeLineChart and setChildViewState, which restyle the tabs and
 * rebind the chart when the selected series changes.
 */
package com.galrorio.net.main.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrorio.net.base.BaseActivity;
import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.vo.AQIEntity;
import com.galrorio.net.main.vo.NDEntity;
import com.galrorio.net.util.DateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 站点实时数据浏览
 */
public class StationRealInfoActivity extends BaseActivity {

	@ViewInject(R.id.lineChart)
	private LineChartView lineChart;

	@ViewInject(R.id.topTitleTV)
	private TextView topTitleTV;

	@ViewInject(R.id.updateTimeTV)
	private TextView updateTimeTV;

	@ViewInject(R.id.indexTV)
	private TextView indexTV;

	@ViewInject(R.id.degreeTV)
	private TextView degreeTV;

	@ViewInject(R.id.mainFoulsTV)
	private TextView mainFoulsTV;

	@ViewInject(R.id.pm25TV)
	private TextView pm25TV;

	@ViewInject(R.id.pm10TV)
	private TextView pm10TV;

	@ViewInject(R.id.no2TV)
	private TextView no2TV;

	@ViewInject(R.id.so2TV)
	private TextView so2TV;

	@ViewInject(R.id.o3TV)
	private TextView o3TV;

	@ViewInject(R.id.coTV)
	private TextView coTV;

	private String stationName;
	private List<AQIEntity> aqis;
	private NDEntity nd;

	/**
	 * The same list is handed to chartData in onCreate, so adding a Line here puts it in the
	 * chart, and handleLinerCharts uses an empty list to decide to build the chart rather than
	 * update it.
	 */
	private List<Line> lines = new ArrayList<Line>();
	private LineChartData chartData;
	/**
	 * Key into the series maps below; it must match the names used in initView and
	 * setChildViewState exactly, e.g. "PM2.5".
	 */
	private String currentLinerName = "AQI";
	/**
	 * Each map is keyed by series name and filled by handleLinerValues; an x-axis list and a point
	 * list of the same name grow together, so index n in one matches index n in the other.
	 */
	private Map<String, List<AxisValue>> axisXValues = new HashMap<String, List<AxisValue>>();
	private Map<String, List<PointValue>> pointValues = new HashMap<String, List<PointValue>>();
	private Map<String, Integer> pointMinValues = new HashMap<String, Integer>();
	private Map<String, Integer> pointMaxValues = new HashMap<String, Integer>();

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_station_realtime);

		// Must come before initView, which writes to the injected views.
		ViewUtils.inject(this);

		chartData = new LineChartData();
		// Has to precede initView, because handleLinerCharts reaches the chart only through this
		// shared lines list.
		chartData.setLines(lines);

		stationName = this.getIntent().getStringExtra("stationName");
		aqis = (List<AQIEntity>) this.getIntent().getSerializableExtra("aqis");
		nd = (NDEntity) this.getIntent().getSerializableExtra("nd");

		initView();
	}

	/**
	 * Restyles every sibling of the tapped view in its LinearLayout, using each child's index as
	 * its tab position; each sibling must be a RelativeLayout with the label at child 0 and the
	 * underline at child 1.
	 */
	public void changeLineChart(View v) {
		LinearLayout parentView = (LinearLayout) v.getParent();
		if (parentView != null) {
			int counts = parentView.getChildCount();
			for (int i = 0; i < counts; i++) {
				View childView = parentView.getChildAt(i);
				setChildViewState(childView, i, childView == v);
			}
		}
	}

	/**
	 * 显示界面数据
	 */
	private void initView() {
		topTitleTV.setText(stationName);

		// With no readings the header keeps its layout text, and handleLinerCharts later binds
		// empty series.
		if (aqis != null && aqis.size() > 0) {
			updateTimeTV.setText(handleTime(aqis.get(0).getDatetime()));

			int temp = aqis.get(0).getAqi();

			// AQI bands pick the label and colour, e.g. 120 falls in (100, 150] and gives 轻度污染 in
			// orange; a negative value matches no band and keeps the 优 default.
			String degree = "优";
			String color = "#00e400";
			if (temp >= 0 && temp <= 50) {
				degree = "优";
				color = "#00e400";
			}

			if (temp > 50 && temp <= 100) {
				degree = "良";
				color = "#ffff00";
			}

			if (temp > 100 && temp <= 150) {
				degree = "轻度污染";
				color = "#ff7e00";
			}

			if (temp > 150 && temp <= 200) {
				degree = "中度污染";
				color = "#ff0000";
			}

			if (temp > 200 && temp <= 300) {
				degree = "重度污染";
				color = "#99004c";
			}

			if (temp > 300) {
				degree = "严重污染";
				color = "#7e0023";
			}

			indexTV.setTextColor(Color.parseColor(color));
			degreeTV.setTextColor(Color.parseColor(color));

			indexTV.setText(String.valueOf(aqis.get(0).getAqi()));
			degreeTV.setText(degree);
			mainFoulsTV.setText("主要污染物：" + aqis.get(0).getMainFouls());

			// Clearing lets a second pass start fresh instead of appending duplicates.
			axisXValues.clear();
			pointValues.clear();
			// 添加各污染物的点
			for (int i = aqis.size() - 1; i >= 0; i--) {
				AQIEntity aqi = aqis.get(i);

				handleLinerValues(String.valueOf(aqi.getAqi()), "AQI",
						aqi.getDatetime());

				handleLinerValues(String.valueOf(aqi.getPm25()), "PM2.5",
						aqi.getDatetime());

				handleLinerValues(String.valueOf(aqi.getPm10()), "PM10",
						aqi.getDatetime());

				handleLinerValues(String.valueOf(aqi.getNo2()), "NO2",
						aqi.getDatetime());

				handleLinerValues(String.valueOf(aqi.getSo2()), "SO2",
						aqi.getDatetime());

				handleLinerValues(String.valueOf(aqi.getO3()), "O3",
						aqi.getDatetime());

				handleLinerValues(String.valueOf(aqi.getCo()), "CO",
						aqi.getDatetime());
			}
		}

		// 如果有污染物信息就填充污染物
		if (nd != null) {
			// A null or empty concentration shows as "-".
			pm25TV.setText(nd.getPm25() == null
					|| "".equals(nd.getPm25()) ? "-" : nd.getPm25());
			pm10TV.setText(nd.getPm10() == null
					|| "".equals(nd.getPm10()) ? "-" : nd.getPm10());
			no2TV.setText(nd.getNo2() == null || "".equals(nd.getNo2()) ? "-"
					: nd.getNo2());
			so2TV.setText(nd.getSo2() == null || "".equals(nd.getSo2()) ? "-"
					: nd.getSo2());
			o3TV.setText(nd.getO3() == null || "".equals(nd.getO3()) ? "-"
					: nd.getO3());
			coTV.setText(nd.getCo() == null
					|| "".equals(nd.getCo()) ? "-" : nd
					.getCo());
		}

		handleLinerCharts();
	}

	/**
	 * pos is the tab index: 0 AQI, 1 PM2.5, 2 PM10, 3 NO2, 4 SO2, 5 O3, 6 CO, anything else AQI.
	 */
	private void setChildViewState(View childView, int pos, boolean selected) {
		TextView menuText = (TextView) ((RelativeLayout) childView)
				.getChildAt(0);
		View menuLine = ((RelativeLayout) childView).getChildAt(1);

		if (selected) {
			menuText.setTextColor(Color.parseColor("#5c89d0"));
			menuLine.setVisibility(View.VISIBLE);

			// 需要切换AQI表格
			String selectName;
			switch (pos) {
			case 0:
				selectName = "AQI";
				break;
			case 1:
				selectName = "PM2.5";
				break;
			case 2:
				selectName = "PM10";
				break;
			case 3:
				selectName = "NO2";
				break;
			case 4:
				selectName = "SO2";
				break;
			case 5:
				selectName = "O3";
				break;
			case 6:
				selectName = "CO";
				break;
			default:
				selectName = "AQI";
			}
			// Reselecting the current tab only restyles it; the chart is rebuilt only for a new
			// series, and only when readings exist.
			if (!selectName.equals(currentLinerName)) {
				currentLinerName = selectName;
				if (aqis != null && aqis.size() > 0)
					handleLinerCharts();
			}
		} else {
			menuText.setTextColor(Color.parseColor("#333333"));
			menuLine.setVisibility(View.GONE);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String handleTime(String datetime) {
		String s = "";
		if (datetime != null && !"".equals(datetime)) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = formatter.parse(datetime);

				// A reading of today's date reads as today, an older one by its date.
				if (datetime.startsWith(DateUtil.dateToString(new Date(), "yyyy-MM-dd"))) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					s = "今天" + cal.get(Calendar.HOUR_OF_DAY) + "时更新";
				} else {
					// Characters 5 to 13 are "MM-dd HH", so the month, day and hour go before 时更新.
					s = datetime.substring(5, 13) + "时更新";
				}
			} catch (Exception e) {
			}
		}
		return s;
	}

	/**
	 * 处理AQI等、xy坐标
	 */
	private void handleLinerValues(String aqiValue, String aqiName,
			String time) {
		List<AxisValue> aqiXValues = axisXValues.get(aqiName);
		List<PointValue> aqiPoints = pointValues.get(aqiName);
		Integer aqiMinValue = pointMinValues.get(aqiName);
		Integer aqiMaxValue = pointMaxValues.get(aqiName);

		if (aqiXValues == null) {
			aqiXValues = new ArrayList<AxisValue>();
			axisXValues.put(aqiName, aqiXValues);
		}

		if (aqiPoints == null) {
			aqiPoints = new ArrayList<PointValue>();
			pointValues.put(aqiName, aqiPoints);
		}

		// Null, empty and "-" become "0" and are then dropped by the temp > 0 test.
		String s = "0";
		if (aqiValue != null && !"".equals(aqiValue) && !"-".equals(aqiValue)) {
			s = aqiValue;
		}
		try {
			// Text that is not an integer, such as "12.5", throws here and the reading is skipped
			// silently.
			int temp = Integer.parseInt(s);
			if(temp>0){
				String label = handleLinerTime(time);
				// The x index is the current list size, so kept points sit at 0, 1, 2… with no gap
				// where a reading was skipped, and the axis label shares the point's index.
				aqiXValues.add(new AxisValue(aqiXValues.size()).setLabel(label));
				aqiPoints.add(new PointValue(aqiPoints.size(), temp)
						.setLabel(label + " (" + aqiName + ":" + temp + ")"));
				
				if (aqiMinValue == null || temp < aqiMinValue) {
					pointMinValues.put(aqiName, temp);
				}
				if (aqiMaxValue == null || temp > aqiMaxValue) {
					pointMaxValues.put(aqiName, temp);
				}
			}
		} catch (Exception e) {
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String handleLinerTime(String datetime) {
		String s = "";
		if (datetime != null && !"".equals(datetime)) {
			try {

				Calendar cal = Calendar.getInstance();
				int nowDay = cal.get(Calendar.DAY_OF_MONTH);

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = formatter.parse(datetime);
				cal.setTime(date);

				int tempDay = cal.get(Calendar.DAY_OF_MONTH);
				int miniute = cal.get(Calendar.MINUTE);
				if (nowDay == tempDay) {
					s = miniute < 10 ? cal.get(Calendar.HOUR_OF_DAY) + ":0"
							+ miniute : cal.get(Calendar.HOUR_OF_DAY) + ":"
							+ miniute;
				} else {
					s = miniute < 10 ? "昨"
							+ cal.get(Calendar.HOUR_OF_DAY) + ":0" + miniute
							: "昨 " + cal.get(Calendar.HOUR_OF_DAY) + ":"
									+ miniute;
				}
			} catch (Exception e) {
			}
		}
		return s;
	}

	/**
	 * A series that was never filled is bound as empty lists, which leaves a blank chart rather
	 * than failing.
	 */
	private void handleLinerCharts() {
		List<PointValue> aqiPoints = pointValues.get(currentLinerName);
		List<AxisValue> aqiXValues = axisXValues.get(currentLinerName);

		if (aqiPoints == null) {
			aqiPoints = new ArrayList<PointValue>();
		}

		if (aqiXValues == null) {
			aqiXValues = new ArrayList<AxisValue>();
		}

		// The line and both axes are built once; later calls only swap the chosen series into the
		// existing line and bottom axis.
		if (lines.size() == 0) {
			// 添加点
			Line line = new Line(aqiPoints).setColor(Color
					.parseColor("#776cb0"));
			line.setShape(ValueShape.CIRCLE);
			line.setCubic(false);

			line.setStrokeWidth(2);
			line.setFilled(false);
			// With value selection enabled below, a point's label appears only after it is tapped.
			line.setHasLabelsOnlyForSelected(true);
			line.setHasLines(true);
			line.setHasPoints(true);
			line.setPointRadius(4);
			line.setPointColor(Color.parseColor("#f1f5f7"));

			lines.add(line);

			// 添加X轴显示
			Axis axisX = new Axis();
			axisX.setHasTiltedLabels(false);
			axisX.setTextColor(Color.parseColor("#ffffff"));
			axisX.setTextSize(10);
			axisX.setValues(aqiXValues);
			axisX.setHasSeparationLine(false);
			axisX.setMaxLabelChars(4);

			chartData.setAxisXBottom(axisX);

			axisX.setHasLines(false);

			// 添加Y轴显示
			Axis axisY = new Axis();
			axisY.setTextSize(9);
			axisY.setTextColor(Color.parseColor("#ffffff"));
			axisY.setHasSeparationLine(false);

			chartData.setAxisYLeft(axisY);

			chartData.setValueLabelBackgroundAuto(false);
			chartData.setValueLabelBackgroundColor(Color.parseColor("#66000000")); //半透明背景，文字更清晰
			chartData.setValueLabelBackgroundEnabled(true);
			chartData.setValueLabelsTextColor(Color.WHITE); //文字改成白色
			
			lineChart.setInteractive(true);
			lineChart.setZoomEnabled(false);

			lineChart.setMaxZoom(1.0f);

			lineChart.setVisibility(View.VISIBLE);
			lineChart.setValueSelectionEnabled(true);

		} else {
			// getAxisXBottom is set only in the first branch, so this relies on the chart having
			// been built before.
			chartData.getAxisXBottom().setValues(aqiXValues);
			lines.get(0).setValues(aqiPoints);
		}

		// 设置好所有的值
		lineChart.setLineChartData(chartData);

		// 设置可视区间，主要是最大值和最小值
		Viewport v = new Viewport(lineChart.getMaximumViewport());
		// The vertical range runs from 0 to 310, or higher when the series' largest value is
		// higher.
		v.bottom = 0;
		Integer max = pointMaxValues.get(currentLinerName);
		// e.g. a max of 280 gives 290, not above 310, so top is 310; a max of 350 gives a top of
		// 360.
		v.top = max != null && max + 10 > 310 ? max + 10 : 310;
		lineChart.setMaximumViewport(v);

		v.left = 0;
		v.right = 0;
		lineChart.setCurrentViewport(v);
	}
}
