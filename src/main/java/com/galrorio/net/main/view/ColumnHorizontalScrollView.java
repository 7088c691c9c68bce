/*
 * Horizontal scroller that shows or hides left and right shade images on every scroll change. It
 * compares the content view's width with a screen width passed in through setParam. Until setParam
 * supplies all three views, scrolling only moves the content.
 */
package com.galrorio.net.main.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 首页顶部可横向滚动的栏目条：左右两侧还有未显示的栏目时显示阴影
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private int mScreenWitdh;
	/** 栏目内容布局 */
	private View ll_content;
	private ImageView leftImage;
	private ImageView rightImage;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param content 栏目内容布局
	 * @param leftShade 左侧阴影
	 * @param rightShade 右侧阴影
	 * @param columnLayout 栏目条所在布局（未用）
	 */
	public void setParam(Activity activity, int mScreenWitdh, View content,
			ImageView leftShade, ImageView rightShade, View columnLayout) {
		this.mScreenWitdh = mScreenWitdh;
		this.ll_content = content;
		this.leftImage = leftShade;
		this.rightImage = rightShade;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (ll_content == null || leftImage == null || rightImage == null) {
			return;
		}
		int contentWidth = ll_content.getWidth();
		// Content no wider than the screen cannot scroll, so both shades are hidden.
		if (contentWidth <= mScreenWitdh) {
			leftImage.setVisibility(View.GONE);
			rightImage.setVisibility(View.GONE);
			return;
		}
		// The left shade shows as soon as any content has scrolled off the left edge.
		leftImage.setVisibility(l > 0 ? View.VISIBLE : View.GONE);
		// The right shade shows while content remains past the right edge. For example, with
		// content 1200, screen 720 and l 400, 1200 > 1120, so it shows; at l 480 it hides.
		rightImage.setVisibility(contentWidth > mScreenWitdh + l ? View.VISIBLE : View.GONE);
	}
}
