/*
 * Entry screen for managing a company's departments and staff: a list of departments and people
 * under a navigation view, plus buttons for adding a worker, adding a sub-department, setting a
 * department and certification. It acts as the view for ManageEntrancePresenter, which is bound to
 * the navigation view and fills the list through showContacts. Button clicks, row taps and results
 * of started activities are forwarded to the presenter, and the "more" text in the top bar opens
 * ManageSetActivity.
 */
package com.calnolor.jttxl.managecompany.view.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.presenter.IManageEntrancePresenter;
import com.calnolor.jttxl.managecompany.presenter.impl.ManageEntrancePresenter;
import com.calnolor.jttxl.managecompany.view.IManageEntranceView;
import com.calnolor.jttxl.managecompany.view.adpter.DeptPersonAdpter;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.weixin.adpter.AddressNavigationView;
import com.calnolor.jttxl.view.ManageSetActivity;

import java.util.List;

public class ManageEntranceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        IManageEntranceView {

    /**
     * Kept as a field so onAddWorkerClick and onAddDeptClick can hide the certification entry
     * later.
     */
    private View certificationView;
    private IManageEntrancePresenter presenter;
    private DeptPersonAdpter deptPersonAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterprise_manage);
        certificationView = findViewById(R.id.certification);
        certificationView.setOnClickListener(this);
        findViewById(R.id.add_worker).setOnClickListener(this);
        findViewById(R.id.add_sub_dept).setOnClickListener(this);
        findViewById(R.id.set_dept).setOnClickListener(this);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.ll_upadte_tv)).setText("更多");
        findViewById(R.id.ll_upadte_tv).setOnClickListener(this);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.manage_dept_worker);
        deptPersonAdapter = new DeptPersonAdpter();
        ListView addressList = (ListView) findViewById(R.id.address_list);
        addressList.setAdapter(deptPersonAdapter);
        addressList.setOnItemClickListener(this);
        // The presenter is bound to the navigation view before it is stored, so it is ready before
        // any click can reach it.
        ManageEntrancePresenter manageEntrancePresenter = new ManageEntrancePresenter(this, this);
        manageEntrancePresenter.bindNavigation((AddressNavigationView) findViewById(R.id.navigate));
        presenter = manageEntrancePresenter;
    }

    @Override
    public void showContacts(List<BaseContactBean> contacts) {
        // The adapter now supplies the rows, and onItemClick reads them back by position.
        deptPersonAdapter.setContacts(contacts);
    }

    /**
     * Both callbacks only hide the certification entry; when they run is up to the presenter.
     */
    @Override
    public void onAddWorkerClick() {
        certificationView.setVisibility(View.GONE);
    }

    @Override
    public void onAddDeptClick() {
        certificationView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.add_worker:
            // The three action buttons each pass null as the entry to the presenter call they
            // make.
            presenter.editEntry(null);
            break;
        case R.id.add_sub_dept:
            presenter.removeEntry(null);
            break;
        case R.id.set_dept:
            presenter.moveEntry(null);
            break;
        // The back button goes up one department level; at the company level it closes the screen.
        case R.id.a_topbar_left_btn:
            presenter.refreshDepts();
            break;
        case R.id.certification:
            presenter.refreshEntrance();
            break;
        case R.id.ll_upadte_tv:
            // Opens the settings screen; this case then falls into default, which only breaks.
            ctx.startActivity(new Intent(ctx,ManageSetActivity.class));
        default:
            break;
        }
    }
    public static void start(Context context){
        context.startActivity(new Intent(context,ManageEntranceActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires every row in the adapter to be a BaseContactBean; a row of any other
        // type would throw ClassCastException.
        presenter.openDept((BaseContactBean) parent.getItemAtPosition(position));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Unlike the setters on the other screens, these three run directly on the calling thread, so
     * they must be called from the main thread.
     */
    @Override
    public void showLoading(String hint) {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showToast3(String hint) {
        showToast(hint);
    }

}
