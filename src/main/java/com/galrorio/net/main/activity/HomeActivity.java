/*
 * Runs the home screen: it shows a splash image, builds four tab fragments in one frame, and waits
 * for a connection broadcast before it checks for updates and starts loading air data.
 * handleResult parses the returned JSON into weather info, per-station AQI lists and per-station
 * ND lists, then shows weather icons and broadcasts that the refresh succeeded. The two station
 * maps are cleared and rebuilt on each result and are handed out through public getters, so
 * readers always see the latest load. onCreate must register the receiver and build the fragments
 * before any tab click or data result arrives.
 */
package com.galrorio.net.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galrorio.net.GalrorioApplication;
import com.galrorio.net.base.BaseActivity;
import com.galrorio.net.base.IShowMainUI;
import com.galrorio.net.base.ReturnMap;
import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.fragment.ForecastFragment;
import com.galrorio.net.main.fragment.MainFragment;
import com.galrorio.net.main.fragment.MonthReportFragment;
import com.galrorio.net.main.fragment.WeekReportFragment;
import com.galrorio.net.main.task.LoadDataTask;
import com.galrorio.net.main.task.UpdateTask;
import com.galrorio.net.main.vo.AQIEntity;
import com.galrorio.net.main.vo.AirInfo;
import com.galrorio.net.main.vo.NDEntity;
import com.galrorio.net.util.Constants;
import com.galrorio.net.util.FragmentUtil;
import com.galrorio.net.util.IntentUtil;
import com.galrorio.net.util.JsonUtil;
import com.galrorio.net.util.view.SplashScreen;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IShowMainUI through showMainUI and removeSplashScreen, which onCreate drives
 * directly.
 */
public class HomeActivity extends BaseActivity implements IShowMainUI{

	@ViewInject(R.id.firstWeatherImg)
	private ImageView firstWeatherImg;
	
	@ViewInject(R.id.toTV)
	private TextView toTV;
	
	@ViewInject(R.id.secondWeatherImg)
	private ImageView secondWeatherImg;
	
	@ViewInject(R.id.loadingImg)
	private ImageView loadingImg;
	
	@ViewInject(R.id.loadTipTV)
	private TextView loadTipTV;
	
	@ViewInject(R.id.temperatureTV)
	private TextView temperatureTV;
	
	@ViewInject(R.id.weatherInfoTV)
	private TextView weatherInfoTV;
	
	@ViewInject(R.id.loadingLL)
	private LinearLayout loadingLL;
	
	@ViewInject(R.id.frame_main)
	private FrameLayout frameMain;
	
	@ViewInject(R.id.topLL)
	private LinearLayout topLL;
	
	private AnimationDrawable loadingDrawable;
	
	private MainFragment mainFragment; // 首页碎片
	private ForecastFragment forecastFragment; // 预测界面 碎片
	private MonthReportFragment monthReportFragment;// 月报界面碎片
	private WeekReportFragment weekReportFragment;// 周报界面碎片
	/**
	 * Stays 0 until the first back press, so that press always fails the 2000 ms test and only
	 * shows the hint.
	 */
	private long exitTime = 0;
	private SplashScreen splashScreen;
	private Handler handler = new Handler();
	private FragmentUtil fragmentUtil;
	
	/**
	 * Each of these three is replaced only when its JSON part is present and, for the lists,
	 * non-empty; otherwise the previous value stays.
	 */
	private AirInfo airInfo;
	private List<AQIEntity> aqis;
	private List<NDEntity> nds;
	
	/**
	 * Parallel to weatherIcons: weathers.get(i) is the condition text whose icon is
	 * weatherIcons[i], and both hold 32 entries, so an addition must go in at the same position in
	 * both.
	 */
	public static List<String> weathers = new ArrayList<String>();
	
