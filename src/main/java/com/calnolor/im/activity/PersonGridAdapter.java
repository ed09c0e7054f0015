package com.calnolor.im.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.im.file.ImageFileManager;
import com.calnolor.im.util.MessageNoticeUtil;
import com.calnolor.jttxl.ui.im.db.DBManager;
import com.calnolor.nim.manager.ImgCacheManager;
import com.calnolor.video.caller.Constants;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 群成员网格: one cell per member (avatar and name), then the "ADD" and "REMOVE" cells for the
 * group's admin. The REMOVE cell switches the delete buttons on the members; deleting goes
 * through the group server for a chat room (mode 1) or only locally for a send group (mode 3).
 */
public class PersonGridAdapter extends BaseAdapter {
	private static final String AVATAR_URL = "http://203.0.113.10:8089/fileser/manager/dwn/11111?file=";

	static IMSQLiteTemplate sqlTemplate;

	Context context;
	/** the grid cells: members, then ADD / REMOVE */
	List<PersonEntity> memberNames;
	/** the members as maps (mobile, name, id), in the order of the cells */
	List<HashMap<String, Object>> members;
	/** the chat room, to announce removals */
	MultiUserChat messageSender;
	/** chat type of the group: 1 chat room, 3 send group */
	int mode;
	/** group JID */
	String groupId;
	Dialog progressDialog;
	SharedPreferences sharedPreferences;
	/** result of a removal on the server */
	PersonGridAdapter$2 handler = new PersonGridAdapter$2(this);
	private PersonGridAdapter$1 avatarHandler = new PersonGridAdapter$1(this);
	private boolean isAdmin;
	private boolean deleteMode = false;
	private LayoutInflater inflater;

	public PersonGridAdapter(Context context, List<PersonEntity> persons,
			List<HashMap<String, Object>> members, MultiUserChat multiUserChat, int chatType,
			String chatJid, boolean isAdmin) {
		this.context = context;
		this.memberNames = persons;
		this.members = members;
		this.messageSender = multiUserChat;
		this.mode = chatType;
		this.groupId = chatJid;
		this.isAdmin = isAdmin;
		this.inflater = LayoutInflater.from(context);
		if (sqlTemplate == null) {
			sqlTemplate = IMSQLiteTemplate.getInstance(DBManager.getInstance(context,
					Constants.getDatabaseName()));
		}
	}

	/**
	 * Tapped on the last cell: switches the delete buttons of the members on or off.
	 */
	public final void addPerson() {
		deleteMode = !deleteMode;
		notifyDataSetChanged();
	}

	/**
	 * After a local removal: the group's name becomes the names of its first members other than
	 * selfMobile ("A,B" or "A,B等").
	 */
	final void refreshMembersFor(String selfMobile) {
		StringBuilder name = new StringBuilder();
		int count = 0;
		for (HashMap<String, Object> member : members) {
			if (selfMobile != null && selfMobile.equals(member.get("mobile"))) {
				continue;
			}
			if (count == 2) {
				name.append("等");
				break;
			}
			if (count > 0) {
				name.append(",");
			}
			name.append(member.get("name"));
			count++;
		}
		if (name.length() > 0) {
			IMSQLiteTemplate.updateGroupName(name.toString(), groupId.split("@")[0]);
		}
	}

	/**
	 * The notice shown in the group's chat for a member change.
	 */
	final ChatMsgEntity buildMessageEntity(String text) {
		ChatMsgEntity entity = MessageNoticeUtil.createNotice(groupId, text);
		entity.setProgress(2);
		entity.setChatType(mode);
		return entity;
	}

	/**
	 * Writes the current members as the group's member table.
	 */
	final void updateGroupMembers(SQLiteDatabase db, String group, String selfMobile) {
		IMSQLiteTemplate.saveGroupMembers(db, group, members, selfMobile);
	}

	@Override
	public int getCount() {
		return memberNames.size();
	}

	@Override
	public Object getItem(int position) {
		return memberNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonGridAdapter$ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.im_person_grid_item, null);
			holder = new PersonGridAdapter$ViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.person_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.person_name);
			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.person_delete);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.person_status);
			holder.badgeIcon = (ImageView) convertView.findViewById(R.id.person_badge);
			convertView.setTag(holder);
		} else {
			holder = (PersonGridAdapter$ViewHolder) convertView.getTag();
		}
		PersonEntity person = memberNames.get(position);
		holder.deleteButton.setVisibility(View.GONE);
		holder.statusIcon.setVisibility(View.GONE);
		holder.badgeIcon.setVisibility(View.GONE);
		if ("ADD".equals(person.name)) {
			holder.nameText.setText("");
			holder.avatarView.setImageResource(R.drawable.im_member_add);
			return convertView;
		}
		if ("REMOVE".equals(person.name)) {
			holder.nameText.setText("");
			holder.avatarView.setImageResource(R.drawable.im_member_remove);
			return convertView;
		}
		holder.nameText.setText(person.name);
		// The group's owner is the first member.
		if (position == 0) {
			holder.badgeIcon.setVisibility(View.VISIBLE);
		}
		loadAvatar(holder.avatarView, person.mobile);
		if (deleteMode && isAdmin && position > 0) {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setTag(Integer.valueOf(position));
			holder.deleteButton.setOnClickListener(new PersonGridAdapter$4(this, holder));
		}
		return convertView;
	}

	/**
	 * A picture already downloaded is shown from its file; others are loaded from the file server.
	 */
	private void loadAvatar(ImageView view, String picture) {
		view.setImageResource(R.drawable.im_member_default);
		if (TextUtils.isEmpty(picture)) {
			return;
		}
		String localPath = ImageFileManager.getSmallPath(picture);
		if (new File(localPath).exists()) {
			Message msg = avatarHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("path", localPath);
			msg.setData(data);
			msg.obj = view;
			avatarHandler.sendMessage(msg);
		} else {
			ImgCacheManager.getImageLoader().displayImage(AVATAR_URL + picture, view,
					ImgCacheManager.getDisplayOptions(), new PersonGridAdapter$3(this));
		}
	}
}
