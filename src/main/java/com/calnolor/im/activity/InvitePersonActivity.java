package com.calnolor.im.activity;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.calnolor.im.comm.CompanyList;
import com.calnolor.im.comm.DepartmentList;
import com.calnolor.im.comm.EmployeeSub;
import com.calnolor.nim.activity.BaseActivity;
import com.calnolor.nim.manager.SystemManager;
import com.calnolor.nim.manager.XmppConnectionManager;
import com.calnolor.video.caller.Employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 邀请成员: the nim-era picker of colleagues (department tree or search) for a new chat room or
 * send group (extra "chatType" = "send_group"), or for adding people to a room (extra "jid").
 * Its listeners and tasks are the Invite... classes of this package.
 */
public class InvitePersonActivity extends BaseActivity {
	Context context;
	SystemManager app;
	/** "send_group" for a send group */
	String chatType = "";
	/**
	 * Checked against chatType; for this type the group is saved locally and no XMPP room is
	 * created.
	 */
	final String groupChatType = "send_group";
	String roomJid;
	MultiUserChat multiUserChat;
	String companyId;
	SharedPreferences.Editor editor;

	List<HashMap<String, Object>> selectedList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Holds three kinds of keys: a mobile mapped to itself, mobile+"entry" mapped to that person's
	 * map in selectedList, and a department id mapped to itself while that department is selected.
	 */
	HashMap<String, Object> selectedMap = new HashMap<String, Object>();
	/** companies, each map holding its CompanyList under "company" */
	List<HashMap<String, Object>> companyItems = new ArrayList<HashMap<String, Object>>();
	int companyIndex = 0;
	/** rows of the tree: departments (type 1) and people (type 2) */
	List<HashMap<String, Object>> departmentItems = new ArrayList<HashMap<String, Object>>();
	List<HashMap<String, Object>> searchResults = new ArrayList<HashMap<String, Object>>();
	boolean searchMode = false;
	/**
	 * Start row passed to searchEmployees; prepareSearch resets it to 0.
	 */
	int pageStart = 0;
	int pageEnd = 20;
	int lastVisibleItem = 0;
	/**
	 * True while the last page came back full (20 rows), so more rows may follow. When false,
	 * showSearchPage only redraws.
	 */
	boolean waitForMore = false;
	/**
	 * Number of results loaded once the last page was appended; InviteLoadPageThread compares
	 * against it.
	 */
	int expectedCount = 0;
	/**
	 * Both are field initializers, so they exist before onCreate wires any listener that uses
	 * them.
	 */
	Runnable loadRunnable = new InviteLoadMoreTask(this);
	InviteUiHandler handler = new InviteUiHandler(this);

