package com.calnolor.nim.activity.adapter;

import android.view.View;
import android.widget.EditText;

import com.calnolor.nim.utily.Util;

 /**
  * Listener on the comment input. It clears and hides the comment box when the input loses focus.
  */
 class FriendCircleListAdapter$CommentClickListener$2
      implements android.view.View.OnFocusChangeListener
  {

    final FriendCircleListAdapter$CommentClickListener listener;
    private final EditText text;
	private final View commentBox;

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
    	// Only the loss of focus is handled. Gaining focus does nothing.
    	if (!hasFocus) {
			text.clearFocus();
			text.setText("");
			Util.hideKeyboard(listener.adapter.context, text);
			commentBox.setVisibility(View.GONE);
		}
    }

    FriendCircleListAdapter$CommentClickListener$2(FriendCircleListAdapter$CommentClickListener friendcirclelistadapter$commentclicklistener,
    		EditText edittext, View commentBox)
    {
        listener = friendcirclelistadapter$commentclicklistener;
        text = edittext;
        this.commentBox = commentBox;
    }
}
