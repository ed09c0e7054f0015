/*
 * Hosts the delete-members screen and serves as the presenter's view. The screen has a vertical
 * list of checkable members, a horizontal row of chips for the current choice, a delete button
 * showing the count, and a search bar that swaps places with the title. Callers open it through
 * start with member ids and a group id, and read the remaining member string back from the result.
 * Clicks and text changes go to the presenter, and the adapters report selection changes and chip
 * taps back through the two listener interfaces it implements.
 */
package com.calnolor.jttxl.groupmanage.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.groupmanage.presenter.GroupDeletePresenter;
import com.calnolor.jttxl.groupmanage.presenter.IGroupDeletePresenter;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupDeleteMemberActivity extends BaseActivity implements TextWatcher, View.OnClickListener, IGroupDeleteMemberView, IGroupDeletedCancle, IGroupMemberChanged {
    /**
     * Key for the member id list on the way in and for the remaining member string in the result.
     */
    public static final String EXTRA_MEMBERS = "extra_members";

    /**
     * Key for the group id, passed as text and parsed by the presenter.
     */
    public static final String EXTRA_GROUP_ID = "extra_group_id";
    private EditText searchInput;
    private View searchBarView;
    private TextView deleteButton;
    private TextView titleView;
    private View searchLineView;
    private IGroupDeletePresenter presenter;
    private GroupMemberSelectAdapter selectAdapter;
    private RecyclerView deletedRecycler;
    private GroupMemberToDeleteAdapter deleteAdapter;

    /**
     * The result comes back to the caller's onActivityResult under the given requestCode.
     */
    public static void start(Activity activity, ArrayList<String> members, String groupId, int requestCode) {
        Intent intent = new Intent(activity, GroupDeleteMemberActivity.class);
        intent.putExtra(EXTRA_MEMBERS, members).putExtra(EXTRA_GROUP_ID, groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_delete_member_layout);
        initViews();
    }

    @Override
    public void showSelectableMembers(List<WeixinInfo> memberInfos) {
        selectAdapter.setMembers(memberInfos);
    }

    @Override
    public void showDeletedMembers(List<WeixinInfo> members) {
        deleteAdapter.setMembers(members);
        // Chips are appended in selection order, so scrolling to the last item keeps the newest
        // choice in view.
        deletedRecycler.scrollToPosition(deleteAdapter.getItemCount() - 1);
        // The button is enabled only while at least one member is selected.
        deleteButton.setEnabled(members == null || members.isEmpty() ? false : true);
    }

    @Override
    public void setDeleteCount(int size) {
        // The label shows the count in full-width brackets, for example "删除（3）" for three members.
        deleteButton.setText("删除（" + size + "）");
    }

    @Override
    public List<WeixinInfo> getSelectedMembers() {
        return selectAdapter.getSelectedMembers();
    }

    @Override
    public void removeSelectedMember(WeixinInfo member) {
        selectAdapter.removeSelected(member);
    }

    /**
     * Order matters: both adapters must be attached before the presenter is built, because its
     * constructor immediately calls showSelectableMembers.
     */
    private void initViews() {
        RecyclerView rcContacts = (RecyclerView) findViewById(R.id.group_members);
        deletedRecycler = (RecyclerView) findViewById(R.id.group_deleted_members);
        deleteButton = (TextView) findViewById(R.id.delete);
        // Starts at zero and disabled until the first selection arrives through
        // showDeletedMembers.
        deleteButton.setText("删除（" + 0 + "）");
        deleteButton.setEnabled(false);

        selectAdapter = new GroupMemberSelectAdapter();
        // Each check or uncheck in the list calls back into onSelectionChanged here.
        selectAdapter.setChangeListener(this);
        rcContacts.setLayoutManager(new LinearLayoutManager(this));
        rcContacts.setAdapter(selectAdapter);
        // HORIZONTAL here makes the divider draw a horizontal line under each row of this vertical
        // list; its thickness comes from a dimension resource converted to whole pixels.
        RecycleViewDivider decoration = new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, (int) getResources().getDimension(R.dimen.textsize_72), getResources().getColor(R.color.grayd));
        rcContacts.addItemDecoration(decoration);


        deleteAdapter = new GroupMemberToDeleteAdapter();
        // Tapping a chip reaches onDeletedMemberClick, which unselects that member.
        deleteAdapter.setCancelListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        deletedRecycler.setLayoutManager(linearLayoutManager);
        deletedRecycler.setAdapter(deleteAdapter);

        presenter = new GroupDeletePresenter(this, this);

        titleView = (TextView) findViewById(R.id.detail_title);
        titleView.setText("删除成员");
        // The top edit button acts as back, so it first closes an open search before leaving.
        findViewById(R.id.btn_edit).setOnClickListener(this);
        searchBarView = findViewById(R.id.ll_topsearch);
        searchBarView.setVisibility(View.VISIBLE);
        searchBarView.setOnClickListener(this);
        searchLineView = findViewById(R.id.lineaSearch);
        searchInput = (EditText) findViewById(R.id.search_text);
        searchInput.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tapping the search bar hides the bar and title, shows the input line and focuses it.
        switch (v.getId()) {
            case R.id.ll_topsearch:
                searchLineView.setVisibility(View.VISIBLE);
                searchBarView.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                searchInput.requestFocus(0);
                break;
            case R.id.btn_edit:
                onBackPressed();
                break;
            case R.id.delete:
                presenter.deleteSelectedMembers();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While search is open, back clears the text, which restores the full list through
        // afterTextChanged, restores the bar and title, and hides the keyboard instead of leaving.
        if (searchLineView.isShown()) {
            searchInput.setText("");
            searchBarView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            searchLineView.setVisibility(View.GONE);
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can return null, and the catch keeps the screen from crashing in
                // that case.
                imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSelectionChanged() {
        // Forwards each selection change from the adapter so the count, chips and button state
        // follow it.
        presenter.refreshDeleteList();
    }

    @Override
    public void showLoading(String msg) {
        // Posts to the UI thread so the presenter's network callback can call this from any
        // thread; showLoading and the two methods after it all work this way.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });

    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });

    }


    @Override
    public void showToast3(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });

    }

    @Override
    public void onDeletedMemberClick(WeixinInfo member) {
        // The member is removed from the shared selection, and the chip row is rebuilt through the
        // change callback.
        presenter.removeMember(member);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filters on every edit, including the clearing done by onBackPressed.
        presenter.filterMembers(s.toString());
    }
}
