/*
 * Builds a row of station tabs above a ViewPager, with one RealTimeFragment per station, and keeps
 * the two in step. A fixed station list drives both the tab views and the fragment list, so index
 * i names the same station in the tab row, in fragments and in the pager. Tapping a tab moves the
 * pager. A page change records columnSelectIndex, scrolls the tab row to centre the chosen tab,
 * and restyles the tabs. The public chart methods forward view events to the fragment at
 * columnSelectIndex. init must run before initView, because the tab width and both lists come from
 * it.
 */
package com.galrorio.net.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.adapter.StationPagerAdapter;
import com.galrorio.net.main.view.ColumnHorizontalScrollView;
import com.galrorio.net.main.vo.ChannelItem;
import com.galrorio.net.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class MainFragment extends Fragment {

	private View contentView;

	@ViewInject(R.id.radioGroupContent)
	protected LinearLayout radioGroupContent;
	@ViewInject(R.id.viewPager)
	protected ViewPager viewPager;
	@ViewInject(R.id.columnHorScrollView)
	protected ColumnHorizontalScrollView columnHorScrollView; 
	@ViewInject(R.id.shadeLeft)
	protected ImageView shadeLeft;
	@ViewInject(R.id.shadeRight)
	protected ImageView shadeRight;
	@ViewInject(R.id.rlColumn)
	protected RelativeLayout rlColumn;	 

	/** 栏目列表 */
	private ArrayList<ChannelItem> userChannelLists;
	/** ViewPager切换的Fragment */
	private ArrayList<Fragment> fragments;

	// 屏幕宽度
	private int screenWidth = 0;
	// Item宽度
	private int itemWidth = 0;

	/**
	 * Index of the selected tab and page. It starts at 0, so the first station is highlighted when
	 * the tabs are built, and only selectTab changes it afterwards.
	 */
	private int columnSelectIndex = 0;

	private StationPagerAdapter pagerAdapetr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		contentView = inflater.inflate(R.layout.fragment_main, container, false);	 
		ViewUtils.inject(this, contentView);
		this.init();
		this.initView();
		return contentView;
	}

	/**
	 * 交给当前选中的RealTimeFragment处理
	 * @param view
	 */
	public void changeLineChart(View view){
		// The bounds check makes a call that arrives before the fragments exist do nothing instead
		// of throwing. Pages that are not RealTimeFragment are ignored.
		if(fragments !=null && fragments.size() > 0 && columnSelectIndex < fragments.size()){
			if(fragments.get(columnSelectIndex) instanceof RealTimeFragment){
				((RealTimeFragment)fragments.get(columnSelectIndex)).changeLineChart(view);
			}
				
		}
	}
	
	public void changeNDLineChart(View view){
		if(fragments !=null && fragments.size() > 0 && columnSelectIndex < fragments.size()){
			if(fragments.get(columnSelectIndex) instanceof RealTimeFragment){
				((RealTimeFragment)fragments.get(columnSelectIndex)).changeNDLineChart(view);
			}				
		}
	}
	
	public void handleCompareLiner(View view){
		if(fragments !=null && fragments.size() > 0 && columnSelectIndex < fragments.size()){
			// Comparison is forwarded only while the first page is selected; on any other page the
			// call does nothing.
			if(fragments.get(columnSelectIndex) instanceof RealTimeFragment && columnSelectIndex == 0){
				((RealTimeFragment)fragments.get(columnSelectIndex)).handleCompareLiner(view);
			}				
		}
	}

	/** 初始化窗口参数和列表 */
	private void init() {
		this.getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		screenWidth = Util.getWindowsWidth(this.getActivity());
		// Example: a 1080 px wide screen gives 270 px per tab, so about four normal-width tabs fit
		// on screen at once.
		itemWidth = screenWidth / 4;// 一个Item宽度为屏幕的1/4

		userChannelLists = new ArrayList<ChannelItem>();
		fragments = new ArrayList<Fragment>();
	}

	private void initView() {
		// A failure while building the pager or tabs is printed and swallowed, so the fragment
		// still shows with whatever was built before the failure.
		try {
			this.initViewPager();
			this.setChangelView();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private void initViewPager() {
		pagerAdapetr = new StationPagerAdapter(
				this.getActivity().getSupportFragmentManager());
		// ViewPager raises limits below 1 to its default of 1, so the pages next to the current
		// one are still kept alive.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(pagerAdapetr);
		viewPager.setOnPageChangeListener(pageListener);

	}

	public void setChangelView() {
		initColumnData();
	}

	/** 初始化数据 */
	private void initColumnData() {
		// The order here sets the tab and page order. Positions, not the ids passed to
		// ChannelItem, link a tab to its fragment.
		userChannelLists = new ArrayList<ChannelItem>();
		userChannelLists.add(new ChannelItem(1, "全市平均", 0, 1));
		userChannelLists.add(new ChannelItem(2, "海州区（市监测站）", 1, 0));
		userChannelLists.add(new ChannelItem(3, "海州区（中蓝连海）", 2, 0));
		userChannelLists.add(new ChannelItem(4, "开发区", 3, 0));
		userChannelLists.add(new ChannelItem(5, "连云区", 4, 0));
		userChannelLists.add(new ChannelItem(8, "东海县", 7, 0));
		userChannelLists.add(new ChannelItem(6, "灌云县", 5, 0));
		userChannelLists.add(new ChannelItem(7, "灌南县", 6, 0));
		userChannelLists.add(new ChannelItem(9, "赣榆区", 8, 0));
		initTabColumn();
		initFragment();
	}

	/**
	 * 初始化Column栏目项
	 * */
	private void initTabColumn() {
		radioGroupContent.removeAllViews();
		int count = userChannelLists.size();
		// The scroll view gets the row, the shades and the screen width before any tab is added.
		columnHorScrollView.setParam(this.getActivity(), screenWidth,
				radioGroupContent, shadeLeft, shadeRight, rlColumn);
		for (int i = 0; i < count; i++) {
			int width = itemWidth;
			if (userChannelLists.get(i).getName() != null
					&& userChannelLists.get(i).getName().length() > 4) {
				// Names longer than four characters get one and a half widths. With 270 px tabs,
				// "海州区（市监测站）" (9 characters) gets 405 px, while "开发区" keeps 270 px.
				width = itemWidth * 3 / 2;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 0;
			params.rightMargin = 0;

			RelativeLayout childRL = (RelativeLayout) this.getActivity()
					.getLayoutInflater()
					.inflate(R.layout.item_station_title, radioGroupContent, false);

			TextView columnTextView = (TextView) childRL.findViewById(R.id.nameTV);
			View lineView = childRL.findViewById(R.id.lineV);
			columnTextView.setId(i);
			columnTextView.setText(userChannelLists.get(i).getName());
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
				lineView.setVisibility(View.VISIBLE);
			} else {
				columnTextView.setSelected(false);
				lineView.setVisibility(View.GONE);
			}
			childRL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked tab's position in the row is its page index. When that moves the
					// pager to another page, onPageSelected then updates the selection and
					// styling.
					for (int i = 0; i < radioGroupContent.getChildCount(); i++) {
						View childView = radioGroupContent.getChildAt(i);
						if (childView == v) {
							viewPager.setCurrentItem(i);
						}
					}
				}
			});
			// Adding at index i keeps the child order equal to the list order, which both the
			// click handler and selectTab rely on.
			radioGroupContent.addView(childRL, i, params);
		}

	}

	/**
	 * 初始化Fragment
	 * */
	private void initFragment() {
		fragments.clear();// 先清空
		int count = userChannelLists.size();
		for (int i = 0; i < count; i++) {
			String name = userChannelLists.get(i).getName();
			fragments.add(initFragment(name));
		}
		// The adapter receives the fragment list only after every station has a fragment.
		pagerAdapetr.appendList(fragments);
	}

	/**
	 * Every station page is a RealTimeFragment built from the station name alone.
	 */
	public Fragment initFragment(String name) {
		return new RealTimeFragment(name);
	}

	/** ViewPager切换监听方法 */
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			viewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

	/**
	 * 选中的Tab改变
	 * */
	private void selectTab(int postion) {

		// This is recorded first, so the chart forwarding methods target the newly shown page.
		columnSelectIndex = postion;
		for (int i = 0; i < radioGroupContent.getChildCount(); i++) {
			
			View checkView = radioGroupContent.getChildAt(postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Scrolls so the selected tab's centre lands at the screen centre. For example, left
			// 810 and width 270 on a 1080 px screen give 810 + 135 - 540 = 405.
			int offset = left + width / 2 - screenWidth / 2;
			
			// 滚动使选中项居中
			columnHorScrollView.smoothScrollTo(offset, 0);
		}

		// 判断是否选中
		for (int j = 0; j < radioGroupContent.getChildCount(); j++) {
			View checkView = radioGroupContent.getChildAt(j);
			// Relies on the tab layout having the name text as child 0 and the line view as child
			// 1, the same views initTabColumn finds by id.
			TextView columnTextView = (TextView) ((ViewGroup) checkView).getChildAt(0);
			View lineView = ((ViewGroup) checkView).getChildAt(1);
			if (j == postion) {
				columnTextView.setSelected(true);
				lineView.setVisibility(View.VISIBLE);
			} else {
				columnTextView.setSelected(false);
				lineView.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
