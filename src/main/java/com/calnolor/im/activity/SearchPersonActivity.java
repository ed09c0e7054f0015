package com.calnolor.im.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.im.comm.CompanyList;
import com.calnolor.im.comm.DepartmentList;
import com.calnolor.im.comm.EmployeeSub;
import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.im.util.MessageNoticeUtil;
import com.calnolor.jttxl.ui.im.db.DBManager;
import com.calnolor.nim.activity.BaseActivity;
import com.calnolor.nim.manager.SystemManager;
import com.calnolor.video.caller.Constants;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 选人建群: picks colleagues from the company's department tree (or by searching) to start a
 * chat room, a send group (extra "group_add_type" = "send_group"), or to change the members of
 * an existing group (extras "jid" and "chatType"). Its listeners and tasks are the
 * SearchPerson... classes of this package.
 */
public class SearchPersonActivity extends BaseActivity {
	/**
	 * Shared by all instances; the first onCreate creates it.
	 */
	static IMSQLiteTemplate dbTemplate = null;

	SystemManager app;
	/** "send_group" for a send group, else a chat room */
	String entryType = "";
	final String groupEntryType = "send_group";
	/** existing group being changed, or null */
	String roomJid;
	int roomType;
	String selfMobile;
	MultiUserChat chat;

	/** chosen members (mobile, name, id[, department]) */
	List<HashMap<String, Object>> selectedList = new ArrayList<HashMap<String, Object>>();
	/** mobile -> mobile, mobile + "entry" -> its map in selectedList, deptId -> deptId */
	HashMap<String, Object> selectedMap = new HashMap<String, Object>();
	/** members of the existing group */
	List<HashMap<String, Object>> originalMembers = new ArrayList<HashMap<String, Object>>();
	List<String> addedNames = new ArrayList<String>();
	List<String> removedNames = new ArrayList<String>();

	/** companies, each map holding its CompanyList under "obj" and its name under "name" */
	List<HashMap<String, Object>> companyData = new ArrayList<HashMap<String, Object>>();
	int companyIndex = 0;
	String rootDeptId = "0";
	String rootDeptType = "1";
	/** rows of the tree: departments (type 1) and people (type 2, 3 for a flat company) */
	List<HashMap<String, Object>> departmentData = new ArrayList<HashMap<String, Object>>();
	List<EmployeeSub> companyEmployees;

	List<HashMap<String, Object>> searchResults = new ArrayList<HashMap<String, Object>>();
	boolean isSearchMode = false;
	int pageStart = 0;
	int pageSize = 20;
	int lastVisibleIndex = 0;
	boolean hasMore = false;
	int totalCount = 0;
	Runnable loadMoreTask = new SearchPersonLoadMoreTask(this);

	PersonAdapter departmentAdapter;
	SearchPersonAdapter personAdapter;
	SelectedPersonAdapter selectedAdapter;
	EditText searchInput;
	View clearSearchButton;
	View searchContainer;
	View listContainer;
	View emptyView;
	ListView personListView;
	TextView companyNameText;
	TextView selectedCountText;
	PopupWindow companyPopup;
	ProgressDialog progressDialog;
	SharedPreferences.Editor prefs;
	SearchPersonUiHandler uiHandler = new SearchPersonUiHandler(this);
	SearchPersonOperateResultHandler operateHandler = new SearchPersonOperateResultHandler(this);

	/** A new room id: the time in ms and three random digits. */
	static String generateRoomId() {
		// The suffix is always three digits (100-999), e.g. time 1234567890123 and 357 give
		// "1234567890123357".
		return System.currentTimeMillis() + String.valueOf(100 + new Random().nextInt(900));
	}

	/** The group id in the tables: the JID without domain (and, for type 2, without resource). */
	static String getRoomKey(int type, String jid) {
		String key = jid;
		if (type == 2 && key.contains("/")) {
			key = key.split("/")[0];
		}
		return key.contains("@") ? key.split("@")[0] : key;
	}

