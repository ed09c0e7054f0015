/*
 * Dialog button handler that only dismisses the dialog; its constructor ignores the task passed
 * in.
 */
package com.jalvilio;

import android.content.DialogInterface;

final class DismissClickListener  implements DialogInterface.OnClickListener
{
	DismissClickListener(DownloadTask downloadTask)
	{

	}
	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.dismiss();
	}
}
