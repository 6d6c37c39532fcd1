/*
 * Builds one vertical cell per item, with the icon above a single-line white title, and places
 * each cell on the half circle through its margins. A click on a cell reaches the listener as that
 * cell's ItemClick, which carries the item's position.
 */
package com.baidu.mobads.remote.floating;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The dialog's items (icon and title) on a half circle around (centerX, centerY), the edge the
 * icon is on; onRight: the half circle opens to the left.
 */
class FloatingAdapter extends RelativeLayout {

	interface OnItemClickListener {
		void onItemClick(ItemClick click);
	}

	OnItemClickListener listener;

	FloatingAdapter(Context context, int centerX, int centerY, int radius, List<FloatingController.FloatingItem> items,
			float density, boolean onRight, String source) {
		super(context);
		int cw = (int) (64 * density);
		int ch = (int) (60 * density);
		int n = items.size();
		for (int i = 0; i < n; i++) {
			FloatingController.FloatingItem fi = items.get(i);
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			// The new image view is kept on the item so LoadingThread can later set the loaded
			// icon into it.
			fi.iconView = new ImageView(context);
			cell.addView(fi.iconView, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
			TextView title = new TextView(context);
			title.setText(fi.title);
			title.setTextColor(Color.WHITE);
			title.setTextSize(10);
			title.setSingleLine(true);
			cell.addView(title);
			cell.setOnClickListener(new ItemClick(i));

			// The angles are the middles of n equal slices from -π/2 to π/2. With n = 2 they are
			// -π/4 and π/4, which puts the cells above and below centerY.
			double a = Math.PI * ((i + 0.5) / n - 0.5);
			// The cosine is never negative on that range, so a negated radius puts every cell to
			// the left of centerX.
			int x = centerX + (int) ((onRight ? -radius : radius) * Math.cos(a));
			int y = centerY + (int) (radius * Math.sin(a));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cw, ch);
			// Subtracting half the cell size puts the cell's center, not its corner, on the
			// computed point.
			lp.leftMargin = x - cw / 2;
			lp.topMargin = y - ch / 2;
			addView(cell, lp);
		}
	}

	void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	// a tap on the item at position
	class ItemClick implements View.OnClickListener {
		final int position;
		ItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The listener is read here without a check, so it must be set before any click.
			listener.onItemClick(this);
		}
	}
}
