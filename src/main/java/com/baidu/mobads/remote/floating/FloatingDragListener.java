/*
 * Lets a floating view be dragged up and down only, kept between 0 and owner.maxY. A touch that
 * moved less than 20 pixels is passed to AdManager.handleClick as a tap. ACTION_DOWN and
 * ACTION_MOVE return true to keep the gesture coming; ACTION_UP returns false.
 */
package com.baidu.mobads.remote.floating;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mobads.remote.AdManager;

class FloatingDragListener implements View.OnTouchListener {

	int lastX;
	int lastY;
	int downX;
	int downY;
	
	final FloatingController owner;
	final Activity activity;
	final boolean closeOnUp;
	FloatingDragListener(FloatingController owner,Activity activity,boolean closeOnUp){
		this.owner = owner;
		this.activity = activity;
		this.closeOnUp = closeOnUp;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				downX = lastX;
				downY = lastY;
				return true;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				int left = v.getLeft() + dx;
				int top  = v.getTop() + dy;
				int right = v.getRight() + dx;
				int bottom = v.getBottom() + dy;
				
				// Horizontal bounds are clamped too, but layout keeps the view's current left and
				// right, so they have no effect.
				if (left < 0) {
					left = 0;
					right = left + v.getWidth();
				}
				if (right > owner.maxX) {
					right = owner.maxX;
					left = right - v.getWidth();
				}
				if (top < 0) {
					top = 0;
					bottom = top + v.getHeight();
				}
				if (bottom > owner.maxY) {
					bottom = owner.maxY;
					top = bottom - v.getHeight();
				}
				
				// only vertical movement is applied
				v.layout(v.getLeft(), top, v.getRight(), bottom);				
				
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				return true;
			case MotionEvent.ACTION_UP:
				// Compares the press point with the last move point, so a press with no move
				// counts as a tap. closeOnUp is passed through unchanged.
				if (Math.abs(downX-lastX)<20&&Math.abs(downY-lastY)<20){
					AdManager.getInstance(activity).handleClick(activity,closeOnUp);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
