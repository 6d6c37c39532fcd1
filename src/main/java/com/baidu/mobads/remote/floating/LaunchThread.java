/*
 * Runs owner.launch off the UI thread. For icon type "icon_duli" it then posts a LaunchRunnable to
 * the activity's UI thread. Finally it clears owner.launching so that another launch can begin.
 */
package com.baidu.mobads.remote.floating;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

class LaunchThread extends Thread{

	final FloatingController owner;
	final JSONArray array;
	final String iconType;
	final Activity activity;
	final JSONObject extra;
	LaunchThread(FloatingController owner, JSONArray array, String iconType, Activity activity, JSONObject extra){
		this.owner = owner;
		this.array = array;
		this.iconType= iconType;
		this.activity = activity;
		this.extra = extra;
	}
	
	@Override
	public void run() {
		owner.launch(array, true);
		if(iconType.equals("icon_duli")) {
			try {
				activity.runOnUiThread(new LaunchRunnable(this));
			} catch (Exception e) {
			}
		}
		// The flag is cleared once the runnable is posted, not once it has run.
		owner.launching = false;
	}
	
}
