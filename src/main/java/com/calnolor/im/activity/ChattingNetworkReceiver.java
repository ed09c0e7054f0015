/*
 * Reacts to two broadcasts on the chat screen: the newworkstate action shows or hides a status
 * bar, and the group-clear action empties the message list. The bar is hidden only when net state
 * is 2 and server link state is 4; otherwise it is shown with one of two label strings chosen by
 * whether net state is 2. Each branch refreshes the adapter when it exists.
 */
package com.calnolor.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wbtech.common.NetworkState;

class ChattingNetworkReceiver extends BroadcastReceiver
{
    final ChattingActivity activity;

    ChattingNetworkReceiver(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        if((intent.getAction()).equals("newworkstate"))
        {   
            if(NetworkState.getNetState()==2&&NetworkState.getServerLinkState()==4)
            {
                activity.networkBar.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.networkBar.getLayoutParams();
                // Height is set to 0 as well as visibility to gone, so the bar takes no room.
                layoutParams.height = 0;
                // adapter may still be null if the broadcast arrives before the list is set up.
                if(activity.adapter != null)
                {
                    activity.adapter.notifyDataChanged();
                }
            }
            else
            {
                activity.networkBar.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.networkBar.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                // Net state 2 with a different link state selects the first label; any other net
                // state selects the second.
                if(NetworkState.getNetState()==2)
                {
                    TextView tV = (TextView)activity.networkBar.findViewById(R.id.network_label);
                    tV.setText(activity.getResources().getString(2131361918));
                }
                else
                {
                    TextView tV = (TextView)activity.networkBar.findViewById(R.id.network_label);
                    tV.setText(activity.getResources().getString(2131361917));
                }
                if(activity.adapter != null)
                {
                    activity.adapter.notifyDataChanged();
                }
            }
        }
        else if(intent.getAction().equals("com.calnolor.im.action.Group_chat_clear"))
        {
            // Only the in-memory list is cleared here.
            activity.messages.clear();
            if(activity.adapter != null)
            {
                activity.adapter.notifyDataChanged();
            }
        }
    }
}