	PersonAdapter departmentAdapter;
	SearchPersonAdapter searchAdapter;
	SelectedPersonAdapter selectedAdapter;
	EditText searchEdit;
	View clearButton;
	View noResultView;
	View searchLayout;
	View browseLayout;
	ListView listView;
	AbsListView selectedGridView;
	TextView companyNameText;
	TextView selectedCountText;
	PopupWindow companyPopup;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_invite_person);
		context = this;
		app = SystemManager.getInstance();
		editor = getSharedPreferences("groupchatprf", MODE_PRIVATE).edit();
		Intent intent = getIntent();
		// chatType stays "" without the extra, so the equals checks against groupChatType never
		// run on null.
		if (intent.getStringExtra("chatType") != null) {
			chatType = intent.getStringExtra("chatType");
		}
		roomJid = intent.getStringExtra("jid");
		// multiUserChat is made only when a room jid is passed; without one, renameRoom does
		// nothing.
		if (!TextUtils.isEmpty(roomJid)) {
			multiUserChat = new MultiUserChat(XmppConnectionManager.getInstance().getConnection(), roomJid);
		}

		searchEdit = (EditText) findViewById(R.id.invite_search_input);
		clearButton = findViewById(R.id.invite_search_clear);
		noResultView = findViewById(R.id.invite_no_result);
		searchLayout = findViewById(R.id.invite_search_layout);
		browseLayout = findViewById(R.id.invite_browse_layout);
		listView = (ListView) findViewById(R.id.invite_list);
		selectedGridView = (AbsListView) findViewById(R.id.invite_selected_grid);
		companyNameText = (TextView) findViewById(R.id.invite_company_name);
		selectedCountText = (TextView) findViewById(R.id.invite_selected_count);

		// The adapters share selectedList, selectedMap and the row lists with the listeners. Views
		// update by mutating these lists and calling notifyDataSetChanged, so the fields must
		// never be reassigned.
		departmentAdapter = new PersonAdapter(this, departmentItems, selectedMap);
		searchAdapter = new SearchPersonAdapter(this, searchResults, selectedMap);
		selectedAdapter = new SelectedPersonAdapter(this, selectedList, selectedMap, new ArrayList<HashMap<String, Object>>());
		listView.setAdapter(departmentAdapter);
		listView.setOnItemClickListener(new InviteItemClickListener(this));
		listView.setOnScrollListener(new InviteScrollListener(this));
		listView.setOnTouchListener(new InviteListTouchListener(this));
		searchLayout.setOnTouchListener(new InviteSearchTouchListener(this));
		selectedGridView.setAdapter(selectedAdapter);
		selectedGridView.setOnItemClickListener(new InviteSelectedItemClickListener(this));
		selectedGridView.setOnTouchListener(new InviteSelectedTouchListener(this));

		searchEdit.addTextChangedListener(new InviteQueryWatcher(this));
		clearButton.setOnClickListener(new InviteClearClickListener(this));
		findViewById(R.id.invite_search_button).setOnClickListener(new InviteSearchClickListener(this));
		findViewById(R.id.invite_search_cancel).setOnClickListener(new InviteSearchCancelClickListener(this));
		findViewById(R.id.invite_browse_cancel).setOnClickListener(new InviteBrowseCancelClickListener(this));
		findViewById(R.id.invite_back).setOnClickListener(new InviteBackClickListener(this));
		findViewById(R.id.invite_confirm).setOnClickListener(new InviteConfirmClickListener(this));
		companyNameText.setOnClickListener(new InviteCompanyClickListener(this));

		List<HashMap<String, Object>> companies = app.dbFactory.companyDAO.findCompanyMaps();
		if (companies != null) {
			companyItems.addAll(companies);
		}
		// With no companies, loadCompany never runs and companyId stays null.
		if (!companyItems.isEmpty()) {
			companyNameText.setText(((CompanyList) companyItems.get(0).get("company")).name);
			loadCompany(0);
		}
		selectedCountText.setText("已选了" + selectedList.size() + "人");
	}

	/** The top departments of the company (or its people for a flat company). */
	final void loadCompany(int index) {
		// companyId is set here, so saveEmployee uses the company last loaded. orgFlag "0" lists
		// people at level 0 with no "department" key; otherwise the departments whose parent id is
		// "0" are listed. index must be valid in companyItems.
		departmentItems.clear();
		CompanyList company = (CompanyList) companyItems.get(index).get("company");
		companyId = company.id;
		if ("0".equals(company.orgFlag)) {
			List<EmployeeSub> employees = app.dbFactory.companyDAO.findCompanyEmployees(company.id);
			if (employees != null) {
				for (int i = 0; i < employees.size(); i++) {
					departmentItems.add(personRow(employees.get(i), null, 0, i, employees.size()));
				}
			}
		} else {
			List<DepartmentList> departments = app.dbFactory.companyDAO.findDepartments("0", company.id);
			if (departments != null) {
				departmentItems.addAll(departmentRows(departments, 0));
			}
		}
	}

	/** Redraws the tree after a change of company. */
	final void reloadDepartments() {
		departmentAdapter.notifyDataSetChanged();
		selectedAdapter.notifyDataSetChanged();
	}

	/** Reads a department's sub-departments and people. */
	final void loadDepartmentMembers(int index, DepartmentList department) {
		// Results are cached on the DepartmentList. Callers reload only when both fields are null,
		// so a department whose lookups both return null is queried again on each use.
		CompanyList company = (CompanyList) companyItems.get(index).get("company");
		department.subList = app.dbFactory.companyDAO.findDepartments(department.id, company.id);
		department.employees = app.dbFactory.companyDAO.findDepartmentEmployees(department.id);
	}

	/**
	 * position is "first" for index 0, "last" for the final index and "middle" otherwise, so a
	 * single row is "first". changeColor 0 means collapsed.
	 */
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
			row.put("position", i == 0 ? "first" : (i == departments.size() - 1 ? "last" : "middle"));
			row.put("department", department);
			rows.add(row);
		}
		return rows;
	}

	/**
	 * The department is stored only when given, which leaves flat-company people without one.
	 */
	private static HashMap<String, Object> personRow(EmployeeSub employee, DepartmentList department, int level,
			int i, int count) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("type", 2);
		row.put("name", employee.name);
		row.put("id", employee.id);
		row.put("mobile", employee.tel);
		row.put("level", level);
		row.put("position", i == 0 ? "first" : (i == count - 1 ? "last" : "middle"));
		if (department != null) {
			row.put("department", department);
		}
		return row;
	}

	/** Opens or closes the department in the tree. */
	final void onNodeClick(int position) {
		HashMap<String, Object> row = departmentItems.get(position);
		DepartmentList department = (DepartmentList) row.get("department");
		int level = Integer.parseInt(row.get("level").toString());
		// "1" means expanded. Collapsing removes the following rows with a deeper level, which is
		// this node's open subtree. For example, a level 1 row followed by levels 2, 3, 2, 1 loses
		// three rows. Expanding puts sub-departments before people, right after the row.
		if ("1".equals(row.get("changeColor").toString())) {
			int next = position + 1;
			while (next < departmentItems.size()
					&& Integer.parseInt(departmentItems.get(next).get("level").toString()) > level) {
				departmentItems.remove(next);
			}
			row.put("changeColor", 0);
		} else {
			if (department.employees == null && department.subList == null) {
				loadDepartmentMembers(companyIndex, department);
			}
			List<HashMap<String, Object>> children = new ArrayList<HashMap<String, Object>>();
			if (department.subList != null) {
				children.addAll(departmentRows(department.subList, level + 1));
			}
			if (department.employees != null) {
				for (int i = 0; i < department.employees.size(); i++) {
					children.add(personRow(department.employees.get(i), department, level + 1, i,
							department.employees.size()));
				}
			}
			departmentItems.addAll(position + 1, children);
			row.put("changeColor", 1);
		}
		departmentAdapter.notifyDataSetChanged();
	}

	/** Search mode with an empty query. */
	final void prepareSearch() {
		// waitForMore is left as it is here; refreshSearch sets it.
		searchMode = true;
		searchEdit.setText("");
		searchResults.clear();
		pageStart = 0;
		pageEnd = 20;
		noResultView.setVisibility(View.GONE);
	}

	/** First page of the people matching the query. */
	final void refreshSearch() {
		// showSearchPage appends, so searchResults and pageStart must be reset first, as
		// prepareSearch does, or rows repeat.
		searchMode = true;
		waitForMore = true;
		showSearchPage(pageStart);
		noResultView.setVisibility(searchResults.isEmpty() && searchEdit.getText().length() > 0
				? View.VISIBLE : View.GONE);
	}

	/** Asks for the next page after the list has settled (InviteLoadPageThread). */
	final void loadSearchPage(int start) {
		// start is not passed on; the page shown uses pageStart as it is when loadRunnable runs.
		new InviteLoadPageThread(this).start();
	}

	/** Appends the page of results starting at row start. */
	final void showSearchPage(int start) {
		String query = searchEdit.getText().toString().trim();
		if (!waitForMore || TextUtils.isEmpty(query)) {
			searchAdapter.notifyDataSetChanged();
			return;
		}
		List<HashMap<String, Object>> page = app.dbFactory.companyDAO.searchEmployees(query, start);
		if (page == null) {
			page = new ArrayList<HashMap<String, Object>>();
		}
		searchResults.addAll(page);
		// A full page of 20 keeps paging on. For example, 45 matches arrive as 20, 20 and 5, after
		// which waitForMore is false. pageStart is not advanced here.
		waitForMore = page.size() == 20;
		expectedCount = searchResults.size();
		searchAdapter.notifyDataSetChanged();
	}

	final int getLoadedCount() {
		return searchResults.size();
	}

	/** Leaves the search: the tree shows again. */
	final void cancelSearch() {
		// searchResults and the query text are kept; only the tree adapter goes back on the list.
		searchMode = false;
		searchLayout.setVisibility(View.GONE);
		browseLayout.setVisibility(View.VISIBLE);
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				searchEdit.getWindowToken(), 0);
		listView.setAdapter(departmentAdapter);
		selectedAdapter.notifyDataSetChanged();
	}

	/** The list of companies under the company name. */
	final void showWindow(View anchor) {
		if (companyItems.size() < 2) {
			return;
		}
		List<HashMap<String, Object>> names = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> item : companyItems) {
			HashMap<String, Object> name = new HashMap<String, Object>();
			name.put("name", ((CompanyList) item.get("company")).name);
			names.add(name);
		}
		View content = LayoutInflater.from(this).inflate(R.layout.im_company_popup, null);
		ListView list = (ListView) content.findViewById(R.id.company_popup_list);
		list.setAdapter(new SimpleAdapter(this, names, android.R.layout.simple_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 }));
		list.setOnItemClickListener(new InviteCompanyItemClickListener(this));
		// Each call makes a new PopupWindow in companyPopup. Its width follows the anchor once the
		// anchor has been laid out, and wraps the content before that.
		companyPopup = new PopupWindow(content, anchor.getWidth() > 0 ? anchor.getWidth()
				: ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		companyPopup.setOutsideTouchable(true);
		companyPopup.showAsDropDown(anchor);
	}

	/** Shows the wait dialog from any thread. */
	final void showProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is built once and reused. It is not cancelable, so back does not
				// close it.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(InvitePersonActivity.this);
					progressDialog.setMessage("请稍候...");
					progressDialog.setCancelable(false);
				}
				progressDialog.show();
			}
		});
	}

	/** Sets the room's subject (its shown name). */
	final void renameRoom(String name) {
		// Failures are printed and swallowed, so callers never see whether the subject changed.
		try {
			if (multiUserChat != null) {
				multiUserChat.changeSubject(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The creator goes among the members unless already there. */
	final void recordEmployee(Employee employee) {
		// Checks by mobile and writes the same three keys as InviteItemClickListener, so a person
		// picked by hand is not added twice.
		if (employee == null || selectedMap.containsKey(employee.getMobile())) {
			return;
		}
		HashMap<String, Object> member = new HashMap<String, Object>();
		member.put("mobile", employee.getMobile());
		member.put("name", employee.getName());
		member.put("id", employee.getEmpid());
		selectedList.add(member);
		selectedMap.put(employee.getMobile(), employee.getMobile());
		selectedMap.put(employee.getMobile() + "entry", member);
	}

	/** The user goes first among the members unless already there. */
	final void recordSelf(Employee employee) {
		// This check must stay: if the user were already selected, recordEmployee would add
		// nothing and the remove below would move some other member to the front.
		if (employee == null || selectedMap.containsKey(employee.getMobile())) {
			return;
		}
		recordEmployee(employee);
		// recordEmployee appends at the end; the entry is moved to index 0.
		HashMap<String, Object> member = selectedList.remove(selectedList.size() - 1);
		selectedList.add(0, member);
	}
}
