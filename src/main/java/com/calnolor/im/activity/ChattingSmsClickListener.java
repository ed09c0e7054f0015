package com.calnolor.im.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ChattingSmsClickListener implements View.OnClickListener

{
    final ChattingActivity activity;

    ChattingSmsClickListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onClick(View v)
    {
        // Takes the first 11 characters of the JID as the phone number; a JID shorter than 11
        // characters throws here.
        String number = activity.jid.substring(0, 11);
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + number));       
        activity.startActivity(intent);
    }
}
