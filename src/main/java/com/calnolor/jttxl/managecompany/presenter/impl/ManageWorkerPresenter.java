/*
 * Base for the worker screens. It holds the activity, the view, a WorkerModel and the department
 * being worked on, which subclasses set. pickWorkerRole opens DeptSelectorActivity with
 * RESULT_FIRST_USER as the request code, and EditWorkerPresenter.onActivityResult checks for that
 * code.
 */
package com.calnolor.jttxl.managecompany.presenter.impl;

import android.app.Activity;

import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.model.IWorkerModel;
import com.calnolor.jttxl.managecompany.model.impl.WorkerModel;
import com.calnolor.jttxl.managecompany.presenter.IManageWorkerPresenter;
import com.calnolor.jttxl.managecompany.view.IManageWorkerView;
import com.calnolor.jttxl.managecompany.view.impl.DeptSelectorActivity;

public abstract class ManageWorkerPresenter implements IManageWorkerPresenter {
	Activity activity;
	//相关视图
	IManageWorkerView view;
	//model接口
	IWorkerModel model;
	//操作的部门对象
	BaseContactBean department;
	
	public ManageWorkerPresenter(IManageWorkerView view, Activity activity) {
		this.activity = activity;
		this.view = view;
		this.model = new WorkerModel();
	}
	
	@Override
	public void pickDept() {
		// Only clears the name field in the view.
		view.setName("");
	}

	@Override
	public void pickWorkerRole() {
		// department must already be set by a subclass, or getId throws here.
		DeptSelectorActivity.start(activity, department.getId(), Activity.RESULT_FIRST_USER);
	}
}
