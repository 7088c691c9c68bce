/*
 * Shows a full-screen, dimmed popup listing monitoring stations and, when one is tapped, asks the
 * host HomeActivity to open that station's detail. The constructor inflates the layout, injects
 * the annotated views and the item-click handler, installs a dismiss-on-outside-touch listener,
 * then fills the list once through initView. The nearest station held by GalrorioApplication, if
 * any, is shown as the current station and left out of the list.
 */
package com.galrorio.net.main.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrorio.net.GalrorioApplication;
import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.activity.HomeActivity;
import com.galrorio.net.main.adapter.StationAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询站点对话框
 */
public class SelectStationPopWin extends PopupWindow{

    private Activity context;
	private View operateMenuView;
	private Fragment fragment;
	
	@ViewInject(R.id.currentStationTV)
	private TextView currentStationTV;
	
	@ViewInject(R.id.stationLV)
    private ListView stationLV;
	
	public SelectStationPopWin(Activity context, Fragment fragment) {
		super(context);
		this.context = context;
		this.fragment = fragment;
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		operateMenuView = inflater.inflate(R.layout.popwin_stationinfo, null);
		
		// 注入所有资源
		ViewUtils.inject(this, operateMenuView);

		setContentView(operateMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#a0000000"));
		setBackgroundDrawable(dw);
		
		// A release outside the selectLay panel's edges dismisses the window; every touch event is
		// consumed.
		operateMenuView.setOnTouchListener(new OnTouchListener() { 
            public boolean onTouch(View v, MotionEvent event) { 
                int top=operateMenuView.findViewById(R.id.selectLay).getTop(); 
                int bottom=operateMenuView.findViewById(R.id.selectLay).getBottom();
                int left=operateMenuView.findViewById(R.id.selectLay).getLeft();
                int right=operateMenuView.findViewById(R.id.selectLay).getRight();
                int y=(int) event.getY(); 
                int x=(int) event.getX();
                if(event.getAction() == MotionEvent.ACTION_UP){ 
                	v.performClick();
                    if(y<top || y>bottom || x<left || x>right){ 
                        dismiss(); 
                    } 
                } 
                return true; 
            }
		});  
		initView();
	}
	
	/**
	 * The list is rebuilt from a fixed set of nine names each time this runs.
	 */
	private void initView(){
		List<String> stationNames = new ArrayList<String>();
		stationNames.add("全市平均");
		stationNames.add("海州区（市监测站）");
        stationNames.add("海州区（中蓝连海）");
        stationNames.add("开发区");
        stationNames.add("连云区");
		stationNames.add("东海县");
		stationNames.add("灌云县");
		stationNames.add("灌南县");
		stationNames.add("赣榆区");
		if(GalrorioApplication.nearStation != null){
            // List.remove(Object) drops the first entry equal to the nearest station's name; a
            // name outside the fixed set removes nothing, yet it is still shown as the current
            // station.
            stationNames.remove(GalrorioApplication.nearStation.getStationName());
            currentStationTV.setText("当前站点："+GalrorioApplication.nearStation.getStationName());
        }
		// Positions in this adapter are the ones the item-click handler reads back.
		StationAdapter adapter = new StationAdapter(context, fragment, stationNames);
		stationLV.setAdapter(adapter);
	}
	
	/**
	 * xUtils binds this to item clicks on stationLV; the station name comes from the adapter at
	 * the clicked position.
	 */
	@OnItemClick(R.id.stationLV)
	public void onStationItemClick(AdapterView<?> av, View view, int pos, long id){
		String stationName = (String)av.getItemAtPosition(pos);
		// Only a HomeActivity host can open a station detail; with any other activity the click
		// does nothing and the popup stays open.
		if(stationName!=null && context!=null && context instanceof HomeActivity){
			((HomeActivity)context).openStationDetail(stationName);
		}
	}
}
