/*
 * Handles the confirm button of a download prompt: on network type 1 it starts the download for
 * index at once, and on types 2 or 3 it asks again, naming the connection. Any other type does
 * nothing. The class assigns neither index nor activity, so both must be set before the dialog is
 * shown.
 */
package com.calnolor.jttxl.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.rennodor.utils.NetworkUtils;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;

class NetworkConfirmListener implements DialogInterface.OnClickListener {
	int index;
	MeApplicationAddActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int networkType = VWeChatApplication.getInstance().getNetworkType();
		if (networkType == 1) {
			activity.startDownloadTask(index);
		} else if (networkType == 2 || networkType == 3) {
			AlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
			builder.setTitle("温馨提示");
			String networkName = "";
			NetworkUtils.getConnectivityManager(activity.ctx);
			NetworkInfo info = NetworkUtils.getNetworkInfo(activity.ctx);
			// When the network is unavailable the name stays empty; EDGE, GPRS and CDMA subtypes
			// count as 2G, and every other subtype as 3G.
			if (NetworkUtils.isAvailable(activity.ctx)) {
				if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE || info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
						|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
					networkName = "2G网络";
				} else {
					networkName = "3G网络";
				}
			}
			builder.setMessage("您当前网络为" + networkName + "，您确定要下载吗?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.startDownloadTask(index);
				}
			}).setNegativeButton("取消", new NoOpClickListener()).show();
		}
	}
}
