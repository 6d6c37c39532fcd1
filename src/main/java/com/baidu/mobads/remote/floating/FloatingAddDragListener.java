/*
 * Lets the user drag a floating icon inside the controller's bounds and snaps it to the nearer
 * left or right edge on release. ACTION_DOWN records the start point. Each ACTION_MOVE shifts the
 * view by the finger delta, clamped to 0..owner.maxX horizontally and owner.minY..owner.maxY
 * vertically. ACTION_UP treats a small total movement as a tap that calls owner.open. For icon
 * type 0 it swaps in bundled bitmaps: a moving image while dragging, and after release a resting
 * image that is mirrored on the right edge.
 */
package com.baidu.mobads.remote.floating;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

class FloatingAddDragListener implements View.OnTouchListener{

	final FloatingController owner;
	/**
	 * lastX/lastY hold the last raw touch point and downX/downY the ACTION_DOWN point, both in
	 * screen coordinates.
	 */
	int lastX;
	int lastY;
	int downX;
	int downY;
	final FloatingController.FloatingHolder holder;
	final Activity activity;
	
	final int viewWidth,viewHeight;
	FloatingAddDragListener(FloatingController owner,FloatingController.FloatingHolder holder,Activity activity,int viewWidth,int viewHeight){
		this.owner = owner;
		this.holder = holder;
		this.activity = activity;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled= false;
		try {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				downX = lastX;
				downY = lastY;
				handled = true;
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				int left = v.getLeft() + dx;
				int top  = v.getTop() + dy;
				int right = v.getRight() + dx;
				int bottom = v.getBottom() + dy;
				
				// Clamps run left, right, top, bottom in that order, so when the view is wider
				// than maxX the right-edge clamp is the one that sticks.
				if (left < 0) {
					left = 0;
					right = left + v.getWidth();
				}
				if (right > owner.maxX) {
					right = owner.maxX;
					left = right - v.getWidth();
				}
				if (top < owner.minY){
					top = owner.minY;
					bottom = top + v.getHeight();
				}
				if (bottom > owner.maxY) {
					bottom = owner.maxY;
					top = bottom - v.getHeight();
				}
				v.layout(left, top, right, bottom);

				// Updating the last point after every move keeps each delta incremental. Example:
				// raw x 100, 104, 110 moves the view by 4 and then by 6.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();

				try {
					if(holder.iconType == 0) {
						holder.view.setBackgroundDrawable(new BitmapDrawable(owner.loadImage("floating_add_move_png")));
					}
				} catch (Exception e) {
				}
				
				handled= true;
				break;
			case MotionEvent.ACTION_UP:
				// Compares against the last ACTION_MOVE position, not the release point. A press
				// that moved less than 15 pixels on both axes, or never moved, counts as a tap.
				if (Math.abs(downX-lastX)<15&&Math.abs(downY-lastY)<15){
					owner.open(activity, holder);
				}
				// released, the icon goes to the side its middle is on
				holder.onLeft = v.getLeft() + v.getWidth() / 2 < owner.maxX / 2;

				Animation an = new TranslateAnimation(v.getLeft(), 0, 0, 0);
				an.setDuration(50);
				holder.view.setAnimation(an);
				// The icon is re-anchored with its original size. On the left it gets left margin
				// 0; on the right it is aligned to the parent's right edge. The current top
				// becomes topMargin in both cases.
				RelativeLayout.LayoutParams clParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
				BitmapDrawable closedDrawable =null;
				if (holder.onLeft){
					if(holder.iconType == 0) {
						Bitmap originalBitmap = owner.loadImage("floating_add_png");
						closedDrawable = new BitmapDrawable(originalBitmap);
					}
					clParams.leftMargin = 0;
				} else {

					if(holder.iconType == 0) {
						Bitmap originalBitmap = owner.loadImage("floating_add_png");
						Bitmap rotatedBitmap = FloatingDialog.rotateBitmap(originalBitmap, 180);
						closedDrawable = new BitmapDrawable(rotatedBitmap);

					}

					clParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					clParams.rightMargin = 0;
				}
				if(holder.iconType == 0) {
					holder.view.setBackgroundDrawable(closedDrawable);
				}

				clParams.topMargin = v.getTop();

				holder.view.setLayoutParams(clParams);

				break;
			default:
				break;
			}
		} catch (Exception e) {
		}

		// Returns true for DOWN and MOVE so the rest of the gesture keeps arriving, and false
		// after UP.
		return handled;
	}
	
}
