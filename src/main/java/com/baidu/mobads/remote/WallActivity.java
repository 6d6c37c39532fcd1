package com.baidu.mobads.remote;

import android.app.Activity;
import android.content.Intent;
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
		App2Activity.applyOrientation(activity);
		adView = new AdView(activity, null, true, AdView.WALL_ADS, intent.getStringExtra(RecommendAd.AD_ID));
		RelativeLayout root = new RelativeLayout(activity);
		root.addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		activity.setContentView(root);
	}
}
