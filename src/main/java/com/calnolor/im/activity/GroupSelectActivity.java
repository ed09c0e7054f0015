/*
 * Shows the locally stored groups in two tabs, type "0" groups and type "1" groups, by filling one
 * shared list from a local database template and redrawing it through one of two adapters. The
 * selected tab is kept as a tag on the tab layout, and that tag decides which chat screen an item
 * click opens and what the add button passes on. When the type "1" tab is selected, a saved
 * preference value decides what happens next. It either fetches groups from the server in an
 * AsyncTask, whose reply is parsed, saved locally and redrawn through a Handler, or it asks the
 * template to sync when the network is up. Database helpers live in static fields, are created on
 * first use and are reused.
 */
package com.calnolor.im.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.wbtech.common.CheckNetState;
import com.calnolor.entity.GroupJson;
import com.calnolor.entity.eid;
import com.calnolor.entity.group_members;
import com.calnolor.jttxl.ui.im.db.DBManager;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.nim.activity.BaseActivity;
import com.calnolor.nim.utily.ResolutionUtily;
import com.calnolor.nim.utily.http.HttpURLTools;
import com.calnolor.video.caller.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSelectActivity extends BaseActivity {

    protected static final String TAG = GroupSelectActivity.class
	    .getSimpleName();

    /**
     * Backing list shared by both adapters; loadGroups is handed this same list, so whichever
     * adapter is attached shows what it holds once notified.
     */
    List<HashMap<String, Object>> chatGroups = new ArrayList<HashMap<String, Object>>();;

    /**
     * Static, so the first instance builds the helpers and later instances reuse them; onCreate
     * creates the manager before the template because the template is built from it.
     */
    static IMSQLiteTemplate templateDb = null;
    private static DBManager dbManager = null;

    ListView listView;

    SimpleAdapter chatAdapter;
    SimpleAdapter sendAdapter;

    private TextView titleView;

    Button chatTabButton = null;
    Button sendTabButton = null;

    ImageView chatIcon;
    ImageView sendIcon;

    private Button addButton = null;

    /**
     * Its tag records the selected tab: "" until onCreate picks one, then "chat_group" or
     * "send_group"; item clicks, tab guards and the add button all branch on it.
     */
    LinearLayout tabLayout = null;

    /**
     * Its "state_group" value, read with a default of "0", chooses between fetching groups from
     * the server and syncing; the sync call also receives this object.
     */
    private SharedPreferences groupPrefs; // 记录群组信息同步到服务器

    private RelativeLayout titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.im_group_select);

	titleBar = (RelativeLayout) findViewById(R.id.group_select_relative);
	int resid = R.dimen.title_height;
	int heightPixels = this.getResources().getDimensionPixelSize(resid);
	// The title height from resources is scaled for the screen resolution before being applied to
	// the bar.
	int realheight = ResolutionUtily.scaleSize(this, heightPixels);
	titleBar.getLayoutParams().height = realheight;

	String databaseName = Constants.getDatabaseName();
	if (dbManager == null) {
	    dbManager = DBManager.getInstance(GroupSelectActivity.this, databaseName);
	}

	if (templateDb == null) {
	    templateDb = IMSQLiteTemplate.getInstance(dbManager);
	}

	listView = (ListView) findViewById(R.id.im_group_select_listView);

	// Both adapters bind each map's "name" key to the same text view and differ only in row
	// layout, so switching adapters changes the look without copying data.
	chatAdapter = new SimpleAdapter(this, chatGroups,
		R.layout.im_group_select_row, new String[] { "name" },
		new int[] { R.id.im_groups_row_txtView });

	sendAdapter = new SimpleAdapter(this, chatGroups,
		R.layout.im_group_select_row_send,
		new String[] { "name" },
		new int[] { R.id.im_groups_row_txtView });

	listView.setAdapter(chatAdapter);

	titleView = (TextView) findViewById(R.id.titleView);

	chatTabButton = (Button) findViewById(R.id.im_group_chat_list_btn);

	sendTabButton = (Button) findViewById(R.id.im_group_send_list_btn);

	addButton = (Button) findViewById(R.id.im_group_add_button);

	tabLayout = (LinearLayout) findViewById(R.id.im_group_tabs_linearLayout);

	chatIcon = (ImageView) findViewById(R.id.chat_group_icon);
	sendIcon = (ImageView) findViewById(R.id.send_group_icon);

	titleView.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {
		GroupSelectActivity.this.finish(); // 返回
	    }
	});

	listView.setOnItemClickListener(new ListView.OnItemClickListener() {

	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {

		Intent intent = new Intent();

		HashMap<String, Object> hashMap = chatGroups.get(position);

		// The chat tab opens ChattingActivity with the group id plus a conference-domain suffix
		// and chatType 1; the send tab opens GroupChattingActivity with a group-domain suffix and
		// chatType 3; the picker then closes.
		if (tabLayout.getTag().equals("chat_group")) {
		    intent = new Intent(GroupSelectActivity.this,
			    ChattingActivity.class);
		    intent.putExtra("params", hashMap.get("id")
			    + "@conference.127.0.0.1");
		    intent.putExtra("chatType", 1);
		    intent.putExtra("reload", true);
		}

		if (tabLayout.getTag().equals("send_group")) {
		    intent = new Intent(GroupSelectActivity.this,
			    GroupChattingActivity.class);
		    intent.putExtra("params", hashMap.get("id")
			    + "@group.127.0.0.1");
		    intent.putExtra("chatType", 3);
		}

		startActivity(intent);
		GroupSelectActivity.this.finish(); // 关闭当前页面
	    }
	});

	chatTabButton.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {

		// Skips the reload when the chat tab is already selected; the first call from onCreate
		// passes because the tag starts as "".
		if (!tabLayout.getTag().equals("chat_group")) {
		    chatTabButton.setTextColor(Color.rgb(69, 169, 218));
		    sendTabButton.setTextColor(Color.rgb(132, 129, 124));

		    chatIcon.setVisibility(View.VISIBLE);
		    sendIcon.setVisibility(View.INVISIBLE);

		    tabLayout.setTag("chat_group");

		    // Type "0" groups are loaded before the chat adapter is reattached and notified.
		    templateDb.loadGroups(chatGroups, "0");
		    listView.setAdapter(chatAdapter);
		    chatAdapter.notifyDataSetChanged();
		}
	    }
	});

	sendTabButton.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {

		switchToSendGroup();
	    }
	});

	addButton.setOnClickListener(new View.OnClickListener() {

	    public void onClick(View v) {
		Intent intent = new Intent(GroupSelectActivity.this,
			SearchPersonActivity.class);

		// The current tab tag is passed on as "group_add_type", and this screen closes behind the
		// search screen.
		intent.putExtra("group_add_type", tabLayout.getTag().toString());

		startActivity(intent);
		GroupSelectActivity.this.finish(); // 关闭当前页面
	    }
	});

	// Must run before the initial tab selection below, because both the chat guard and
	// switchToSendGroup call getTag().equals, which would throw on a null tag.
	tabLayout.setTag("");

	groupPrefs = getSharedPreferences("groupchatprf", MODE_PRIVATE);

	Intent intent = getIntent();
	// A "groupChat" value of "send_group" opens on the send tab; any other value, or none, opens
	// on the chat tab.
	String groupChat = intent.getStringExtra("groupChat");

	// 点击跳转的方式
	if (groupChat != null && groupChat.equals("send_group")) {
	    switchToSendGroup();
	} else {
	    chatTabButton.performClick();
	    // When "save_to_sqllite" is present, the tag moves to "send_group" and type "1" groups are
	    // loaded while chatAdapter stays attached, so those rows use the chat row layout.
	    String isSaveCurrentMobile = intent.getStringExtra("save_to_sqllite");// 判断是否存储到sqlist
	    if (isSaveCurrentMobile != null) {
		if (tabLayout.getTag().equals("send_group")) {
		    return;
		}
		tabLayout.setBackgroundResource(R.drawable.im_group_send_tabs);
		tabLayout.setTag("send_group");
		templateDb.loadGroups(chatGroups, "1");
		chatAdapter.notifyDataSetChanged();

		// 是否已经上传服务器
		String state = groupPrefs.getString("state_group", "0");

		// Traced over the branches: state "1" syncs when online, whether the list is empty or not;
		// state "0" fetches from the server only when the list is empty; any other value does
		// nothing.
		if (chatGroups == null || chatGroups.size() == 0) {
		    if (state.equals("0")) {
			// 获取人员通信录并插入SQLlite
			GetDataTask getDataTask = new GetDataTask(
				GroupSelectActivity.this);
			getDataTask.execute();
		    } else if (state.equals("1")) { // 调用同步
			boolean isNetworkConnected = CheckNetState
				.isNetworkConnected(GroupSelectActivity.this);
			if (isNetworkConnected) {
			    templateDb.syncGroupContacts(groupPrefs);
			} else {
			    Toast.makeText(GroupSelectActivity.this,
				    "上传服务器失败,请检查网络!", Toast.LENGTH_LONG).show();
			}
		    }
		} else if (!state.equals("0")) {
		    if (state.equals("1")) { // 调用同步
			boolean isNetworkConnected = CheckNetState
				.isNetworkConnected(GroupSelectActivity.this);
			if (isNetworkConnected) {
			    templateDb.syncGroupContacts(groupPrefs);
			} else {
			    Toast.makeText(GroupSelectActivity.this,
				    "上传服务器失败,请检查网络!", Toast.LENGTH_LONG).show();
			}
		    }
		}
	    }
	}
    }

    /**
     * Selects the send tab, reloads type "1" groups with sendAdapter attached, then applies the
     * same state rule as onCreate; it does nothing if the send tab is already selected.
     */
    final void switchToSendGroup() {
	if (tabLayout.getTag().equals("send_group")) {
	    return;
	} else {
	    chatTabButton.setTextColor(Color.rgb(132, 129, 124));
	    sendTabButton.setTextColor(Color.rgb(69, 169, 218));

	    chatIcon.setVisibility(View.INVISIBLE);
	    sendIcon.setVisibility(View.VISIBLE);

	    tabLayout.setTag("send_group");

	    listView.setAdapter(sendAdapter);
	    // The adapter is attached first and notified after loading, so the list draws the
	    // refreshed rows.
	    templateDb.loadGroups(chatGroups, "1");
	    sendAdapter.notifyDataSetChanged();

	    // 是否已经上传服务器
	    String state = groupPrefs.getString("state_group", "0");

	    if (chatGroups == null || chatGroups.size() == 0) {
		if (state.equals("0")) { // 无数据插入sqllite
		    // 获取群组并插入SQLlite
		    GetDataTask getDataTask = new GetDataTask(
			    GroupSelectActivity.this);
		    getDataTask.execute();
		} else if (state.equals("1")) { // 调用同步
		    boolean isNetworkConnected = CheckNetState
			    .isNetworkConnected(GroupSelectActivity.this);
		    if (isNetworkConnected) {
			templateDb.syncGroupContacts(groupPrefs);
		    } else {
			Toast.makeText(GroupSelectActivity.this,
				"上传服务器失败,请检查网络!", Toast.LENGTH_LONG).show();
		    }
		}
	    } else if (!state.equals("0")) {
		if (state.equals("1")) { // 调用同步
		    boolean isNetworkConnected = CheckNetState
			    .isNetworkConnected(GroupSelectActivity.this);
		    if (isNetworkConnected) {
			templateDb.syncGroupContacts(groupPrefs);
		    } else {
			Toast.makeText(GroupSelectActivity.this,
				"上传服务器失败,请检查网络!", Toast.LENGTH_LONG).show();
		    }
		}
	    }
	}
    }

    /**
     * Fetches all groups for the current mobile over HTTP off the main thread, then hands
     * non-empty text to handleResponse back on the main thread.
     */
    class GetDataTask extends AsyncTask<Object, Integer, Object> {

	final GroupSelectActivity activity;

	GetDataTask(GroupSelectActivity activity) {
	    this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
	    String url = "http://203.0.113.10:8089/ImServer/im/sgroup/getcontract/all/"
		    + templateDb.getCurrentMobile();
	    return HttpURLTools.request(url, null);
	}

	@Override
	protected void onPostExecute(Object result) {
	    // The result is cast to String, so the request must yield a String or null; null bodies
	    // and whitespace-only bodies are dropped.
	    String content = (String) result;
	    super.onPostExecute(content);
	    content = TextUtils.isEmpty(content) ? "" : content.trim();
	    if (!"".equals(content)) {
		activity.handleResponse(content);
	    }
	}
    }

    /**
     * Acts only on responses containing the "msg":"成功" marker, and takes the text from just after
     * "rows": (7 characters) through the last "]". For example, {"msg":"成功","rows":[{..}]} yields
     * [{..}]. It always returns null, and results reach the screen through parseGroups' handler
     * messages.
     */
    protected final List<HashMap<String, Object>> handleResponse(final String response) {

	String msg = "";
	if (response.contains("\"msg\":\"成功\"")) {
	    msg = response.substring(response.indexOf("\"rows\":") + 7,
		    response.lastIndexOf("]") + 1);
	    parseGroups(msg);
	}

	return null;
    }

    /**
     * Member maps for the group being parsed; cleared at the start of each group so each saveGroup
     * call gets only that group's members.
     */
    private List<HashMap<String, Object>> groupRows = new ArrayList<HashMap<String, Object>>();

    @SuppressWarnings("unchecked")
    private List<HashMap<String, Object>> parseGroups(String msg) {
	JSONObject row = null;
	try {
	    // A JSONException on any row ends the loop, and groups saved before it stay saved.
	    JSONArray jsonArray = new JSONArray(msg);
	    for (int i = 0; i < jsonArray.length(); i++) {
		groupRows.clear();// 清空上次同步数据
		List<eid> eidsInt = new ArrayList<eid>();
		row = (JSONObject) jsonArray.get(i);

		// 群组信息
		GroupJson groupInfo = new GroupJson();

		group_members groupMembers = new group_members();

		// Each row needs a "group_members" array whose entries carry "eid", plus "group_name",
		// "group_sign" and "group_capacity"; a missing key throws JSONException.
		JSONArray list = row.getJSONArray("group_members");

		for (int j = 0; j < list.length(); j++) {
		    JSONObject group_member = (JSONObject) list.get(j);

		    String str_group_member_eid = group_member.getString("eid");
		    // 群组成员
		    eid id = new eid();

		    id.setEid(str_group_member_eid);

		    eidsInt.add(id);
		    HashMap<String, Object> hashMap = new HashMap<String, Object>();
		    hashMap.put("id", group_member.getString("eid"));
		    groupRows.add(hashMap);
		}

		// 群组
		groupMembers.setEids(eidsInt);

		String str_group_name = row.getString("group_name");
		String str_group_sign = row.getString("group_sign");
		String str_group_capacity = row.getString("group_capacity");
		groupInfo.setGroup_name(str_group_name);
		groupInfo.setGroup_sign(str_group_sign);
		groupInfo.setGroup_capacity(str_group_capacity);
		groupInfo.setGroup_members(groupMembers);

		// 本地化
		String shortId = java.util.UUID.randomUUID().toString()
			.replaceAll("[^\\d]", "").substring(0, 5);
		// The local id is a random UUID with non-digits stripped, cut to its first five digits;
		// the group is saved under it with type "1" and the current mobile.
		templateDb.saveGroup(shortId, str_group_name, str_group_name,
			groupRows, "1", templateDb.getCurrentMobile());

		String jid = shortId + "@group.127.0.0.1";
		// split("@")[0] gives back shortId, so the mark is set on the group just saved.
		templateDb.updateGroupMark1(jid.split("@")[0], "1");// 群组同步更新数据库

		// One message per parsed group, each making the handler reload the list.
		handler.sendEmptyMessage(1);

	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread constructing the
     * activity; message 1 reloads type "1" groups and notifies both adapters, since both read the
     * shared list.
     */
    private Handler handler = new Handler() {
	public void handleMessage(android.os.Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case 1:
		templateDb.loadGroups(chatGroups, "1");
		chatAdapter.notifyDataSetChanged();
		sendAdapter.notifyDataSetChanged();
		break;

	    default:
		break;
	    }
	}
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    GroupSelectActivity.this.finish();
	}
	// Returns true for every key, so no key event falls through to default handling; only back
	// finishes the screen.
	return true;
    }

    public void onPostExecute(int statusCode, Map<String, Object> response) {
    }
}
