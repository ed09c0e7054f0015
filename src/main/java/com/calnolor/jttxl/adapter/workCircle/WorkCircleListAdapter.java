package com.calnolor.jttxl.adapter.workCircle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.entity.ReplyInfo;
import com.calnolor.jttxl.entity.WorkCircleInfo;
import com.calnolor.jttxl.ui.im.workCircle.MyCommentListView;
import com.calnolor.jttxl.ui.im.workCircle.PersonalWorkCircleActivity;
import com.calnolor.jttxl.ui.im.workCircle.WorkCircleActivity;
import com.calnolor.jttxl.ui.im.workCircle.imageWatch.MyGridAdapter;
import com.calnolor.jttxl.ui.im.workCircle.imageWatch.NoScrollGridView;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.ArrayList;

/**
 * 同事圈动态列表：头像、姓名、内容、图片、时间、删除（自己的动态）、评论/赞按钮、点赞人、评论列表。
 * 所在页面是 WorkCircleActivity（或其子类），点击动作交给它处理。
 */
public class WorkCircleListAdapter extends BaseAdapter {

	/**
	 * Must be a WorkCircleActivity, because activity() casts it when a click is handled.
	 */
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<WorkCircleInfo> items = new ArrayList<WorkCircleInfo>();
	/** 当前用户 id：自己的动态可以删除 */
	private String currentMemberId;

	public WorkCircleListAdapter(Context context, ArrayList<WorkCircleInfo> items, String currentMemberId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.currentMemberId = currentMemberId;
		updateItems(items);
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list do not
	 * show until this is called again. Null clears the list. It does not refresh the view.
	 */
	public void updateItems(ArrayList<WorkCircleInfo> items) {
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.work_circle_list_item, parent, false);
			holder = new ViewHolder();
			holder.headView = (ImageView) convertView.findViewById(R.id.circle_head_iv);
			holder.nameView = (TextView) convertView.findViewById(R.id.circle_name_tv);
			holder.contentView = (TextView) convertView.findViewById(R.id.circle_content_tv);
			holder.imageGrid = (NoScrollGridView) convertView.findViewById(R.id.circle_image_gv);
			holder.timeView = (TextView) convertView.findViewById(R.id.circle_time_tv);
			holder.deleteView = (TextView) convertView.findViewById(R.id.circle_delete_tv);
			holder.replyButton = (TextView) convertView.findViewById(R.id.circle_reply_btn);
			holder.zanView = (TextView) convertView.findViewById(R.id.circle_zan_tv);
			holder.replyList = (MyCommentListView) convertView.findViewById(R.id.circle_reply_lv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final WorkCircleInfo info = items.get(position);
		// The sender id drives the avatar, the jump to the personal page and the delete check.
		final String senderId = info.getSenderPhoneNumber();

		HeadIconLoader.getInstance().loadIcon(senderId, LoginUtil.getHeadName(senderId), holder.headView);
		holder.nameView.setText(info.getSenderName());
		// Rebuilt on each bind, so a recycled row opens the sender of the item it now shows.
		View.OnClickListener openPerson = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 个人动态页中不再跳转
				if (context instanceof PersonalWorkCircleActivity || TextUtils.isEmpty(senderId)) {
					return;
				}
				Intent intent = new Intent(context, PersonalWorkCircleActivity.class);
				intent.putExtra("personalNum", senderId);
				context.startActivity(intent);
			}
		};
		holder.headView.setOnClickListener(openPerson);
		holder.nameView.setOnClickListener(openPerson);

		holder.contentView.setText(info.getContent());
		// Empty text hides the view, so posts with only images leave no blank line.
		holder.contentView.setVisibility(TextUtils.isEmpty(info.getContent()) ? View.GONE : View.VISIBLE);

		final ArrayList<String> thumbs = info.getThumbImageUrls();
		if (thumbs != null && thumbs.size() > 0) {
			holder.imageGrid.setVisibility(View.VISIBLE);
			// A new grid adapter on every bind, because the row may have shown another post's
			// images.
			holder.imageGrid.setAdapter(new MyGridAdapter(context, thumbs));
			holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View view, int index, long id) {
					// The grid index is passed along with both the full-size and the thumbnail
					// lists.
					activity().showImageViewer(index, info.getImageUrls(), thumbs);
				}
			});
		} else {
			holder.imageGrid.setVisibility(View.GONE);
		}

		holder.timeView.setText(info.getSendtime());
		// Only the viewer's own posts get a delete action. A null currentMemberId hides it on
		// every row.
		if (currentMemberId != null && currentMemberId.equals(senderId)) {
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete refers to the row position captured at bind time.
					activity().showDeleteDialog(position);
				}
			});
		} else {
			holder.deleteView.setVisibility(View.GONE);
		}

		final TextView replyButton = holder.replyButton;
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity().showReplyPopup(replyButton, position);
			}
		});

		// mapResult holds the liker names, comma-separated. Without likes the line is hidden.
		if (!TextUtils.isEmpty(info.getMapResult())) {
			holder.zanView.setVisibility(View.VISIBLE);
			holder.zanView.setText("赞：" + info.getMapResult());
		} else {
			holder.zanView.setVisibility(View.GONE);
		}

		// A null reply list is treated as empty.
		final ArrayList<ReplyInfo> replies = info.getReplyInfoList() == null
				? new ArrayList<ReplyInfo>() : info.getReplyInfoList();
		if (replies.size() > 0) {
			holder.replyList.setVisibility(View.VISIBLE);
			// 1 on the personal page, 0 elsewhere. The value is passed to WorkCircleReplyAdapter.
			int sourceType = context instanceof PersonalWorkCircleActivity ? 1 : 0;
			final WorkCircleReplyAdapter replyAdapter = new WorkCircleReplyAdapter(context, replies,
					new ArrayList<ReplyInfo>(), position, sourceType, currentMemberId);
			holder.replyList.setAdapter(replyAdapter);
			holder.replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View view, int index, long id) {
					// Sets the clicked reply as the target for a reply within the post at this
					// position.
					activity().setReplyTarget(position, (ReplyInfo) replyAdapter.getItem(index));
				}
			});
		} else {
			holder.replyList.setVisibility(View.GONE);
		}
		return convertView;
	}

	private WorkCircleActivity activity() {
		return (WorkCircleActivity) context;
	}

	static class ViewHolder {
		ImageView headView;
		TextView nameView;
		TextView contentView;
		NoScrollGridView imageGrid;
		TextView timeView;
		TextView deleteView;
		TextView replyButton;
		TextView zanView;
		MyCommentListView replyList;
	}
}
