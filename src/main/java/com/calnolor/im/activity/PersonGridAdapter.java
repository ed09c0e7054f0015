package com.calnolor.im.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wbtech.common.Utily;
import com.calnolor.im.comm.DialogUtils;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.im.file.ImageFileManager;
import com.calnolor.im.task.OperateGroupAsyncTask;
import com.calnolor.im.util.MessageNoticeUtil;
import com.calnolor.jttxl.ui.im.db.DBManager;
import com.calnolor.nim.manager.ImgCacheManager;
import com.calnolor.nim.manager.XmppConnectionManager;
import com.calnolor.video.caller.Constants;
import com.calnolor.video.caller.Employee;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 群成员网格: one cell per member (avatar and name), then the "ADD" and "REMOVE" cells for the
 * group's admin. The REMOVE cell switches the delete buttons on the members; deleting goes
 * through the group server for a chat room (mode 1) or only locally for a send group (mode 3).
 */
public class PersonGridAdapter extends BaseAdapter {
	/**
	 * loadAvatar appends a member's mobile as the file parameter.
	 */
	private static final String AVATAR_URL = "http://203.0.113.10:8089/fileser/manager/dwn/11111?file=";

	/**
	 * Shared by all adapters; the first constructor creates it and later ones reuse it.
	 */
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
	RemoveMemberHandler handler = new RemoveMemberHandler(this);
	private AvatarHandler avatarHandler = new AvatarHandler(this);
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
			// At most two other names are joined; a third adds "等" and stops, e.g. self, B, C, D
			// gives "B,C等".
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
		// With no member besides selfMobile, the stored name is left unchanged.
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
		// The notice takes this group's chat type, so it is filed with the group's messages.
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
		// Counts the ADD and REMOVE cells too, so a member cell's position matches members only
		// while both lists keep the same order.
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.im_person_grid_item, null);
			holder = new ViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.person_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.person_name);
			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.person_delete);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.person_status);
			holder.badgeIcon = (ImageView) convertView.findViewById(R.id.person_badge);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PersonEntity person = memberNames.get(position);
		// A recycled cell may still show the marks of another member, so all optional icons start
		// hidden.
		holder.deleteButton.setVisibility(View.GONE);
		holder.statusIcon.setVisibility(View.GONE);
		holder.badgeIcon.setVisibility(View.GONE);
		// The two action cells are told apart from members by their name alone.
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
		// The owner at position 0 never gets a delete button, nor does anyone when the user is not
		// admin.
		if (deleteMode && isAdmin && position > 0) {
			holder.deleteButton.setVisibility(View.VISIBLE);
			// The tag is rewritten on every bind, so a recycled button always holds its current
			// position.
			holder.deleteButton.setTag(Integer.valueOf(position));
			holder.deleteButton.setOnClickListener(new DeleteClickListener(this, holder));
		}
		return convertView;
	}

	/**
	 * A picture already downloaded is shown from its file; others are loaded from the file server.
	 */
	private void loadAvatar(ImageView view, String picture) {
		// The default shows first so a recycled view never keeps the previous member's avatar
		// while loading.
		view.setImageResource(R.drawable.im_member_default);
		if (TextUtils.isEmpty(picture)) {
			return;
		}
		String localPath = ImageFileManager.getSmallPath(picture);
		if (new File(localPath).exists()) {
			// A local file is set through avatarHandler in a later message, not inside getView.
			Message msg = avatarHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("path", localPath);
			msg.setData(data);
			msg.obj = view;
			avatarHandler.sendMessage(msg);
		} else {
			ImgCacheManager.getImageLoader().displayImage(AVATAR_URL + picture, view,
					ImgCacheManager.getDisplayOptions(), new AvatarLoadingListener(this));
		}
	}

	/**
	 * Sets an avatar from a local file path once it is available; obj must be the target ImageView and
	 * data must hold "path".
	 */
	static class AvatarHandler extends Handler
	{
		final PersonGridAdapter adapter;

		AvatarHandler(PersonGridAdapter adapter)
		{
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String path = msg.getData().getString("path");
			ImageView imageView = (ImageView)msg.obj;
			File file = new File(path);
			// An empty or missing file has length 0, so the view keeps its current image instead of
			// showing a blank one.
			if (file.length() > 0L)
				imageView.setImageURI(Uri.fromFile(file));
		}
	}

	/**
	 * Receives the result of OperateGroupAsyncTask's "del" request: 0 success, 1 refused, -1 and
	 * -2 errors.
	 */
	static class RemoveMemberHandler extends Handler
	{
		/**
		 * Holds the owning adapter so the handler can reach its dialog, lists and context when a
		 * group-operation result arrives.
		 */
		final PersonGridAdapter adapter;

		RemoveMemberHandler(PersonGridAdapter adapter)
		{
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// The loading dialog is closed for every result code, success or failure, and cleared so a
			// later delete can create a fresh one.
			if ((this.adapter.progressDialog != null) && (this.adapter.progressDialog.isShowing()))
			{
				this.adapter.progressDialog.dismiss();
				this.adapter.progressDialog = null;
			}
			switch (msg.what)
			{
			case -2:
				Utily.showToash(this.adapter.context, "数据返回异常");
				break;
			case -1:
				Utily.showToash(this.adapter.context, "连接服务器失败!");
				break;
			// Success path: obj carries the removed member's mobile and arg1 their position in members and
			// memberNames.
			case 0:
			{
				String mobile = (String)msg.obj;
				this.adapter.sharedPreferences = this.adapter.context.getSharedPreferences("groupchatprf", Context.MODE_PRIVATE);
				final int i = msg.arg1;
				// The group id is cut at the first "@", so "123@conference" gives "123".
				final String groupKey = this.adapter.groupId.split("@")[0];
				final String selfMobile = IMSQLiteTemplate.getCurrentMobile();
				Employee self = IMSQLiteTemplate.getEmployeeByMobile(selfMobile);
				// The notice reads "<own name>删除了成员：<removed member's name>"; both lookups must
				// find an employee.
				StringBuilder noticeBuilder = new StringBuilder(String.valueOf(self.getName())).append("删除了成员：");
				String notice = noticeBuilder.append(IMSQLiteTemplate.getEmployeeByMobile(mobile).getName()).toString();
				XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
				Roster roster = connection.getRoster();
				// The roster group is found by the group's stored name, not by its key.
				RosterGroup rosterGroup = roster.getGroup(IMSQLiteTemplate.getGroupName(groupKey));
				// The roster cleanup is skipped when either the group or the entry is absent; its failure is
				// only logged and does not stop the removal.
				if (rosterGroup != null)
				{
					RosterEntry rosterEntry = connection.getRoster().getEntry(mobile);
					if (rosterEntry != null)
					{
						try
						{
							rosterGroup.removeEntry(rosterEntry);
						}
						catch (XMPPException e)
						{
							e.printStackTrace();
						}
					}
				}
				try
				{
					// The list entries are removed only after the notice is sent; if sending throws, both
					// lists stay intact and the method breaks before saving the message.
					this.adapter.messageSender.sendMessage("@addorexit" + this.adapter.groupId + "-" + notice);
					// Both lists drop the same index i, keeping member cells aligned with members.
					this.adapter.members.remove(i);
					this.adapter.memberNames.remove(i);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Toast.makeText(this.adapter.context, "删除失败请检查是否连接到服务器", Toast.LENGTH_LONG).show();
					break;
				}
				finally
				{
					// Runs on both paths, so the grid redraws even when the removal failed.
					this.adapter.notifyDataSetChanged();
				}
				// The notice is saved and then broadcast with action
				// "changegroupname_notifiyadapter" and the entity under "obj".
				ChatMsgEntity entity = this.adapter.buildMessageEntity(notice);
				PersonGridAdapter.sqlTemplate.saveMessageAsync(entity);
				Intent intent = new Intent();
				intent.setAction("changegroupname_notifiyadapter");
				intent.putExtra("obj", entity);
				this.adapter.context.sendBroadcast(intent);
				// The member table is rewritten on a separate thread, after the message is saved and
				// broadcast.
				new Thread()
				{
					@Override
					public void run()
					{
						// The thread opens its own database handle and closes it after the write.
						SQLiteDatabase db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "jttxl", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
						RemoveMemberHandler.this.adapter.updateGroupMembers(db, groupKey, selfMobile);
						db.close();
					}
				}
				.start();
				break;
			}
			// Code 1 is a server-side refusal, while -1 and -2 cover connection and response errors.
			case 1:
				Utily.showToash(this.adapter.context, "删除失败!");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fills the avatar with the loaded bitmap, or with the default resource when loading fails.
	 */
	static class AvatarLoadingListener extends SimpleImageLoadingListener
	{
		final PersonGridAdapter adapter;

		AvatarLoadingListener(PersonGridAdapter adapter)
		{
			this.adapter = adapter;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			// The bitmap is set explicitly on the view that was passed in, which must be an ImageView.
			super.onLoadingComplete(imageUri, view, loadedImage);
			((ImageView)view).setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{
			super.onLoadingFailed(imageUri, view, failReason);
			((ImageView)view).setImageResource(R.drawable.im_member_default);
		}
	}

	/**
	 * Click handler for a member's delete button; the member's position is read from the button tag at
	 * click time.
	 */
	static class DeleteClickListener
		implements View.OnClickListener
	{
		final PersonGridAdapter adapter;
		private final ViewHolder holder;

		DeleteClickListener(PersonGridAdapter adapter, ViewHolder holder)
		{
			this.adapter = adapter;
			this.holder = holder;
		}

		@Override
		public void onClick(View view)
		{
			try
			{
				// Mode 1 asks the server to remove the member asynchronously; the result arrives in the
				// adapter's handler, which updates the lists.
				if (this.adapter.mode == 1)
				{
					this.adapter.progressDialog = DialogUtils.createLoadingDialog(this.adapter.context, "正在删除!");
					this.adapter.progressDialog.show();
					// The position comes from the tag at click time, so it matches the cell as
					// last bound.
					int i = ((Integer)this.holder.deleteButton.getTag()).intValue();
					HashMap member = (HashMap)this.adapter.members.get(i);
					String groupKey = this.adapter.groupId.split("@")[0];
					String mobile = (String)member.get("mobile");
					StringBuilder positionBuilder = new StringBuilder(String.valueOf(i));
					// The position is passed as the fourth argument so it can come back as arg1 on success.
					String[] taskParams = { "del", groupKey, mobile, positionBuilder.toString() };
					new OperateGroupAsyncTask(this.adapter.handler).execute(taskParams);
					// Returning here keeps mode 3 from also running; any other mode does nothing.
					return;
				}
				// Mode 3 removes the member locally at once, persists the list and broadcasts the change; no
				// server call is made.
				if (this.adapter.mode == 3)
				{
					int j = ((Integer)this.holder.deleteButton.getTag()).intValue();
					this.adapter.sharedPreferences = this.adapter.context.getSharedPreferences("groupchatprf", Context.MODE_PRIVATE);
					// Removal by value drops the first map in members equal to the one at j.
					this.adapter.members.remove((HashMap)this.adapter.members.get(j));
					String selfMobile = IMSQLiteTemplate.getCurrentMobile();
					// Runs after the removal so the new group name leaves out the deleted member.
					this.adapter.refreshMembersFor(selfMobile);
					SQLiteDatabase db = SQLiteDatabase.openDatabase(Constants.getDatabaseName(), "jttxl", null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					String groupKey = this.adapter.groupId.split("@")[0];
					// Saved after the removal, so the stored list no longer contains the deleted member.
					IMSQLiteTemplate.saveGroupMembers(db, groupKey, this.adapter.members, selfMobile);
					db.close();
					PersonGridAdapter.sqlTemplate.syncGroupContacts(this.adapter.sharedPreferences);
					// memberNames is trimmed by the same index j, so it must stay aligned with members.
					this.adapter.memberNames.remove(j);
					Intent nameIntent = new Intent();
					nameIntent.setAction("change_group_name");
					this.adapter.context.sendBroadcast(nameIntent);
					Intent memberIntent = new Intent();
					memberIntent.setAction("change_group_member");
					this.adapter.context.sendBroadcast(memberIntent);
					ArrayList mobiles = new ArrayList();
					mobiles.add(IMSQLiteTemplate.getCurrentMobile());
					IMSQLiteTemplate.getEmployeesByPhones(mobiles);
					this.adapter.notifyDataSetChanged();
					return;
				}
			}
			catch (Exception e)
			{
				String message;
				e.printStackTrace();
				// String.valueOf turns a null message into "null", so the equals check never
				// throws.
				message = new StringBuilder(String.valueOf(e.getMessage())).toString();
				// A "forbidden(403)" message means the user lacks permission; it gets its own message
				// telling them only the group owner may remove members.
				if (message.equals("forbidden(403)"))
				{
					Toast.makeText(this.adapter.context, "对不起，只有群主才能删除群成员!", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(this.adapter.context, "删除群成员失败", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	/**
	 * Caches one grid cell's views so they are found once per cell.
	 */
	static class ViewHolder
	{
		public ImageView avatarView;
		public ImageButton deleteButton;
		public TextView nameText;
		public ImageView statusIcon;
		public ImageView badgeIcon;
	}
}
