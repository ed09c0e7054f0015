package com.calnolor.nim.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.ui.im.db.DBManager;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.nim.R;
import com.calnolor.nim.activity.widget.PraiseTextView;
import com.calnolor.nim.model.FriendDynamic;
import com.calnolor.nim.utily.BitmapCache;
import com.calnolor.nim.utily.ServerUtil;
import com.calnolor.nim.utily.Util;
import com.calnolor.video.caller.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the friend circle feed. It holds its own copy of the dynamics list, and the two
 * click listeners are shared by every row.
 */
public class FriendCircleListAdapter extends BaseAdapter {

	private FriendCircleListAdapter$ZanClickListener zanClickListener = new FriendCircleListAdapter$ZanClickListener(
			this, (byte) 0);

	private FriendCircleListAdapter$CommentClickListener commentClickListener = new FriendCircleListAdapter$CommentClickListener(
			this, (byte) 0);

	LayoutInflater inflater;
	Context context;
	List<FriendDynamic> dynamics = new ArrayList<FriendDynamic>();
	private DBManager dbManager;
	private IMSQLiteTemplate sqliteTemplate;
	// bitmap cache
	BitmapCache bitmapCache;

	/**
	 * The constructor passes null to setDynamics, which leaves the list empty and sends no change
	 * notice.
	 */
	public FriendCircleListAdapter(Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		bitmapCache = new BitmapCache();
		if (dbManager == null) {
			dbManager = DBManager.getInstance(context, Constants.getDatabaseName());
		}
		if (sqliteTemplate == null) {
			sqliteTemplate = IMSQLiteTemplate.getInstance(dbManager);
		}
		setDynamics(null);
	}

	/**
	 * 添加评论
	 *
	 * @param index
	 * @param comment
	 */
	public final void addComment(int index, FriendDynamic.Comment comment) {
		// The index must be a valid position in dynamics, or get throws. The comment list is
		// created on first use.
		FriendDynamic dy = dynamics.get(index);

		if (dy.mComments == null) {
			dy.mComments = new ArrayList<FriendDynamic.Comment>();
		}

		dy.mComments.add(comment);

		notifyDataSetChanged();
	}

	/**
	 * A null argument is ignored and keeps the current list. Any other list replaces the contents
	 * by copy, so later changes to the caller's list do not show here.
	 */
	public final void setDynamics(List<FriendDynamic> dynamics) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView. This is why the drawable-null
		// checks below always see a fresh, empty ImageView.
		FriendDynamic item = dynamics.get(position);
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
				new FriendCircleListAdapter$1(this, iconImageView));
		// 设置当前头像
		if (iconImageView.getDrawable() == null) {
			// The cached bitmap is set at once. If it is not cached yet, the listener sets it when
			// loading finishes.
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
		if (pics != null && !pics.isEmpty()) {
			// Exactly one picture shows in the single image view. Two or more use the grid, and an
			// empty or null list shows neither.
			if (pics.size() == 1) {
				singleImageView.setVisibility(View.VISIBLE);
				String url = ServerUtil.absoluteUrl(pics.get(0));
				System.out.println("##picture:" + url);
				// 获取缓存的图片
				Bitmap singleBitmap = bitmapCache.fetchBitmap(url,
						new FriendCircleListAdapter$2(this, singleImageView));
				// 设置当前图片
				if (singleImageView.getDrawable() == null) {
					singleImageView.setImageBitmap(singleBitmap);
				}
			} else {
				GridView gridView = (GridView) view
						.findViewById(R.id.friend_list_item_pic_grid_view);
				gridView.setVisibility(View.VISIBLE);
				gridView.setAdapter(new FriendCircleListAdapter$PicsGridView(this, pics));
			}
		}

		// 评论按钮
		TextView commentTextView = (TextView) view
				.findViewById(R.id.friend_list_item_comment_text_view);

		// 点赞按钮
		TextView zanTextView = (TextView) view
				.findViewById(R.id.friend_list_item_zan_text_view);
		zanTextView.setOnClickListener(zanClickListener);
		zanTextView.setTag(item);

		commentTextView.setOnClickListener(commentClickListener);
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

		// The praise and comment views are made visible only when their lists are non-empty, since
		// each row starts from a fresh layout.
		if (praiseList != null && !praiseList.isEmpty()) {
			PraiseTextView praiseTextView = (PraiseTextView) view
					.findViewById(R.id.friend_list_item_praise_text_view);
			praiseTextView.setVisibility(View.VISIBLE);
			praiseTextView.setPraiseList(praiseList);
		}

		List<FriendDynamic.Comment> comments = item.mComments;

		if (comments != null && !comments.isEmpty()) {
			View commentListlayoutView = view
					.findViewById(R.id.friend_list_item_multiple_comment);
			commentListlayoutView.setVisibility(View.VISIBLE);
			ListView listView = (ListView) view
					.findViewById(R.id.friend_list_item_multiple_comment_list_view);
			listView.setAdapter(new FriendCircleListAdapter$CommentsAdapter(this, comments));
		}
		return view;
	}
}
