/*
 * Runs the settings screen for one chat: it shows the member grid, renames the group, clears
 * history, toggles message popups, and leaves or deletes the group. onCreate builds the views,
 * creates the database helpers once and registers a receiver. Each onResume reads chatType and jid
 * from the intent and picks a loading path by type. Background threads read members and post them
 * to dataHandler, which reorders them on the main thread and hands them to refreshMembers. Static
 * chatJid, chatType, multiUserChat and sqlTemplate are shared with the nested dialogs and
 * listener, so they rely on onResume having run first.
 */
package com.calnolor.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wbtech.common.CheckNetState;
import com.wbtech.common.NetworkState;
import com.wbtech.common.Utily;
import com.calnolor.im.activity.callback.GetGroupMemberCallback;
import com.calnolor.jttxl.ui.im.db.DBManager;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.im.muc.MultiUserChatManager;
import com.calnolor.im.task.OperateGroupAsyncTask;
import com.calnolor.jttxl.ui.im.ChangeGroupNameActivity;
import com.calnolor.nim.activity.BaseActivity;
import com.calnolor.nim.manager.SystemManager;
import com.calnolor.nim.manager.XmppConnectionManager;
import com.calnolor.nim.utily.ResolutionUtily;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.caller.Constants;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class ChatSettingActivity extends BaseActivity {
	
	private static final String TAG = ChatSettingActivity.class.getSimpleName();
	
	/**
	 * chatJid and chatType are set from the launching intent on every onResume. Because they are
	 * static, the nested dialogs, listener and handlers read them directly, and any other instance
	 * of this screen shares them.
	 */
	static String chatJid = "";
	static int chatType = 0;
	static MultiUserChatManager multiUserChatManager = null;
	static MultiUserChat multiUserChat = null;
	/**
	 * The database manager and SQL template are created lazily in onCreate and then kept for the
	 * life of the process.
	 */
	private static DBManager dbManager = null;
	
	static IMSQLiteTemplate sqlTemplate = null;
	
	private static GridView memberGrid = null;
	XmppConnectionManager xmppConnectionManager = null;
	/**
	 * Holds one map per member, keyed "mobile", "name" and "id", and is handed to the grid
	 * adapter. refreshMembers skips a mobile already present and nothing here clears the list, so
	 * entries accumulate across repeated loads.
	 */
	private List<HashMap<String, Object>> memberList = new ArrayList<HashMap<String, Object>>();

	TextView titleText = null;
	private RelativeLayout groupNameLayout = null;
	Button groupNameButton = null;
	PersonGridAdapter memberAdapter = null;
	private Button clearHistoryButton = null;
	private ImageButton exitGroupButton;
	private TextView backText;
	ImageView noticeToggle = null;
	ProgressDialog loadingDialog = null;
	ProgressDialog exitDialog = null;
	/**
	 * Starts true and changes only in updateAdminState, which is called only from the chatType 1
	 * loading paths. For other types the grid therefore keeps the admin-only ADD cell.
	 */
	boolean isAdmin = true;
	// 聊天标题
	String chatTitle;
	SharedPreferences groupPrefs;
	SharedPreferences noticePrefs = null;
	SharedPreferences.Editor noticeEditor = null;
	// 聊天会话ID
	String conversationId;
	// 设置背景Layout
	private RelativeLayout topLayout;
	// 群主电话号码
	String adminMobile;
	// 当前登录用户
	private String currentUserMobile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_setting);
		topLayout = (RelativeLayout)findViewById(R.id.setting_top_layout);
		// Rescales the top bar height from the dimension resource for the screen and writes it
		// into the existing LayoutParams before the first layout pass.
		int height = getResources().getDimensionPixelSize(R.dimen.setting_height);
		int scaledHeight = ResolutionUtily.scaleSize(this, height);
        LayoutParams layoutParams = topLayout.getLayoutParams();
		layoutParams.height = scaledHeight;
		noticePrefs = getSharedPreferences("message_notice", Context.MODE_PRIVATE);
		noticeEditor = noticePrefs.edit();
		
		// Shown at once and dismissed by refreshMembers or dataHandler when members arrive. Both
		// of these null the field, so a later show in dataHandler case 4 is skipped once the
		// dialog has been dismissed.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setIcon(R.drawable.loading);
		loadingDialog.setMessage("正在获取群成员，请稍候...");
		loadingDialog.setIndeterminate(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		
		memberGrid = (GridView) findViewById(R.id.set_group_select);
		memberGrid.setSelector(R.drawable.grid_selector);
		titleText = (TextView) findViewById(R.id.set_group_title_edit);
		groupNameLayout = (RelativeLayout) findViewById(R.id.set_chat_title);
		groupNameButton = (Button) findViewById(R.id.set_group_title_button);
		clearHistoryButton = (Button)findViewById(R.id.chat_middle_clear);
		titleText.setTag(titleText.getKeyListener());
		exitGroupButton = (ImageButton)findViewById(R.id.chat_exit);
		backText = (TextView)findViewById(R.id.setting_back);
		noticeToggle = (ImageView)findViewById(R.id.chat_setting_noticetoggle);
		
		String dbName = Constants.getDatabaseName();
		if (dbManager == null) {
			dbManager = DBManager.getInstance(this, dbName);
		}
		if (sqlTemplate == null) {
			sqlTemplate = IMSQLiteTemplate.getInstance(dbManager);
		}

		xmppConnectionManager = XmppConnectionManager.getInstance();

		multiUserChatManager = MultiUserChatManager.getInstance(this);
		groupPrefs = getSharedPreferences("groupchatprf", Context.MODE_PRIVATE);
		
		// Three actions are registered, but onReceive acts only on "change_group_name". The
		// matching unregister is in onDestroy.
		IntentFilter groupchat_filter = new IntentFilter();
		groupchat_filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		groupchat_filter.addAction("change_group_name");
		groupchat_filter.addAction("com.calnolor.im.action.Group_Exit");
		registerReceiver(changeNameReceiver, groupchat_filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(changeNameReceiver);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so the activity consumes all key presses; only Back has an
		// effect, closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets the onResume that follows read chatType and jid from
		// the new intent rather than the old one.
		setIntent(intent);

	}

	@Override
	public void onPostExecute(int what, Map<String, Object> map) {

	}
	
	/**
     * 刷新群成员列表数据
     * @param employees 群成员列表
     */
	final void refreshMembers(List<Employee> employees){
		// Turns employees into grid cells (PersonEntity) and member maps. The loading dialog is
		// closed first, so a null or empty list still clears it but leaves the grid unchanged.
		// PersonEntity fields are filled crosswise: department gets the employee id, title the
		// mobile, and mobile the picture. Employees without a name still get a cell but are not
		// added to memberList.
		if(null != loadingDialog && loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
		if (employees == null || employees.size() == 0) {
			return;
		}
		List<PersonEntity> persons = new ArrayList<PersonEntity>(employees.size());
		for (int i = 0; i < employees.size(); i++) {
			PersonEntity person = new PersonEntity();
			Employee employee = employees.get(i);
			if (employee == null || employee.getName() == null) {
				person.name = employee == null ? null : employee.getName();
				person.department = "";
				person.title = employee == null ? null : employee.getMobile();
				person.mobile = "";
			} else {
				person.name = employee.getName();
				person.department = employee.getEmpid();
				person.title = employee.getMobile();
				person.mobile = employee.getPicutre();
				HashMap<String, Object> memberMap = new HashMap<String, Object>();
				memberMap.put("mobile", employee.getMobile());
				memberMap.put("name", employee.getName());
				memberMap.put("id", employee.getEmpid());
				boolean isExist = false;
				for(int j=0;j<memberList.size();j++) {
					String tempmobile = (String)memberList.get(j).get("mobile");
					if(tempmobile.equals(employee.getMobile())) {
						isExist = true;
					}
				}
				// The owner, matched by mobile against adminMobile, goes to the front of
				// memberList; everyone else is appended.
				if(!isExist) {
					// 群主往前排
					if (person.title.equals(adminMobile)) {
						memberList.add(0, memberMap);
					}else {
						memberList.add(memberMap);
					}
				}
			}
			persons.add(person);
		}
		// Admin-only action cells go after the members: ADD, then REMOVE for chatType 1 and 3.
		// ItemClickListener finds them by position. For example, members A and B in a type 1 group
		// give [A, B, ADD, REMOVE], so position 3 is REMOVE and position 2 is ADD.
		if (isAdmin) {
			PersonEntity addPt = new PersonEntity();
			addPt.mobile="";
			addPt.name = "ADD";
			persons.add(addPt);
			if (chatType == 1) {
				// For chatType 1, a fresh room object on the current connection is handed to the
				// adapter; for chatType 3, the adapter gets whatever multiUserChat already holds.
				multiUserChat = new MultiUserChat(xmppConnectionManager
						.getConnection(), chatJid);

				PersonEntity removePt = new PersonEntity();
				removePt.mobile="";
				removePt.name = "REMOVE";
				persons.add(removePt);
			}
			if (chatType == 3) {
				PersonEntity removePt = new PersonEntity();
				removePt.mobile="";
				removePt.name = "REMOVE";
				persons.add(removePt);
			}

		}
		memberAdapter = new PersonGridAdapter(this,
				persons,memberList, multiUserChat, chatType, chatJid, isAdmin);
		memberGrid.setAdapter(memberAdapter);
		memberGrid.setOnItemClickListener(new ItemClickListener(this));
	}
	
	/**
	 * Cuts a JID down to the key used in the local tables. Types 0, 1 and 3 keep the part before
	 * the first "@" ("12345@host" gives "12345"). Type 2 keeps the segment after the first "/"
	 * ("room@host/nick" gives "nick"). Other types, or strings without the separator, are returned
	 * unchanged.
	 */
	static String trimJid(int type, String strID) {
		switch (type) {
		case 0:
			if (strID.contains("@")) {
				strID = strID.split("@")[0];
			}
			break;
		case 1:
			if (strID.contains("@")) {
				strID = strID.split("@")[0];
			}
			break;
		case 2:
			if (strID.contains("/")) {
				strID = strID.split("/")[1];
			}
			break;
		case 3:
			if (strID.contains("@")) {
				strID = strID.split("@")[0];
			}
			break;
		default:
			break;
		}
		return strID;
	}
	
	BroadcastReceiver changeNameReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// After a rename, the title is reloaded from the database rather than taken from the
			// broadcast; the connectivity and group-exit actions fall through untouched.
			if (action.equals("change_group_name")){
				chatTitle=sqlTemplate.getGroupName(trimJid(chatType, chatJid));
				titleText.setText(chatTitle);
			}
		}
	};
	
	/**
	 * Receives the result of the group delete task started in ExitGroupConfirmDialog, which
	 * creates and shows exitDialog just before starting it. The dialog is nulled after dismissal,
	 * so the next exit builds a new one. what 0 is success: the Group_Exit broadcast informs other
	 * screens and this one closes. Codes 1, -1 and -2 only show a failure toast.
	 */
	Handler operateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (exitDialog.isShowing()) {
				exitDialog.dismiss();
				exitDialog = null;
			}
			
			if (msg.what == 0) {
				Intent intent = new Intent();
				intent.setAction("com.calnolor.im.action.Group_Exit");
				sendBroadcast(intent);
				finish();
			} else if (msg.what == 1) {
				Utily.showToash(ChatSettingActivity.this, "操作失败,请重试!");
			} else if (msg.what == -1) {
				Toast.makeText(ChatSettingActivity.this, "退出或者删除失败,请重试", Toast.LENGTH_SHORT)
						.show();
			} else if(msg.what == -2) {
				Toast.makeText(ChatSettingActivity.this, "数据返回异常!", Toast.LENGTH_SHORT)
				.show();
			}
		}
	};
	
	/**
	 * Created on the main thread, so the background loaders post here to touch views. what 1
	 * carries an employee list to display, 3 closes the screen after broadcasting Group_Exit, and
	 * 4 carries a room id to fetch from the server.
	 */
	Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1: {
				if(null != loadingDialog && loadingDialog.isShowing()){
	            	loadingDialog.dismiss();
	            	loadingDialog = null;
	            }
				List<Employee> employees = (List<Employee>) msg.obj;
				if (null != employees && employees.size() != 0) {
				
					//将群成员列表中的群主数据放到集合首位
					List<Employee> employeeList = new ArrayList<Employee>();
					if(employees != null && employees.size() > 0) {
						for(Employee employee : employees) {
							if(employee == null || employee.getMobile() == null  || employee.getMobile().length()==0)
								continue;
							if (employee.getMobile().equals(adminMobile)) {
								employeeList.add(0, employee);
							}else {
								employeeList.add(employee);
							}
						}
					}
				
				refreshMembers(employeeList);
				}
				break;
			}
			case 3: {
				Intent intent = new Intent();
				intent.setAction("com.calnolor.im.action.Group_Exit");
				sendBroadcast(intent);
				finish();
				break;
			}

			case 4: {
				final String roomName = (String) msg.obj;
				
				// The server fetch runs off the main thread. Its callback records the owner,
				// recomputes isAdmin and resolves the member phones through the local employee
				// table. It posts the result back as what 1, and only then stores the room's
				// member maps and owner mobile through a separately opened database handle that is
				// closed after the save.
				new Thread() {
					@Override
					public void run() {
						multiUserChatManager
								.loadGroupMembers(roomName, new GetGroupMemberCallback() {
									@Override
									public final void onMembersLoaded(String mobile,
											List<String> list) {
										adminMobile = mobile;
										
										updateAdminState();
										//将群成员列表中的群主数据放到集合首位
										List<Employee> employees = sqlTemplate.getEmployeesByPhones(list);
										List<Employee> employeeList = new ArrayList<Employee>();
										if(employees != null && employees.size() > 0) {
											for(Employee employee : employees) {
												if(employee == null || employee.getMobile() == null  || employee.getMobile().length()==0)
													continue;
												if (employee.getMobile().equals(adminMobile)) {
													employeeList.add(0, employee);
												}else {
													employeeList.add(employee);
												}
											}
										}
										
										Message msg = new Message();
										msg.obj = employeeList;
										msg.what = 1;
										dataHandler.sendMessage(msg);
										List<HashMap<String, Object>> membersList = new ArrayList<HashMap<String, Object>>();
										for (Employee employee : employeeList) {
											HashMap<String, Object> memberMap = new HashMap<String, Object>();
											memberMap.put("mobile", employee.getMobile());
											memberMap.put("name",employee.getName());
											memberMap.put("id", employee
													.getEmpid());
											membersList.add(memberMap);
										}
										
										SQLiteDatabase database = SQLiteDatabase
										.openDatabase(Constants
												.getDatabaseName(), "YOUR_DATABASE_PASSWORD",
												null, SQLiteDatabase.OPEN_READWRITE
														| SQLiteDatabase.NO_LOCALIZED_COLLATORS
														| SQLiteDatabase.CREATE_IF_NECESSARY);
										sqlTemplate.saveGroupMembers(database,
												roomName, membersList, mobile);
										
										database.close();
										
									}
								});
					}
				}.start();
				// Reopens the spinner while the fetch runs, but only if an earlier dismissal has
				// not already nulled it.
				if (null != loadingDialog) {
					loadingDialog.show();
				}
				break;
			}

			}
			super.handleMessage(msg);
		}
	};
	
	/**
     * 更新当前用户是否为管理员的状态
     */
	public final void updateAdminState() {
		// isAdmin is true only when adminMobile is non-empty and equals the logged-in user's
		// mobile; a null or empty adminMobile gives false.
		currentUserMobile = sqlTemplate.getCurrentMobile();
		if (!TextUtils.isEmpty(adminMobile)
				&& adminMobile.equals(currentUserMobile)) {
			isAdmin = true;
		} else {
			isAdmin = false;
		}
	}
	
	/**
	 * Handles taps on grid cells by position, relying on the cell order refreshMembers builds.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		final ChatSettingActivity activity;

		ItemClickListener(ChatSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In group chats, taps work only for the owner, checked against adminMobile rather
			// than isAdmin. The last cell (REMOVE) goes to the adapter; the one before it (ADD)
			// opens the person search when connected. Offline, a toast is chosen from NetworkState
			// values; if neither check matches, the tap does nothing.
			if (chatType == 1	|| chatType == 3) {
				if (adminMobile != null && adminMobile.equals(sqlTemplate
						.getCurrentMobile())) {
					if (position == activity.memberAdapter.getCount() - 1) {
						activity.memberAdapter.addPerson();
					} else if (position == activity.memberAdapter.getCount() - 2) {
						if (activity.xmppConnectionManager.getConnection()
								.isConnected()) {
							Intent intent = new Intent(activity,
									SearchPersonActivity.class);
							intent
									.putExtra("chatType", chatType);
							intent.putExtra("jid", chatJid);
							activity.startActivity(intent);
						} else if (NetworkState.getServerLinkState() != 4) {
							Toast.makeText(activity, "离线状态，无法创建群聊！", Toast.LENGTH_LONG).show();
						} else if (NetworkState.getNetState() != 2) {
							Toast.makeText(activity, "无可用网络，无法创建群聊！", Toast.LENGTH_LONG).show();
						}
					}
				}

			} else {
				// In a single chat the only action cell is ADD, placed last, which opens the
				// person search with this chat's type and jid.
				if (position == activity.memberAdapter.getCount() - 1) {
					Intent intent = new Intent(activity,
							SearchPersonActivity.class);
					//单聊,群聊添加
					intent.putExtra("chatType",
							chatType);
					intent.putExtra("jid", chatJid);
					activity.startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are reattached on every resume. Renaming needs chatType 1 or 3, a live
		// connection and isAdmin; it disables the title field and opens the rename screen with the
		// current name.
		groupNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public synchronized void onClick(View v) {
				if (chatType != 1
						&& chatType != 3) {
					Toast.makeText(ChatSettingActivity.this, "请先添加群组成员!", Toast.LENGTH_SHORT).show();
				} else if (chatType == 1
						|| chatType == 3) {

					multiUserChat = new MultiUserChat(xmppConnectionManager
							.getConnection(), chatJid);
					if (xmppConnectionManager.getConnection().isConnected()) {
						if (isAdmin) {

							titleText.setEnabled(false);
							groupNameButton
									.setBackgroundResource(R.drawable.rz_btn_cancel);
							Intent intent = new Intent(
									ChatSettingActivity.this,
									ChangeGroupNameActivity.class);
							intent.putExtra("jid", chatJid);
							intent.putExtra("strCurrentGroupName", titleText
									.getText().toString());
							intent.putExtra("mchatType", chatType);
							ChatSettingActivity.this.startActivity(intent);
						} else {
							Toast
									.makeText(ChatSettingActivity.this,
											"你不是管理员，没有修改权限。",
											Toast.LENGTH_LONG).show();

						}
					} else {
						Toast.makeText(ChatSettingActivity.this,
								"服务端无法连接！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// 监听清除消息记录事件
		clearHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClearHistoryConfirmDialog clearHistoryConfirmDialog = new ClearHistoryConfirmDialog(
						ChatSettingActivity.this, ChatSettingActivity.this);
				clearHistoryConfirmDialog.show();
			}
		});
		
		exitGroupButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ExitGroupConfirmDialog exitGroupConfirmDialog = new ExitGroupConfirmDialog(ChatSettingActivity.this, ChatSettingActivity.this);
				exitGroupConfirmDialog.show();
			}
		});
		
		// 监听点击事件
		backText.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 设置消息通知是否接收  true:接收; false:不接收只接收不弹出
		noticeToggle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup setting is stored per conversation under "isShow" plus conversationId,
				// as the string "true" or "false", defaulting to "true". A tap flips it and commit
				// writes it synchronously; any other stored string is left unchanged.
				String isShow= noticePrefs.getString("isShow" + conversationId, "true");
				if ("true".equals(isShow)) {
					noticeEditor.putString("isShow" + conversationId, "false");
					noticeToggle.setBackgroundResource(R.drawable.rz_toggle_off);
				} else if ("false".equals(isShow)) {
					noticeEditor.putString("isShow" + conversationId, "true");
					noticeToggle.setBackgroundResource(R.drawable.rz_toggle_on);
				}
				noticeEditor.commit();
			}
		});
		
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// A missing chatType extra means a single chat (0).
		if (!data.containsKey("chatType")) {
			chatType = 0;
		} else {
			chatType = data.getInt("chatType");
		}

		chatJid = data.getString("jid");
		
		// 去本地数据获取群组名称
		chatTitle=sqlTemplate.getGroupName(trimJid(chatType, chatJid));
		if(chatTitle==null||chatTitle.equals("")){
			chatTitle = data.getString("chatTitle");
		}
		titleText.setText(chatTitle);
		// Without a jid nothing else is loaded, and conversationId and the notification toggle are
		// not set up either.
		if (null == chatJid || chatJid.trim().equals("")) {
			return;
		}
		// Type 1 groups: local members are read on a background thread and posted to dataHandler.
		// An empty local list triggers a server fetch (what 4) only when NetworkState reports the
		// two values checked here; otherwise the empty list just closes the spinner. With local
		// members, the owner is read from the database before isAdmin is recomputed.
		if (chatType == 1) {

			new Thread() {
				@Override
				public void run() {
					String roomID = trimJid(chatType, chatJid);
					List<Employee> employees = sqlTemplate
							.getGroupMembers(roomID);
					List<Employee> employeeList = new ArrayList<Employee>();
					if(employees != null && employees.size() > 0) {
						for(Employee employee : employees) {
							if(employee == null || employee.getMobile() == null  || employee.getMobile().length()==0)
								continue;
							// adminMobile may not be known yet on the first load, leaving this
							// order unchanged; dataHandler sorts again after adminMobile is set.
							if (employee.getMobile().equals(adminMobile)) {
								employeeList.add(0, employee);
							}else {
								employeeList.add(employee);
							}
						}
					}
					if (null == employeeList || employeeList.size() == 0) {
						 if (NetworkState.getNetState() == 2 &&
								 NetworkState.getServerLinkState() == 4) {
							 // 请求服务器 获取群组信息
									Message msg = new Message();
									msg.obj = roomID;
									msg.what = 4;
									dataHandler.sendMessage(msg);
								} else {
							Message msg = new Message();
							msg.obj = employeeList;
							msg.what = 1;
							dataHandler.sendMessage(msg);
						}
					} else {
						Employee groupAdmin = sqlTemplate.getGroupOwner(roomID);
						if(groupAdmin != null) {
							adminMobile = groupAdmin.getMobile();
						}
						updateAdminState();
						Message msg = new Message();
						msg.obj = employeeList;
						msg.what = 1;
						dataHandler.sendMessage(msg);
					}

				}

			}.start();

		} else if (chatType == 0) {
			// Single chat: the peer's phone is the jid before "@", looked up synchronously on the
			// main thread. The rename row and exit button are hidden.
			List<String> mobiles = new ArrayList<String>();
			mobiles.add(chatJid.contains("@") ? chatJid.split("@")[0] : chatJid);
			List<Employee> employees = sqlTemplate
					.getEmployeesByPhones(mobiles);
			refreshMembers(employees);
			((RelativeLayout) findViewById(R.id.set_chat_title))
					.setVisibility(View.GONE);
			exitGroupButton.setVisibility(View.GONE);
		} else if (chatType == 3) {
			// A title left in groupPrefs under "groupChatTitle" is used once and then cleared, so
			// it overrides the stored name only on this visit.
			String title = groupPrefs.getString("groupChatTitle", "");
			if (!title.equals("")) {
				chatTitle = groupPrefs.getString("groupChatTitle", "");
				SharedPreferences.Editor groupChatEdit = groupPrefs.edit();
				groupChatEdit.putString("groupChatTitle", "");
				groupChatEdit.commit();
			}
			if(chatTitle!=null){
				titleText.setText(chatTitle);
			}
			new Thread() {
				@Override
				public void run() {
					String roomID = trimJid(chatType, chatJid);
					List<Employee> employees = sqlTemplate
							.getGroupMembers(roomID);
					List<Employee> employeeList = new ArrayList<Employee>();
					if(employees != null && employees.size() > 0) {
						for(Employee employee : employees) {
							if(employee == null || employee.getMobile() == null  || employee.getMobile().length()==0)
								continue;
							if (employee.getMobile().equals(adminMobile)) {
								employeeList.add(0, employee);
							}else {
								employeeList.add(employee);
							}
						}
					}
					// For type 3 the current user is treated as owner, which also enables the
					// owner-only taps in ItemClickListener; isAdmin is not recomputed here.
					adminMobile=sqlTemplate.getCurrentMobile();
					Message msg = new Message();
					msg.obj = employeeList;
					msg.what = 1;
					dataHandler.sendMessage(msg);
				}
			}.start();
		}
		// The session id keys the per-conversation popup setting read just below and flipped by
		// noticeToggle.
		conversationId = SystemManager.getInstance().dbFactory.chatSingleDAO.findSessionId(chatJid, chatType);
		String isShow = noticePrefs.getString("isShow" + conversationId, "true");
		if ("true".equals(isShow)) {
			noticeToggle.setBackgroundResource(R.drawable.rz_toggle_on);
		} else if ("false".equals(isShow)) {
			noticeToggle.setBackgroundResource(R.drawable.rz_toggle_off);
		}
	}
	
	/**
	 * 清除消息历史记录的对话框
	 */
	public class ClearHistoryConfirmDialog extends Dialog implements View.OnClickListener{
		// 消息提示
		private TextView messageText;
		// 取消按钮
		private Button cancelButton;
		// 确认按钮
		private Button confirmButton;
		// 底层Activity
		final ChatSettingActivity activity;
		
		/**
		 * Confirmation dialog for clearing this chat's messages. In the shown use both arguments
		 * are this activity: one serves as the owner window, the other for callbacks.
		 */
		public ClearHistoryConfirmDialog(ChatSettingActivity activity, Activity owner) {
			super(owner);
			this.activity = activity;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The title feature must be requested before setContentView, as the platform requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.confirm_dialog);
			messageText = (TextView) findViewById(R.id.message);
			messageText.setText("确认要删除消息历史记录吗？");
			confirmButton = (Button) findViewById(R.id.confirm);
			cancelButton = (Button) findViewById(R.id.cancel);
			confirmButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm:
				// Messages are keyed by the part before "@": single chats delete their session
				// messages and groups clear theirs. A broadcast then lets message lists refresh,
				// ChattingActivity is flagged, and this screen closes. Any button dismisses the
				// dialog.
				String bareJid = chatJid.split("@")[0];
				if (chatType != 1
						&& chatType != 3) {
					sqlTemplate.deleteSessionMessages(bareJid);
				} else{
					sqlTemplate.clearSessionMessages(bareJid);
				}
				// 发送广播更新消息列表
				Intent intent = new Intent();
				intent.setAction("com.calnolor.im.action.Group_chat_clear");
				activity.sendBroadcast(intent);

				Toast.makeText(activity, "历史记录已清除!", Toast.LENGTH_SHORT).show();
				ChattingActivity.clearHistoryFlag = true;
				activity.finish();
				break;
			default:
				break;
			}
			dismiss();
		}
	}
	
	/**
	 * 退出群聊对话框
	 *
	 */
	public class ExitGroupConfirmDialog extends Dialog implements View.OnClickListener{
		// 消息提示
		private TextView messageText;
		// 取消按钮
		private Button cancelButton;
		// 确认按钮
		private Button confirmButton;
		// 底层Activity
		final ChatSettingActivity activity;
		
		/**
		 * Confirmation dialog for leaving and deleting the group. Nothing happens without a
		 * network connection, and chat types other than 1 and 3 only dismiss it.
		 */
		public ExitGroupConfirmDialog(ChatSettingActivity activity, Activity owner) {
			super(owner);
			this.activity = activity;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.confirm_dialog);
			messageText = (TextView) findViewById(R.id.message);
			messageText.setText("确认要退出并删除该群组吗？");
			confirmButton = (Button) findViewById(R.id.confirm);
			cancelButton = (Button) findViewById(R.id.cancel);
			confirmButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm:
				multiUserChat = new MultiUserChat(activity.xmppConnectionManager.getConnection(), chatJid);
				if (CheckNetState.isNetworkConnected(activity)) {
					// Type 3 groups are removed locally and resynced into groupPrefs, then the
					// screen closes at once without a server call.
					if (chatType == 3) {
						sqlTemplate.deleteGroup(chatJid.split("@")[0]);
						//本地删除存储群组
						sqlTemplate.syncGroupContacts(activity.groupPrefs);
						Intent intent = new Intent();
						intent.setAction("com.calnolor.im.action.Group_Exit");
						activity.sendBroadcast(intent);
						activity.finish();	
					} else if (chatType == 1) {
						String phoneNum = sqlTemplate
								.getCurrentMobile();
						String roomId = chatJid.split("@")[0];
						if (null == activity.exitDialog) {
							activity.exitDialog = new ProgressDialog(
									activity);
							activity.exitDialog
									.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							activity.exitDialog.setMessage("正在退出!");
							activity.exitDialog
									.setIcon(R.drawable.loading);
							activity.exitDialog
									.setIndeterminate(false);
							activity.exitDialog.setCancelable(false);
						}
						activity.exitDialog.show();
						Employee employee = sqlTemplate
						.getEmployeeByMobile(sqlTemplate.getCurrentMobile());
						if (!activity.isAdmin) {
							String textExit = "@addorexit" + chatJid + "-"
							+ employee.getName() + "退出了该群!";
							try {
								multiUserChat.sendMessage(textExit);
							} catch (XMPPException e) {
								e.printStackTrace();
							}
						}
						//本地删除群组
						sqlTemplate.deleteGroup(roomId);
						VenusActivity.getInstance().nativesendeventstring(4098, "");
						// 通知服务器删除群组成员
						new OperateGroupAsyncTask(activity.operateHandler)
						.execute(new String[] { "del", roomId,
								phoneNum, "0" });
						
					}
				} else {
					Toast.makeText(activity, "请检查网络!", Toast.LENGTH_LONG)
							.show();
				}
				break;
			default:
				break;
			}
			dismiss();
		}
	}

}
