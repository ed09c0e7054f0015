/*
 * Starts a phone call to the number formed by the first eleven characters of the conversation jid.
 */
package com.calnolor.im.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ChattingCallClickListener implements View.OnClickListener

{
    final ChattingActivity activity;

    ChattingCallClickListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onClick(View view)
    {
        // A jid shorter than eleven characters makes substring throw
        // StringIndexOutOfBoundsException.
        String number = activity.jid.substring(0, 11);      
        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));    
        // The new-task flag is set on the call intent before it is started.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        activity.startActivity(intent);
    }
}