	public static int[] weatherIcons = {
		R.drawable.qing,
		R.drawable.duoyun,
		R.drawable.yin,
		R.drawable.zhenyu,
		R.drawable.leizhenyu,
		R.drawable.lzybybb,
		R.drawable.yujiaxue,
		R.drawable.xiaoyu,
		R.drawable.zhongyu,
		R.drawable.dayu,
		R.drawable.baoyu,
		R.drawable.dabaoyu,
		R.drawable.tedabaoyu,
		R.drawable.zhenxue,
		R.drawable.xiaoxue,
		R.drawable.zhongxue,
		R.drawable.daxue,
		R.drawable.baoxue,
		R.drawable.wu,
		R.drawable.dongyu,
		R.drawable.shachenbao,
		R.drawable.xyzzy,
		R.drawable.zyzdy,
		R.drawable.dyzby,
		R.drawable.byzdby,
		R.drawable.xxzzx,
		R.drawable.zxzdx,
		R.drawable.dxzbx,
		R.drawable.fuchen,
		R.drawable.yangsha,
		R.drawable.tqscb,
		R.drawable.mai
	};
	
	static {
		weathers.add("晴");
		weathers.add("多云");
		weathers.add("阴");
		weathers.add("阵雨");
		weathers.add("雷阵雨");
		weathers.add("雷阵雨伴有冰雹");
		weathers.add("雨夹雪");
		weathers.add("小雨");
		weathers.add("中雨");
		weathers.add("大雨");
		weathers.add("暴雨");
		weathers.add("大暴雨");
		weathers.add("特大暴雨");
		weathers.add("阵雪");
		weathers.add("小雪");
		weathers.add("中雪");
		weathers.add("大雪");
		weathers.add("暴雪");
		weathers.add("雾");
		weathers.add("冻雨");
		weathers.add("沙尘暴");
		weathers.add("小雨转中雨");
		weathers.add("中雨转大雨");
		weathers.add("大雨转暴雨");
		weathers.add("暴雨转大暴雨");
		weathers.add("小雪转中雪");
		weathers.add("中雪转大雪");
		weathers.add("大雪转暴雪");
		weathers.add("浮尘");
		weathers.add("扬沙");
		weathers.add("特强沙尘暴");
		weathers.add("霾");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 加载主界面布局
		setContentView(R.layout.act_main_fragment);
		
		ViewUtils.inject(this); // 注入view和事件
		splashScreen = new SplashScreen(this);
		
		// 展示启动欢迎界面
		splashScreen.show(R.drawable.splash, 1);
		
		// 注册一个广播
		IntentFilter filter = new IntentFilter();
        // Registered before any loading, because the IS_CONNECT broadcast is what triggers
        // checkUpdate and loadData.
        filter.addAction(Constants.IS_CONNECT);
        registerReceiver(receiver, filter);
        
        loadingImg.setImageResource(R.anim.progress_refresh);
        
        // The cast holds only while progress_refresh is an animation-list drawable;
        // loadingDrawable is later started and stopped by showLoading and handleResult.
        loadingDrawable = (AnimationDrawable)loadingImg.getDrawable();
        
        // Builds the fragments and schedules splash removal; fragmentUtil stays null until this
        // runs.
        showMainUI();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}
	
	@OnClick(R.id.changeLocateLL)
	public void onChangeLocatClick(View view) {
		// Takes the first entry of each station's list to build the map's station set; order
		// follows HashMap iteration, and the list is empty when no data has loaded yet.
		List<AQIEntity> aqis = new ArrayList<AQIEntity>();
		if(stationAQIMap != null && stationAQIMap.size() > 0) {
			for(String stationName : stationAQIMap.keySet()) {
				List<AQIEntity> temp = stationAQIMap.get(stationName);
				if(temp != null && temp.size() > 0) {
					aqis.add(temp.get(0));
				}
			}
		}
		Intent intent = new Intent();
		intent.setClass(this, RealTimeMapActivity.class);
		intent.putExtra("aqis", (Serializable) aqis);
		startActivity(intent);
	}
	
	public void loadData() {
		
		// Starts the asynchronous getAirInfo load; it is also reached from the connection receiver
		// and from showLoading.
		LoadDataTask task = new LoadDataTask(HomeActivity.this,null,LoadDataTask.LoadDataMethodType.getAirInfo,false);
		task.execute();	
		
	}
	
	/**
	 * 底部界面实况设置
	 * @param view
	 */
	@OnClick(R.id.realTimeLL)
	public void onRealTimeClick(View view) {
		// The tab indices 0 to 3 match the fragment array order built in showFragment.
		setTabStates(view);
		fragmentUtil.showFragment(this, 0);
	}
	
