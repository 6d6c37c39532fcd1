package com.baidu.mobads.remote;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener
{
    final CancelDLActivity.ExitCancelDialog owner;

	NoOpDialogClickListener(CancelDLActivity.ExitCancelDialog owner)
	{
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	}
}
