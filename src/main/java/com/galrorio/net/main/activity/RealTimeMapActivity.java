/*
 * Shows monitoring stations on a Baidu map, each marker drawn with an icon for its AQI band and a
 * label for the selected indicator, plus a marker for the user's position. Readings arrive once as
 * a serialized list in the launching intent and are indexed by area name. showStationMarker
 * matches them against the application-wide station list and rebuilds every marker whenever an
 * indicator tab is tapped. Location fixes go from the LocationClient callback into a shared static
 * field and a broadcast, whose receiver then places the user marker. Tapping a station marker
 * reads its reading back from the marker's extra bundle and shows it in a reused popup.
 */
package com.galrorio.net.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.galrorio.net.GalrorioApplication;
import com.galrorio.net.base.BaseActivity;
import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.view.StationRealTimePopWin;
import com.galrorio.net.main.vo.AQIEntity;
import com.galrorio.net.main.vo.StationInfo;
import com.galrorio.net.util.Constants;
import com.galrorio.net.util.IntentUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Class desc 实时地图Activity
 */
public class RealTimeMapActivity extends BaseActivity {

    /**
     * Filled by ViewUtils.inject in onCreate, so it is null before that call.
     */
    @ViewInject(R.id.mapView)   // 百度地图
    private MapView mapView;

    /**
     * Taken from mapView after injection; every overlay and listener in this class goes through
     * it.
     */
    private BaiduMap baiduMap;  // 百度地图控制器

    private LocationClient locationClient;  // 定位功能

    /**
     * Null until the first location fix arrives; created once, then only moved.
     */
    private Marker userMarker;  // 用户位置Marker

    /**
     * Markers currently on the map, kept so a redraw can remove them before adding new ones.
     */
    private List<Marker> markers = new ArrayList<Marker>(); // 站点Marker集合

    /**
     * Readings keyed by area name and looked up by station name in showStationMarker; if two
     * readings share a name, the later one in the list wins.
     */
    private Map<String, AQIEntity> stationAQIMap = new HashMap<String, AQIEntity>();

    /**
     * Raw list from the "aqis" extra; null when the extra is absent.
     */
    private List<AQIEntity> aqis;

    /**
     * Created on the first marker tap and reused for later taps.
     */
    private StationRealTimePopWin popWin;

    /**
     * Its parent is the anchor view for the popup.
     */
    @ViewInject(R.id.topRL)
    private RelativeLayout topRL;