	/**
	 * 底部界面预报设置
	 * @param view
	 */
	@OnClick(R.id.forecastLL)
	public void onForecastClick(View view) {
		setTabStates(view);
		fragmentUtil.showFragment(this, 1);
	}
	
	/**
	 * 底部界面月报设置
	 * @param view
	 */
	@OnClick(R.id.monthReorLL)
	public void onMonthReportClick(View view) {
		setTabStates(view);
		fragmentUtil.showFragment(this, 2);
	}
	
	/**
	 * 底部界面周报设置
	 * @param view
	 */
	@OnClick(R.id.weekReporLL)
	public void onWeekReporClick(View view) {
		setTabStates(view);
		fragmentUtil.showFragment(this, 3);
	}
	
	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		UpdateTask task = new UpdateTask(this);
		task.execute();
	}

	@Override
	public void showMainUI() {
		showFragment();
		removeSplashScreen();
	}
	
	/**
	 * Passes the call on only while the main fragment exists and is visible; otherwise the click
	 * is ignored. The next two methods follow the same rule.
	 */
	public void changeLineChart(View view) {
		if(mainFragment != null && !mainFragment.isHidden()) {
			mainFragment.changeLineChart(view);
		}
	}
	
	public void changeNDLineChart(View view) {
		if(mainFragment != null && !mainFragment.isHidden()) {
			mainFragment.changeNDLineChart(view);
		}
	}
	public void handleCompareLiner(View view) {
		if(mainFragment != null && !mainFragment.isHidden()) {
			mainFragment.handleCompareLiner(view);
		}
	}
	
	/**
	 * 创建并显示碎片
	 */
	private void showFragment() {
		// 创建Fragment对象 
		mainFragment = new MainFragment();
		// New fragment instances are made on each call, and the FragmentUtil below is rebuilt
		// around them.
		forecastFragment = new ForecastFragment();
		monthReportFragment = new MonthReportFragment();
		weekReportFragment = new WeekReportFragment();	
		setTabStates(findViewById(R.id.realTimeLL));
		// From here on, tab clicks index into this array: 0 main, 1 forecast, 2 month report, 3
		// week report.
		fragmentUtil = new FragmentUtil(R.id.frame_main, new Fragment[]{mainFragment,forecastFragment,monthReportFragment,weekReportFragment});
		fragmentUtil.showFragment(this, 0);
	}
	
	/**
	 * 改变按钮选中状态
	 * @param view
	 */
	private void setTabStates(View view) {
		// Requires the clicked tab's parent to be a LinearLayout whose children are the tab items,
		// in the same order as menuImages.
		LinearLayout parentView = (LinearLayout)view.getParent();
		int counts = parentView.getChildCount();
		for(int i=0; i<counts; i++) {
			View menuItem = parentView.getChildAt(i);
			setMenuItemState(menuItem, i, menuItem == view);
		}
	}
	
	/**
	 * Indexed by a tab's child position in its row, so the row can hold at most four items.
	 */
	private int[] menuImages = new int[]{R.drawable.ic_realtime,R.drawable.ic_forecast,R.drawable.ic_week_report,R.drawable.ic_month_report};
	private int[] selMenuImages = new int[]{R.drawable.ic_realtime_s,R.drawable.ic_forecast_s,R.drawable.ic_week_report_s,R.drawable.ic_month_report_s};
	/**
	 * 设置menuItem状态
	 * @param view
	 * @param pos
	 * @param selected
	 */
	private void setMenuItemState(View view, int pos, boolean selected) {
		// Each tab item must be a LinearLayout with its ImageView at child 0 and its TextView at
		// child 1, or these casts throw.
		ImageView menuIcon = (ImageView)((LinearLayout)view).getChildAt(0);
		TextView menuText = (TextView)((LinearLayout)view).getChildAt(1);
		if(selected == true) {
			menuIcon.setImageResource(selMenuImages[pos]);
			menuText.setTextColor(Color.parseColor("#5178b8"));
		}else {
			menuIcon.setImageResource(menuImages[pos]);
			menuText.setTextColor(Color.parseColor("#999999"));
		}
	}
	
	// 停止启动页面
	@Override
	public void removeSplashScreen() {
		// The Runnable inside the Thread is only run() on the handler's thread after 3000 ms; no
		// separate thread is started.
		handler.postDelayed(new Thread( new Runnable() {			
			@Override
			public void run() {
				splashScreen.removeSplashScreen();
			}
		}), 3000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// Returning false after exit() keeps the default back action from closing the
			// activity, so only the double-press logic can close it.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		} 
		
	}
	
	public void exit() { 
		// Example: a press at t shows the hint and stores t; a second press at t+1500 exits, but
		// one at t+2500 shows the hint again and resets the timer.
		if ((System.currentTimeMillis() - exitTime) > 2000) { 
			Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();  
			exitTime = System.currentTimeMillis(); 
		} else { 
			finish(); 
			// After finish, the application's onTerminate runs and System.exit ends the whole
			// process.
			GalrorioApplication.instance.onTerminate();
			System.exit(0); 
		}  
	}
	
	/**
	 * Keyed by the normalized area name that handleAQI and handleND assign, so both maps share
	 * keys.
	 */
	private Map<String,List<AQIEntity>> stationAQIMap = new HashMap<String, List<AQIEntity>>();
	
	private Map<String,List<NDEntity>> stationNDMap = new HashMap<String, List<NDEntity>>();
	
	@SuppressWarnings("unchecked")
	public void handleResult(ReturnMap ro) {
		
		// flag stays true only when the ND map was empty before this call, as on the first load;
		// the success toast is shown only on later refreshes.
		boolean flag = true;
		if(stationNDMap != null && stationNDMap.size() != 0) {
			flag = false;
		}
		
		// The maps are cleared before the response is checked, so a failed response leaves them
		// empty.
		stationNDMap.clear();
		stationAQIMap.clear();
		
		// On a bad response the spinner is stopped and the content frame is shown again, so the
		// user is not stuck on the loading view.
		if (ro == null || ro.getCode() <= 0 || ro.getData() == null ) {
			loadingDrawable.stop();
			loadingLL.setVisibility(View.GONE);
			frameMain.setVisibility(View.VISIBLE);
			Toast.makeText(this, "获取数据错误！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Assumes the data is a fastjson JSONObject; any other type throws ClassCastException
		// here.
		JSONObject content = (JSONObject) ro.getData();
		if (content == null) {
			
			return;
		}
		
		JSONObject airInfoObj = content.getJSONObject("airInfo");
		if(airInfoObj != null) {
			airInfo = JSON.toJavaObject(airInfoObj, AirInfo.class);
		}
		
		
		//处理AQI数据
		JSONArray aqiArrys = content.getJSONArray("aqi");
		// With an empty or missing aqi array, the old aqis list is kept but not regrouped, so the
		// AQI map stays empty.
		if (aqiArrys != null && aqiArrys.size() > 0) {
			aqis = JsonUtil.getListFromJson(aqiArrys, AQIEntity.class);
			handleAQI();
		}
		
		//处理ND数据
		JSONArray ndArrys = content.getJSONArray("nd");
		if (ndArrys != null && ndArrys.size() > 0) {
			nds = JsonUtil.getListFromJson(ndArrys, NDEntity.class);
			handleND();
		}
		
		// 处理天气信息
		handleWeatherInfo();
		
		loadingDrawable.stop();
		loadingLL.setVisibility(View.GONE);
		frameMain.setVisibility(View.VISIBLE);
		// Sent only after both maps and the weather views are rebuilt, so receivers read fresh
		// data.
		IntentUtil.sendBroadCast(this, Constants.BROADCAST_REFRESH_DATA_SUCCESS);
		if(!flag) {
			Toast.makeText(this, "获取最新空气质量数据成功！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Groups ND records by area name after the same renaming as handleAQI, keeping server order
	 * inside each list; openStationDetail depends on both maps using matching keys.
	 */
	private void handleND() {
		if(nds == null || nds.size() <= 0) {
			return;
		}
		for(NDEntity nd : nds) {
			if("市监测站".equals(nd.getAreaname())) {
				nd.setAreaname("海州区（市监测站）");
			}else if("矿山设计院".equals(nd.getAreaname())) {
				nd.setAreaname("海州区（中蓝连海）");
			}else if("德源药业".equals(nd.getAreaname())) {
				nd.setAreaname("开发区");
			}else if("胡沟管理处".equals(nd.getAreaname())) {
				nd.setAreaname("连云区");
			}else if("赣榆县".equals(nd.getAreaname())) {
				nd.setAreaname("赣榆区");
			}
			List<NDEntity> temps = stationNDMap.get(nd.getAreaname());
			if(temps == null) {
				temps = new ArrayList<NDEntity>();
				stationNDMap.put(nd.getAreaname(), temps);
			}
			temps.add(nd);
		}
		
	}

	private void handleAQI() {
		if(aqis == null || aqis.size() <= 0) {
			return;
		}
		for(AQIEntity aqi : aqis) {
			
			if("市监测站".equals(aqi.getAreaname())) {
				aqi.setAreaname("海州区（市监测站）");
			}else if("矿山设计院".equals(aqi.getAreaname())) {
				aqi.setAreaname("海州区（中蓝连海）");
			}else if("德源药业".equals(aqi.getAreaname())) {
				aqi.setAreaname("开发区");
			}else if("胡沟管理处".equals(aqi.getAreaname())) {
				aqi.setAreaname("连云区");
			}else if("赣榆县".equals(aqi.getAreaname())) {
				aqi.setAreaname("赣榆区");
			}
			
			// Computed before grouping, so every stored entry already carries its aqi and
			// mainFouls.
			getMaxIndex(aqi);
			List<AQIEntity> temps = stationAQIMap.get(aqi.getAreaname());
			if(temps == null) {
				temps = new ArrayList<AQIEntity>();
				stationAQIMap.put(aqi.getAreaname(), temps);
			}
			temps.add(aqi);
		}
	}
	
	/**
	 * aqi becomes the highest of the six truncated sub-indices; mainFouls is the first pollutant,
	 * in the order CO, NO2, O3, PM10, PM2.5, SO2, to strictly beat the running maximum. Example:
	 * no2=45, pm10=45, pm25=60 gives 60 and PM2.5; no2=45 with pm10=45 alone gives NO2, because a
	 * tie does not replace. If every value is 0, the result is 0 with the PM2.5 default.
	 */
	private void getMaxIndex(AQIEntity aqi) {
		int maxIndex = 0;
		String mainFouls = "PM2.5";
		int co = getIntAqi(aqi.getCo());
		if(co > maxIndex) {
			maxIndex = co;
			mainFouls = "CO";
		}
		
		int no2 = getIntAqi(aqi.getNo2());
		if(no2 > maxIndex) {
			maxIndex = no2;
			mainFouls = "NO2";
		}
		
		int o3 = getIntAqi(aqi.getO3());
		if(o3 > maxIndex) {
			maxIndex = o3;
			mainFouls = "O3";
		}
		
		int pm10 = getIntAqi(aqi.getPm10());
		if(pm10 > maxIndex) {
			maxIndex = pm10;
			mainFouls = "PM10";
		}
		
		int pm25 = getIntAqi(aqi.getPm25());
		if(pm25 > maxIndex) {
			maxIndex = pm25;
			mainFouls = "PM2.5";
		}
		
		int so2 = getIntAqi(aqi.getSo2());
		if(so2 > maxIndex) {
			maxIndex = so2;
			mainFouls = "SO2";
		}
		aqi.setAqi(maxIndex);
		aqi.setMainFouls(mainFouls);
	}
	
	
	/**
	 * null, empty and "-" become 0, and a decimal is truncated ("57.8" gives 57). A leading dot
	 * (".5") is not cut, fails parsing and gives 0, as does any other parse error.
	 */
	private int getIntAqi(String temp) {
		int result = 0;
		try {
			if(temp == null || "".equals(temp) || "-".equals(temp)) {
				temp = "0";
			}
			result = Integer.parseInt(temp.indexOf(".") > 0 ? temp.substring(0, temp.indexOf(".")) : temp);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * All three icon views are hidden first, so stale icons from an earlier refresh never remain.
	 */
	private void handleWeatherInfo() {
		if(airInfo == null) {
			return;
		}
		
		temperatureTV.setText(airInfo.getWd());
		weatherInfoTV.setText(airInfo.getTq());
		firstWeatherImg.setVisibility(View.GONE);
		toTV.setVisibility(View.GONE);
		secondWeatherImg.setVisibility(View.GONE);
		
		if(airInfo.getTq() == null) {
			return;
		}
		
		// Exact names such as "小雨转中雨" are in the list and get a single combined icon; other texts
		// fall through to splitting.
		int index = weathers.indexOf(airInfo.getTq());
		
		if(index >= 0) {
			firstWeatherImg.setImageResource(weatherIcons[index]);
			firstWeatherImg.setVisibility(View.VISIBLE);
		}else {
			// Splits on 转 first and tries 到 only when 转 is absent. Example: "晴转多云" gives indexes 0
			// and 1, so both icons show with toTV between them.
			String[] temp = airInfo.getTq().split("转");
			if(temp != null && temp.length == 1) {
				temp = airInfo.getTq().split("到");
			}
			if(temp == null || temp.length <= 1) {
				return;
			}
			int first = weathers.indexOf(temp[0]);
			int second = weathers.indexOf(temp[1]);
			
			if(first >= 0) {
				firstWeatherImg.setImageResource(weatherIcons[first]);
				firstWeatherImg.setVisibility(View.VISIBLE);
				if(second >= 0) {
					secondWeatherImg.setImageResource(weatherIcons[second]);
					toTV.setVisibility(View.VISIBLE);
					secondWeatherImg.setVisibility(View.VISIBLE);
				}
			}else {
				// If only the second part is known, its icon goes in the first slot without the
				// separator.
				if(second >= 0) {
					firstWeatherImg.setImageResource(weatherIcons[second]);
					firstWeatherImg.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	public AirInfo getAirInfo() {
		return airInfo;
	}

	/**
	 * Returns the live map, so the caller sees the clearing and rebuilding done by handleResult.
	 */
	public Map<String,List<AQIEntity>> getStationAQIMap() {
		return stationAQIMap;
	}

	/**
	 * Replaces the map that handleResult will later clear and fill.
	 */
	public void setStationAQIMap(Map<String,List<AQIEntity>> stationAQIMap) {
		this.stationAQIMap = stationAQIMap;
	}

	public Map<String,List<NDEntity>> getStationNDMap() {
		return stationNDMap;
	}
	
	public void openStationDetail(String stationName) {
		// "".endsWith(x) is true only when x is empty, so this returns on a null or empty name.
		if(stationName == null || "".endsWith(stationName)) {
			return;
		}
		// For an unknown station, aqis is null, and the nd extra below is null too.
		List<AQIEntity> aqis = stationAQIMap.get(stationName);
		List<NDEntity> nds = stationNDMap.get(stationName);
		
		Intent intent = new Intent();
		intent.setClass(this, StationRealInfoActivity.class);
		intent.putExtra("stationName", stationName);
		intent.putExtra("aqis", (Serializable)aqis);
		intent.putExtra("nd", nds != null && nds.size() > 0 ? nds.get(0) : null);
		startActivity(intent);
	}
	
	// 广播接收者，服务器连接成功后检查更新并加载数据
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constants.IS_CONNECT.equals(action)) {
				// A broadcast without the extra counts as a failed connection.
				boolean isconnect = intent.getBooleanExtra("isconnect", false);
				if (isconnect) {
					checkUpdate();
					loadData();
				} else {
					Toast.makeText(HomeActivity.this,"服务器连接失败",Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Hides the content and starts the spinner before reloading; handleResult reverses both
	 * visibility changes when the result arrives.
	 */
	public void showLoading() {
		loadTipTV.setVisibility(View.GONE);
		loadingLL.setVisibility(View.VISIBLE);
		loadingDrawable.start();
		frameMain.setVisibility(View.GONE);
		loadData();
	}
	
	/**
	 * Flag 1 selects the pull-to-refresh text and any other value the release-to-load text; the
	 * tip view is made visible in both cases.
	 */
	public void showLoadtip(int flag) {
		if(flag == 1) {
			loadTipTV.setText("下拉可以刷新");
		}else {
			loadTipTV.setText("松开后加载最新数据");
		}
		loadTipTV.setVisibility(View.VISIBLE);
	}

	public TextView getLoadTipTV() {
		return loadTipTV;
	}

	public void hideLoadtip() {
		loadTipTV.setVisibility(View.GONE);
	}
	
	
}
