/*
 * Reacts to three broadcasts for the group chat screen. A connectivity change shows or hides the
 * offline bar, the group clear action empties the in-memory message list, and the group exit
 * action closes the screen. Every adapter refresh is guarded against a null adapter.
 */
package com.calnolor.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 网络状态监听广播
 */
class NetworkReceiver extends BroadcastReceiver
{
	
	final GroupChattingActivity activity;
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			//网络状态发生变化
			ConnectivityManager connec = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			//有网络连接
			if ((gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected()))
	        {
				activity.offlineBar.setVisibility(View.GONE);
				if(activity.chatAdapter != null)activity.chatAdapter.notifyDataChanged();
	        }
			else
			{
				activity.offlineBar.setVisibility(View.VISIBLE);
				activity.topLayout.setVisibility(View.INVISIBLE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.topLayout.getLayoutParams();
				// Height 0 collapses topLayout in addition to making it invisible.
				params.height = 0;
				if(activity.chatAdapter != null)activity.chatAdapter.notifyDataChanged();
			}
		}
		else if (action.equals("com.calnolor.im.action.Group_multi_clear"))
		{
			//清除群消息记录
			activity.messages.clear();
			
			if(activity.chatAdapter != null)activity.chatAdapter.notifyDataChanged();
		}
		else if(action.equals("com.calnolor.im.action.Group_Exit"))
		{
			//退出群组
			activity.finish();
		}
	}
	
	NetworkReceiver(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
