/*
 * Switches the input bar to voice mode: shows the voice input row, hides the text row and sets
 * voiceMode, the reverse of ChattingTextSwitchListener.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.widget.LinearLayout;

class ChattingVoiceSwitchListener implements View.OnClickListener

{
    final ChattingActivity activity;

    ChattingVoiceSwitchListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onClick(View v)
    {
        LinearLayout voice_layout = (LinearLayout) activity.findViewById(R.id.chat_input_voice_root);
        LinearLayout text_layout = (LinearLayout) activity.findViewById(R.id.chat_input_text_root);
        voice_layout.setVisibility(View.VISIBLE);
        text_layout.setVisibility(View.GONE);
        activity.voiceMode = true;
    }
}
