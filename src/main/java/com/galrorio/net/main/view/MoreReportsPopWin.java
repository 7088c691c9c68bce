/*
 * Shows a full-screen, dimmed popup listing the given reports except the one whose id equals the
 * current id, and hands a tapped report to the host month or week report fragment. The constructor
 * inflates the layout, injects the annotated views and the cancel handler, then builds the rows.
 * setCurrentId rebuilds them. A release outside the selectLay panel, the cancel area or a row tap
 * dismisses the window.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.fragment.MonthReportFragment;
import com.galrorio.net.main.fragment.WeekReportFragment;
import com.galrorio.net.main.vo.News;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 更多预报检报对话框
 */
public class MoreReportsPopWin extends PopupWindow {
	private LayoutInflater inflater;

	private Activity context;
	private View operateMenuView;
	private Fragment fragment;

	@ViewInject(R.id.moreLL)
	private LinearLayout moreLL;

	private List<News> news;
	private String currentId;

	/**
	 * handleUI runs at the end and reads news, currentId and the inflater, so all are set first;
	 * currentId must be non-null when news has entries, because equals is called on it.
	 */
	public MoreReportsPopWin(Activity context, Fragment fragment,
			List<News> news, String currentId) {
		this.context = context;
		this.fragment = fragment;
		this.news = news;
		this.currentId = currentId;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		operateMenuView = inflater.inflate(R.layout.popwin_more_report, null);

		// 注入所有资源
		ViewUtils.inject(this, operateMenuView);

		setContentView(operateMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// Semi-transparent black that fills the screen behind the panel, since the window matches
		// its parent in both directions.
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#a0000000"));
		setBackgroundDrawable(dw);

		operateMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int top = operateMenuView.findViewById(R.id.selectLay).getTop();
				int bottom = operateMenuView.findViewById(R.id.selectLay)
						.getBottom();
				int left = operateMenuView.findViewById(R.id.selectLay)
						.getLeft();
				int right = operateMenuView.findViewById(R.id.selectLay)
						.getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.performClick();
					// Touch coordinates are compared with the panel's edges; for example a release
					// at y=40 above a panel whose top is 120 closes the window.
					if (y < top || y > bottom || x < left || x > right) {
						dismiss();
					}
				}
				// Consumes every touch event on the content view.
				return true;
			}
		});
		handleUI();
	}

	private void handleUI() {
		if (news != null && news.size() != 0) {
			// Clearing first lets setCurrentId rebuild the list without duplicating rows.
			if (moreLL.getChildCount() > 0) {
				moreLL.removeAllViews();
			}
			for (int i = 0; i < news.size(); i++) {
				News newInfo = news.get(i);
				if (!currentId.equals(newInfo.getId())) {
					final RelativeLayout childRL = (RelativeLayout) inflater
							.inflate(R.layout.item_more_news, moreLL, false); // 子布局根据xml指定
					TextView newsTitleTV = (TextView) childRL
							.findViewById(R.id.newsTitleTV);
					View lineV = childRL.findViewById(R.id.lineV);
					newsTitleTV.setText(newInfo.getTitle());
					// The divider is hidden only for the row at the last list index.
					if (i == (news.size() - 1)) {
						lineV.setVisibility(View.GONE);
					}
					// The report rides on the row's tag so the click listener reads it back from
					// the clicked view.
					childRL.setTag(newInfo);
					childRL.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							News newInfo = (News) v.getTag();
							if (newInfo != null) {
								// The fragment's concrete type picks which initView gets the
								// report; any other type only dismisses the popup.
								if (fragment != null
										&& fragment instanceof MonthReportFragment) {
									((MonthReportFragment) fragment)
											.initView(newInfo);
								}
								if (fragment != null
										&& fragment instanceof WeekReportFragment) {
									((WeekReportFragment) fragment)
											.initView(newInfo);
								}
								dismiss();
							}
						}
					});
					moreLL.addView(childRL);
				}
			}
		}
	}

	public void setCurrentId(String currentId) {
		this.currentId = currentId;
		handleUI();
	}

	// 取消按钮
	@OnClick(R.id.quickSetBackLL)
	public void onCancleClick(View view) {
		dismiss();
	}
}
