/*
 * Feeds a list of FriendDynamic posts into a ListView, building each row from the
 * friend_circle_list_item layout with avatar, name, text, time, pictures, praises and comments.
 * Images come from one BitmapCache; each fetch passes a listener that sets the bitmap on its
 * ImageView when it arrives, and a bitmap returned at once is set directly. Rows with several
 * pictures or with comments get nested PicsGridView and CommentsAdapter instances that reuse the
 * outer inflater and cache. One ZanClickListener and one CommentClickListener serve every row and
 * find their post through the clicked view's tag: the first toggles the login user's praise in
 * place, the second opens the comment box in the root view and leaves the row position and a
 * prefilled Comment on its EditText.
 */
package com.calnolor.nim.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.ui.im.db.DBManager;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.nim.R;
import com.calnolor.nim.activity.widget.PraiseTextView;
import com.calnolor.nim.activity.widget.ReplyTextView;
import com.calnolor.nim.model.FriendDynamic;
import com.calnolor.nim.pulltorefresh.library.PullToRefreshListView;
import com.calnolor.nim.utily.BitmapCache;
import com.calnolor.nim.utily.ServerUtil;
import com.calnolor.nim.utily.Util;
import com.calnolor.video.caller.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendCircleListAdapter extends BaseAdapter {

	/**
	 * A single instance serves every row; the clicked row's FriendDynamic arrives through the
	 * view's tag rather than through per-row listeners.
	 */
	private ZanClickListener zanClickListener = new ZanClickListener(
			this, (byte) 0);

	/**
	 * Shared across rows like the praise listener, and it also reads the row position stored under
	 * tag_first.
	 */
	private CommentClickListener commentClickListener = new CommentClickListener(
			this, (byte) 0);

	LayoutInflater inflater;
	Context context;
	/**
	 * Backing list owned by the adapter: setDynamics copies items into it, while addComment and
	 * the praise listener change its items in place; the caller's list object itself is not kept.
	 */
	List<FriendDynamic> dynamics = new ArrayList<FriendDynamic>();
	private DBManager dbManager;
	/**
	 * Used in getView to look up each post author's employee record, from which the avatar URL is
	 * built.
	 */
	private IMSQLiteTemplate sqliteTemplate;
	// bitmap cache
	BitmapCache bitmapCache;

	public FriendCircleListAdapter(Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		bitmapCache = new BitmapCache();
		// The fields are still null at this point of construction, so both branches always run.
		if (dbManager == null) {
			dbManager = DBManager.getInstance(context, Constants.getDatabaseName());
		}
		if (sqliteTemplate == null) {
			sqliteTemplate = IMSQLiteTemplate.getInstance(dbManager);
		}
		// A null argument leaves the empty backing list as it is and skips notification.
		setDynamics(null);
	}

	/**
	 * 添加评论
	 *
	 * @param index
	 * @param comment
	 */
	public final void addComment(int index, FriendDynamic.Comment comment) {
		// index is a position in dynamics, as getView stores under tag_first; a value outside the
		// list throws IndexOutOfBoundsException.
		FriendDynamic dy = dynamics.get(index);

		// Posts without comments carry a null list, so one is created before appending.
		if (dy.mComments == null) {
			dy.mComments = new ArrayList<FriendDynamic.Comment>();
		}

		dy.mComments.add(comment);

		// The redraw makes getView build a new CommentsAdapter over this list, so the added entry
		// shows.
		notifyDataSetChanged();
	}

	public final void setDynamics(List<FriendDynamic> dynamics) {
		// Replaces the contents rather than the reference, so later changes to the passed list do
		// not reach the adapter; null is ignored.
		if (dynamics != null) {
			this.dynamics.clear();
			this.dynamics.addAll(dynamics);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the post, across
		// setDynamics calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendDynamic item = dynamics.get(position);
		// A fresh row is inflated on every call and convertView is not used, so the visibility
		// changes below only ever switch views on from the layout's defaults.
		View view = inflater.inflate(R.layout.friend_circle_list_item, null);

		// 设置头像
		ImageView iconImageView = (ImageView) view
				.findViewById(R.id.friend_list_item_user_icon);
		// 获取联系人头像
		String pictureUrl = ServerUtil.fileUrl(this.sqliteTemplate
				.getEmployeeById(item.useId).getPicutre());
		System.out.println("##picture:" + pictureUrl);
		// 获取缓存的头像图片
		Bitmap iconBitmap = bitmapCache.fetchBitmap(pictureUrl,
				new AvatarLoadListener(this, iconImageView));
		// 设置当前头像
		if (iconImageView.getDrawable() == null) {
			// Set only when the ImageView is still empty, so an image already placed by the
			// AvatarLoadListener callback is not replaced by the value returned here.
			iconImageView.setImageBitmap(iconBitmap);
		}

		// 设置发件人姓名
		TextView nameTextView = (TextView) view
				.findViewById(R.id.friend_list_item_user_name);

		// 消息内容
		TextView contentTextView = (TextView) view
				.findViewById(R.id.friend_list_item_content);

		nameTextView.setText(item.realName);
		contentTextView.setText(item.newsContent);
		// 设置发件时间
		TextView timeTextView = (TextView) view
				.findViewById(R.id.friend_list_item_time);
		timeTextView.setText(Util.formatTime(item.newsTime));

		List<String> pics = item.pics;
		// 相册图片组
		ImageView singleImageView = (ImageView) view
				.findViewById(R.id.friend_list_item_multiple_photo_image_view);
		// With no pictures neither view is shown; exactly one uses the single ImageView with its
		// own cache fetch; two or more fill the GridView through PicsGridView.
		if (pics != null && !pics.isEmpty()) {
			if (pics.size() == 1) {
				singleImageView.setVisibility(View.VISIBLE);
				// Post pictures resolve through absoluteUrl, while the avatar above goes through
				// fileUrl.
				String url = ServerUtil.absoluteUrl(pics.get(0));
				System.out.println("##picture:" + url);
				// 获取缓存的图片
				Bitmap singleBitmap = bitmapCache.fetchBitmap(url,
						new PictureLoadListener(this, singleImageView));
				// 设置当前图片
				if (singleImageView.getDrawable() == null) {
					singleImageView.setImageBitmap(singleBitmap);
				}
			} else {
				GridView gridView = (GridView) view
						.findViewById(R.id.friend_list_item_pic_grid_view);
				gridView.setVisibility(View.VISIBLE);
				gridView.setAdapter(new PicsGridView(this, pics));
			}
		}

		// 评论按钮
		TextView commentTextView = (TextView) view
				.findViewById(R.id.friend_list_item_comment_text_view);

		// 点赞按钮
		TextView zanTextView = (TextView) view
				.findViewById(R.id.friend_list_item_zan_text_view);
		zanTextView.setOnClickListener(zanClickListener);
		// The tag carries the post so the shared listener can tell which item was clicked.
		zanTextView.setTag(item);

		commentTextView.setOnClickListener(commentClickListener);
		// tag_first also holds the row position, which CommentClickListener copies onto the
		// comment EditText for a later addComment call.
		commentTextView.setTag(item);
		// 设置item所在的位置
		commentTextView.setTag(R.id.tag_first, dynamics.indexOf(item));

		List<FriendDynamic.Praise> praiseList = item.mPraises;
		// 是否赞过
		int selfPriseIndex = zanClickListener.findSelfPraiseIndex(praiseList);
		if (selfPriseIndex < 0) {
			zanTextView
					.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(
									R.drawable.friend_circle_zan_unchecked),
							null, null, null);
		} else {
			zanTextView
					.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(
									R.drawable.friend_circle_zan_checked),
							null, null, null);
		}

		// The praise strip appears only when at least one praise exists; a null or empty list
		// leaves it as the layout defines it.
		if (praiseList != null && !praiseList.isEmpty()) {
			PraiseTextView praiseTextView = (PraiseTextView) view
					.findViewById(R.id.friend_list_item_praise_text_view);
			praiseTextView.setVisibility(View.VISIBLE);
			praiseTextView.setPraiseList(praiseList);
		}

		List<FriendDynamic.Comment> comments = item.mComments;

		// Each non-empty comment list gets its own CommentsAdapter over the item's list, so
		// entries added by addComment show on the next redraw.
		if (comments != null && !comments.isEmpty()) {
			View commentListlayoutView = view
					.findViewById(R.id.friend_list_item_multiple_comment);
			commentListlayoutView.setVisibility(View.VISIBLE);
			ListView listView = (ListView) view
					.findViewById(R.id.friend_list_item_multiple_comment_list_view);
			listView.setAdapter(new CommentsAdapter(this, comments));
		}
		return view;
	}

	// 图片加载完成后设置头像
	static class AvatarLoadListener implements BitmapCache.BitmapLoadListener
	{

		final FriendCircleListAdapter adapter;
		private final ImageView imageView;

		@Override
		public final void onBitmapLoaded(Bitmap bitmap)
		{
			// BitmapCache calls this once the avatar finishes loading; it sets the bitmap on the
			// ImageView captured for that row.
			imageView.setImageBitmap(bitmap);
		}

		AvatarLoadListener(FriendCircleListAdapter listAdapter, ImageView view)
		{
			adapter = listAdapter;
			imageView = view;
		}
	}

	// 图片加载完成后设置图片
	static class PictureLoadListener implements BitmapCache.BitmapLoadListener
	{

		final FriendCircleListAdapter adapter;
		private final ImageView imageView;

		@Override
		public final void onBitmapLoaded(Bitmap bitmap)
		{
			imageView.setImageBitmap(bitmap);
		}

		PictureLoadListener(FriendCircleListAdapter listAdapter, ImageView view)
		{
			adapter = listAdapter;
			imageView = view;
		}
	}

	static class CommentClickListener implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Every lookup starts from the root view, so the comment box, its input and the pull
			// list must exist in the hosting window's layout.
			View root = view.getRootView();
			final View commentBox = root
					.findViewById(R.id.friend_add_comment_box);
			commentBox.setVisibility(View.VISIBLE);

			final EditText commentEditText = (EditText) root
					.findViewById(R.id.friend_add_comment_edit_text);

			commentEditText.requestFocus();
			// adapter.context is cast to Activity, so on this path the adapter must have been
			// built with an Activity context.
			Util.showKeyboard((Activity) adapter.context, commentEditText);

			PullToRefreshListView mainListView = (PullToRefreshListView) root
					.findViewById(R.id.friend_circle_pull_listview);
			ListView listView = mainListView.getRefreshableView();
			// 触摸列表时列表获取焦点，输入框失去焦点后隐藏评论框
			listView.setFocusable(true);
			// Making the list focusable lets ListTouchListener move focus onto it, which fires
			// InputFocusListener and hides the comment box.
			listView.setFocusableInTouchMode(true);
			listView.setOnTouchListener(new ListTouchListener(this, listView));

			// Each click installs a new focus listener, replacing the one set before, bound to the
			// same box and input.
			commentEditText
					.setOnFocusChangeListener(new InputFocusListener(this,
							commentEditText, commentBox));

			FriendDynamic item = (FriendDynamic) view.getTag();
			// The draft targets the post's author and news id; its text is not filled in here and
			// is left to whoever reads tag_second.
			FriendDynamic.Comment comment = new FriendDynamic.Comment();
			// 既要评论也要获取当前item的位置
			comment.replyUserId = item.useId;
			comment.replyRealName = item.realName;
			comment.newsId = item.newsId;

			// tag_first carries the row position and tag_second the draft Comment, matching the
			// two arguments of addComment(index, comment).
			commentEditText.setTag(
					R.id.tag_first, view.getTag(R.id.tag_first));
			commentEditText.setTag(R.id.tag_second, comment);
		}


		private CommentClickListener(FriendCircleListAdapter adapter) {
			this.adapter = adapter;
		}

		// byte 参数仅用于外部类调用私有构造方法
		CommentClickListener(FriendCircleListAdapter adapter, byte unused) {
			this(adapter);
		}

		final FriendCircleListAdapter adapter;

		// 触摸列表时让列表获取焦点，使输入框失去焦点
		static class ListTouchListener
			implements android.view.View.OnTouchListener
		{

			final CommentClickListener listener;
			private final ListView listView;

			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				listView.setFocusable(true);
				listView.setFocusableInTouchMode(true);
				listView.requestFocus();
				// Returning false leaves the touch to the list as well, so scrolling and item
				// clicks still work.
				return false;
			}

			ListTouchListener(CommentClickListener commentClickListener, ListView list)
			{
				listener = commentClickListener;
				listView = list;
			}
		}

		static class InputFocusListener
			implements android.view.View.OnFocusChangeListener
		{

			final CommentClickListener listener;
			private final EditText text;
			private final View commentBox;

			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				// On losing focus the input is emptied, the keyboard hidden and the box set to
				// GONE, so unsent text is discarded.
				if (!hasFocus) {
					text.clearFocus();
					text.setText("");
					Util.hideKeyboard(listener.adapter.context, text);
					commentBox.setVisibility(View.GONE);
				}
			}

			InputFocusListener(CommentClickListener commentClickListener,
					EditText input, View commentBox)
			{
				listener = commentClickListener;
				text = input;
				this.commentBox = commentBox;
			}
		}
	}

	static class CommentsAdapter extends BaseAdapter {

		final FriendCircleListAdapter adapter;
		private List<FriendDynamic.Comment> comments;

		public CommentsAdapter(
				FriendCircleListAdapter listAdapter,
				List<FriendDynamic.Comment> comments) {
			super();
			adapter = listAdapter;
			this.comments = comments;
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new type_comment_item row is inflated for each call, and the whole Comment is
			// handed to ReplyTextView for display.
			View commentView = adapter.inflater.inflate(
					R.layout.type_comment_item, null);
			FriendDynamic.Comment comment = comments.get(position);
			((ReplyTextView) commentView.findViewById(R.id.comment_text_view))
					.setComment(comment);
			return commentView;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
	}

	static class PicsGridView extends BaseAdapter {

		final FriendCircleListAdapter adapter;
		private List<String> pictures;

		public PicsGridView(FriendCircleListAdapter listAdapter,
				List<String> pictures) {
			super();
			adapter = listAdapter;
			this.pictures = pictures;
		}

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = adapter.inflater.inflate(R.layout.photo_list_item, null);
			final ImageView photos = (ImageView) view
					.findViewById(R.id.photo_item_image_view);
			// Grid cells resolve URLs the same way as the single picture and use the outer
			// adapter's bitmap cache.
			String pictureUrl = ServerUtil.absoluteUrl(pictures.get(position));
			System.out.println("##gridview picture:" + pictureUrl);
			// 获取缓存的图片
			Bitmap picturesBitmap = adapter.bitmapCache.fetchBitmap(pictureUrl,
					new CellPictureLoadListener(this, photos));
			// 设置当前图片
			if (photos.getDrawable() == null) {
				// As in the outer adapter, the returned bitmap is set only when
				// CellPictureLoadListener has not already filled the cell.
				photos.setImageBitmap(picturesBitmap);
			}
			return view;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		// 图片加载完成后设置图片
		static class CellPictureLoadListener implements BitmapCache.BitmapLoadListener
		{

			final PicsGridView gridView;
			private final ImageView imageView;

			@Override
			public final void onBitmapLoaded(Bitmap bitmap)
			{
				imageView.setImageBitmap(bitmap);
			}

			CellPictureLoadListener(PicsGridView picsGridView, ImageView view)
			{
				gridView = picsGridView;
				imageView = view;
			}
		}
	}

	static class ZanClickListener implements View.OnClickListener {

		/*
		 *查找当前用户的点赞的索引
		 *
		 */
		static int findSelfPraiseIndex(List<FriendDynamic.Praise> praiseList)
		{
			// Returns -1 for a null list or when no entry's userId equals the login user id,
			// otherwise the index of the first match; a list where only the second entry matches
			// gives 1.
			int selfIndex = -1;
			if (praiseList != null)
			{
				FriendDynamic.Praise praise = null;
				for (Iterator<FriendDynamic.Praise> iterator = praiseList.iterator(); iterator.hasNext();)
				{
					praise = iterator.next();
					if (FriendDynamic.getLoginUserId().equals(praise.userId))
					{
						selfIndex = praiseList.indexOf(praise);
						break;
					}
				}
			}
			return selfIndex;
		}

		@Override
		public void onClick(View view) {
			TextView zanTextView = (TextView) view;
			FriendDynamic item = (FriendDynamic) zanTextView.getTag();
			// The post is looked up in the backing list; when it is no longer there (-1) the click
			// does nothing.
			final int index = adapter.dynamics.indexOf(item);
			if (index != -1)
			{
				List<FriendDynamic.Praise> praiseList = item.mPraises;

				int selfPriseIndex = findSelfPraiseIndex(praiseList);

				View root = view.getRootView();
				PullToRefreshListView pullView = (PullToRefreshListView) root
						.findViewById(R.id.friend_circle_pull_listview);
				ListView listview = pullView.getRefreshableView();
				// The row view is read as child index - firstVisible + 1 of the refreshable list;
				// for example, index 5 with first visible position 3 reads child 3.
				PraiseTextView praiseTextView = (PraiseTextView) listview
						.getChildAt(
								index - listview.getFirstVisiblePosition() + 1)
						.findViewById(R.id.friend_list_item_praise_text_view);

				// Toggle: an existing self praise is removed and the icon unchecked; otherwise a
				// praise with a fixed realName label and the login user id is appended and the
				// icon checked.
				if (selfPriseIndex >= 0) {
					zanTextView
							.setCompoundDrawablesWithIntrinsicBounds(
									adapter.context.getResources().getDrawable(
											R.drawable.friend_circle_zan_unchecked),
									null, null, null);
					praiseList.remove(selfPriseIndex);
					item.mPraises = praiseList;
				} else {
					if (praiseList == null) {
						praiseList = new ArrayList<FriendDynamic.Praise>();
					}

					zanTextView
							.setCompoundDrawablesWithIntrinsicBounds(
									adapter.context.getResources().getDrawable(
											R.drawable.friend_circle_zan_checked),
									null, null, null);

					FriendDynamic.Praise selfPraise = new FriendDynamic.Praise();
					selfPraise.realName = "自己";
					selfPraise.userId = FriendDynamic.getLoginUserId();
					praiseList.add(selfPraise);
					// Writing the list back matters when it was just created, since the post had
					// none before.
					item.mPraises = praiseList;
				}
				// The located row's praise strip is updated directly, without
				// notifyDataSetChanged, and hidden once the last praise is removed.
				if (praiseTextView != null) {
					if (item.mPraises != null && !item.mPraises.isEmpty()) {
						praiseTextView.setVisibility(View.VISIBLE);
						praiseTextView.setPraiseList(item.mPraises);
					} else {
						praiseTextView.setVisibility(View.GONE);
					}
				}
			}
		}

		private ZanClickListener(FriendCircleListAdapter adapter) {
			this.adapter = adapter;
		}

		// byte 参数仅用于外部类调用私有构造方法
		ZanClickListener(FriendCircleListAdapter adapter, byte unused) {
			this(adapter);
		}

		final FriendCircleListAdapter adapter;
	}
}
