/*
 * Shows real-time air quality for one station: the latest AQI, its grade and main pollutant, six
 * concentrations, a line chart of one chosen series over time and, for the 全市平均 station, a second
 * chart comparing the other stations. The readings come from maps held by HomeActivity and keyed
 * by station name. initData resets the tab and the switches, then calls handleUI, which fills the
 * time lists and per-series point lists and draws the main chart through handleLinerCharts. For
 * the 全市平均 station, handleCompareData then builds coloured lines for each station, and
 * showCompareLiners filters them by the picked stations. Menu taps, switch taps and station
 * toggles change the shared flags and series names and redraw from the stored points, while a
 * refresh broadcast reruns initData and a pull-down at the top of the scroll view drives the
 * activity's load tip.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.activity.HomeActivity;
import com.galrorio.net.main.vo.AQIEntity;
import com.galrorio.net.main.vo.NDEntity;
import com.galrorio.net.util.Constants;
import com.galrorio.net.util.DateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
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
 * 实时数据 Fragment
 */
public class RealTimeFragment  extends Fragment{
	private View contentView;
	@ViewInject(R.id.view)
	private View view;
	@ViewInject(R.id.weatherBgImg)
	private ImageView weatherBgImg;
	@ViewInject(R.id.updateTimeTV)
	private TextView updateTimeTV;
	@ViewInject(R.id.degreeTV)
	private TextView degreeTV;
	@ViewInject(R.id.indexTV)
	private TextView indexTV;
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
	@ViewInject(R.id.lineChart)
	private LineChartView lineChart;
	/**
	 * Data model of the main chart, created anew for each view in onCreateView and reused by every
	 * later handleLinerCharts call together with lines.
	 */
	private LineChartData chartData;
	/**
	 * Series of the main chart: index 0 is the selected series and index 1, while the standard
	 * line is on, the flat standard line. handleLinerCharts builds them only while this list is
	 * empty and afterwards swaps their values.
	 */
	private List<Line> lines;
	/**
	 * Bottom axis of the compare chart on the AQI tab, built by handleCompareData from
	 * timeAQIData; it stays null until that method has run with data.
	 */
	private Axis axisAQIX; // x 轴
	@ViewInject(R.id.aqiTV)
	private TextView aqiTV;
	@ViewInject(R.id.ndTV)
	private TextView ndTV;
	@ViewInject(R.id.aqiLL)
	private LinearLayout aqiLL;
	@ViewInject(R.id.ndLL)
	private LinearLayout ndLL;
	/**
	 * Distinct reading timestamps of this station in the order handleUI appended them. A
	 * timestamp's index here is the x of every compare-chart point with that timestamp; timeNDData
	 * plays the same part for concentrations.
	 */
	private List<String> timeAQIData = new ArrayList<>();
	private List<String> timeNDData = new ArrayList<>();
	/**
	 * Station name to reading list, replaced by the activity's map in initData; index 0 of each
	 * list is the reading shown as current.
	 */
	private Map<String, List<AQIEntity>> stationAQIMap = new HashMap<>();
	private Map<String, List<NDEntity>> stationNDMap = new HashMap<>();
	/**
	 * True while the AQI tab is chosen and false on the concentration tab; it decides which maps,
	 * series name and X axis both charts read.
	 */
	private boolean isAQILiner = true;
	@ViewInject(R.id.baseLineSwitchTV)
	private TextView baseLineSwitchTV;
	@ViewInject(R.id.kdLineSwitchTV)
	private TextView kdLineSwitchTV;
	@ViewInject(R.id.scrollView)
	private ScrollView scrollView;
	@ViewInject(R.id.compareLineLL)
	private RelativeLayout compareLineLL;
	@ViewInject(R.id.compareLineChart)
	private LineChartView compareLineChart;
	@ViewInject(R.id.baseLineComSwitchTV)
	private TextView baseLineComSwitchTV;
	@ViewInject(R.id.kdLineComSwitchTV)
	private TextView kdLineComSwitchTV;
	
	/**
	 * Switch states: standard line and scale lines for the main chart, then the same pair for the
	 * compare chart. initData puts them back to on, off, on, off.
	 */
	private boolean showBaseLine = true;
	private boolean showKDLine = false;
	private boolean showComBaseLine = true;
	private boolean showComKDLine = false;
	/**
	 * Series keys drawn on each tab; they must equal the names passed to handleLinerValues and
	 * handleNDLinerValues, or the lookups find no points.
	 */
	private String currentLinerName = "AQI";
	private String currentNDLinerName = "PM2.5";
	
	@ViewInject(R.id.compareStationLL)
	private LinearLayout compareStationLL;

	private LineChartData chartCompareData;
	private Axis axisNDX; // 污染浓度 x轴

	/**
	 * Series list owned by chartCompareData, created only for the 全市平均 station; showCompareLiners
	 * clears and refills it on every redraw.
	 */
	private List<Line> compareLines;
	/**
	 * Per-series X labels and points of this station, keyed by series name. The x of each point is
	 * its index in its own list, so a series skips readings that were blank or not positive.
	 */
	private Map<String, List<AxisValue>> axisXValues = new HashMap<>();
	private Map<String, List<PointValue>> pointValues = new HashMap<>();
	/**
	 * Smallest and largest plotted value per series name, updated as points are added.
	 */
	private Map<String, Integer> pointMinValues = new HashMap<>();
	private Map<String, Integer> pointMaxValues = new HashMap<>();
	private Map<String, List<AxisValue>> axisNDXValues = new HashMap<>();
	private Map<String, List<PointValue>> pointNDValues = new HashMap<>();
	private Map<String, Float> pointNDMinValues = new HashMap<>();
	private Map<String, Float> pointNDMaxValues = new HashMap<>();
	/**
	 * Station name to series name to a line in that station's colour, built by handleCompareData
	 * for every station with data except the 全市平均 one; showCompareLiners only picks from these.
	 */
	private Map<String, Map<String, Line>> stationAQILineMaps = new HashMap<>();
	private Map<String, Map<String, Line>> stationNDLineMaps = new HashMap<>();

	public RealTimeFragment() {
	}

	/**
	 * The station name decides what is shown; the literal 全市平均 also turns on the compare chart and
	 * the station picker.
	 */
	public RealTimeFragment(String stationName) {
		this.stationName = stationName;
		// Kept in the arguments too, so a fragment the system restores keeps its station.
		Bundle args = new Bundle();
		args.putString("stationName", stationName);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the station back from the arguments, because a fragment rebuilt through the
		// no-argument constructor starts with a null stationName field.
		stationName = getArguments().getString("stationName");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A Fragment's default onCreateView returns null, so the layout is inflated here.
		// Injection must come before initData and the listeners, which all use the injected views.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if(contentView == null) {
			contentView = inflater.inflate(R.layout.f_real_time, container, false);
		}
		ViewUtils.inject(this, contentView);
		
		// Fresh chart data and an empty lines list for each view make the next handleLinerCharts
		// call take its first-build branch.
		chartData = new LineChartData();
			lines = new ArrayList<>();
			chartData.setLines(lines);
			
		// Only the 全市平均 station gets compare data; for any other station chartCompareData stays
		// null and both compare views are hidden.
		if("全市平均".equals(stationName)) {
			chartCompareData = new LineChartData();
				compareLines = new ArrayList<>();
				chartCompareData.setLines(compareLines);
			compareLineLL.setVisibility(View.VISIBLE);
			compareStationLL.setVisibility(View.VISIBLE);
		}else {
			compareLineLL.setVisibility(View.GONE);
			compareStationLL.setVisibility(View.GONE);
		}
		
		// Registered with the activity; the matching unregister is in onDestroyView.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.BROADCAST_REFRESH_DATA_SUCCESS);  //只有持有相同的action的接受者才能接收此广播
		getActivity().registerReceiver(receiver, filter);
		
		// initData needs the injected views, the chart data above and the activity's maps;
		// initViewListener reads stationName to decide whether the compare chart gets a touch
		// listener.
		initData();
		initViewListener();
		
