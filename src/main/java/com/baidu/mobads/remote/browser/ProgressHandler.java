/*
 * Applies load-progress messages (what 0, progress in arg1, arg2 only logged) to the LoadingHolder
 * bar, hiding its parent and marking it finished once progress reaches 50.
 */
package com.baidu.mobads.remote.browser;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.mobads.remote.util.Logger;

class ProgressHandler extends Handler {

	final LoadingHolder holder; 
	ProgressHandler(LoadingHolder holder){
		this.holder = holder;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			int pmax = msg.arg2;
			int pval = msg.arg1;
			Logger.log("LoadingHolder progress="+holder.maxProgress+"; from="+pmax+";progress="+pval);
			// An update is applied only if pval is at least holder.maxProgress/2, and it is stored
			// doubled. Example: with maxProgress 100, pval 40 is ignored, while pval 60 hides the
			// parent and sets progress 120.
			if (holder.maxProgress/2<=pval){
				if (pval>=50){
					((View)holder.getParent()).setVisibility(View.GONE);
					holder.finished=true;
				}
				holder.setProgress(pval*2);
				holder.invalidate();
			}
			break;
		}
	}	
	
}