    /**
     * One of the names set by setChildViewState; it picks which reading field each marker label
     * shows.
     */
    private String currentLinerName = "AQI";    // 当前选中查看的指标

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_realtime_map);
        // Must follow setContentView so the annotated views can be found.
        ViewUtils.inject(this);
        // The receiver is registered before location starts, so the first fix's broadcast is not
        // missed.
        IntentFilter filter = new IntentFilter(Constants.BROADCAST_BAIDU_LOCATE_SUCCESS);
        registerReceiver(receiver, filter);
        locationClient = new LocationClient(this);
        initLocation();

        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);

        // Data must be loaded before drawing, because showStationMarker returns early while the
        // map is empty.
        initData();
        showStationMarker();

        initMapListener();
    }

    /**
     * A missing extra leaves stationAQIMap empty, so no station markers are drawn.
     */
    private void initData(){
        aqis = (List<AQIEntity>) getIntent().getSerializableExtra("aqis");
        if(aqis != null){
            for(AQIEntity aqi : aqis){
                stationAQIMap.put(aqi.getAreaname(), aqi);
            }
        }
    }

    /**
     * 显示站点Marker
     */
    private void showStationMarker() {
        // With no readings it returns before removing any existing markers.
        if (stationAQIMap == null || stationAQIMap.size() == 0) return;
        // Old markers are removed first so that switching indicators does not stack duplicates.
        if (markers != null && markers.size() > 0) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
        for (StationInfo station : GalrorioApplication.allStations) {
            // Stations not flagged for the map, or without a matching reading, are skipped.
            if (station.isShowInMap()) {
                AQIEntity aqi = stationAQIMap.get(station.getStationName());
                if(aqi != null){
                    int temp = aqi.getAqi();
                    // These defaults cover negative values: an AQI of -1 matches no band below and
                    // keeps the level-1 icon with dark text.
                    String color = "#333333";
                    int icon = R.drawable.ic_level_1;
                    // Bands are checked in turn and at most one matches; e.g. AQI 120 fails the
                    // first two tests and gets ic_level_3 with white text, since every band above
                    // 100 uses white.
                    if (temp >= 0 && temp <= 50) {
                        color = "#333333";
                        icon = R.drawable.ic_level_1;
                    }
                    if (temp > 50 && temp <= 100) {
                        color = "#333333";
                        icon = R.drawable.ic_level_2;
                    }
                    if (temp > 100 && temp <= 150) {
                        color = "#ffffff";
                        icon = R.drawable.ic_level_3;
                    }
                    if (temp > 150 && temp <= 200) {
                        color = "#ffffff";
                        icon = R.drawable.ic_level_4;
                    }
                    if (temp > 200 && temp <= 300) {
                        color = "#ffffff";
                        icon = R.drawable.ic_level_5;
                    }
                    if (temp > 300) {
                        color = "#ffffff";
                        icon = R.drawable.ic_level_6;
                    }


                    // An indicator name not listed below leaves the label empty, which then
                    // becomes "-".
                    String label = "";
                    if ("AQI".equals(currentLinerName)) {
                        label = aqi.getAqi() + "";
                    } else if ("PM2.5".equals(currentLinerName)) {
                        label = aqi.getPm25();
                    } else if ("PM10".equals(currentLinerName)) {
                        label = aqi.getPm10();
                    } else if ("NO2".equals(currentLinerName)) {
                        label = aqi.getNo2();
                    } else if ("SO2".equals(currentLinerName)) {
                        label = aqi.getSo2();
                    } else if ("O3".equals(currentLinerName)) {
                        label = aqi.getO3();
                    } else if ("CO".equals(currentLinerName)) {
                        label = aqi.getCo();
                    }

                    // Missing readings show "-" instead of a blank marker.
                    if (label == null || "".equals(label)) label = "-";

                    // Inflated with no parent and turned into a bitmap icon by fromView below.
                    View view = View.inflate(this, R.layout.item_map_station, null);

                    TextView stationTV = (TextView) view.findViewById(R.id.stationTV);
                    ImageView stationImg = (ImageView) view.findViewById(R.id.stationImg);
                    stationImg.setImageResource(icon);
                    stationTV.setTextColor(Color.parseColor(color));
                    stationTV.setText(label);
                    // The reading travels with the marker so the click listener can recover it.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("aqi", aqi);
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
                    OverlayOptions options = new MarkerOptions().position(station.getLatlnf()).icon(descriptor).zIndex(9).extraInfo(bundle);
                    Marker marker = (Marker) baiduMap.addOverlay(options);
                    markers.add(marker);
                }
            }
        }
    }

    /**
     * 定位用户位置
     */
    private void locateMe() {
        // Does nothing until a fix has been stored.
        if (GalrorioApplication.currentLocation != null) {
            LatLng currentLatLng = new LatLng(GalrorioApplication.currentLocation.getLatitude(), GalrorioApplication.currentLocation.getLongitude());
            if (userMarker == null) {
                MarkerOptions markOption = new MarkerOptions();
                markOption.position(currentLatLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.point))
                        .anchor(0.5f, 1.0f);
                userMarker = (Marker) baiduMap.addOverlay(markOption);
            } else {
                userMarker.setPosition(currentLatLng);
            }
        }
    }

    @Override
    public void onResume() {
        // Map lifecycle calls are forwarded from each activity callback.
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Stops the repeating updates started in initLocation; the receiver registered in onCreate
        // is released next.
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
        unregisterReceiver(receiver);
    }

    private void initMapListener() {
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Applied once when the map finishes loading: a fixed centre and zoom, independent
                // of the user's position.
                LatLng cenpt = new LatLng(34.537899, 119.156269);
                MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(10.8f).build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                baiduMap.setMapStatus(mMapStatusUpdate);
            }
        });

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers without the reading bundle, such as the user marker, are ignored.
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    AQIEntity aqi  = (AQIEntity) bundle.get("aqi");
                    if (aqi != null && aqi.getAreaname() != null){
                        if (popWin == null) {
                            popWin = new StationRealTimePopWin(RealTimeMapActivity.this, null, aqi);
                        } else {
                            popWin.setAqi(aqi);
                        }
                        popWin.showAtLocation((View)topRL.getParent(), Gravity.CENTER, 0, 0);
                    }
                }
                // Returns true for every marker, consuming the tap.
                return true;
            }
        });
    }

    private void initLocation() {
        // Guard so options and the listener are set only on a client that has not started.
        if (!locationClient.isStarted()) {
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setIsNeedAddress(true);
            // Requests a new fix every 10000 ms.
            option.setScanSpan(10000);// 10秒更新一次
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Stores the fix in the shared static field, then broadcasts; this activity's
                    // receiver reads it back in locateMe.
                    GalrorioApplication.currentLocation = location;
                    IntentUtil.sendBroadCast(RealTimeMapActivity.this, Constants.BROADCAST_BAIDU_LOCATE_SUCCESS);
                }
            });
            locationClient.start();
        }
    }

    /**
     * Called with a tapped indicator tab: every sibling in its LinearLayout is restyled, and the
     * tapped tab's index chooses the indicator.
     */
    public void changeLineChart(View view) {
        LinearLayout parentView = (LinearLayout) view.getParent();
        if (parentView != null) {
            int counts = parentView.getChildCount();
            for (int i = 0; i < counts; i++) {
                View childView = parentView.getChildAt(i);
                setChildViewState(childView, i, childView == view);
            }
        }
    }

    private void setChildViewState(View childView, int pos, boolean selected) {
        // Each tab must be a RelativeLayout whose first child is a TextView, or these casts fail.
        RelativeLayout rl = (RelativeLayout) childView;
        TextView menuText = (TextView) rl.getChildAt(0);
        if (selected) {
            childView.setBackgroundColor(Color.parseColor("#5c89d0"));
            menuText.setTextColor(Color.parseColor("#ffffff"));
            String selectName;
            // Tab position maps to an indicator, e.g. the third tab (pos 2) selects PM10;
            // positions past 6 fall back to AQI.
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
            // Redraws all markers with the new label; icons and colours still follow AQI.
            showStationMarker();
        } else {
            childView.setBackgroundColor(Color.parseColor("#ffffff"));
            menuText.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * Handles the broadcast sent from the location callback in initLocation.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.BROADCAST_BAIDU_LOCATE_SUCCESS.equals(intent.getAction())) {
                if (GalrorioApplication.currentLocation != null) {
                    locateMe();
                }
            }
        }
    };

}
