/*
 * Record of one view with its design-pixel width, height, left margin and top margin, read by
 * MyLayoutAdapter in the same package.
 */
package com.albeza.bpaybox.layoutadapter;

import android.view.View;

/**
 * 一个控件按设计稿（像素）的宽、高、左、上边距；负数（如 -1 match_parent）不缩放
 */
public class LayoutInformation {

	/** LinearLayout 的布局参数 */
	public static final int L = 0;

	View view;
	int width, height, left, top;

	public LayoutInformation(View view, int width, int height, int left, int top, int type) {
		this.view = view;
		this.width = width;
		this.height = height;
		this.left = left;
		this.top = top;
	}
}
