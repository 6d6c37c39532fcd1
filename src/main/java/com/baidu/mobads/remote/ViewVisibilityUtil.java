/*
 * Decides whether a view is visible enough by comparing its clipped on-screen area with its full
 * area.
 */
package com.baidu.mobads.remote;

import android.graphics.Rect;
import android.view.View;

import com.baidu.mobads.remote.util.Logger;

public class ViewVisibilityUtil
{
	static boolean isViewVisibleEnough(View view, int minPercent)
	{
		// A null, non-visible or detached view is never counted as visible.
		if ((view == null) || (view.getVisibility() != View.VISIBLE)
				|| (view.getParent() == null))
			return false;
		Rect clipRect = new Rect();
		if (view.getGlobalVisibleRect(clipRect))
		{
			Logger.debug("clipRect.left=" + clipRect.left + "; .right="
					+ clipRect.right + ";.top = " + clipRect.top + ";.bottom"
					+ clipRect.bottom);

			long visibleArea = (long) clipRect.height() * clipRect.width();
			long totalArea = (long) view.getHeight() * view.getWidth();

			Logger.debug("clipRect.width=" + clipRect.width()
					+ "; clipRect.height=" + clipRect.height()
					+ ";view.getWidth()" + view.getWidth()
					+ ";view.getHeight() = " + view.getHeight());

			// Areas are compared as visible*100 >= total*minPercent, avoiding division. For
			// example, a 100x200 view with 100x120 showing gives 1200000 >= 1000000 at 50. A
			// zero-size view returns false.
			return (totalArea > 0L) && (visibleArea * 100L >= totalArea * minPercent);
		}

		return false;
	}
}
