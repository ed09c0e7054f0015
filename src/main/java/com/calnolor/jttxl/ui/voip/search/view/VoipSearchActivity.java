/*
 * Search screen for calls. Each edit of the search box runs a search through the presenter, and
 * the results go straight to the adapter, with an empty-state view when nothing matches. The
 * presenter is built in onCreate and asked to reload recent calls in every onStart, so returning
 * to the screen picks up new calls. The cancel button closes the screen.
 */
package com.calnolor.jttxl.ui.voip.search.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.groupmanage.view.RecycleViewDivider;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.voip.search.bean.VoipContactSearchBean;
import com.calnolor.jttxl.ui.voip.search.presenter.IVoipSearchPresenter;
import com.calnolor.jttxl.ui.voip.search.presenter.VoipSearchPresenter;

import java.util.List;

public class VoipSearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener, IVoipSearchView {

    private View emptyView;
    private VoipContactsAdapter adapter;
    private IVoipSearchPresenter presenter;

    /**
     * Opens the screen with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VoipSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TitleBar().setStatusBarColor(this, R.color.gray_e6);
        setContentView(R.layout.voip_search);
        // Must run before onStart, which relies on the presenter built here.
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads recent calls whenever the screen becomes visible; the merge keeps entries that
        // were already loaded.
        presenter.refresh();
    }

    private void initViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_result);
        //添加分割线
        recyclerView.addItemDecoration(new RecycleViewDivider(this, 0,
                (int) getResources().getDimension(R.dimen.value_0_5_dp), getResources().getColor
                (R.color.listview_divider_line)));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        adapter = new VoipContactsAdapter();
        recyclerView.setAdapter(adapter);

        emptyView = findViewById(R.id.empty);
        findViewById(R.id.cancel_search).setOnClickListener(this);

        EditText searchView = (EditText) findViewById(R.id.search);
        searchView.addTextChangedListener(this);

        // Created last, after the adapter and views exist; constructing it starts the
        // phone-contact query.
        presenter = new VoipSearchPresenter(this);
    }

    @Override
    public void showResults(List<VoipContactSearchBean> contacts) {
        // Null and empty lists both show the empty view, and the adapter still receives the list
        // so old rows disappear.
        if(contacts == null || contacts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setItems(contacts);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button registers this listener, so any click here closes the screen.
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Searches on every edit, on the UI thread. Clearing the box leads to showResults(null)
        // and the empty view.
        presenter.search(s.toString());
    }
}
