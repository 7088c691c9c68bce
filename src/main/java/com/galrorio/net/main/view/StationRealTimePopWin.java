/*
 * Shows a full-screen, dimmed popup with one station's real-time air quality: name, AQI with its
 * grade, a matching background image, main pollutants, reading time and a health suggestion. The
 * constructor inflates the layout, injects the annotated views, installs a
 * dismiss-on-outside-touch listener and fills the views from the given AQIEntity. setAqi swaps in
 * a new entity and refills them. A null entity leaves every view as it was.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.vo.AQIEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 站点信息对话框
 */
public class StationRealTimePopWin extends PopupWindow{

	private Activity context; 
	private View operateMenuView;
	private Fragment fragment;
	private AQIEntity aqi;
	
	@ViewInject(R.id.stationNameTV)
	private TextView stationNameTV;
	
	@ViewInject(R.id.forecastLevelTV)
	private TextView forecastLevelTV;
	
	@ViewInject(R.id.forecastImg)
	private ImageView forecastImg;
	
	@ViewInject(R.id.mainFoulsTV)
	private TextView mainFoulsTV;
	
	@ViewInject(R.id.forecastDateTV)
	private TextView forecastDateTV;

	@ViewInject(R.id.suggestTV)
	private TextView suggestTV;
	
	public StationRealTimePopWin(Activity context, Fragment fragment, AQIEntity aqi) {
		super(context);
		this.context = context;
		this.fragment = fragment;
		this.aqi = aqi;
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		operateMenuView = inflater.inflate(R.layout.popwin_station_realtime, null);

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
        		int top = operateMenuView.findViewById(R.id.selectLay).getTop();
        		int bottom = operateMenuView.findViewById(R.id.selectLay).getBottom();
        		int left = operateMenuView.findViewById(R.id.selectLay).getLeft();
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
		handleUI();
	}
	
	/**
	 * The AQI value picks one of six bands, each setting image, grade text and suggestion
	 * together; the bands do not overlap, so at most one applies.
	 */
	private void handleUI(){
		if(aqi != null){
			int temp = aqi.getAqi();
			// A value below zero falls into no band, so the image, grade and suggestion keep their
			// previous content.
			if(temp >= 0 && temp <= 50){
				forecastImg.setImageResource(R.drawable.background_you);
				// Zero still belongs to the first band but its number is shown as a dash, so 0
				// renders as AQI：- with grade one.
				forecastLevelTV.setText("AQI："+(temp==0?"-":temp)+"（等级：一级|优）");
				suggestTV.setText("周边空气质量令人满意，基本无空气污染，各类人群可正常活动。");
			}
			
			if(temp > 50 && temp <= 100){
				forecastImg.setImageResource(R.drawable.background_liang);
				forecastLevelTV.setText("AQI："+(temp==0?"-":temp)+"（等级：二级|良）");
				suggestTV.setText("周边空气质量可接受，但某些污染物可能对极少数异常敏感人群健康有较弱影响，建议极少数异常敏感人群应减少户外活动。");
			}
			
			if(temp > 100 && temp <= 150){
				forecastImg.setImageResource(R.drawable.background_qingdu);
				forecastLevelTV.setText("AQI："+(temp==0?"-":temp)+"（等级：三级|轻度污染）");
				suggestTV.setText("周边空气质量一般，易感人群症状有轻度加剧，健康人群出现刺激症状。建议儿童、老年人及心脏病、呼吸系统疾病患者应减少长时间、高强度的户外锻炼。");
			}
			
			if(temp > 150 && temp <= 200){
				forecastImg.setImageResource(R.drawable.background_zhongdu);
				forecastLevelTV.setText("AQI："+(temp==0?"-":temp)+"（等级：四级|中度污染）");
				suggestTV.setText("周边空气质量差，进一步加剧易感人群症状，可能对健康人群心脏、呼吸系统有影响，建议疾病患者避免长时间、高强度的户外锻练，一般人群适量减少户外运动。");
			}
			
			if(temp > 200 && temp <= 300){
				forecastImg.setImageResource(R.drawable.background_zhongdu2);
				forecastLevelTV.setText("AQI："+(temp==0?"-":temp)+"（等级：五级|重度污染）");
				suggestTV.setText("周边空气质量很差，心脏病和肺病患者症状显著加剧，运动耐受力降低，健康人群普遍出现症状，建议儿童、老年人和心脏病、肺病患者应停留在室内，停止户外运动，一般人群减少户外运动。");
			}
			
			// No upper bound: any value above 300, such as 450, lands in the sixth grade.
			if(temp > 300){
				forecastImg.setImageResource(R.drawable.background_yanzhong);
				forecastLevelTV.setText("AQI："+(temp==0?"-":temp)+"（等级：六级|严重污染）");
				suggestTV.setText("周边空气质量非常差，健康人群运动耐受力降低，有明显强烈症状，提前出现某些疾病，建议儿童、老年人和病人应当留在室内，避免体力消耗，一般人群应避免户外活动。");
			}
			
			String stationName = aqi.getAreaname();
			// The suffix is appended only when the area name lacks it, so both 开发区 and 开发区监测站
			// display as 开发区监测站.
			if(stationName.indexOf("监测站") < 0){
				stationName += "监测站";
			}
			stationNameTV.setText(stationName);
			// replace removes every occurrence of .0, which strips a trailing zero fraction of a
			// second from the reading time.
			forecastDateTV.setText(aqi.getDatetime().replace(".0", ""));
			mainFoulsTV.setText(aqi.getMainFouls());
		}
	}
	
	/**
	 * Lets a popup be reused for another station; the views are refilled at once, and a null
	 * entity leaves them unchanged.
	 */
	public void setAqi(AQIEntity aqi){
		this.aqi = aqi;
		handleUI();
	}
}