	/** The creator of a new room is the user: remembered and put among the members. */
	static void prepareGroupCreator(SearchPersonActivity activity, Employee creator) {
		activity.selfMobile = creator.getMobile();
		addCurrentUserToMembers(activity, creator);
	}

	/** Puts the user first among the chosen members unless already there. */
	static void addCurrentUserToMembers(SearchPersonActivity activity, Employee self) {
		// A null user or one already chosen adds nothing, so the user never appears twice.
		if (self == null || activity.selectedMap.containsKey(self.getMobile())) {
			return;
		}
		HashMap<String, Object> member = new HashMap<String, Object>();
		member.put("mobile", self.getMobile());
		member.put("name", self.getName());
		member.put("id", self.getEmpid());
		activity.selectedList.add(0, member);
		activity.selectedMap.put(self.getMobile(), self.getMobile());
		// The "entry" key holds the same map object as selectedList, so removal by that object
		// finds it.
		activity.selectedMap.put(self.getMobile() + "entry", member);
	}

	/** Shows the wait dialog from any thread. */
	static void showWaitDialog(final SearchPersonActivity activity) {
		// Can be called from a worker thread; the dialog is built once and then only shown again.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.progressDialog == null) {
					activity.progressDialog = new ProgressDialog(activity);
					activity.progressDialog.setMessage("请稍候...");
					activity.progressDialog.setCancelable(false);
				}
				activity.progressDialog.show();
			}
		});
	}

	/** Search mode with an empty query. */
	static void resetSearchUi(SearchPersonActivity activity) {
		activity.isSearchMode = true;
		activity.searchInput.setText("");
		activity.searchResults.clear();
		activity.pageStart = 0;
		activity.pageSize = 20;
		activity.emptyView.setVisibility(View.GONE);
	}

	/** First page of the people matching the query (mobile, pinyin initials or name). */
	static void filterContacts(SearchPersonActivity activity) {
		activity.isSearchMode = true;
		activity.hasMore = true;
		activity.totalCount = 0;
		// Runs the first query on the calling thread before the empty view is decided.
		loadPageAsync(activity, activity.pageStart);
		// The empty view appears only for a non-empty query whose first page found nobody.
		activity.emptyView.setVisibility(activity.searchResults.isEmpty()
				&& activity.searchInput.getText().length() > 0 ? View.VISIBLE : View.GONE);
	}

	/** Asks for the next page after the list has settled (SearchPersonLoadPageThread). */
	static void loadPage(SearchPersonActivity activity, int start) {
		new SearchPersonLoadPageThread(activity).start();
	}

	/** Appends the page of results that starts at row start. */
	static void loadPageAsync(SearchPersonActivity activity, int start) {
		String query = activity.searchInput.getText().toString().trim();
		// With no query or no further pages, the list is only redrawn and no query runs.
		if (!activity.hasMore || TextUtils.isEmpty(query)) {
			activity.personAdapter.notifyDataSetChanged();
			return;
		}
		List<HashMap<String, Object>> page = activity.app.dbFactory.companyDAO.searchEmployees(query, start);
		if (page == null) {
			page = new ArrayList<HashMap<String, Object>>();
		}
		activity.searchResults.addAll(page);
		// A full page of 20 means more may follow; e.g. 45 matches give pages of 20, 20 and 5, and
		// paging ends after the 5.
		activity.hasMore = page.size() == 20;
		activity.totalCount = activity.searchResults.size();
		activity.personAdapter.notifyDataSetChanged();
	}

	/** Shows the chosen company's name. */
	static void updateCompanySelection(SearchPersonActivity activity) {
		// An index past the list leaves the name and the stored index unchanged.
		if (activity.companyIndex < activity.companyData.size()) {
			activity.companyNameText.setText(activity.companyData.get(activity.companyIndex).get("name").toString());
			if (activity.prefs != null) {
				activity.prefs.putInt("company_index", activity.companyIndex);
				activity.prefs.commit();
			}
		}
	}

	/** The top departments of a company with a tree. */
	static void loadCompanyEmployees(SearchPersonActivity activity, int index, String deptId, String deptType) {
		activity.departmentData.clear();
		CompanyList company = (CompanyList) activity.companyData.get(index).get("obj");
		List<DepartmentList> departments = activity.app.dbFactory.companyDAO.findDepartments(deptId, company.id);
		if (departments != null) {
			activity.departmentData.addAll(departmentRows(departments, 0));
		}
	}

	/** The people of a flat company, one row each. */
	static void loadEmployeesByDepartment(SearchPersonActivity activity, List<EmployeeSub> employees, String companyId) {
		activity.departmentData.clear();
		// A null list leaves the tree empty.
		if (employees == null) {
			return;
		}
		for (int i = 0; i < employees.size(); i++) {
			HashMap<String, Object> row = personRow(employees.get(i), 0, i, employees.size());
			// Rows of a flat company get type 3 and the company id as their department.
			row.put("type", 3);
			row.put("department", companyId);
			activity.departmentData.add(row);
		}
	}

	/** Reads a department's sub-departments and people. */
	static void loadDepartmentMembers(SearchPersonActivity activity, int index, DepartmentList department) {
		CompanyList company = (CompanyList) activity.companyData.get(index).get("obj");
		department.subList = activity.app.dbFactory.companyDAO.findDepartments(department.id, company.id);
		department.employees = activity.app.dbFactory.companyDAO.findDepartmentEmployees(department.id);
	}

	private static List<HashMap<String, Object>> departmentRows(List<DepartmentList> departments, int level) {
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < departments.size(); i++) {
			DepartmentList department = departments.get(i);
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("type", 1);
			row.put("name", department.name);
			row.put("id", department.id);
			row.put("level", level);
			row.put("changeColor", 0);
			row.put("position", rowPosition(i, departments.size()));
			row.put("department", department);
			rows.add(row);
		}
		return rows;
	}

	private static HashMap<String, Object> personRow(EmployeeSub employee, int level, int i, int count) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("type", 2);
		row.put("name", employee.name);
		row.put("id", employee.id);
		row.put("mobile", employee.tel);
		row.put("level", level);
		row.put("position", rowPosition(i, count));
		return row;
	}

	private static String rowPosition(int i, int count) {
		// For example count 3 gives first, middle, last; a single row is "first".
		return i == 0 ? "first" : (i == count - 1 ? "last" : "middle");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_search_person);
		if (dbTemplate == null) {
			dbTemplate = IMSQLiteTemplate.getInstance(DBManager.getInstance(this, Constants.getDatabaseName()));
		}
		app = SystemManager.getInstance();
		selfMobile = IMSQLiteTemplate.getCurrentMobile();
		prefs = getSharedPreferences("groupchatprf", MODE_PRIVATE).edit();
		Intent intent = getIntent();
		// Without the extra, entryType stays "" and a chat room is made.
		if (intent.getStringExtra("group_add_type") != null) {
			entryType = intent.getStringExtra("group_add_type");
		}
		roomJid = intent.getStringExtra("jid");
		// A missing chatType gives 0, which loadOriginalMembers treats as a one-to-one chat.
		roomType = intent.getIntExtra("chatType", 0);
		// Runs before the adapters exist; they get the same lists, so the preselection shows.
		loadOriginalMembers();

		searchInput = (EditText) findViewById(R.id.search_input);
		clearSearchButton = findViewById(R.id.search_clear);
		searchContainer = findViewById(R.id.search_container);
		listContainer = findViewById(R.id.list_container);
		emptyView = findViewById(R.id.search_empty);
		personListView = (ListView) findViewById(R.id.search_person_list);
		ListView treeList = (ListView) findViewById(R.id.search_tree_list);
		companyNameText = (TextView) findViewById(R.id.search_company_name);
		selectedCountText = (TextView) findViewById(R.id.search_selected_count);
		AbsListView selectedGrid = (AbsListView) findViewById(R.id.search_selected_grid);

		departmentAdapter = new PersonAdapter(this, departmentData, selectedMap);
		personAdapter = new SearchPersonAdapter(this, searchResults, selectedMap);
		selectedAdapter = new SelectedPersonAdapter(this, selectedList, selectedMap, originalMembers);
		treeList.setAdapter(departmentAdapter);
		treeList.setOnItemClickListener(new SearchPersonItemClickListener(this));
		treeList.setOnTouchListener(new SearchPersonTreeTouchListener(this));
		personListView.setAdapter(personAdapter);
		personListView.setOnItemClickListener(new SearchPersonItemClickListener(this));
		personListView.setOnScrollListener(new SearchPersonScrollListener(this));
		personListView.setOnTouchListener(new SearchPersonResultsTouchListener(this));
		selectedGrid.setAdapter(selectedAdapter);
		selectedGrid.setOnItemClickListener(new SearchPersonSelectedItemClickListener(this));

		searchInput.addTextChangedListener(new SearchPersonQueryWatcher(this));
		clearSearchButton.setOnClickListener(new SearchPersonClearClickListener(this));
		findViewById(R.id.search_button).setOnClickListener(new SearchPersonSearchClickListener(this));
		findViewById(R.id.search_cancel).setOnClickListener(new SearchPersonCancelClickListener(this));
		findViewById(R.id.search_tree_refresh).setOnClickListener(new SearchPersonRefreshClickListener(this));
		findViewById(R.id.search_back).setOnClickListener(new SearchPersonBackClickListener(this));
		findViewById(R.id.search_confirm).setOnClickListener(new SearchPersonConfirmClickListener(this));
		companyNameText.setOnClickListener(new SearchPersonCompanyClickListener(this));

		List<CompanyList> companies = app.dbFactory.companyDAO.findCompanies();
		if (companies != null) {
			for (CompanyList company : companies) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("obj", company);
				item.put("name", company.name);
				companyData.add(item);
			}
		}
		// The stored index is clamped to the company list, e.g. 5 with three companies gives 2;
		// with none it gives 0.
		companyIndex = Math.min(getSharedPreferences("groupchatprf", MODE_PRIVATE).getInt("company_index", 0),
				Math.max(0, companyData.size() - 1));
		// The tree mode is set up before the company's rows are loaded into it.
		refreshData();
		showCompany();
		selectedCountText.setText("已选了" + selectedList.size() + "人");
	}

	/** The members of the group being changed become the first choice. */
	private void loadOriginalMembers() {
		if (TextUtils.isEmpty(roomJid)) {
			return;
		}
		List<Employee> members;
		if (roomType == 0) {
			members = new ArrayList<Employee>();
			// For a one-to-one chat the peer's mobile is the JID's local part.
			Employee peer = IMSQLiteTemplate.getEmployeeByMobile(getRoomKey(0, roomJid));
			if (peer != null) {
				members.add(peer);
			}
		} else {
			members = IMSQLiteTemplate.getGroupMembers(getRoomKey(roomType, roomJid));
		}
		if (members == null) {
			return;
		}
		for (Employee employee : members) {
			HashMap<String, Object> member = new HashMap<String, Object>();
			member.put("mobile", employee.getMobile());
			member.put("name", employee.getName());
			member.put("id", employee.getEmpid());
			originalMembers.add(member);
			// Existing members start chosen, with the same map object in originalMembers and
			// selectedList.
			selectedList.add(member);
			selectedMap.put(employee.getMobile(), employee.getMobile());
			selectedMap.put(employee.getMobile() + "entry", member);
		}
	}

	private void showCompany() {
		if (companyData.isEmpty()) {
			companyNameText.setText("");
			return;
		}
		CompanyList company = (CompanyList) companyData.get(companyIndex).get("obj");
		// orgFlag "0" marks a company without departments: its people are listed flat.
		if ("0".equals(company.orgFlag)) {
			companyEmployees = app.dbFactory.companyDAO.findCompanyEmployees(company.id);
			loadEmployeesByDepartment(this, companyEmployees, company.id);
		} else {
			loadCompanyEmployees(this, companyIndex, rootDeptId, rootDeptType);
		}
		departmentAdapter.notifyDataSetChanged();
		updateCompanySelection(this);
	}

	/** Leaves the search: the tree shows again with the current choice. */
	final void refreshData() {
		isSearchMode = false;
		searchContainer.setVisibility(View.GONE);
		listContainer.setVisibility(View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		departmentAdapter.notifyDataSetChanged();
		selectedAdapter.notifyDataSetChanged();
	}

	final int getListCount() {
		return searchResults.size();
	}

	/** The list of companies under the company name. */
	final void showPopupWindow(View anchor) {
		// With fewer than two companies there is nothing to switch to, so no popup opens.
		if (companyData.size() < 2) {
			return;
		}
		View content = LayoutInflater.from(this).inflate(R.layout.im_company_popup, null);
		ListView list = (ListView) content.findViewById(R.id.company_popup_list);
		list.setAdapter(new SimpleAdapter(this, companyData, android.R.layout.simple_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 }));
		list.setOnItemClickListener(new SearchPersonCompanyItemClickListener(this));
		// Takes the anchor's width, or wraps its content when the anchor has no width yet.
		companyPopup = new PopupWindow(content, anchor.getWidth() > 0 ? anchor.getWidth()
				: ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		companyPopup.setOutsideTouchable(true);
		companyPopup.showAsDropDown(anchor);
	}

	/**
	 * A tap on a department's sign: opens it (its sub-departments and people go below it) or
	 * closes it (the rows below it at a deeper level go).
	 */
	final void onTreeNodeClick(int position, int changeColor, int level) {
		HashMap<String, Object> row = departmentData.get(position);
		DepartmentList department = (DepartmentList) row.get("department");
		if (changeColor == 1) {
			// Closing removes following rows while they are deeper than level; the first row at
			// the same or a shallower level stops it.
			int next = position + 1;
			while (next < departmentData.size()
					&& Integer.parseInt(departmentData.get(next).get("level").toString()) > level) {
				departmentData.remove(next);
			}
			row.put("changeColor", 0);
		} else {
			// A department's children are read once and then kept on its DepartmentList object.
			if (department.employees == null && department.subList == null) {
				loadDepartmentMembers(this, companyIndex, department);
			}
			List<HashMap<String, Object>> children = new ArrayList<HashMap<String, Object>>();
			if (department.subList != null) {
				children.addAll(departmentRows(department.subList, level + 1));
			}
			if (department.employees != null) {
				for (int i = 0; i < department.employees.size(); i++) {
					HashMap<String, Object> person = personRow(department.employees.get(i), level + 1, i,
							department.employees.size());
					person.put("department", department);
					children.add(person);
				}
			}
			// Children go directly below the tapped row, one level deeper.
			departmentData.addAll(position + 1, children);
			row.put("changeColor", 1);
		}
		departmentAdapter.notifyDataSetChanged();
	}

	/** The notice of a member change, shown in the group's chat. */
	final ChatMsgEntity createGroupMessage(String text, int progress, String groupJid) {
		ChatMsgEntity entity = MessageNoticeUtil.createNotice(groupJid, text);
		entity.setProgress(progress);
		return entity;
	}

	/** Joins the room just made as the user. */
	final void openRoomSession(String groupJid) {
		roomJid = groupJid;
		try {
			// With no chat, only roomJid is set; an already joined room is not joined again.
			if (chat != null && !chat.isJoined()) {
				chat.join(IMSQLiteTemplate.getCurrentMobile());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The toast is posted to the UI thread because this method may run on a worker thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SearchPersonActivity.this, "加入群组失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
