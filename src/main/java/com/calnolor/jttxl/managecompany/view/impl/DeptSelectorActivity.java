/*
 * Screen for picking a department from a list. onCreate builds a DeptSelectorAdpter and a
 * DeptSelectorPresenter, binds the presenter to the navigation view and hands it to the adapter.
 * Row clicks and navigation therefore reach the same presenter, which pushes rows back through
 * showContacts. Back presses, including the top-bar back button, go to the presenter's
 * refreshDepts.
 */
package com.calnolor.jttxl.managecompany.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.presenter.IDeptSelectorPresenter;
import com.calnolor.jttxl.managecompany.presenter.impl.DeptSelectorPresenter;
import com.calnolor.jttxl.managecompany.view.IDeptSelectorView;
import com.calnolor.jttxl.managecompany.view.adpter.DeptSelectorAdpter;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.weixin.adpter.AddressNavigationView;

import java.util.List;

public class DeptSelectorActivity extends BaseActivity implements View.OnClickListener, IDeptSelectorView {
    private IDeptSelectorPresenter presenter;
    private DeptSelectorAdpter adapter;

    /**
     * 启动部门选择界面
     *
     * @param activity 父Activity，用于启动和返回数据
     * @param dept     部门
     */
    public static void start(Activity activity, String dept, int requestCode) {
        Intent intent = new Intent(activity, DeptSelectorActivity.class);
        // The caller's department name travels as a String under the "dept" extra.
        intent.putExtra("dept", dept);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dept_selector);
        // The top-bar action button is hidden but keeps its space.
        findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.dept_select);
        ListView list = (ListView) findViewById(R.id.dept_list);
        adapter = new DeptSelectorAdpter();
        list.setAdapter(adapter);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        DeptSelectorPresenter presenter = new DeptSelectorPresenter(this, this);
        // The navigation is bound before the adapter receives the presenter; both use this one
        // instance.
        presenter.bindNavigation((AddressNavigationView) findViewById(R.id.navigate));
        this.presenter=presenter;
        adapter.setPresenter(this.presenter);
    }

    @Override
    public void showContacts(List<BaseContactBean> contacts) {
        adapter.setContacts(contacts);
    }


    /**
     * Add actions from the entrance view contract do nothing here.
     */
    @Override
    public void onAddWorkerClick() {

    }

    @Override
    public void onAddDeptClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never finishes the activity directly; what refreshDepts
        // does decides that.
        presenter.refreshDepts();
    }

    /**
     * Loading and toast requests from the presenter are ignored on this screen.
     */
    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast3(String str) {

    }
}
