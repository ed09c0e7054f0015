package com.calnolor.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.im.file.ImageFileManager;
import com.calnolor.nim.manager.ImgCacheManager;
import com.calnolor.nim.utily.StringUtily;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 聊天记录: the messages of a chat, oldest first. Own messages (type 0) stand on the right,
 * received ones (type 1) on the left, group notices (progress 1 to 4) in the middle. A message is
 * text (direction 0), a picture (1) or a voice clip (3); its extra holds the text, the picture's
 * name or the clip's path. A failed own message can be sent again with a tap on its state.
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	/**
	 * Base for picture downloads; the relative path is appended, as in FILE_URL + "pic/abc.jpg".
	 */
	private static final String FILE_URL = "http://203.0.113.10:8089/fileser/manager/dwn/11111?file=";

	/** Told when an upload of a message's picture has finished well. */
	public interface UploadListener {
		void onUploaded(ChatMsgEntity entity, String result);
	}

	private Context context;
	private List<ChatMsgEntity> messages;
	private LayoutInflater inflater;
	/**
	 * Runs posted upload results and redraws on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private UploadListener uploadListener;
	private MediaPlayer player;

	/**
	 * The list is held, not copied. Callers change it, then call notifyDataChanged.
	 */
	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> messages) {
		this.context = context;
		this.messages = messages;
		this.inflater = LayoutInflater.from(context);
	}

	public void setUploadListener(UploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}

	/** Redraws the list, from any thread. */
	public void notifyDataChanged() {
		// notifyDataSetChanged must run on the main thread, so calls from other threads are posted
		// there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			notifyDataSetChanged();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Uploads the picture file of an own picture message; the progress shows on its row.
	 */
	public void startUpload(ChatMsgEntity entity, String uploadUrl, String filePath) {
		UploadRunnable task = new UploadRunnable(this, entity);
		// The task is set before the upload starts, so the row shows "0%" from its first draw.
		entity.setUploadTask(task);
		entity.setProgress(0);
		ImageFileManager.getInstance().uploadImage(uploadUrl, filePath, handler, task);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when messages are inserted above.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are reused. Every branch below must reset the visibility and listeners it touches.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.im_chat_msg_item, null);
		}
		final ChatMsgEntity entity = messages.get(position);
		TextView timeText = (TextView) convertView.findViewById(R.id.msg_time);
		TextView noticeText = (TextView) convertView.findViewById(R.id.msg_notice);
		LinearLayout left = (LinearLayout) convertView.findViewById(R.id.msg_left);
		LinearLayout right = (LinearLayout) convertView.findViewById(R.id.msg_right);
		// Messages of the nim tables keep the text in extra and the date in content; those of
		// IMSQLiteTemplate (send groups) keep the text in content and the date in time.
		timeText.setText(entity.getExtra() != null ? entity.getContent() : entity.getTime());

		// The direction-0 check keeps picture messages, whose progress holds an upload percent,
		// from being taken as notices at 1 to 4 percent.
		boolean notice = entity.getProgress() >= 1 && entity.getProgress() <= 4 && entity.getDirection() == 0;
		noticeText.setVisibility(notice ? View.VISIBLE : View.GONE);
		// A msgType other than 0 or 1 hides both sides, so the row shows only its time.
		left.setVisibility(!notice && entity.getMsgType() == 1 ? View.VISIBLE : View.GONE);
		right.setVisibility(!notice && entity.getMsgType() == 0 ? View.VISIBLE : View.GONE);
		if (notice) {
			noticeText.setText(bodyOf(entity));
			// Notices return here, with no name, body or status bound.
			return convertView;
		}
		if (entity.getMsgType() == 1) {
			TextView nameText = (TextView) convertView.findViewById(R.id.msg_left_name);
			nameText.setText(entity.getShortJid());
			bindBody(entity, (TextView) convertView.findViewById(R.id.msg_left_text),
					(ImageView) convertView.findViewById(R.id.msg_left_image));
		} else {
			bindBody(entity, (TextView) convertView.findViewById(R.id.msg_right_text),
					(ImageView) convertView.findViewById(R.id.msg_right_image));
			TextView statusText = (TextView) convertView.findViewById(R.id.msg_right_status);
			bindStatus(entity, statusText, position);
		}
		return convertView;
	}

	private void bindBody(final ChatMsgEntity entity, TextView text, ImageView image) {
		if (entity.getDirection() == 1) {
			text.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			String body = bodyOf(entity);
			// Own pictures keep their body "pic/NAME.jpg"; received ones keep NAME.
			final String name = body.startsWith("pic/") && body.lastIndexOf('.') > 4
					? body.substring(body.lastIndexOf('/') + 1, body.lastIndexOf('.')) : body;
			// "pic/abc.jpg" gives "abc" and "abc" stays "abc". "pic/.jpg" has its dot at index 4,
			// so it is kept whole.
			final String localLarge = ImageFileManager.getLargePath(name);
			String localSmall = ImageFileManager.getSmallPath(name);
			// A local small copy wins. Otherwise time is taken as the picture's URL, and with
			// neither, no image is loaded.
			if (new File(localSmall).exists()) {
				ImgCacheManager.getImageLoader().displayImage("file://" + localSmall, image);
			} else if (!TextUtils.isEmpty(entity.getTime())) {
				ImgCacheManager.getImageLoader().displayImage(entity.getTime(), image,
						ImgCacheManager.getDisplayOptions());
			}
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShowLargeImageActivity.class);
					intent.putExtra("image_path", localLarge);
					// With no URL in time, the address is built from the name, such as FILE_URL +
					// "pic/abc.jpg".
					intent.putExtra("image_uri", TextUtils.isEmpty(entity.getTime())
							? FILE_URL + "pic/" + name + ".jpg" : entity.getTime());
					intent.putExtra("image_strFileName", entity.getFileName());
					context.startActivity(intent);
				}
			});
		} else if (entity.getDirection() == 3) {
			image.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
			text.setText("[语音]");
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String body = bodyOf(entity);
					// A relative "audio/" body goes through ChattingActivity.audioPath; any other
					// body is taken as a full path.
					play(body != null && body.startsWith("audio/") ? ChattingActivity.audioPath(body) : body);
				}
			});
		} else {
			image.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
			// Clears a voice-clip listener left over from a reused row.
			text.setOnClickListener(null);
			text.setText(StringUtily.toEmojiSpans(context, bodyOf(entity)));
		}
	}

	private static String bodyOf(ChatMsgEntity entity) {
		// extra takes precedence over content. null becomes "", so callers get no null.
		String body = entity.getExtra() != null ? entity.getExtra() : entity.getContent();
		return body == null ? "" : body;
	}

	/** 0 sending (with the upload percent), 1 sent, 2 failed: a tap offers to send again. */
	private void bindStatus(final ChatMsgEntity entity, TextView statusText, final int position) {
		if (entity.getStatus() == 2) {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("发送失败");
			statusText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The resend dialog depends on the hosting activity: a one-to-one chat gets
					// the name, a group gets the jid. Any other context ignores the tap.
					if (context instanceof ChattingActivity) {
						ChattingActivity activity = (ChattingActivity) context;
						new ChattingConfirmDialog(activity, activity, entity.getName(), position, 1).show();
					} else if (context instanceof GroupChattingActivity) {
						GroupChattingActivity activity = (GroupChattingActivity) context;
						new ConfirmDialog(activity, activity, entity.getJid(), position, 1).show();
					}
				}
			});
		} else if (entity.getStatus() == 0) {
			statusText.setVisibility(View.VISIBLE);
			statusText.setOnClickListener(null);
			// Shows a percent such as "45%" only while a picture upload task is attached.
			statusText.setText(entity.getDirection() == 1 && entity.getUploadTask() != null
					? entity.getProgress() + "%" : "发送中");
		} else {
			statusText.setVisibility(View.GONE);
			statusText.setOnClickListener(null);
		}
	}

	private void play(String path) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			Toast.makeText(context, "语音文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Only one clip plays at a time; the previous player is released, even mid-play.
			if (player != null) {
				player.release();
			}
			player = new MediaPlayer();
			player.setDataSource(path);
			// prepare() is synchronous and blocks the calling thread until the file is ready.
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Progress and result of one picture upload (ImageFileManager posts it on the main thread):
	 * what 20 progress, 18 done, 19 failed.
	 */
	public static class UploadRunnable implements Runnable, Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Transient: after deserialization both fields are null, and run() then does nothing.
		 */
		private transient ChatMsgViewAdapter adapter;
		private transient ChatMsgEntity entity;
		private int what;
		private int progress;
		private String result;

		UploadRunnable(ChatMsgViewAdapter adapter, ChatMsgEntity entity) {
			this.adapter = adapter;
			this.entity = entity;
		}

		public void setWhat(int what) {
			this.what = what;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public void setResult(String result) {
			this.result = result;
		}

		@Override
		public void run() {
			if (adapter == null || entity == null) {
				return;
			}
			// Progress is copied on every post, including done and failed.
			entity.setProgress(progress);
			// Done: the task is cleared, so the row stops showing a percent. The status is left
			// for the listener to set.
			if (what == 18) {
				entity.setUploadTask(null);
				if (adapter.uploadListener != null) {
					adapter.uploadListener.onUploaded(entity, result);
				}
			} else if (what == 19) {
				// Failed: status 2 makes the row show "发送失败" and offer a resend.
				entity.setUploadTask(null);
				entity.setStatus(2);
				if (adapter.context instanceof Activity) {
					Toast.makeText(adapter.context, "图片上传失败", Toast.LENGTH_SHORT).show();
				}
			}
			// Any other what, such as 20, only updates progress. This already runs on the main
			// thread, so it redraws directly.
			adapter.notifyDataSetChanged();
		}
	}
}
