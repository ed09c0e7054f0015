package com.calnolor.nim.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calnolor.nim.R;
import com.calnolor.nim.activity.widget.ReplyTextView;
import com.calnolor.nim.model.FriendDynamic;

import java.util.List;

/**
 * Adapter that lists the comments of one dynamic, with one ReplyTextView per comment.
 */
class FriendCircleListAdapter$CommentsAdapter extends BaseAdapter {

	final FriendCircleListAdapter adapter;
	private List<FriendDynamic.Comment> comments;

	public FriendCircleListAdapter$CommentsAdapter(
			FriendCircleListAdapter friendcirclelistadapter,
			List<FriendDynamic.Comment> comments) {
		super();
		adapter = friendcirclelistadapter;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		// The list must not be null. getView only builds this adapter when the list is non-empty.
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
		// A new view is inflated for each position, and convertView is not reused.
		View commentView = adapter.inflater.inflate(
				R.layout.type_comment_item, null);
		FriendDynamic.Comment comment = comments.get(position);
		((ReplyTextView) commentView.findViewById(R.id.comment_text_view))
				.setComment(comment);
		return commentView;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types are reported, but getView always builds the same layout.
		return 2;
	}
}
