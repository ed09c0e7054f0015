package com.calnolor.nim.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calnolor.nim.R;
import com.calnolor.nim.model.FriendDynamic;
import com.calnolor.nim.pulltorefresh.library.PullToRefreshListView;
import com.calnolor.nim.utily.Util;

/**
 * Opens the shared comment box for the tapped row and attaches to the input the target dynamic and
 * a draft comment.
 */
class FriendCircleListAdapter$CommentClickListener implements
		android.view.View.OnClickListener {

	@Override
	public void onClick(View view) {
		View root = view.getRootView();
		final View commentBox = root
				.findViewById(R.id.friend_add_comment_box);
		commentBox.setVisibility(View.VISIBLE);

		final EditText commentEditText = (EditText) root
				.findViewById(R.id.friend_add_comment_edit_text);

		commentEditText.requestFocus();
		// The context must be an Activity, or this cast throws.
		Util.showKeyboard((Activity) adapter.context, commentEditText);

		PullToRefreshListView mainListView = (PullToRefreshListView) root
				.findViewById(R.id.friend_circle_pull_listview);
		ListView listView = (ListView) mainListView.getRefreshableView();
		// 触摸列表时列表获取焦点，输入框失去焦点后隐藏评论框
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		// Making the list focusable lets a touch on it take focus from the input, which then
		// closes the box through the focus listener.
		listView.setOnTouchListener(new FriendCircleListAdapter$CommentClickListener$1(this, listView));

		commentEditText
				.setOnFocusChangeListener(new FriendCircleListAdapter$CommentClickListener$2(this,
						commentEditText, commentBox));

		// The tag holds the row's FriendDynamic, set in getView.
		FriendDynamic item = (FriendDynamic) view.getTag();
		FriendDynamic.Comment comment = new FriendDynamic.Comment();
		// 既要评论也要获取当前item的位置
		comment.replyUserId = item.useId;
		comment.replyRealName = item.realName;
		comment.newsId = item.newsId;

		// tag_first carries the row position and tag_second carries the draft comment, for whoever
		// sends the text.
		commentEditText.setTag(
				R.id.tag_first, view.getTag(R.id.tag_first));
		commentEditText.setTag(R.id.tag_second, comment);
	}


	/**
	 * The byte overload exists only so the outer class can reach this private constructor.
	 */
	private FriendCircleListAdapter$CommentClickListener(FriendCircleListAdapter adapter) {
		this.adapter = adapter;
	}

	// byte 参数仅用于外部类调用私有构造方法
	FriendCircleListAdapter$CommentClickListener(FriendCircleListAdapter adapter, byte unused) {
		this(adapter);
	}

	final FriendCircleListAdapter adapter;
}
