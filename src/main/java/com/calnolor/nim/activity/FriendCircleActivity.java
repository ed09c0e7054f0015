package com.calnolor.nim.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.calnolor.im.activity.ChattingActivity;
import com.calnolor.im.activity.ViewPagerAdapter;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.im.util.OnEditTextPasteListener;
import com.calnolor.nim.activity.adapter.FriendCircleListAdapter;
import com.calnolor.nim.activity.widget.EmojiconEditText;
import com.calnolor.nim.asynctack.LoadFriendDynamicTask;
import com.calnolor.nim.model.FriendDynamic;
import com.calnolor.nim.pulltorefresh.library.PullToRefreshBase;
import com.calnolor.nim.pulltorefresh.library.PullToRefreshListView;
import com.calnolor.nim.utily.ResolutionUtily;
import com.calnolor.nim.utily.ServerUtil;
import com.calnolor.nim.utily.StringUtily;
import com.calnolor.nim.utily.Util;
import com.calnolor.nim.utily.http.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同事圈 (nim): colleagues' posts with their likes and comments, newest first; a pull reloads them.
 * A comment is written in the box that a post's comment button opens, with emoji. Its listeners
 * and tasks are the nested classes below.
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
	/**
	 * Starts at 0 to match the pager's first page before any page change is reported.
	 */
	int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.av_friend_circle);
		refreshView = (PullToRefreshListView) findViewById(R.id.friend_circle_pull_listview);
		// BOTH makes pull down and pull up both reach RefreshListener.
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.setOnRefreshListener(new RefreshListener(this));
		dynamicList = refreshView.getRefreshableView();
		dynamicAdapter = new FriendCircleListAdapter(this);
		dynamicList.setAdapter(dynamicAdapter);

		inputEdit = (EmojiconEditText) findViewById(R.id.friend_add_comment_edit_text);
		inputEdit.setPasteListener(new InputPasteListener(this));
		inputEdit.setOnKeyListener(new BackKeyListener(this));
		inputEdit.setOnClickListener(new InputClickListener(this));
		emojiPanel = findViewById(R.id.friend_emoji_panel);
		indicatorLayout = (LinearLayout) findViewById(R.id.friend_emoji_indicator);
		// Dots are collected in layout order. EmojiPageChangeListener indexes 0 to 3, so the
		// indicator layout needs at least four children.
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			pageIndicators.add(indicatorLayout.getChildAt(i));
		}
		// Four pages indexed 0 to 3; page 3 is the one whose cells 16 to 19 the grid listeners
		// ignore.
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
		pager.setOnPageChangeListener(new EmojiPageChangeListener(this));
		findViewById(R.id.friend_emoji_toggle).setOnClickListener(new EmojiToggleClickListener(this, inputEdit));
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
		// First load at offset "0"; the result arrives in onPostExecute and fills the adapter.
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
		// Whitespace-only text and a missing draft give the same message. The text itself is sent
		// untrimmed.
		if (TextUtils.isEmpty(text.trim()) || comment == null || position == null) {
			Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The draft object from the tag is filled in place. The same instance is added to the
		// adapter if the upload succeeds.
		comment.commentContent = text;
		comment.userId = IMSQLiteTemplate.currentUserId;
		comment.realName = IMSQLiteTemplate.currentUserName;
		// tag_first must hold an Integer, or this cast throws.
		int row = ((Integer) position).intValue();
		new UploadCommentTask(this, row, comment).execute(comment);
		emojiPanel.setVisibility(View.GONE);
		indicatorLayout.setVisibility(View.GONE);
		// Cleared only after the text was copied into the comment. The tags stay on the input.
		inputEdit.setText("");
		inputEdit.clearFocus();
		Util.hideKeyboard(this, inputEdit);
		// Posted so the scroll runs after the panel and keyboard changes above have been queued to
		// the list.
		dynamicList.post(new ScrollToRowRunnable(this, row));
	}

	/** The posts of LoadFriendDynamicTask (result "data"). */
	@Override
	@SuppressWarnings("unchecked")
	public void onPostExecute(int taskId, Map<String, Object> result) {
		// Runs for every result, including null, so the pull indicator always stops.
		refreshView.onRefreshComplete();
		if (result == null || result.get("data") == null) {
			return;
		}
		// Replaces the whole list rather than appending, consistent with every load starting at
		// offset 0.
		dynamicAdapter.setDynamics((List<FriendDynamic>) result.get("data"));
	}

	/**
	 * Toggles the emoji panel and its page indicator together, hiding the soft keyboard first so the
	 * two never show at once.
	 */
	static class EmojiToggleClickListener implements View.OnClickListener {
		final FriendCircleActivity activity;
	
		private final EditText editText;

		EmojiToggleClickListener(
		 	FriendCircleActivity friendCircleActivity, EditText editText) {
			activity = friendCircleActivity;
			this.editText = editText;
		}

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			// When the panel is INVISIBLE neither branch matches, and the click leaves the
			// visibility unchanged.
			if (activity.emojiPanel.getVisibility() == View.GONE) {
				activity.emojiPanel.setVisibility(View.VISIBLE);
				activity.indicatorLayout.setVisibility(View.VISIBLE);
			} else if (activity.emojiPanel.getVisibility() == View.VISIBLE) {
				activity.emojiPanel.setVisibility(View.GONE);
				activity.indicatorLayout.setVisibility(View.GONE);
			}
			// Listeners are reattached on every click; each replaces the previous one, so repeated
			// clicks leave one listener per grid.
			activity.emojiGrid1.setOnItemClickListener(new ItemClickListener(this));
			activity.emojiGrid2.setOnItemClickListener(new ItemClickListener(this));
			activity.emojiGrid3.setOnItemClickListener(new ItemClickListener(this));
			activity.emojiGrid4.setOnItemClickListener(new ItemClickListener(this));
		}

		/**
		 * Handles taps on the emoji grids: inserts the tapped emoji as a "[name]" token rendered by an
		 * image, or deletes backwards at the cursor.
		 */
		static class ItemClickListener implements AdapterView.OnItemClickListener {
			final EmojiToggleClickListener toggleListener;
	
			ItemClickListener(
			 	EmojiToggleClickListener toggleListener) {
				this.toggleListener = toggleListener;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Grid items must be HashMaps, or this unchecked cast fails.
				HashMap<String, Object> itemMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
				parent.getId();
				toggleListener.activity.emojiGrid4.getId();
				// Positions 16 to 19 on page 3 are ignored; position 20 deletes backwards
				if (!(position > 15 && toggleListener.activity.currentPage == 3 && position < 20)) {
					if (position == 20) {
						int cursorPosition = toggleListener.activity.inputEdit.getSelectionStart();
						String content = toggleListener.activity.inputEdit.getText().toString();
						// Nothing to delete with the cursor at the start. A negative value,
						// meaning no cursor, is skipped the same way.
						if (cursorPosition > 0) {
							// The character just before the cursor.
							String str = content.substring(cursorPosition - 1, cursorPosition);
							if ("]".equals(str)) {
								// The token removed starts at the nearest "[" before the cursor.
								int start = content.lastIndexOf("[", cursorPosition - 1);
								// With no "[" at all, only the "]" itself is removed.
								if (start < 0) start = cursorPosition - 1;
								// For "hi[smile]" with the cursor at 9, start is 2 and the text
								// becomes "hi".
								toggleListener.activity.inputEdit.getText().delete(start, cursorPosition);
							} else {
								toggleListener.activity.inputEdit.getText().delete(cursorPosition - 1, cursorPosition);
							}
						}
					} else {
						// The item must carry an Integer drawable id under "ItemImage".
						Integer imageRes = (Integer) itemMap.get("ItemImage");
						// The full name has the form "package:type/entry".
						String fileName = toggleListener.activity.getResources().getResourceName(imageRes);  
						// Keeps only the entry name after the "type/" part of the full resource name, so
						// the token reads like "[name]".
						fileName = fileName.substring(fileName.lastIndexOf("/")+1);  

						Drawable drawable = toggleListener.activity.getResources().getDrawable(imageRes);
						// Icon is 24 dp square; at density 1.5 that is 36 pixels.
						int size = (int)(24 * ResolutionUtily.getDensity(toggleListener.activity));
						drawable.setBounds(0, 0, size, size);
						ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
						SpannableString ss = new SpannableString("[" + fileName + "]");
				        // Span covers the brackets too: a name of length 5 gives a 7-character token, so
				        // the image replaces the whole token.
				        ss.setSpan(span, 0, fileName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Appended at the end of the text, not at the cursor; paste, by contrast,
						// inserts at the selection.
						toggleListener.activity.inputEdit.append(ss);
					}
				}
			}
		}
	}

	/**
	 * On back key, collapses the emoji panel, clears and unfocuses the input, then restores the list
	 * position.
	 */
	static class BackKeyListener implements View.OnKeyListener {
		final FriendCircleActivity activity;
		BackKeyListener(
		 	FriendCircleActivity activity) {
			this.activity = activity;
		}
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			System.out.println("onKey:" + keyCode);
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				activity.emojiPanel.setVisibility(View.GONE);
				activity.indicatorLayout.setVisibility(View.GONE);
				// The onlyMeImage view is hidden on back as well.
				activity.findViewById(R.id.onlyMeImage).setVisibility(View.GONE);
				// The typed text is discarded on back, but the draft tags set by the comment
				// button stay.
				activity.inputEdit.setText("");
				activity.inputEdit.clearFocus();
				Util.hideKeyboard(
						activity,
						activity.inputEdit);
				// The delay lets the keyboard close and the layout settle before scrolling; the row
				// index comes from the key event's view tag.
				activity.dynamicList.postDelayed(new RestoreSelectionRunnable(this, view), 900);
			}
			// Returning false leaves the back key unconsumed, so normal back handling still runs.
			return false;
		}

		/**
		 * Scrolls the list back to the row index stored in the view's tag under R.id.ListViewIndex.
		 */
		static class RestoreSelectionRunnable implements Runnable {
			final BackKeyListener listener;
	
			private final View view;
			RestoreSelectionRunnable(
			 	BackKeyListener backKeyListener, View view) {
				listener = backKeyListener;
				this.view = view;
			}

			@Override
			public void run() {
				// The view must carry an Integer under R.id.ListViewIndex; a missing tag fails on
				// unboxing.
				listener.activity.dynamicList.setSelection((Integer) view.getTag(R.id.ListViewIndex));
			}
		}
	}

	static class InputPasteListener implements OnEditTextPasteListener {
		final FriendCircleActivity activity;
		InputPasteListener(
		 	FriendCircleActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onPaste(String str) {
			// Pasted text starting with "_img" replaces the whole input with a placeholder instead of
			// being inserted.
			if (str.startsWith("_img")) {
				activity.inputEdit.setText("[图片]");
			} else {
				// Start and end are equal when nothing is selected, and then nothing is deleted.
				int selectionFrom = activity.inputEdit.getSelectionStart();
				int selectionTo = activity.inputEdit.getSelectionEnd();
			
				Editable editable = activity.inputEdit.getText();
			
				// A selected range is removed first so the paste replaces it; the insert then happens
				// at the range's start.
				if(selectionFrom != selectionTo)
					editable.delete(selectionFrom, selectionTo);
			
				editable.insert(selectionFrom, StringUtily
						.toEmojiSpans(activity.getBaseContext(), str));
			}
		}
	}

	/**
	 * Tapping this view only closes the emoji panel; it never opens it.
	 */
	static class InputClickListener implements View.OnClickListener {
		final FriendCircleActivity activity;
		InputClickListener(
		 	FriendCircleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.emojiPanel.getVisibility() == View.VISIBLE) {
				activity.emojiPanel.setVisibility(View.GONE);
				activity.indicatorLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Tracks the current emoji page and highlights its indicator dot.
	 */
	static class EmojiPageChangeListener implements ViewPager.OnPageChangeListener {
		final FriendCircleActivity activity;
		EmojiPageChangeListener(
		 	FriendCircleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// currentPage is read by the grid click listeners to skip the unused cells on page 3.
			activity.currentPage = position;
			// Assumes exactly four pages and four entries in pageIndicators.
			for (int i = 0; i < 4; i++) {
				if (position == i) {
					((ImageView) activity.pageIndicators.get(i)).setBackgroundResource(R.drawable.indicator_selected);
				} else {
					((ImageView) activity.pageIndicators.get(i)).setBackgroundResource(R.drawable.indicator_default);
				}
			}
		}
	}

	/**
	 * Both pull directions start a fresh load with the same arguments; each pull replaces loadTask
	 * with a new task.
	 */
	static class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		final FriendCircleActivity activity;
		RefreshListener(
		 	FriendCircleActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			System.out.println("onPullDownToRefresh");
			// The earlier task is not cancelled here; only the reference is replaced.
			activity.loadTask = new LoadFriendDynamicTask(activity);
			// The second argument is the offset passed as the string "0", so pulling up reloads from
			// the start rather than paging.
			activity.loadTask.execute(ServerUtil.newsUrl(),
					String.valueOf(0));
		}

		@Override
		public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			System.out.println("onPullUpToRefresh");
			activity.loadTask = new LoadFriendDynamicTask(activity);
			activity.loadTask.execute(ServerUtil.newsUrl(),
					String.valueOf(0));
		}
	}

	/**
	 * Deferred scroll of the friend list to a fixed row position.
	 */
	static class ScrollToRowRunnable implements Runnable {
		private final int position;
		final FriendCircleActivity activity;
	
		ScrollToRowRunnable(
		 	FriendCircleActivity activity, int position) {
			this.activity = activity;
			this.position = position;
		}

		@Override
		public void run() {
			// position is the row index taken from the draft's tag when the comment was sent.
			activity.dynamicList.setSelection(position);
		}
	}

	/**
	 * Same emoji insert/delete behavior as the per-grid listener, but reading the activity field
	 * directly; activity must be set before a click arrives.
	 */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		/**
		 * No constructor sets this field; it must be assigned before the listener is attached.
		 */
		FriendCircleActivity activity;
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Grid items must be HashMaps, or this unchecked cast fails.
			HashMap<String, Object> itemMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
			parent.getId();
			activity.emojiGrid4.getId();
			// Positions 16 to 19 on page 3 are ignored; position 20 deletes backwards
			if (!(position > 15 && activity.currentPage == 3 && position < 20)) {
				if (position == 20) {
					int cursorPosition = activity.inputEdit.getSelectionStart();
					String content = activity.inputEdit.getText().toString();
					if (cursorPosition > 0) {
						// The character just before the cursor.
						String str = content.substring(cursorPosition - 1, cursorPosition);
						if ("]".equals(str)) {
							// The token removed starts at the nearest "[" before the cursor, or is
							// just the "]" when there is none.
							int start = content.lastIndexOf("[", cursorPosition - 1);
							if (start < 0) start = cursorPosition - 1;
							activity.inputEdit.getText().delete(start, cursorPosition);
						} else {
							activity.inputEdit.getText().delete(cursorPosition - 1, cursorPosition);
						}
					}
				} else {
					Integer imageRes = (Integer) itemMap.get("ItemImage");
					String fileName = activity.getResources().getResourceName(imageRes);  
					// Strips the "type/" prefix of the full resource name.
					fileName = fileName.substring(fileName.lastIndexOf("/")+1);  

					Drawable drawable = activity.getResources().getDrawable(imageRes);
					int size = (int)(24 * ResolutionUtily.getDensity(activity));
					drawable.setBounds(0, 0, size, size);
					ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
					SpannableString ss = new SpannableString("[" + fileName + "]");
			        // Spans the whole "[name]" token, brackets included, so it renders as one image.
			        ss.setSpan(span, 0, fileName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					activity.inputEdit.append(ss);
				}
			}
		
		}
	}

	/**
	 * Posts a comment off the UI thread and, on success, adds it to the adapter row at position.
	 */
	static class UploadCommentTask extends
			AsyncTask<FriendDynamic.Comment, Void, FriendDynamic.Comment> {
		final FriendCircleActivity activity;

		/**
		 * The row index as of sending. It is used unchanged when the result arrives, even if the
		 * list was reloaded in between.
		 */
		private int position;

		private FriendDynamic.Comment comment;

		public UploadCommentTask(FriendCircleActivity friendCircleActivity, int position,
				FriendDynamic.Comment comment) {
			activity = friendCircleActivity;
			this.position = position;
			this.comment = comment;
		}

		private static FriendDynamic.Comment postComment(FriendDynamic.Comment... args) {

			// Only the first argument is used.
			FriendDynamic.Comment comment = args[0];
			String restUrl = ServerUtil.commentUrl();
			HttpClientUtil client = new HttpClientUtil();
			Map<String, String> params = new HashMap<String, String>();
			// newsId and the reply fields come from the draft the comment button prepared.
			params.put("newsId", comment.newsId);
			params.put("commentContent", comment.commentContent);
			params.put("userId", comment.userId);
			params.put("realName", comment.realName);

			params.put("replyUserId", comment.replyUserId);
			params.put("replyRealName", comment.replyRealName);

			// All six fields are sent as given, including reply fields that may be null for a
			// top-level comment.
			String jsonStr = client.post(restUrl, params);
			System.out.println("##jsonStr:" + jsonStr);
			JSONObject jso;
			try {
				jso = new JSONObject(jsonStr);
				// commentId is set only when the reply parses and has the key; otherwise it stays as
				// it was and onPostExecute reports failure.
				comment.commentId = jso.getString("commentId");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Returns the same object it was given, so the adapter receives the draft instance
			// with commentId filled in.
			return comment;
		}

		@Override
		protected FriendDynamic.Comment doInBackground(FriendDynamic.Comment... args) {
			return postComment(args);
		}

		@Override
		protected void onPostExecute(FriendDynamic.Comment comment) {
			super.onPostExecute(comment);
			// Success is judged only by a non-empty commentId returned from the server.
			if (!TextUtils.isEmpty(comment.commentId)) {
				// onPostExecute runs on the main thread, so the adapter is changed there and not
				// in the background.
				activity.dynamicAdapter.addComment(position, comment);
				Toast.makeText(activity, "评论成功！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "评论失败！", Toast.LENGTH_SHORT).show();
			}

		}
	}
}
