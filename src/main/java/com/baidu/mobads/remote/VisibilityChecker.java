package com.baidu.mobads.remote;

import android.graphics.Rect;
import android.view.View;

import com.baidu.mobads.remote.util.Logger;

/**
 * 检测view的可见面积是否达到指定的百分比
 */
public class VisibilityChecker {

	static boolean isVisibleEnough(View paramView,int alpha) {
		boolean retval = false;
		if ((paramView != null) && (paramView.getVisibility() == View.VISIBLE)
				&& (paramView.getParent() != null)) {
			Rect localRect = new Rect();
			boolean cliped = paramView.getGlobalVisibleRect(localRect);
			if (cliped) {
				Logger.debug("clipRect.left=" + localRect.left + "; .right="
						+ localRect.right + ";.top = " + localRect.top
						+ ";.bottom" + localRect.bottom);
				long localObject3 = (long) localRect.height() * localRect.width();
				long localObject1 = (long) paramView.getHeight() * paramView.getWidth();
				StringBuilder debugmsg = new StringBuilder();

				debugmsg.append("clipRect.width=");
				debugmsg.append(localRect.width());
				debugmsg.append("; ");
				debugmsg.append("clipRect.height=");
				debugmsg.append(localRect.height());
				debugmsg.append(";");
				debugmsg.append("view.getWidth()");
				debugmsg.append(paramView.getWidth());
				debugmsg.append(";");
				debugmsg.append("view.getHeight() = ");
				debugmsg.append(paramView.getHeight());
				Logger.debug(debugmsg.toString());
				if (localObject1 > 0 && localObject3 * 100 >= localObject1 * alpha) {
					retval = true;
				}
			}
		}
		
		return retval;
	}
}
