package com.baidu.mobads.remote.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

/**
 * The browser's loading bar. The page's progress reaches it through handler (message 0, arg1
 * progress, arg2 max); shown at twice the page's progress, it is full and its container goes at
 * half way.
 */
public class LoadingHolder extends View {
	int maxProgress = 0;
	boolean finished = false;
	public final Handler handler = new ProgressHandler(this);
	private final Paint paint = new Paint();

	public LoadingHolder(Context context) {
		super(context);
		paint.setColor(Color.BLUE);
	}

	void setProgress(int progress) {
		this.maxProgress = progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth() * Math.min(maxProgress, 100) / 100f, getHeight(), paint);
	}
}
