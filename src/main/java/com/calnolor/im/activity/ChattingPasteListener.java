/*
 * Handles text pasted into the input field: a result starting with _img replaces the whole field
 * with the image placeholder, and any other text, converted to emoji spans, replaces the current
 * selection.
 */
package com.calnolor.im.activity;

import android.text.Editable;

import com.calnolor.im.util.OnEditTextPasteListener;
import com.calnolor.nim.utily.StringUtily;

//粘贴监听
class ChattingPasteListener implements OnEditTextPasteListener
{
    final ChattingActivity activity;

    ChattingPasteListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public final void onPaste(String result)
    {
        if(result.startsWith("_img"))
        {
            // Replaces everything typed so far, not only the selection.
            activity.inputEdit.setText("[图片]");
        }
        else
        {
            int start = activity.inputEdit.getSelectionStart();
            int end = activity.inputEdit.getSelectionEnd();
            Editable edit_text = activity.inputEdit.getText();  
            // With a range selected the range is removed first, so the insert at start replaces
            // it; with a plain cursor nothing is deleted.
            if (start != end) { 
                edit_text.delete(start, end); 
            }
            edit_text.insert(start, StringUtily.toEmojiSpans(activity.getBaseContext(), result));
        }
    }
}
