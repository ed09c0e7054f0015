/*
 * Drives the edit screen for one existing worker, who is passed in the launching intent under
 * "worker". The constructor fills the view from that bean and seeds the inherited department from
 * the worker's department id and name. submitEdit sends a delete request. chooseDept sends an
 * update with the view's name, the getEmail text as duty and the department currently held, which
 * onActivityResult may have replaced first. Both requests report through listeners registered on
 * the WorkerModel, and either success sets RESULT_OK and finishes the activity.
 */
package com.calnolor.jttxl.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.bean.ContactDeptBean;
import com.calnolor.jttxl.managecompany.bean.ContactPersonBean;
import com.calnolor.jttxl.managecompany.bean.DeleteWorkerBean;
import com.calnolor.jttxl.managecompany.bean.EditWorkerBean;
import com.calnolor.jttxl.managecompany.model.impl.WorkerModel;
import com.calnolor.jttxl.managecompany.presenter.IEditWokerPresenter;
import com.calnolor.jttxl.managecompany.view.IEditWorkerView;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.network.utils.ToastUtils;

public class EditWorkerPresenter extends ManageWorkerPresenter implements
		IEditWokerPresenter {
	
	private BaseContactBean worker;
	
	public EditWorkerPresenter(IEditWorkerView view, Activity activity) {
		super(view, activity);
		
		// The extra must be present, because a missing "worker" makes the getter calls below
		// throw.
		ContactPersonBean worker = activity.getIntent().getParcelableExtra("worker");
		
		view.setName(worker.getName());
		view.setNote(worker.getDeptName());
		view.setPhone(worker.getPhoneNum());
		view.setEmail(worker.getJob());
		this.worker = worker;
		
		// Only id and name are set. chooseDept and pickWorkerRole read just the id, and the view
		// shows the name.
		this.department = new ContactDeptBean();
		department.setId(worker.getDept());
		department.setName(worker.getDeptName());
		
		((WorkerModel) model).setUpdateListener(updateListener);
		((WorkerModel) model).setDeleteListener(deleteListener);
	}

	/**
	 * Handles both outcomes of the delete call, and each path hides the loading indicator shown in
	 * submitEdit. On failure the activity stays open, and the error response is handed to
	 * ToastUtils together with "删除失败".
	 */
	private final IBusinessListener deleteListener = new IBusinessListener() {
		

		@Override
		public void onJsonResult(JSONObject json) {
			view.hideLoading();
			view.showToast3("删除成功");
			finishWithResult();
		}

		@Override
		public void onHttpResponse(HttpResponse errorResponse) {
			view.hideLoading();
			ToastUtils.showResponseMessage(view, errorResponse, "删除失败");
		}
	};
	
	/**
	 * Same shape as deleteListener, but for the update sent by chooseDept, with "更新失败" passed on
	 * failure.
	 */
	private final IBusinessListener updateListener = new IBusinessListener() {
		
		@Override
		public void onJsonResult(JSONObject json) {
			view.hideLoading();
			view.showToast3("更新成功");
			finishWithResult();
		}

		@Override
		public void onHttpResponse(HttpResponse errorResponse) {
			view.hideLoading();
			ToastUtils.showResponseMessage(view, errorResponse, "更新失败");
		}


	};
	
	@Override
	public void submitEdit() {
		// Compares the logged-in member id with this worker's id so the current account cannot be
		// deleted here. equals is called on the LoginUtil value, so that value must be non-null.
		if (LoginUtil.getCurrentMemberId().equals(worker.getId())) {
			view.showToast3("不能删除管理员账号！");
		} else {
			DeleteWorkerBean param = new DeleteWorkerBean();
			param.init();
			param.setDeleteMemberId(worker.getId());
			view.showLoading(null);
			model.deleteWorker(param);
		}
	}

	@Override
	public void chooseDept() {
		String name = view.getName();
		if (StringUtils.isEmpty(name)) {
			view.showToast3("请输入员工姓名！");
			return;
		}
		// The name has already been checked non-empty, but the duty text and the department id are
		// passed on without checks.
		EditWorkerBean param = new EditWorkerBean();
		param.init();
		param.setEditMemberDuty(view.getEmail());
		param.setEditMemberId(worker.getId());
		// Any exception from the cache step is caught and ignored, so the update request still
		// goes out.
		try {
			// editing the logged-in account: drop its cached user name
			if (worker.getId().equals(LoginUtil.getCurrentMemberId())) {
				ACache mCache = ACache.getInstance();
				mCache.remove("USERNAME_VWT");
			}
		} catch (Exception e) {
		}
		param.setEditMemberName(name);
		param.setEditPartId(department.getId());
		view.showLoading(null);
		model.updateWorker(param);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the department picker result, identified by RESULT_FIRST_USER, the request
		// code pickWorkerRole passes to DeptSelectorActivity. A null "dept" extra keeps the
		// current department.
		if (requestCode == Activity.RESULT_FIRST_USER
				&& resultCode == Activity.RESULT_OK && data != null) {
			BaseContactBean dept = data.getParcelableExtra("dept");
			if (dept != null) {
				this.department = dept;
				view.setNote(dept.getName());
			}
		}
	}

	/**
	 * Shared by both success listeners. ManageEntrancePresenter.onActivityResult responds to
	 * RESULT_OK by reloading the address book.
	 */
	private void finishWithResult() {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

}