		// Pull-to-refresh gesture, active only while the scroll view sits at its very top. The
		// drag distance is measured from lastY: the ACTION_DOWN y, or the last y seen below the
		// top for a gesture that starts there.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( scrollView.getScrollY() == 0 ){
					int action = event.getAction();
					if(action == MotionEvent.ACTION_DOWN) {
						lastY = event.getY();
					}
				    // With deltaY = 400, a downward drag of 101 to 399 px shows tip state 1, 400
				    // px or more shows tip state 2, and anything shorter hides the tip. Returning
				    // true consumes the move so the ScrollView does not scroll during the pull.
				    if( MotionEvent.ACTION_MOVE == event.getAction() && (event.getY() - lastY) >= 0 ){
				    	if((event.getY() - lastY) > deltaY/4 && (event.getY() - lastY) < deltaY) {
				    		((HomeActivity)getActivity()).showLoadtip(1);
				    	}else if((event.getY() - lastY) >= deltaY) {
				    		((HomeActivity)getActivity()).showLoadtip(2);
				    	}else {
				    		((HomeActivity)getActivity()).hideLoadtip();
				    	}
				      return true;
				    }
				    // Releasing after at least deltaY of drag starts loading; the event is
				    // consumed either way.
				    if(MotionEvent.ACTION_UP == event.getAction()){
				    	if((event.getY() - lastY) >= deltaY) {
				    		((HomeActivity)getActivity()).showLoading();
				    	}else {
				    		// A release short of deltaY still starts loading when the activity's
				    		// tip is visible and shows the release prompt text, so the outcome
				    		// follows what the tip shows as well as the final distance.
				    		TextView loadTipTV = ((HomeActivity)getActivity()).getLoadTipTV();
				    		if(loadTipTV != null && loadTipTV.getVisibility() == View.VISIBLE 
				    				&& "松开后加载最新数据".equals(loadTipTV.getText().toString())) {
				    			((HomeActivity)getActivity()).showLoading();
				    		}else {
				    			((HomeActivity)getActivity()).hideLoadtip();
				    		}
				    	}
				      return true;
				    }
				}else {
					// Below the top the origin follows the finger, so a drag that reaches the top in
					// the same gesture is measured from where it got there.
					lastY = event.getY();
				}
				// At other times false is returned, leaving the event to the ScrollView so it
				// scrolls normally.
				return false;
			}
		});
		
	    return contentView;
	}
	
	/**
	 * Switches to the AQI tab. isAQILiner is set before the simulated tap on the first menu entry
	 * so that any redraw that tap causes reads the AQI maps.
	 */
	@OnClick(R.id.aqiTV)
	public void onAqiClick(View view) {
		aqiTV.setBackgroundResource(R.drawable.ll_aqi_border_sel);
		aqiTV.setTextColor(Color.parseColor("#ffffff"));
		ndTV.setBackgroundResource(R.drawable.ll_nd_border);
		ndTV.setTextColor(Color.parseColor("#96add0"));
		isAQILiner = true;
		aqiLL.setVisibility(View.VISIBLE);
		ndLL.setVisibility(View.GONE);
		aqiLL.getChildAt(0).performClick();
	}
	
	/**
	 * Switches to the concentration tab; as with the AQI tab, the flag is set before the first
	 * entry is tapped so the redraw reads the concentration maps.
	 */
	@OnClick(R.id.ndTV)
	public void onNdClick(View view) {
		aqiTV.setBackgroundResource(R.drawable.ll_aqi_border);
		aqiTV.setTextColor(Color.parseColor("#96add0"));
		ndTV.setBackgroundResource(R.drawable.ll_nd_border_sel);
		ndTV.setTextColor(Color.parseColor("#ffffff"));
		isAQILiner = false;
		aqiLL.setVisibility(View.GONE);
		ndLL.setVisibility(View.VISIBLE);
		ndLL.getChildAt(0).performClick();
	}
	
	/**
	 * Rebuilds the whole screen from the activity's maps and runs both when the view is created
	 * and for each refresh broadcast. It resets the tab, switches and AQI menu and empties the
	 * time lists and station lines before handleUI. For the 全市平均 station it then resets the picker
	 * and runs handleCompareData.
	 */
	private void initData() {
		
		// With any other host the maps keep their previous contents, which are empty on first use.
		if(getActivity() instanceof HomeActivity) {
			stationAQIMap = ((HomeActivity)getActivity()).getStationAQIMap();
			stationNDMap = ((HomeActivity)getActivity()).getStationNDMap();
		}
		
		aqiTV.setBackgroundResource(R.drawable.ll_aqi_border_sel);
		aqiTV.setTextColor(Color.parseColor("#ffffff"));
		ndTV.setBackgroundResource(R.drawable.ll_nd_border);
		ndTV.setTextColor(Color.parseColor("#96add0"));
		isAQILiner = true;
		showBaseLine = true;
		showKDLine = false;
		showComBaseLine = true;
		showComKDLine = false;
		currentLinerName = "AQI";
		currentNDLinerName = "PM2.5";
		aqiLL.setVisibility(View.VISIBLE);
		ndLL.setVisibility(View.GONE);
		
		baseLineSwitchTV.setText("标准线/开");
		baseLineSwitchTV.setTextColor(Color.parseColor("#ffffff"));
		baseLineSwitchTV.setBackgroundResource(R.drawable.bg_baseline_open);
		baseLineSwitchTV.setAlpha(1.0f);
		
		kdLineSwitchTV.setText("刻度线/关");
		kdLineSwitchTV.setTextColor(Color.parseColor("#000000"));
		kdLineSwitchTV.setBackgroundResource(R.drawable.bg_baseline_close);
		kdLineSwitchTV.setAlpha(0.6f);

		// Styles AQI menu entry 0 as selected to match currentLinerName AQI. Each entry is
		// expected to be a RelativeLayout whose first child is its TextView.
		if(aqiLL.getChildCount() > 0) {
			for (int i=0; i< aqiLL.getChildCount(); i++) {
				RelativeLayout childView = (RelativeLayout) aqiLL.getChildAt(i);
				if(childView != null) {
					TextView menuText = (TextView) childView.getChildAt(0);
					if(menuText != null) {
						if(i == 0) {
							childView.setBackgroundColor(Color.parseColor("#41bc95"));
							menuText.setTextColor(Color.parseColor("#ffffff"));
						} else {
							childView.setBackgroundColor(Color.parseColor("#ffffff"));
							menuText.setTextColor(Color.parseColor("#999999"));
						}
					}
				}
			}
		}

		// These lists and maps are filled by appending, so they are emptied before each rebuild;
		// otherwise timestamps from an earlier load would stay at their old indexes.
		timeAQIData.clear();
		timeNDData.clear();
		stationAQILineMaps.clear();
		stationNDLineMaps.clear();
		if(compareLines != null) {
			compareLines.clear();
		}
		
		// handleUI must run before handleCompareData. The compare X axes are built from
		// timeAQIData and timeNDData, which handleUI fills, and compare points find their x
		// position in them.
		handleUI();
		
		if("全市平均".equals(stationName)) {
			baseLineComSwitchTV.setText("标准线/开");
			baseLineComSwitchTV.setTextColor(Color.parseColor("#5c89d0"));
			baseLineComSwitchTV.setBackgroundResource(R.drawable.bg_baseline_com_open);
			baseLineComSwitchTV.setAlpha(1.0f);
			
			kdLineComSwitchTV.setText("刻度线/关");
			kdLineComSwitchTV.setTextColor(Color.parseColor("#000000"));
			kdLineComSwitchTV.setBackgroundResource(R.drawable.bg_baseline_close);
			kdLineComSwitchTV.setAlpha(0.6f);

			// Each rebuild starts the picker with the same four stations chosen;
			// handleCompareLiner later adds or removes names.
			if(selStationNames == null) {
				selStationNames = new ArrayList<>();
			}else {
				selStationNames.clear();
			}
			selStationNames.add("海州区（市监测站）");
			selStationNames.add("海州区（中蓝连海）");
			selStationNames.add("开发区");
			selStationNames.add("连云区");
			
			// Picker rows hold RelativeLayouts tagged with a station name, each wrapping a
			// LinearLayout of icon then label. In row 0 only names matching one of the four
			// preselected stations get their colour; every view in the other rows is drawn
			// unselected.
			for (int i = 0; i < compareStationLL.getChildCount(); i++) {
				LinearLayout ll = (LinearLayout) compareStationLL.getChildAt(i);
				for (int j = 0; j < ll.getChildCount(); j++) {
					RelativeLayout rl = (RelativeLayout) ll.getChildAt(j);
					String stationName = (String) rl.getTag();
					LinearLayout itemLL = (LinearLayout) rl.getChildAt(0);
					ImageView img = (ImageView) itemLL.getChildAt(0);
					TextView text = (TextView) itemLL.getChildAt(1);
					if (i == 0) {
						if ("海州区（市监测站）".equals(stationName)) {
							img.setImageResource(R.drawable.ic_liner_sjcz);
							text.setTextColor(Color.parseColor("#ff9600"));
						} else if ("海州区（中蓝连海）".equals(stationName)) {
							img.setImageResource(R.drawable.ic_liner_kssjy);
							text.setTextColor(Color.parseColor("#447cd4"));
						} else if ("开发区".equals(stationName)) {
							img.setImageResource(R.drawable.ic_liner_dyyy);
							text.setTextColor(Color.parseColor("#1fbe41"));
						} else if ("连云区".equals(stationName)) {
							img.setImageResource(R.drawable.ic_liner_hgglc);
							text.setTextColor(Color.parseColor("#ff5c5c"));
						}
					} else {
						img.setImageResource(R.drawable.ic_liner_un_sel);
						text.setTextColor(Color.parseColor("#adadad"));
					}
				}
			}
			
			handleCompareData();
		}
	}
	
	/**
	 * Builds the compare chart data: an AQI and a concentration X axis labelled from this
	 * station's timestamps, a shared Y axis, and for each other station a set of coloured lines
	 * per series. It ends by drawing the current selection through showCompareLiners.
	 */
	private void handleCompareData() {
		// Axis value i carries the label of timeAQIData entry i, the same x that
		// handleCompareAQILiner gives points with that timestamp. An empty list leaves axisAQIX as
		// it was, possibly null.
		if(timeAQIData != null && timeAQIData.size() > 0) {
			List<AxisValue> aqiXValues = new ArrayList<AxisValue>();
			for (int i=0; i< timeAQIData.size(); i++) {
				String label = handleLinerTime(timeAQIData.get(i));
				aqiXValues.add(new AxisValue(i).setLabel(label));
			}
			axisAQIX = new Axis();
			axisAQIX.setHasTiltedLabels(false);
			axisAQIX.setTextColor(Color.parseColor("#333333"));
			axisAQIX.setTextSize(9);
			axisAQIX.setValues(aqiXValues);
			axisAQIX.setHasSeparationLine(false);
			axisAQIX.setHasLines(true);
			axisAQIX.setInside(false);
			axisAQIX.setLineColor(Color.parseColor("#c0c0cc"));
			axisAQIX.setMaxLabelChars(4);
		}
		
		if(timeNDData != null && timeNDData.size() > 0) {
			List<AxisValue> aqiXValues = new ArrayList<AxisValue>();
			for (int i=0; i< timeNDData.size(); i++) {
				String label = handleLinerTime(timeNDData.get(i));
				aqiXValues.add(new AxisValue(i).setLabel(label));
			}
			axisNDX = new Axis();
			axisNDX.setHasTiltedLabels(false);
			axisNDX.setTextColor(Color.parseColor("#333333"));
			axisNDX.setTextSize(9);
			axisNDX.setValues(aqiXValues);
			axisNDX.setHasSeparationLine(false);
			axisNDX.setHasLines(true);
			axisNDX.setInside(false);
			axisNDX.setLineColor(Color.parseColor("#c0c0cc"));
			axisNDX.setMaxLabelChars(4);
		}
			
		Axis axisY = new Axis();
		axisY.setTextSize(7);
		axisY.setMaxLabelChars(4);
		axisY.setTextColor(Color.parseColor("#b6bcbf"));
		axisY.setHasSeparationLine(false);
		chartCompareData.setAxisYLeft(axisY);
		chartCompareData.setValueLabelBackgroundEnabled(false);
		chartCompareData.setBaseValue(100f);
		
		compareLineChart.setInteractive(true);
		compareLineChart.setZoomEnabled(false);
		compareLineChart.setMaxZoom(1.0f);
		compareLineChart.setVisibility(View.VISIBLE);
		compareLineChart.setValueSelectionEnabled(false);
		
		//AQI
		if(stationAQIMap!= null && stationAQIMap.size() > 0) {
			
			// Lines are built for every station with data, picked or not, so toggling a station
			// later needs only showCompareLiners and no rebuild.
			for(String stationName : stationAQIMap.keySet()) {
				
				if(!"全市平均".equals(stationName)) {
					List<AQIEntity> aqis = stationAQIMap.get(stationName);
					if(aqis != null && aqis.size() != 0) {
						
						String color = getStationColor(stationName);
						
						Map<String, Line> lines = new HashMap<>();
						// Walks from the last reading to index 0, the same direction handleUI used
						// when it built timeAQIData.
						for (int i=aqis.size()-1; i>=0; i--) {
							AQIEntity aqi = aqis.get(i);
							
							// getAqi yields a number, so it is turned into text to share the
							// parsing path of the pollutant fields.
							handleCompareAQILiner(lines, aqi.getAqi()+"", "AQI", aqi.getDatetime(), color);
							handleCompareAQILiner(lines, aqi.getPm25(), "PM2.5", aqi.getDatetime(), color);
							handleCompareAQILiner(lines, aqi.getPm10(), "PM10", aqi.getDatetime(), color);
							handleCompareAQILiner(lines, aqi.getNo2(), "NO2", aqi.getDatetime(), color);
							handleCompareAQILiner(lines, aqi.getSo2(), "SO2", aqi.getDatetime(), color);
							handleCompareAQILiner(lines, aqi.getO3(), "O3", aqi.getDatetime(), color);
							handleCompareAQILiner(lines, aqi.getCo(), "CO", aqi.getDatetime(), color);
						}
						
						stationAQILineMaps.put(stationName, lines);
					}
				}
			}
			
		}
		
		// ND
		if(stationNDMap!= null && stationNDMap.size() > 0) {
			
			for(String stationName : stationNDMap.keySet()) {
				
				if(!"全市平均".equals(stationName)) {
					List<NDEntity> nds = stationNDMap.get(stationName);
					if(nds != null && nds.size() != 0) {
						
						String color = getStationColor(stationName);
						
						Map<String, Line> lines = new HashMap<>();
						for (int i=nds.size()-1; i>=0; i--) {
							NDEntity nd = nds.get(i);
							
							handleCompareNDLiner(lines, nd.getPm25(), "PM2.5", nd.getDatetime(), color);
							handleCompareNDLiner(lines, nd.getPm10(), "PM10", nd.getDatetime(), color);
							handleCompareNDLiner(lines, nd.getNo2(), "NO2", nd.getDatetime(), color);
							handleCompareNDLiner(lines, nd.getSo2(), "SO2", nd.getDatetime(), color);
							handleCompareNDLiner(lines, nd.getO3(), "O3", nd.getDatetime(), color);
							handleCompareNDLiner(lines, nd.getCo(), "CO", nd.getDatetime(), color);
						}
						
						stationNDLineMaps.put(stationName, lines);
					}
				}
			}
		}
		
		showCompareLiners();
	}
	
	/**
	 * Gives a station's compare-line colour, the same colour handleCompareLiner gives that
	 * station's label; a name outside the list gets #ff9600.
	 */
	private String getStationColor(String stationName) {
		String color = "#ff9600";
		if ("海州区（市监测站）".equals(stationName)) {
			color = "#ff9600";
		} else if ("海州区（中蓝连海）".equals(stationName)) {
			color = "#447cd4";
		} else if ("开发区".equals(stationName)) {
			color = "#1fbe41";
		} else if ("连云区".equals(stationName)) {
			color = "#ff5c5c";
		} else if ("灌云县".equals(stationName)) {
			color = "#9061f0";
		} else if ("灌南县".equals(stationName)) {
			color = "#c851b3";
		} else if ("东海县".equals(stationName)) {
			color = "#00b8b1";
		} else if ("赣榆区".equals(stationName)) {
			color = "#80b000";
		}
		return color;
	}
	
	/**
	 * 根据选择的点位进行显示折线
	 */
	private void showCompareLiners() {
		
		// Refills compareLines from the prebuilt station lines for the current tab and series,
		// adds a flat standard line when switched on, then sets the data and pads the Y range.
		// Clearing the list keeps the Line objects in stationAQILineMaps and stationNDLineMaps, so
		// the same lines can be added again.
		if(compareLines != null && compareLines.size() > 0) {
			compareLines.clear();
		}
		
		// On the compare chart the scale-line switch controls only the Y axis grid lines.
		chartCompareData.getAxisYLeft().setHasLines(showComKDLine);
		chartCompareData.getAxisYLeft().setLineColor(Color.parseColor("#c6c6cc"));
		
		List<PointValue> standardPoints = new ArrayList<>();
		
		//是否AQI
		if(isAQILiner) {
			
			if(selStationNames.size() > 0) {
				Line line = null;
				int maxPoint = 0;
				for(String stationName : selStationNames) {
					Map<String, Line> lines = stationAQILineMaps.get(stationName);
					if(lines != null && lines.size() !=0 ) {
						line = lines.get(currentLinerName);
						if(line != null) {
							// maxPoint is the largest last x among the chosen stations' lines, so
							// the standard line reaches the longest series.
							if(line.getValues().size() > 0 && line.getValues().get(line.getValues().size() - 1).getX() > maxPoint) {
								maxPoint = (int) line.getValues().get(line.getValues().size() - 1).getX();
							}
							compareLines.add(line);
						}
					}
				}
				// The standard line runs at AQI 100 from x 0 to maxPoint: picked lines ending at x
				// 11 and 23 give a line from (0,100) to (23,100). With maxPoint 0 no standard line
				// is drawn.
				standardPoints.add(new PointValue(0, 100));
				if(maxPoint > 0) {
					standardPoints.add(new PointValue(maxPoint, 100));
					if(showComBaseLine) {
						Line standardLine = new Line(standardPoints).setColor(Color.parseColor("#5c89d0"));
						standardLine.setCubic(false);
						standardLine.setStrokeWidth(1);
						standardLine.setFilled(false);
						standardLine.setHasLabels(false);
						standardLine.setHasLines(true);
						standardLine.setHasPoints(false);
						compareLines.add(standardLine);
					}
				}
			}
			
			chartCompareData.setAxisXBottom(axisAQIX);
			compareLineChart.setLineChartData(chartCompareData);
			// Pads the Y range the chart computed from the data. A top of 235 gives temp 2, then
			// 255, then 255 minus 255 % 10 = 250. A bottom of 250 gives 250 − 2·20 = 210, already
			// a multiple of 10, and a bottom below 10 becomes 0.
			Viewport v = new Viewport(compareLineChart.getMaximumViewport());
			float bottom = 0;
			int temp = 0;
			if(v.bottom >= 100) {
				temp = (int)(v.bottom / 100f);
				bottom = v.bottom - temp*20;
			}else if(v.bottom < 100 && v.bottom >= 10) {
				bottom = v.bottom - 10f;
			}
			// For tops up to 100: 63 gives 73, then 70; exactly 100 gives 105; 17 gives 20; 12
			// gives 15; 4.3 gives 5; 1 or less stays 1.
			float top = 1;
			if(v.top > 100) {
				temp = (int)(v.top / 100f);
				top = v.top + temp*10;
				top -= top % 10f;
			}else if(v.top == 100) {
				top = 105f;
			}else if(v.top < 100 && v.top >= 20) {
				top = v.top + 10f;
				top -= top % 10f;
			}else if(15 < v.top && v.top < 20) {
				top = 20f;
			}else if(10 <= v.top && v.top <= 15) {
				top = 15f;
			}else if(1 < v.top && v.top < 10) {
				top = (int) Math.floor(v.top) +1;
			}
			v.bottom = bottom - bottom%10;
			v.top = top;
			compareLineChart.setMaximumViewport(v);
			v.left = 0.0f;
			v.right = 0.0f;
			compareLineChart.setCurrentViewport(v);
		}else {
			//ND
			if(selStationNames.size() > 0) {
				Line line = null;
				int maxPoint = 0;
				for(String stationName : selStationNames) {
					Map<String, Line> lines = stationNDLineMaps.get(stationName);
					if(lines != null && lines.size() !=0 ) {
						line = lines.get(currentNDLinerName);
						if(line != null) {
							if(line.getValues().size() > 0 && line.getValues().get(line.getValues().size() - 1).getX() > maxPoint) {
								maxPoint = (int) line.getValues().get(line.getValues().size() - 1).getX();
							}
							compareLines.add(line);
						}
					}
				}
				// The standards use µg/m³ for every series but CO, which uses mg/m³, matching the
				// ×1000 scaling that handleCompareNDLiner applies to every series except CO. A
				// series name outside these six leaves standardPoints empty.
				if(maxPoint > 0) {
					if("PM2.5".equals(currentNDLinerName)) {
						// （S级）75μg/m³
						standardPoints.add(new PointValue(0, 75));
						standardPoints.add(new PointValue(maxPoint, 75));
					} else if ("PM10".equals(currentNDLinerName)) {
						//（S级） 150μg/m³
						standardPoints.add(new PointValue(0, 150));
						standardPoints.add(new PointValue(maxPoint, 150));
					} else if ("NO2".equals(currentNDLinerName)) {
						// （S级） 200μg/m³
						standardPoints.add(new PointValue(0, 200));
						standardPoints.add(new PointValue(maxPoint, 200));
					} else if ("SO2".equals(currentNDLinerName)) {
						//（S级） 500μg/m³
						standardPoints.add(new PointValue(0, 500));
						standardPoints.add(new PointValue(maxPoint, 500));
					} else if ("O3".equals(currentNDLinerName)) {
						// （S级） 200μg/m³
						standardPoints.add(new PointValue(0, 200));
						standardPoints.add(new PointValue(maxPoint, 200));
					} else if ("CO".equals(currentNDLinerName)) {
						//（S级） 10mg/m³
						standardPoints.add(new PointValue(0, 10));
						standardPoints.add(new PointValue(maxPoint, 10));
					}
					if(showComBaseLine) {
						Line standardLine = new Line(standardPoints).setColor(Color.parseColor("#5c89d0"));
						standardLine.setCubic(false);
						standardLine.setStrokeWidth(1);
						standardLine.setFilled(false);
						standardLine.setHasLabels(false);
						standardLine.setHasLines(true);
						standardLine.setHasPoints(false);
						compareLines.add(standardLine);
					}
				}
			}
			
			chartCompareData.setAxisXBottom(axisNDX);
			compareLineChart.setLineChartData(chartCompareData);
			// Same Y padding rules as the AQI branch, applied to the concentration chart.
			Viewport v = new Viewport(compareLineChart.getMaximumViewport());
			float bottom = 0;
			int temp = 0;
			if(v.bottom >= 100) {
				temp = (int)(v.bottom / 100f);
				bottom = v.bottom - temp*20;
			}else if(v.bottom < 100 && v.bottom >= 10) {
				bottom = v.bottom - 10f;
			}
			float top = 1;
			if(v.top > 100) {
				temp = (int)(v.top / 100f);
				top = v.top + temp*10;
				top -= top % 10f;
			}else if(v.top == 100) {
				top = 105f;
			}else if(v.top < 100 && v.top >= 20) {
				top = v.top + 10f;
				top -= top % 10f;
			}else if(15 < v.top && v.top < 20) {
				top = 20f;
			}else if(10 <= v.top && v.top <= 15) {
				top = 15f;
			}else if(1 < v.top && v.top < 10) {
				top = (int) Math.floor(v.top) +1;
			}
			v.bottom = bottom - bottom%10;
			v.top = top;
			compareLineChart.setMaximumViewport(v);
			v.left = 0.0f;
			v.right = 0.0f;
			compareLineChart.setCurrentViewport(v);
		}
	}
	
	/**
	 * Appends one station reading to that station's line for ndName, creating the line in the
	 * station colour on first use. Null, empty, dash and non-positive values add no point, and
	 * every series except CO is multiplied by 1000 before plotting.
	 */
	private void handleCompareNDLiner(Map<String, Line> compareLines, String ndValue, String ndName, String time, String color) {
		Line line = compareLines.get(ndName);
		
		List<PointValue> ndPoints;
		if(line == null) {
			ndPoints = new ArrayList<>();
			line = new Line(ndPoints).setColor(Color.parseColor(color));
			line.setCubic(true);
			line.setStrokeWidth(2);
			line.setFilled(false);
			line.setHasLabels(false);
			line.setHasLines(true);
			line.setHasPoints(false);
			
			compareLines.put(ndName, line);
		}else {
			ndPoints = line.getValues();
		}
		
		if(ndValue == null || "".equals(ndValue) || "-".equals(ndValue)) {
			ndValue = "0";
		}
		// Text that does not parse as a number throws and is dropped silently, the same as a
		// missing value.
		try {
			float temp = Float.parseFloat(ndValue);
			if(temp > 0) {
				DecimalFormat df = new DecimalFormat("######0");
				if(!"CO".equals(ndName)) {
					temp = temp*1000;
				}
				// x is the position of this timestamp in timeNDData, so every station shares the
				// concentration X axis. A timestamp absent from that list adds no point.
				int x = timeNDData.indexOf(time);
				if(x >= 0) {
					String label = handleLinerTime(time);
					ndPoints.add(new PointValue(x, temp).setLabel(label+" ("+df.format(temp)+")"));
				}
			}
		}catch (Exception e) {}
	}
	
	/**
	 * AQI counterpart of handleCompareNDLiner: the line is created in the station colour on first
	 * use, and x comes from timeAQIData so that each station shares the AQI axis.
	 */
	private void handleCompareAQILiner(Map<String, Line> compareLines, String aqiValue, String aqiName, String time, String color) {
		Line line = compareLines.get(aqiName);
		
		List<PointValue> aqiPoints;
		if(line == null) {
			aqiPoints = new ArrayList<>();
			line = new Line(aqiPoints).setColor(Color.parseColor(color));
			line.setCubic(true);
			line.setStrokeWidth(2);
			line.setFilled(false);
			line.setHasLabels(false);
			line.setHasLines(true);
			line.setHasPoints(false);
			line.setPointRadius(4);
			
			compareLines.put(aqiName, line);
		}else {
			aqiPoints = line.getValues();
		}
		
		if(aqiValue == null || "".equals(aqiValue) || "-".equals(aqiValue)) {
			aqiValue = "0";
		}
		// Integer.parseInt rejects decimal text, so such a value adds no point; values of 0 or
		// below are not plotted.
		try {
			int temp = Integer.parseInt(aqiValue);
			if(temp > 0) {
				int x = timeAQIData.indexOf(time);
				if(x >= 0) {
					String label = handleLinerTime(time);
					aqiPoints.add(new PointValue(x, temp).setLabel(label+" ("+temp+")"));
				}
			}
		}catch (Exception e) {}
	}
	
	/**
	 * Shows this station's current reading and builds its series. Index 0 of the AQI list fills
	 * the update time, index, grade and main pollutant, and index 0 of the concentration list
	 * fills the six values. Both lists are then walked from the end to append timestamps and
	 * points, and the method ends by drawing the main chart.
	 */
	private void handleUI() {
		List<AQIEntity> aqis = stationAQIMap.get(stationName);
		if(aqis != null && aqis.size() > 0) {
			updateTimeTV.setText(handleTime(aqis.get(0).getDatetime()));
			int temp = aqis.get(0).getAqi();
			String degree = "优";
			String color = "#00e400";
			// Grade bands: 0–50, 51–100, 101–150, 151–200, 201–300 and above 300; for example AQI
			// 135 falls in the third band. A negative value keeps the first band's defaults.
			if(temp >= 0 && temp <= 50) {
				degree = "优";
				color = "#00e400";
			}
			if(temp > 50 && temp <= 100) {
				degree = "良";
				color = "#ffff00";
			}
			if(temp > 100 && temp <= 150) {
				degree = "轻度污染";
				color = "#ff7e00";
			}
			if(temp > 150 && temp <= 200) {
				degree = "中度污染";
				color = "#ff0000";
			}
			if(temp > 200 && temp <= 300) {
				degree = "重度污染";
				color = "#99004c";
			}
			if(temp > 300) {
				degree = "严重污染";
				color = "#7e0023";
			}
			
			// The grade text is also the key for the background image, so it must match the
			// strings tested in changeWeatherBg.
			changeWeatherBg(degree);
			
			degreeTV.setTextColor(Color.parseColor(color));
			indexTV.setText(String.valueOf(aqis.get(0).getAqi()));
			degreeTV.setText(degree);
			mainFoulsTV.setText("主要污染物：" + aqis.get(0).getMainFouls());
			
			// Only labels and points are cleared here, since initData already emptied the time
			// list. A reading with a null timestamp, or one already in the list, is skipped with
			// all its series.
			axisXValues.clear();
			pointValues.clear();
			for (int i=aqis.size()-1; i>=0; i--) {
				AQIEntity aqi = aqis.get(i);
				if(aqi.getDatetime() == null || timeAQIData.contains(aqi.getDatetime())) {
					continue;
				}
				timeAQIData.add(aqi.getDatetime());
				handleLinerValues(aqi.getAqi()+"", "AQI", aqi.getDatetime());
				handleLinerValues(aqi.getPm25(), "PM2.5", aqi.getDatetime());
				handleLinerValues(aqi.getPm10(), "PM10", aqi.getDatetime());
				handleLinerValues(aqi.getNo2(), "NO2", aqi.getDatetime());
				handleLinerValues(aqi.getSo2(), "SO2", aqi.getDatetime());
				handleLinerValues(aqi.getO3(), "O3", aqi.getDatetime());
				handleLinerValues(aqi.getCo(), "CO", aqi.getDatetime());
			}
		}
		
		List<NDEntity> nds = stationNDMap.get(stationName);
		if(nds != null && nds.size() > 0) {
			pm25TV.setText(handleNdValue(nds.get(0).getPm25()));
			pm10TV.setText(handleNdValue(nds.get(0).getPm10()));
			no2TV.setText(handleNdValue(nds.get(0).getNo2()));
			so2TV.setText(handleNdValue(nds.get(0).getSo2()));
			o3TV.setText(handleNdValue(nds.get(0).getO3()));
			// CO is shown as given, without scaling, and a dash is shown when it is blank.
			coTV.setText(nds.get(0).getCo() != null && !"".equals(nds.get(0).getCo()) ? nds.get(0).getCo() : "-");
			
			axisNDXValues.clear();
			pointNDValues.clear();
			for (int i=nds.size()-1; i>=0; i--) {
				NDEntity nd = nds.get(i);
				if(nd.getDatetime() == null || timeNDData.contains(nd.getDatetime())) {
					continue;
				}
				timeNDData.add(nd.getDatetime());
				handleNDLinerValues(nd.getPm25(), "PM2.5", nd.getDatetime());
				handleNDLinerValues(nd.getPm10(), "PM10", nd.getDatetime());
				handleNDLinerValues(nd.getNo2(), "NO2", nd.getDatetime());
				handleNDLinerValues(nd.getSo2(), "SO2", nd.getDatetime());
				handleNDLinerValues(nd.getO3(), "O3", nd.getDatetime());
				handleNDLinerValues(nd.getCo(), "CO", nd.getDatetime());
			}
		}
		
		handleLinerCharts();
	}
	
	/**
	 * Converts a concentration to whole display units by multiplying by 1000 and rounding, so
	 * 0.042 gives 42. Null, empty, dash or unparsable input gives a dash.
	 */
	private String handleNdValue(String ndStr) {
		DecimalFormat df = new DecimalFormat("######0");
		String str = "-";
		if(ndStr != null && !"".equals(ndStr) && !"-".equals(ndStr)) {
			try {
				float temp = Float.parseFloat(ndStr)*1000;
				str = df.format(temp);
			}catch (Exception e) {}
		}
		return str;
	}
	
	/**
	 * Appends one reading to series aqiName. The axis index and point x are the series' own
	 * counts, so gaps are squeezed out: three readings with a blank middle one give points at x 0
	 * and 1.
	 */
	private void handleLinerValues(String aqiValue, String aqiName, String time) {
		List<AxisValue> aqiXValues = axisXValues.get(aqiName);
		List<PointValue> aqiPoints = pointValues.get(aqiName);
		Integer aqiMinValue = pointMinValues.get(aqiName);
		Integer aqiMaxValue = pointMaxValues.get(aqiName);
		
		if(aqiXValues == null) {
			aqiXValues = new ArrayList<>();
			axisXValues.put(aqiName, aqiXValues);
		}
		if(aqiPoints == null) {
			aqiPoints = new ArrayList<>();
			pointValues.put(aqiName, aqiPoints);
		}
		
		// Blank and dash become 0, and the positive check below then leaves them unplotted.
		if(aqiValue == null || "".equals(aqiValue) || "-".equals(aqiValue)) {
			aqiValue = "0";
		}
		try {
			int temp = Integer.parseInt(aqiValue);
			if(temp > 0) {
				String label = handleLinerTime(time);
				aqiXValues.add(new AxisValue(aqiXValues.size()).setLabel(label));
				aqiPoints.add(new PointValue(aqiPoints.size(), temp).setLabel(label+" ("+temp+")"));
				if(aqiMinValue == null || temp < aqiMinValue) {
					pointMinValues.put(aqiName, temp);
				}
				if(aqiMaxValue == null || temp > aqiMaxValue) {
					pointMaxValues.put(aqiName, temp);
				}
			}
		}catch (Exception e) {}
	}
	
	/**
	 * Concentration counterpart of handleLinerValues, with the same squeezed x and the same rule
	 * that skips blank and non-positive values.
	 */
	private void handleNDLinerValues(String ndValue, String ndName, String time) {
		List<AxisValue> ndXValues = axisNDXValues.get(ndName);
		List<PointValue> ndPoints = pointNDValues.get(ndName);
		Float ndMinValue = pointNDMinValues.get(ndName);
		Float ndMaxValue = pointNDMaxValues.get(ndName);
		
		if(ndXValues == null) {
			ndXValues = new ArrayList<>();
			axisNDXValues.put(ndName, ndXValues);
		}
		if(ndPoints == null) {
			ndPoints = new ArrayList<>();
			pointNDValues.put(ndName, ndPoints);
		}
		
		if(ndValue == null || "".equals(ndValue) || "-".equals(ndValue)) {
			ndValue = "0";
		}
		try {
			float temp = Float.parseFloat(ndValue);
			if(temp > 0) {
				// CO keeps its raw float text in the label, while other series are scaled by 1000
				// and rounded, so PM2.5 at 0.035 is plotted and labelled as 35.
				String valueStr = temp+"";
				if(!"CO".equals(ndName)) {
					temp = temp*1000;
					DecimalFormat df = new DecimalFormat("######0");
					valueStr = df.format(temp);
				}
				String label = handleLinerTime(time);
				ndXValues.add(new AxisValue(ndXValues.size()).setLabel(label));
				ndPoints.add(new PointValue(ndPoints.size(), temp).setLabel(label+" ("+valueStr+")"));
				if(ndMinValue == null || temp < ndMinValue.intValue()) {
					pointNDMinValues.put(ndName, temp);
				}
				if(ndMaxValue == null || temp > ndMaxValue.intValue()) {
					pointNDMaxValues.put(ndName, temp);
				}
			}
		}catch (Exception e) {}
	}
	
	/**
	 * Short time label for axes and points: the hour and a zero-padded minute, so hour 8 and
	 * minute 5 give 8:05, with the 昨 prefix when the day of month differs from today's. Null,
	 * empty or unparsable input gives an empty label.
	 */
	@SuppressLint("SimpleDateFormat")
	private String handleLinerTime(String datetime) {
		String timeStr = "";
		if(datetime == null || "".equals(datetime)) {
			return timeStr;
		}
		try {
			Calendar cal = Calendar.getInstance();
			int nowDay = cal.get(Calendar.DAY_OF_MONTH);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = formatter.parse(datetime);
			
			cal.setTime(date);
			int tempDay = cal.get(Calendar.DAY_OF_MONTH);
			int miniute = cal.get(Calendar.MINUTE);
			//当天
			if(nowDay == tempDay) {
				//不满10分钟的在前面补0
				if (miniute < 10) {
					timeStr = cal.get(Calendar.HOUR_OF_DAY) + ":0" + miniute;
				} else {
					timeStr = cal.get(Calendar.HOUR_OF_DAY) + ":" + miniute;
				}
			}else {
				if (miniute < 10) {
					timeStr = "昨" + cal.get(Calendar.HOUR_OF_DAY) + ":0" + miniute;
				} else {
					timeStr = "昨 " + cal.get(Calendar.HOUR_OF_DAY) + ":" + miniute;
				}
			}
			
		}catch (Exception e) {}
		return timeStr;
	}
	
	/**
	 * Draws the main chart for the current tab and series from the stored points. The first call
	 * for a view builds the data line, the standard line and both axes. Later calls swap values
	 * into those objects and add or remove the standard line at index 1.
	 */
	private void handleLinerCharts() {
		List<PointValue> standardPoints = new ArrayList<>();
		List<PointValue> aqiPoints;
		List<AxisValue> aqiXValues;
		if(isAQILiner) {
			aqiPoints = pointValues.get(currentLinerName);
			aqiXValues = axisXValues.get(currentLinerName);
			
			// （S级） 良：50-100
			standardPoints.add(new PointValue(0, 100));
			// The end point at the last x is added only when the series has two or more points;
			// otherwise the standard line has just its point at x 0.
			if(aqiPoints != null && aqiPoints.size() > 1) {
				standardPoints.add(new PointValue(aqiPoints.size()-1, 100));
			}
			
		}else {
			aqiPoints = pointNDValues.get(currentNDLinerName);
			aqiXValues = axisNDXValues.get(currentNDLinerName);
			
			if("PM2.5".equals(currentNDLinerName)) {
				// （S级）75μg/m³
				standardPoints.add(new PointValue(0, 75));
				if(aqiPoints != null && aqiPoints.size() > 1) {
					standardPoints.add(new PointValue(aqiPoints.size()-1, 75));
				}
			} else if ("PM10".equals(currentNDLinerName)) {
				//（S级） 150μg/m³
				standardPoints.add(new PointValue(0, 150));
				if(aqiPoints != null && aqiPoints.size() > 1) {
					standardPoints.add(new PointValue(aqiPoints.size()-1, 150));
				}
			} else if ("NO2".equals(currentNDLinerName)) {
				// （S级） 200μg/m³
				standardPoints.add(new PointValue(0, 200));
				if(aqiPoints != null && aqiPoints.size() > 1) {
					standardPoints.add(new PointValue(aqiPoints.size()-1, 200));
				}
			} else if ("SO2".equals(currentNDLinerName)) {
				//（S级） 500μg/m³
				standardPoints.add(new PointValue(0, 500));
				if(aqiPoints != null && aqiPoints.size() > 1) {
					standardPoints.add(new PointValue(aqiPoints.size()-1, 500));
				}
			} else if ("O3".equals(currentNDLinerName)) {
				// （S级） 200μg/m³
				standardPoints.add(new PointValue(0, 200));
				if(aqiPoints != null && aqiPoints.size() > 1) {
					standardPoints.add(new PointValue(aqiPoints.size()-1, 200));
				}
			} else if ("CO".equals(currentNDLinerName)) {
				//（S级） 10mg/m³
				standardPoints.add(new PointValue(0, 10));
				if(aqiPoints != null && aqiPoints.size() > 1) {
					standardPoints.add(new PointValue(aqiPoints.size()-1, 10));
				}
			}
			
		}
		
		// A series that was never filled has no list, so empty lists stand in to keep the line and
		// axis valid.
		if(aqiPoints == null) {
			aqiPoints = new ArrayList<>();
		}
		if(aqiXValues == null) {
			aqiXValues = new ArrayList<>();
		}
		// An empty lines list marks the first draw for this view.
		if(lines.size() == 0) {
			Line line = new Line(aqiPoints).setColor(Color.parseColor("#776cb0"));
			line.setShape(ValueShape.CIRCLE);
			line.setCubic(false);
			line.setStrokeWidth(2);
			line.setFilled(false);
			line.setHasLabelsOnlyForSelected(true);
			line.setHasLines(true);
			line.setHasPoints(true);
			line.setPointRadius(4);
			line.setPointColor(Color.parseColor("#f1f5f7"));
			lines.add(line);
			if(showBaseLine) {
				Line standardLine = new Line(standardPoints).setColor(Color.parseColor("#5c89d0"));
				standardLine.setCubic(false);
				standardLine.setStrokeWidth(1);
				standardLine.setFilled(false);
				standardLine.setHasLabels(false);
				standardLine.setHasLines(true);
				standardLine.setHasPoints(false);
				lines.add(standardLine);
			}
			
			Axis axisX = new Axis();
			axisX.setHasTiltedLabels(false);
			axisX.setTextColor(Color.parseColor("#ffffff"));
			axisX.setTextSize(9);
			axisX.setValues(aqiXValues);
			axisX.setHasSeparationLine(false);
			axisX.setMaxLabelChars(4);
			axisX.setInside(false);
			chartData.setAxisXBottom(axisX);
			axisX.setHasLines(showKDLine);
			
			Axis axisY = new Axis();
			axisY.setTextSize(7);
			axisY.setHasLines(showKDLine);
			axisY.setTextColor(Color.parseColor("#ffffff"));
			axisY.setHasSeparationLine(false);
			chartData.setAxisYLeft(axisY);
			chartData.setBaseValue(100);
			chartData.setValueLabelBackgroundAuto(false);
			chartData.setValueLabelBackgroundColor(Color.parseColor("#66000000"));
			chartData.setValueLabelBackgroundEnabled(true);
			chartData.setValueLabelsTextColor(Color.WHITE);
			
			lineChart.setInteractive(true);
			lineChart.setZoomEnabled(false);
			lineChart.setMaxZoom(1.0f);
			lineChart.setVisibility(View.VISIBLE);
			lineChart.setValueSelectionEnabled(true);
		}else {
			// Values are swapped into the existing line, axis and standard line, so the styling
			// from the first-build branch stays.
			chartData.getAxisXBottom().setValues(aqiXValues);
			lines.get(0).setValues(aqiPoints);
			if(showBaseLine) {
				if(lines.size() > 1) {
					lines.get(1).setValues(standardPoints);
				}else {
					Line standardLine = new Line(standardPoints).setColor(Color.parseColor("#5c89d0"));
					standardLine.setCubic(false);
					standardLine.setStrokeWidth(1);
					standardLine.setFilled(false);
					standardLine.setHasLabels(false);
					standardLine.setHasLines(true);
					standardLine.setHasPoints(false);
					lines.add(standardLine);
				}
			}else {
				if(lines.size() > 1) {
					lines.remove(1);
				}
			}
			
			chartData.getAxisXBottom().setHasLines(showKDLine);
			chartData.getAxisYLeft().setHasLines(showKDLine);
		}
		
		chartData.setLines(lines);
		lineChart.setLineChartData(chartData);
		
		// Same Y padding as the compare chart: a top of 63 becomes 70, and a bottom of 45 becomes
		// 35 and then 30.
		Viewport v = new Viewport(lineChart.getMaximumViewport());
		float bottom = 0;
		int temp = 0;
		if(v.bottom >= 100) {
			temp = (int)(v.bottom / 100f);
			bottom = v.bottom - temp*20;
		}else if(v.bottom < 100 && v.bottom >= 10) {
			bottom = v.bottom - 10f;
		}
		float top = 1;
		if(v.top > 100) {
			temp = (int)(v.top / 100f);
			top = v.top + temp*10;
			top -= top % 10f;
		}else if(v.top == 100) {
			top = 105f;
		}else if(v.top < 100 && v.top >= 20) {
			top = v.top + 10f;
			top -= top % 10f;
		}else if(15 < v.top && v.top < 20) {
			top = 20f;
		}else if(10 <= v.top && v.top <= 15) {
			top = 15f;
		}else if(1 < v.top && v.top < 10) {
			top = (int) Math.floor(v.top) +1;
		}
		v.bottom = bottom - bottom%10;
		v.top = top;
		lineChart.setMaximumViewport(v);
		v.left = 0.0f;
		v.right = 0.0f;
		lineChart.setCurrentViewport(v);
	}
	
	/**
	 * Update-time caption for the current reading; text that fails to parse as yyyy-MM-dd HH:mm:ss
	 * gives an empty caption, because the parse runs before any caption is built.
	 */
	@SuppressLint("SimpleDateFormat")
	private String handleTime(String datetime) {
		String timeStr = "";
		if(datetime == null || "".equals(datetime)) {
			return timeStr;
		}
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = formatter.parse(datetime);
			// A reading of today's date is labelled with today's wording plus its hour, an older
			// one by its date.
			if(datetime.startsWith(DateUtil.dateToString(new Date(), "yyyy-MM-dd"))) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				timeStr = "今天"+cal.get(Calendar.HOUR_OF_DAY)+"时更新";
			}else {
				// Characters 5 to 12 of the yyyy-MM-dd HH:mm:ss text are the month, day and hour
				// in the form MM-dd HH.
				timeStr = datetime.substring(5, 13) + "时更新";
			}
		}catch (Exception e) {}
		return timeStr;
	}
	

	/**
	 * Station this fragment shows, set by the constructor and again from the arguments in
	 * onCreate.
	 */
	private String stationName;
	/**
	 * Names of the stations picked for the compare chart; initData creates or resets it for the
	 * 全市平均 station, and handleCompareLiner toggles entries.
	 */
	private List<String> selStationNames  = null;
	
	
	private void initViewListener() {
		// The charts take touches inside the scroll view, so each chart gets a listener that keeps
		// a drag starting on it from being read as a pull.
		lineChart.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Moving the scroll view to y 1 takes it off the top, so the pull listener, which
				// acts only at scroll 0, ignores the gesture. Returning false leaves the touch to
				// the chart.
				if( (scrollView.getScrollY() == 0) ){
					scrollView.scrollTo(scrollView.getScrollX(), 1);
				}
				scrollView.requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		
		if("全市平均".equals(stationName)) {
			compareLineChart.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if( (scrollView.getScrollY() == 0) ){
						scrollView.scrollTo(scrollView.getScrollX(), 1);
					}
					scrollView.requestDisallowInterceptTouchEvent(false);
					return false;
				}
			});
		}
	}
	
	/**
	 * Handles a tap on an AQI menu entry: each sibling is restyled through setChildViewState, and
	 * only the tapped one selects its series and redraws.
	 */
	public void changeLineChart(View v) {
		LinearLayout parentView = (LinearLayout)v.getParent();
		if(parentView != null) {
			int counts = parentView.getChildCount();
			for (int i=0; i<counts; i++) {
				View childView = parentView.getChildAt(i);
				setChildViewState(childView, i, childView == v);
			}
		}
	}
	
	/**
	 * Concentration-menu counterpart of changeLineChart, routing each sibling through
	 * setNDChildViewState.
	 */
	public void changeNDLineChart(View v) {
		LinearLayout parentView = (LinearLayout)v.getParent();
		if(parentView != null) {
			int counts = parentView.getChildCount();
			for (int i=0; i<counts; i++) {
				View childView = parentView.getChildAt(i);
				setNDChildViewState(childView, i, childView == v);
			}
		}
	}
	
	/**
	 * Y origin of the current pull, kept by the scroll view's touch listener.
	 */
	private float lastY = 0f;
	/**
	 * Pull distance in pixels that arms a refresh; a quarter of it, 100, is where the tip first
	 * appears.
	 */
	private float deltaY = 400f;
	
	/**
	 * Toggles one station in the compare picker; the view's tag is the station name and its first
	 * child holds the icon and label. A picked station is greyed out and removed, and any other
	 * gets its colour and is added. The chart redraws only in the 全市平均 fragment.
	 */
	public void handleCompareLiner(View v) {
		RelativeLayout rl = (RelativeLayout)v;
		LinearLayout ll = (LinearLayout) rl.getChildAt(0);
		String stationName = (String) v.getTag();
		if(ll == null || stationName == null || "".equals(stationName)) {
			return;
		}
		if(ll.getChildCount() > 1) {
			ImageView img = (ImageView) ll.getChildAt(0);
			TextView tv = (TextView) ll.getChildAt(1);
			if(img == null || tv == null) {
				return;
			}
			if(selStationNames.contains(stationName)) {
				img.setImageResource(R.drawable.ic_liner_un_sel);
				tv.setTextColor(Color.parseColor("#adadad"));
				selStationNames.remove(stationName);
			}else {
				if("海州区（市监测站）".equals(stationName)) {
					img.setImageResource(R.drawable.ic_liner_sjcz);
					tv.setTextColor(Color.parseColor("#ff9600"));
				}else if("海州区（中蓝连海）".equals(stationName)) {
					img.setImageResource(R.drawable.ic_liner_kssjy);
					tv.setTextColor(Color.parseColor("#447cd4"));
				}else if("开发区".equals(stationName)) {
					img.setImageResource(R.drawable.ic_liner_dyyy);
					tv.setTextColor(Color.parseColor("#1fbe41"));
				} else if ("连云区".equals(stationName)) {
					img.setImageResource(R.drawable.ic_liner_hgglc);
					tv.setTextColor(Color.parseColor("#ff5c5c"));
				} else if ("灌云县".equals(stationName)) {
					img.setImageResource(R.drawable.ic_liner_gyx);
					tv.setTextColor(Color.parseColor("#9061f0"));
				} else if ("灌南县".equals(stationName)) {
					img.setImageResource(R.drawable.ic_liner_gnx);
					tv.setTextColor(Color.parseColor("#c851b3"));
				} else if ("东海县".equals(stationName)) {
					img.setImageResource(R.drawable.ic_liner_dhx);
					tv.setTextColor(Color.parseColor("#00b8b1"));
				} else if ("赣榆区".equals(stationName)) {
					img.setImageResource(R.drawable.ic_liner_gyq);
					tv.setTextColor(Color.parseColor("#80b000"));
				}
				selStationNames.add(stationName);
			}
			if("全市平均".equals(this.stationName)) {
				showCompareLiners();
			}
		}
	}
	
	/**
	 * Restyles one AQI menu entry. For the tapped one, its position 0 to 6 picks AQI, PM2.5, PM10,
	 * NO2, SO2, O3 or CO and redraws; any other position falls back to AQI, so the menu order must
	 * match these cases.
	 */
	private void setChildViewState(View childView, int pos, boolean isSel) {
		RelativeLayout r = (RelativeLayout)childView;
		
		TextView menuText = (TextView) r.getChildAt(0);
		if(isSel) {
			childView.setBackgroundColor(Color.parseColor("#41bc95"));
			menuText.setTextColor(Color.parseColor("#ffffff"));
			String selectName = "AQI";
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
				break;
			}
			currentLinerName = selectName;
			handleLinerCharts();
			if("全市平均".equals(stationName)) {
				showCompareLiners();
			}
		}else {
			childView.setBackgroundColor(Color.parseColor("#ffffff"));
			menuText.setTextColor(Color.parseColor("#999999"));
		}
	}
	
	/**
	 * Concentration-menu counterpart: positions 0 to 5 pick PM2.5, PM10, NO2, SO2, O3 or CO, and
	 * any other position falls back to PM2.5.
	 */
	private void setNDChildViewState(View childView, int pos, boolean isSel) {
		RelativeLayout r = (RelativeLayout)childView;
		
		TextView menuText = (TextView) r.getChildAt(0);
		if(isSel) {
			childView.setBackgroundColor(Color.parseColor("#41bc95"));
			menuText.setTextColor(Color.parseColor("#ffffff"));
			String selectName = "PM2.5";
			switch (pos) {
			case 0:
				selectName = "PM2.5";
				break;
			case 1:
				selectName = "PM10";
				break;
			case 2:
				selectName = "NO2";
				break;
			case 3:
				selectName = "SO2";
				break;
			case 4:
				selectName = "O3";
				break;
			case 5:
				selectName = "CO";
				break;

			default:
				selectName = "PM2.5";
				break;
			}
			currentNDLinerName  = selectName;
			handleLinerCharts();
			if("全市平均".equals(stationName)) {
				showCompareLiners();
			}
		}else {
			childView.setBackgroundColor(Color.parseColor("#ffffff"));
			menuText.setTextColor(Color.parseColor("#999999"));
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
	}
	
	public String getStationName() {
		return stationName;
	}

	@OnClick(R.id.baseLineSwitchTV)
	public void onBaseLineSwitchClick(View view) {
		// Redraws only the main chart; the compare chart has its own pair of switches.
		showBaseLine = !showBaseLine;
		if(showBaseLine) {
			baseLineSwitchTV.setText("标准线/开");
			baseLineSwitchTV.setTextColor(Color.parseColor("#ffffff"));
			baseLineSwitchTV.setBackgroundResource(R.drawable.bg_baseline_open);
			baseLineSwitchTV.setAlpha(1.0f);
		}else {
			baseLineSwitchTV.setText("标准线/关");
			baseLineSwitchTV.setTextColor(Color.parseColor("#000000"));
			baseLineSwitchTV.setBackgroundResource(R.drawable.bg_baseline_close);
			baseLineSwitchTV.setAlpha(0.6f);
		}

		handleLinerCharts();
	}
	
	@OnClick(R.id.kdLineSwitchTV)
	public void onKdLineSwitchClick(View view) {
		showKDLine = !showKDLine;
		if(showKDLine) {
			kdLineSwitchTV.setText("刻度线/开");
			kdLineSwitchTV.setTextColor(Color.parseColor("#ffffff"));
			kdLineSwitchTV.setBackgroundResource(R.drawable.bg_baseline_open);
			kdLineSwitchTV.setAlpha(1.0f);
		}else {
			kdLineSwitchTV.setText("刻度线/关");
			kdLineSwitchTV.setTextColor(Color.parseColor("#000000"));
			kdLineSwitchTV.setBackgroundResource(R.drawable.bg_baseline_close);
			kdLineSwitchTV.setAlpha(0.6f);
		}
		
		handleLinerCharts();
	}

	/**
	 * Maps a grade from handleUI to one of three backgrounds, two grades each; null, empty or
	 * unknown text leaves the image unchanged.
	 */
	public void changeWeatherBg(String level) {
		if(level == null || "".equals(level)) {
			return;
		}
		if("优".equals(level)) {
			weatherBgImg.setImageResource(R.drawable.bg_you_liang);
		}else if("良".equals(level)) {
			weatherBgImg.setImageResource(R.drawable.bg_you_liang);
		}else if("轻度污染".equals(level)) {
			weatherBgImg.setImageResource(R.drawable.bg_qing_zhong);
		}else if("中度污染".equals(level)) {
			weatherBgImg.setImageResource(R.drawable.bg_qing_zhong);
		}else if("重度污染".equals(level)) {
			weatherBgImg.setImageResource(R.drawable.bg_zhong_yan);
		}else if("严重污染".equals(level)) {
			weatherBgImg.setImageResource(R.drawable.bg_zhong_yan);
		}
	}
	
	@OnClick(R.id.baseLineComSwitchTV)
	public void onBaseLineComSwitchClick(View view) {
		// Redraws the compare chart, which adds its standard line only while this flag is on.
		showComBaseLine = !showComBaseLine;
		if(showComBaseLine) {
			baseLineComSwitchTV.setText("标准线/开");
			baseLineComSwitchTV.setTextColor(Color.parseColor("#5c89d0"));
			baseLineComSwitchTV.setBackgroundResource(R.drawable.bg_baseline_com_open);
			baseLineComSwitchTV.setAlpha(1.0f);
		}else {
			baseLineComSwitchTV.setText("标准线/关");
			baseLineComSwitchTV.setTextColor(Color.parseColor("#000000"));
			baseLineComSwitchTV.setBackgroundResource(R.drawable.bg_baseline_close);
			baseLineComSwitchTV.setAlpha(0.6f);
		}

		showCompareLiners();
	}
	
	@OnClick(R.id.kdLineComSwitchTV)
	public void onKdLineComSwitchClick(View view) {
		showComKDLine = !showComKDLine;
		if(showComKDLine) {
			kdLineComSwitchTV.setText("刻度线/开");
			kdLineComSwitchTV.setTextColor(Color.parseColor("#5c89d0"));
			kdLineComSwitchTV.setBackgroundResource(R.drawable.bg_baseline_com_open);
			kdLineComSwitchTV.setAlpha(1.0f);
		}else {
			kdLineComSwitchTV.setText("刻度线/关");
			kdLineComSwitchTV.setTextColor(Color.parseColor("#000000"));
			kdLineComSwitchTV.setBackgroundResource(R.drawable.bg_baseline_close);
			kdLineComSwitchTV.setAlpha(0.6f);
		}
		
		showCompareLiners();
	}
	
	/**
	 * On the refresh-success broadcast, initData reloads everything from the activity and also
	 * puts the tab, menus and switches back to their defaults.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.BROADCAST_REFRESH_DATA_SUCCESS.equals(intent.getAction())){
				initData();
			}
		}
	};
}
