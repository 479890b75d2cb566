/*
 * Scales design-pixel sizes to the current screen. Widths and left margins use the screen width
 * divided by the design width, heights and top margins use the height ratio, and the results are
 * set as LinearLayout params on each view.
 */
package com.albeza.bpaybox.layoutadapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 按设计稿尺寸（如 320×480）把控件尺寸和边距换算到当前屏幕
 */
public class MyLayoutAdapter {

	private final float scaleX, scaleY;

	public MyLayoutAdapter(Context ctx, int designWidth, int designHeight) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		scaleX = (float) dm.widthPixels / designWidth;
		scaleY = (float) dm.heightPixels / designHeight;
	}

	public void setViewLayout(List<LayoutInformation> list) {
		for (LayoutInformation info : list) {
			// Always LinearLayout params, so each view's parent must be a LinearLayout.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scale(info.width, scaleX), scale(info.height, scaleY));
			lp.leftMargin = scale(info.left, scaleX);
			lp.topMargin = scale(info.top, scaleY);
			info.view.setLayoutParams(lp);
		}
	}

	private static int scale(int px, float s) {
		// Negative values such as -1 pass through unchanged; other values are scaled and rounded,
		// so 100 at scale 2.25 becomes 225.
		return px < 0 ? px : Math.round(px * s);
	}
}
