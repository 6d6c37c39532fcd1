/*
 * Dismisses the dialog it was built with when Back is pressed, and reports every key event as
 * handled.
 */
package com.baidu.mobads.remote;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

class ActivityDialogKeyListener implements DialogInterface.OnKeyListener
{
	final CancelDLActivity.ChildClickListener owner;
	final Dialog dialog;

	ActivityDialogKeyListener(CancelDLActivity.ChildClickListener owner, Dialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // The stored dialog is dismissed, not the one handed to onKey.
            this.dialog.dismiss();
        }
		// Returning true for every key, not only Back, stops any key from reaching the dialog's
		// own handling.
		return true;
	}
}
