package com.calnolor.nim.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.calnolor.im.activity.ChattingActivity;
import com.calnolor.im.activity.ViewPagerAdapter;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.nim.activity.adapter.FriendCircleListAdapter;
import com.calnolor.nim.activity.widget.EmojiconEditText;
import com.calnolor.nim.asynctack.LoadFriendDynamicTask;
import com.calnolor.nim.model.FriendDynamic;
import com.calnolor.nim.pulltorefresh.library.PullToRefreshBase;
import com.calnolor.nim.pulltorefresh.library.PullToRefreshListView;
import com.calnolor.nim.utily.ServerUtil;
import com.calnolor.nim.utily.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 同事圈 (nim): colleagues' posts with their likes and comments, newest first; a pull reloads them.
 * A comment is written in the box that a post's comment button opens, with emoji. Its listeners
 * and tasks are the FriendCircleActivity$N classes.
 */
public class FriendCircleActivity extends BaseActivity {
	PullToRefreshListView refreshView;
	ListView dynamicList;
	FriendCircleListAdapter dynamicAdapter;
	LoadFriendDynamicTask loadTask;
	EmojiconEditText inputEdit;
	View emojiPanel;
	LinearLayout indicatorLayout;
	GridView emojiGrid1;
	GridView emojiGrid2;
	GridView emojiGrid3;
	GridView emojiGrid4;
	List<View> pageIndicators = new ArrayList<View>();
	int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.av_friend_circle);
		refreshView = (PullToRefreshListView) findViewById(R.id.friend_circle_pull_listview);
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.setOnRefreshListener(new FriendCircleActivity$6(this));
		dynamicList = refreshView.getRefreshableView();
		dynamicAdapter = new FriendCircleListAdapter(this);
		dynamicList.setAdapter(dynamicAdapter);

		inputEdit = (EmojiconEditText) findViewById(R.id.friend_add_comment_edit_text);
		inputEdit.setPasteListener(new FriendCircleActivity$3(this));
		inputEdit.setOnKeyListener(new FriendCircleActivity$2(this));
		inputEdit.setOnClickListener(new FriendCircleActivity$4(this));
		emojiPanel = findViewById(R.id.friend_emoji_panel);
		indicatorLayout = (LinearLayout) findViewById(R.id.friend_emoji_indicator);
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			pageIndicators.add(indicatorLayout.getChildAt(i));
		}
		emojiGrid1 = ChattingActivity.emojiGrid(this, 0);
		emojiGrid2 = ChattingActivity.emojiGrid(this, 1);
		emojiGrid3 = ChattingActivity.emojiGrid(this, 2);
		emojiGrid4 = ChattingActivity.emojiGrid(this, 3);
		List<View> pages = new ArrayList<View>();
		pages.add(emojiGrid1);
		pages.add(emojiGrid2);
		pages.add(emojiGrid3);
		pages.add(emojiGrid4);
		ViewPager pager = (ViewPager) findViewById(R.id.friend_emoji_pager);
		pager.setAdapter(new ViewPagerAdapter(pages));
		pager.setOnPageChangeListener(new FriendCircleActivity$5(this));
		findViewById(R.id.friend_emoji_toggle).setOnClickListener(new FriendCircleActivity$1(this, inputEdit));
		findViewById(R.id.friend_comment_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		findViewById(R.id.friend_circle_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadTask = new LoadFriendDynamicTask(this);
		loadTask.execute(ServerUtil.newsUrl(), String.valueOf(0));
	}

	/**
	 * Sends the text of the comment box as the draft comment that the post's comment button put
	 * on the input (row position under tag_first, comment under tag_second).
	 */
	private void sendComment() {
		String text = inputEdit.getText().toString();
		Object position = inputEdit.getTag(R.id.tag_first);
		FriendDynamic.Comment comment = (FriendDynamic.Comment) inputEdit.getTag(R.id.tag_second);
		if (TextUtils.isEmpty(text.trim()) || comment == null || position == null) {
			Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		comment.commentContent = text;
		comment.userId = IMSQLiteTemplate.currentUserId;
		comment.realName = IMSQLiteTemplate.currentUserName;
		int row = ((Integer) position).intValue();
		new FriendCircleActivity$UploadCommentTask(this, row, comment).execute(comment);
		emojiPanel.setVisibility(View.GONE);
		indicatorLayout.setVisibility(View.GONE);
		inputEdit.setText("");
		inputEdit.clearFocus();
		Util.hideKeyboard(this, inputEdit);
		dynamicList.post(new FriendCircleActivity$7(this, row));
	}

	/** The posts of LoadFriendDynamicTask (result "data"). */
	@Override
	@SuppressWarnings("unchecked")
	public void onPostExecute(int taskId, Map<String, Object> result) {
		refreshView.onRefreshComplete();
		if (result == null || result.get("data") == null) {
			return;
		}
		dynamicAdapter.setDynamics((List<FriendDynamic>) result.get("data"));
	}
}
