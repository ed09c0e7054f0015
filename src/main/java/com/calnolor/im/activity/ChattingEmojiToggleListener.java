/*
 * Opens or closes the emoji panel after hiding the soft keyboard, and binds an item listener to
 * each of the four emoji grids. The item listener edits the activity's input field: the item at
 * position 20 acts as backspace, removing a whole [name] token when the cursor follows a closing
 * bracket, and every other item appends its image as an ImageSpan laid over the text [name], where
 * name is the drawable's resource entry name. Items 16 to 19 are ignored while currentPage is 3.
 */
package com.calnolor.im.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.calnolor.nim.utily.ResolutionUtily;

import java.util.HashMap;

class ChattingEmojiToggleListener implements View.OnClickListener
{
    final ChattingActivity activity;

    ChattingEmojiToggleListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public void onClick(View view)
    {
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        inputMethodManager.hideSoftInputFromWindow(activity.attachButton.getWindowToken(), 0);     
        // A visibility of invisible matches neither branch, so both views stay as they are.
        if (activity.emojiPanel.getVisibility() == View.GONE) {

            activity.emojiPanel.setVisibility(View.VISIBLE);
            activity.emojiContainer.setVisibility(View.VISIBLE);
        } else if (activity.emojiPanel.getVisibility() == View.VISIBLE) {
            activity.emojiPanel.setVisibility(View.GONE);
            activity.emojiContainer.setVisibility(View.GONE);
        }
        // Listeners are rebound on every toggle, replacing the previous instances.
        activity.emojiGrid1.setOnItemClickListener(new ItemClickListener(this)); // 表情单击监听
        activity.emojiGrid2.setOnItemClickListener(new ItemClickListener(this));
        activity.emojiGrid3.setOnItemClickListener(new ItemClickListener(this));
        activity.emojiGrid4.setOnItemClickListener(new ItemClickListener(this));
    }

    //表情选择监听
    static class ItemClickListener implements AdapterView.OnItemClickListener
    {
        /**
         * Gives the item listener access to the activity through the toggle listener.
         */
        final ChattingEmojiToggleListener owner;

        ItemClickListener(ChattingEmojiToggleListener owner)
        {
            this.owner= owner;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
            int adapterId = parent.getId();
            int oneadapterId = owner.activity.emojiGrid4.getId();
            //第4页的第16至19项不响应
            boolean ignoreItem = (position > 15) && (position < 20) && (owner.activity.currentPage == 3);
            if (!ignoreItem) {
                // Position 20 deletes instead of inserting.
                if (position == 20) {
                  int selection = owner.activity.inputEdit.getSelectionStart();
                  String text = owner.activity.inputEdit.getText().toString();
                  // With the cursor at 0 there is nothing before it, so nothing is deleted.
                  if (selection > 0) {
                    String subText = text.substring(selection - 1, selection);
                    if ("]".equals(subText)) {
                      // Example: for text hi[smile] with cursor 9, the last [ before index 8 is at
                      // 2, so 2 to 9 is deleted, the whole token; with no [ only the bracket goes.
                      int start = text.lastIndexOf("[", selection - 1);
                      if (start < 0) start = selection - 1;
                      owner.activity.inputEdit.getText().delete(start, selection);
                    } else {
                      owner.activity.inputEdit.getText().delete(selection - 1, selection);
                    }
                  }
                } else {
                  int imageId = (Integer) map.get("ItemImage");
                  String res = owner.activity.getResources().getResourceName(imageId);
                  // A resource name has the form package:type/entry, so the part after the last
                  // slash is the entry name.
                  String faceName = res.substring(res.lastIndexOf("/")+1);
                  Drawable d = owner.activity.getResources().getDrawable(imageId);
                  // 24 dp converted to pixels; a density of 2.0 gives a 48 by 48 pixel image.
                  int fontSize = (int) (24 * ResolutionUtily.getDensity(owner.activity));
                  d.setBounds(0, 0, fontSize, fontSize);
                  ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                  SpannableString ss = new SpannableString("[" + faceName + "]");
                  // The span covers the brackets too, so its length is the name length plus 2.
                  ss.setSpan(span, 0, faceName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                  // append adds the face at the end of the text, not at the cursor.
                  owner.activity.inputEdit.append(ss);
                }
              }
        }
    }
}
