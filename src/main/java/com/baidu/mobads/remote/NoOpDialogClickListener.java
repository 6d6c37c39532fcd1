/*
 * Dialog click listener that ignores every click; it only keeps the LongClickListener it was built
 * with.
 */
package com.baidu.mobads.remote;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener
{
    final CancelDLActivity.LongClickListener owner;

	NoOpDialogClickListener(CancelDLActivity.LongClickListener owner)
	{
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	}
}
