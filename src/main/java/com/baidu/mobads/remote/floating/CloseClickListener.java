/*
 * Closes the FloatingDialog it was built with each time its view is clicked.
 */
package com.baidu.mobads.remote.floating;

import android.view.View;

// the dialog's close button
class CloseClickListener implements View.OnClickListener {

	final FloatingDialog dialog;
	CloseClickListener(FloatingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
