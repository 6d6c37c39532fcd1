package com.baidu.mobads.remote;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.RelativeLayout;

/**
 * The app wall, run by the host's activity: the wall ad (an AdView of size 11) for extra "adId"
 * fills the screen.
 */
public class WallActivity {
	public final Activity activity;
	public AdView adView;

	public WallActivity(Activity activity) {
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		Intent intent = activity.getIntent();
		int orientation = intent.getIntExtra("orientation", Configuration.ORIENTATION_UNDEFINED);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		adView = new AdView(activity, null, true, AdView.WALL_ADS, intent.getStringExtra(RecommendAd.AD_ID));
		RelativeLayout root = new RelativeLayout(activity);
		root.addView(adView, new RelativeLayout.LayoutParams(-1, -1));
		activity.setContentView(root);
	}
}
