/*
 * Turns a click in an emoji grid into an edit of the chat input. Slot 20 deletes backwards, and
 * other slots append an emoji as a bracketed text token drawn as an image; some slots on the last
 * pager page are ignored.
 */
package com.calnolor.im.activity;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;

import com.calnolor.nim.utily.ResolutionUtily;

import java.util.HashMap;

/**
 * 表情项的Click监听事件类
 */
class ItemClickListener implements AdapterView.OnItemClickListener
{
	final EmojiToggleListener owner;
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
		@SuppressWarnings("unchecked")
		HashMap<String, Object> listItem = (HashMap<String, Object>) parent.getItemAtPosition(position);
		parent.getId();
		owner.activity.emojiButtonGrid.getId();
		// 最后一页的第16至19项不作处理
		boolean isIgnoredItem = false;
		// pageIndex is set by PageChangeListener, so this check follows the page currently shown.
		if (position > 15 && position < 20 && owner.activity.pageIndex == 3) {
			isIgnoredItem = true;
		}
		if (isIgnoredItem == false) {
			if (position == 20) {
				// 删除按钮
				int start = owner.activity.inputEdit.getSelectionStart();
				String str = owner.activity.inputEdit.getText().toString();
				if (start > 0) {
					// A "]" just before the cursor ends an emoji token, so the whole token back to
					// the nearest "[" is removed. For example, "ab[x]" with the cursor at 5
					// deletes 2 to 5, leaving "ab"; with no "[" only one character goes.
					if ("]".equals(str.substring(start-1, start))) {
						int index	= str.lastIndexOf("[", start-1);	
						owner.activity.inputEdit.getText().delete(index >= 0 ? index : start-1, start);
					} else {
						owner.activity.inputEdit.getText().delete(start-1, start);
					}
				}
			} else {
				// 可插入字符
				int idx = (Integer)listItem.get("ItemImage");
				//可插入图片
				Drawable drawable = owner.activity.getResources().getDrawable(idx);
				// The image is 24 dp square scaled by screen density: density 2.0 gives 48 pixels.
				int size = (int)(ResolutionUtily.getDensity(owner.activity) * 24);
				drawable.setBounds(0, 0, size, size);
				ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
				SpannableString ss = new SpannableString("[" + idx + "]");
				ss.setSpan(span, 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				owner.activity.inputEdit.append(ss);
			}
		}
	}
	
	ItemClickListener(EmojiToggleListener owner){
		super();
		this.owner = owner;
	}
}
