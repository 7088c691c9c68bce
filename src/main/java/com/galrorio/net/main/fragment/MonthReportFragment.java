/*
 * Shows the latest monthly report as a column of text paragraphs and images, with a pull-down
 * gesture that asks the home activity to refresh. loadData starts a LoadDataTask bound to this
 * fragment. handleResult keeps up to three reports and renders the first through initView, and a
 * refresh-success broadcast repeats the load. The touch listener acts only while the scroll view
 * is at its top, and it drives HomeActivity's load tip and loading display. currentId tracks the
 * shown report so the more-reports popup can be told which one is current. The host activity must
 * be a HomeActivity.
 */
package com.galrorio.net.main.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galrorio.net.base.ReturnMap;
import com.galrorio.net.lyghbj.R;
import com.galrorio.net.main.activity.HomeActivity;
import com.galrorio.net.main.activity.ShowBigImgActivity;
import com.galrorio.net.main.task.LoadDataTask;
import com.galrorio.net.main.view.MoreReportsPopWin;
import com.galrorio.net.main.vo.News;
import com.galrorio.net.util.BitmapHelp;
import com.galrorio.net.util.Constants;
import com.galrorio.net.util.JsonUtil;
import com.galrorio.net.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class MonthReportFragment extends Fragment {
	@ViewInject(R.id.moreReportLL)
	private LinearLayout moreReportLL;
	@ViewInject(R.id.newsLL)
	private LinearLayout newsLL;
	@ViewInject(R.id.scrollView)
	private ScrollView scrollView;
	@ViewInject(R.id.newsTitleTV)
	private TextView newsTitleTV;

	/**
	 * Holds at most three reports from the last response; index 0 is the one on screen.
	 */
	private List<News> news = new ArrayList<News>();

	private MoreReportsPopWin popWin;
	private String currentId;
	private float lastY;
	/**
	 * Pull distance in pixels that arms a refresh; a quarter of it, 100 px, is where the first tip
	 * appears.
	 */
	private float deltaY = 400f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.f_month_report, container,
				false);
		ViewUtils.inject(this, view);
		IntentFilter filter = new IntentFilter(
				Constants.BROADCAST_REFRESH_DATA_SUCCESS);
		// Registered each time the view is created and unregistered in onDestroyView. The two
		// calls must stay paired, or the receiver is registered twice or left registered after the
		// view is gone.
		this.getActivity().registerReceiver(receiver, filter);
		this.loadData();
		this.scrollView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a pull that starts at the top of the content is treated as a refresh
				// gesture.
				if (scrollView.getScrollY() == 0) {
					// 设置手指开始触碰的坐标
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						lastY = event.getY();
					}

					if (MotionEvent.ACTION_MOVE == event.getAction()
							&& event.getY() - lastY >= 0) {
						// A pull of 250 px (between 100 and 400) shows tip 1, a pull of 400 px or
						// more shows tip 2, and 100 px or less hides the tip. Returning true
						// consumes the move, so the scroll view does not react to it.
						if (event.getY() - lastY > deltaY / 4
								&& event.getY() - lastY < deltaY) {
							((HomeActivity) getActivity()).showLoadtip(1);
						} else if (event.getY() - lastY >= deltaY) {
							((HomeActivity) getActivity()).showLoadtip(2);
						} else {
							((HomeActivity) getActivity()).hideLoadtip();
						}
						return true;
					} else if (MotionEvent.ACTION_UP == event.getAction()) {

						// Releasing past the threshold starts loading. A shorter release still
						// loads if the visible tip already shows the release-to-load text.
						if (event.getY() - lastY >= deltaY) {
							((HomeActivity) getActivity()).showLoading();
						} else {
							TextView loadTipTV = ((HomeActivity) getActivity())
									.getLoadTipTV();
							if (loadTipTV != null
									&& loadTipTV.getVisibility() == View.VISIBLE
									&& "松开后加载最新数据".equals(loadTipTV
											.getText().toString())) {
								((HomeActivity) getActivity()).showLoading();
							} else {
								((HomeActivity) getActivity()).hideLoadtip();
							}
						}
						return true;
					}

				} else {
					// 未到顶时起点随手指移动，同一手势滑到顶后从到顶处计算下拉距离
					lastY = event.getY();
				}
				// Unhandled events, including upward moves at the top, fall through to the
				// ScrollView's own scrolling.
				return false;
			}
		});
		return view;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.BROADCAST_REFRESH_DATA_SUCCESS.equals(intent.getAction())) {
				loadData();
			}
		}
	};

	@Override
	public void onDestroyView() {
		this.getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@OnClick(R.id.moreReportLL)
	public void onMoreReportClick(View view) {
		// The popup needs more than one report; with zero or one, a toast says there are no more
		// monthly reports.
		if (this.news != null && this.news.size() > 1) {
			// The popup is created once; later clicks only give it the current id before showing
			// it again.
			if (this.popWin == null) {
				this.popWin = new MoreReportsPopWin(this.getActivity(), this,
						this.news, this.currentId);				
			}else{
				this.popWin.setCurrentId(this.currentId);
			}
			this.popWin.showAtLocation((View) scrollView.getParent(),
					Gravity.CENTER, 0, 0);
		} else {
			Toast.makeText(this.getActivity(), "暂无更多月报信息",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void loadData() {
		// Emptied before the request, so a click while loading finds no stale reports.
		if (this.news != null && this.news.size() > 0) {
			this.news.clear();
		}
		LoadDataTask task = new LoadDataTask(this.getActivity(), this,
				LoadDataTask.LoadDataMethodType.getLastReportNew, false);
		task.execute("2");
	}

	public void initView(News newInfo) {
		// Removes the previous report's views, so a reload replaces the content instead of
		// appending a second copy.
		if(newsLL.getChildCount()>0){
			newsLL.removeAllViews(); 
		}
		if (newInfo != null && newInfo.getContent() != null) {
			// currentId changes only when a report with content arrives.
			this.currentId = newInfo.getId();

			this.newsTitleTV.setText(newInfo.getTitle());
			String content = newInfo.getContent();
			// Segment 0 is the text before the first image, and segment i is the text after image
			// i-1. Adding text i and then image i therefore rebuilds the report's order.
			String[] temp = content.split("<img src=");
			List<String> tempImgs = Utils
					.getBetween(content, "<img", ">", false);
			List<String> imgs = new ArrayList<String>();
			if (tempImgs != null && tempImgs.size() > 0) {
				for (String img : tempImgs) {
					content.replace(img, "");
					String imgsrc = Utils.extract(img, "src=\"", "\"");
					if (imgsrc != null && !"".equals(imgsrc)
							&& !imgs.contains(imgsrc)) {
						imgs.add(imgsrc);
					}
				}
			}
			if (temp != null && temp.length > 0) {
				// The font is loaded once per render and shared by every paragraph.
				Typeface typeface = Typeface.createFromAsset(this.getActivity()
						.getAssets(), "fonnts/fangsong.TTF");
				for (int i = 0; i < temp.length; i++) {
					// The tag prefix is put back before stripping, so the rest of the split image
					// tag is removed as well. All "<br>" tags and spaces are then dropped.
					String text = Utils.trimHtmlTag((i > 0 ? "<img src=" : "")
							+ temp[i]).replaceAll("<br>", "").replaceAll(" ",
							"");

					if (text != null && !"".equals(text)) {
						LinearLayout childLL = (LinearLayout) this
								.getActivity().getLayoutInflater()
								.inflate(R.layout.item_news_text, newsLL, false);

						TextView newsTxt = (TextView) childLL
								.findViewById(R.id.newsTxt);
						newsTxt.setTypeface(typeface);
						// Two full-width spaces form a first-line indent.
						newsTxt.setText("　　" + text);
						this.newsLL.addView(childLL);
					}

					// Image i follows text segment i; images beyond the number of segments get no
					// view.
					if (imgs != null && imgs.size() > i) {
						LinearLayout childLL = (LinearLayout) this
								.getActivity().getLayoutInflater()
								.inflate(R.layout.item_news_img, newsLL, false);

						ImageView newsImg = (ImageView) childLL
								.findViewById(R.id.newsImg);

						// Image sources are paths on the configured server, joined to its address
						// and port.
						String imgUrl = "http://" + Constants.SERVER_IP + ":"
								+ Constants.SERVER_PORT + imgs.get(i);
						BitmapHelp.displayImage(newsImg, imgUrl);
						// The URL travels on the view's tag, so the listener opens the tapped
						// image in ShowBigImgActivity.
						childLL.setTag(imgUrl);
						childLL.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String imgUrl = (String) v.getTag();
								if (imgUrl != null && !"".equals(imgUrl)) {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											ShowBigImgActivity.class);
									intent.putExtra("imgUrl", imgUrl);
									startActivity(intent);
								}
							}
						});
						this.newsLL.addView(childLL);
					}
				}
			}

		}
	}

	public void handleResult(ReturnMap returnMap) {
		if (this.news != null && this.news.size() > 0) {
			this.news.clear();
		}
		// A positive code with data counts as success; anything else leaves the list empty and
		// keeps the current views.
		if (returnMap != null && returnMap.getCode() > 0
				&& returnMap.getData() != null) {
			JSONObject content = (JSONObject) returnMap.getData();

			if (content != null) {
				JSONArray newsObj = content.getJSONArray("newsTwo");
				List<News> news = null;
				if (newsObj != null) {
					news = JsonUtil.getListFromJson(newsObj, News.class);
				}
				if (news != null && news.size() > 0) {
					for (int i = 0; i < news.size(); i++) {
						// Only the first three entries of "newsTwo" are kept.
						if (i < 3)
							this.news.add(news.get(i));
					}
				}
			}
		}
		// Nothing is redrawn when no report arrived, so the previous report stays on screen.
		if (this.news != null && this.news.size() > 0) {
			initView(this.news.get(0));
		}
	}
}
