/*
 * Decides whether a view shows at least minPercent of its area on screen by comparing the clipped
 * rectangle from getGlobalVisibleRect with the view's full size, logging the sizes at debug level.
 */
package com.baidu.mobads.remote;

import android.graphics.Rect;
import android.view.View;

import com.baidu.mobads.remote.util.Logger;

/**
 * 检测view的可见面积是否达到指定的百分比
 */
public class VisibilityChecker {

	static boolean isVisibleEnough(View view,int minPercent) {
		boolean retval = false;
		// A view that is null, not VISIBLE, or without a parent is never counted as visible.
		if ((view != null) && (view.getVisibility() == View.VISIBLE)
				&& (view.getParent() != null)) {
			Rect clipRect = new Rect();
			boolean visible = view.getGlobalVisibleRect(clipRect);
			if (visible) {
				Logger.debug("clipRect.left=" + clipRect.left + "; .right="
						+ clipRect.right + ";.top = " + clipRect.top
						+ ";.bottom" + clipRect.bottom);
				// Areas are longs so that the products, and the multiplications by 100 and by
				// minPercent, do not overflow int.
				long visibleArea = (long) clipRect.height() * clipRect.width();
				long totalArea = (long) view.getHeight() * view.getWidth();
				StringBuilder debugmsg = new StringBuilder();

				debugmsg.append("clipRect.width=");
				debugmsg.append(clipRect.width());
				debugmsg.append("; ");
				debugmsg.append("clipRect.height=");
				debugmsg.append(clipRect.height());
				debugmsg.append(";");
				debugmsg.append("view.getWidth()");
				debugmsg.append(view.getWidth());
				debugmsg.append(";");
				debugmsg.append("view.getHeight() = ");
				debugmsg.append(view.getHeight());
				Logger.debug(debugmsg.toString());
				// totalArea > 0 rules out zero-size views. For example, a 200×100 view (20000)
				// clipped to 200×60 (12000) with minPercent 50 gives 1,200,000 ≥ 1,000,000, so the
				// result is true.
				if (totalArea > 0 && visibleArea * 100 >= totalArea * minPercent) {
					retval = true;
				}
			}
		}
		
		return retval;
	}
}
