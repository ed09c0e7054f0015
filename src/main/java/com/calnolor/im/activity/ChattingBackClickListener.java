/*
 * Saves the current draft text under the key etSendText in the activity's private preferences,
 * then finishes the activity.
 */
package com.calnolor.im.activity;

import android.content.Context;
import android.view.View;

class ChattingBackClickListener implements View.OnClickListener

{
    final ChattingActivity activity;

    ChattingBackClickListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onClick(View v)
    {
        // commit writes synchronously, so the draft is stored before finish runs.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("etSendText", activity.inputEdit.getText().toString()).commit(); 
        activity.finish();
    }
}
