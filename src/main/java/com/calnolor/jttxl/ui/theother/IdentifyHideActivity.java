/*
 * Shows the enterprise entries from LoginUtil.getEnterpriseInfoList in a ListView topped by an
 * inflated header, with a cancel control that closes the screen. onCreate builds the views before
 * loading data, and refreshList creates the adapter once, later handing it each reloaded list.
 */
package com.calnolor.jttxl.ui.theother;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.setting.subscribe.adapter.IdentifyListAdapter;

import java.util.ArrayList;
import java.util.List;

public class IdentifyHideActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private View headerView;
    private List<EnterpriseInfo> enterpriseList = new ArrayList<>();
    private IdentifyListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_hide);
        // initView must run first because refreshList calls listView.setAdapter, which needs a
        // non-null listView.
        initView();
        refreshList();
    }


    private void refreshList() {
        // The cleared list is the one an existing adapter still holds, so its old rows are dropped
        // before the new list replaces it.
        if (enterpriseList != null && enterpriseList.size() > 0) {
            enterpriseList.clear();
        }
        enterpriseList = LoginUtil.getEnterpriseInfoList(this);

        // The first call creates and attaches the adapter; later calls pass the new list and
        // notify so the rows redraw.
        if (adapter == null) {
            adapter = new IdentifyListAdapter(enterpriseList,this);
            listView.setAdapter(adapter);
        } else {
            adapter.setEnterpriseList(enterpriseList);
            adapter.notifyDataSetChanged();
        }
    }


    private void initView() {
        findViewById(R.id.ll_cancel).setOnClickListener(this);
        headerView = LayoutInflater.from(ctx).inflate(R.layout.identify_hide_head, null);
        listView = (ListView) findViewById(R.id.identify_list);
        // The header is added before refreshList sets the adapter, which older Android versions
        // require for addHeaderView.
        listView.addHeaderView(headerView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // ll_cancel is the only view given this listener, so any other id does nothing.
            case R.id.ll_cancel:
                finish();
                break;
        }
    }
}
