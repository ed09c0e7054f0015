/*
 * Browses the enterprise department tree and opens the screens that edit it. navStack holds the
 * path from the root department to the one on screen. loadDept pushes a department and shows its
 * workers followed by its sub-departments. bindNavigation must run first, because it sets
 * navigationView and loads the root. Child screens start with request codes 16 to 19. Any
 * RESULT_OK reply shows an address book update dialog, and when that finishes the top department
 * is popped and loaded again.
 */
package com.calnolor.jttxl.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.addressbook.view.UpdateAddressBookDilog;
import com.calnolor.jttxl.mail.model.IOnLoadSuccess;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.bean.ContactDeptBean;
import com.calnolor.jttxl.managecompany.presenter.IManageEntrancePresenter;
import com.calnolor.jttxl.managecompany.view.IManageEntranceView;
import com.calnolor.jttxl.managecompany.view.impl.AddSubDeptActivity;
import com.calnolor.jttxl.managecompany.view.impl.AddWorkerActivity;
import com.calnolor.jttxl.managecompany.view.impl.EditWorkerActivity;
import com.calnolor.jttxl.managecompany.view.impl.EnterpriseCertificationActivity;
import com.calnolor.jttxl.managecompany.view.impl.SetDeptActivity;
import com.calnolor.jttxl.ui.address.weixin.adpter.AddressNavigationView;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import java.util.List;
import java.util.Stack;

public class ManageEntrancePresenter implements IManageEntrancePresenter {

	private IManageEntranceView view;
	/**
	 * The bottom entry is the root loaded by bindNavigation, and the top is the department being
	 * shown. The breadcrumb view receives the whole stack.
	 */
	private Stack<BaseContactBean> navStack = new Stack<BaseContactBean>();
	private AddressNavigationView navigationView;

	private Activity activity;

	/**
	 * Runs after the address book update and switches to the UI thread. It pops before loadDept so
	 * that the push inside loadDept does not leave a duplicate entry.
	 */
	private IOnLoadSuccess loadListener = new IOnLoadSuccess() {

		@Override
		public void onLoadSuccess() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadDept(navStack.pop());
					view.hideLoading();
				}
			});
		}
	};
	private WeixinService weixinService;

	public ManageEntrancePresenter(Activity activity, IManageEntranceView view) {
		this.activity = activity;
		this.view = view;
		this.weixinService = new WeixinService();
	}

	public void bindNavigation(AddressNavigationView navigationView) {
		this.navigationView = navigationView;
		navigationView.setOnItemClickListener(new AddressNavigationView.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				navigateToLevel(position);
			}
		});
		// The root comes from the enterprise corp id, so after this first loadDept the stack holds
		// exactly one entry.
		WeixinInfo info = weixinService
				.getRootEnterpriseInfo(LoginUtil.getEnterpriseCorpId());
		ContactDeptBean deptBean = new ContactDeptBean();
		deptBean.setId(info.getId());
		deptBean.setName(info.getPartName());
		loadDept(deptBean);
	}

	@Override
	public void refreshEntrance() {
		EnterpriseCertificationActivity.start(activity);
	}

	public void editWorker(BaseContactBean bean) {
		// On a RESULT_OK reply, each of the request codes 16 to 19 triggers a reload in
		// onActivityResult; only 19 also drops a level.
		EditWorkerActivity.start(activity, bean, 16);
	}

	@Override
	public void editEntry(BaseContactBean bean) {
		// The add-worker screen receives the department on top of the stack. peek throws
		// EmptyStackException if nothing has been loaded yet.
		AddWorkerActivity.start(activity, navStack.peek(), 17);
	}

	@Override
	public void removeEntry(BaseContactBean bean) {
		AddSubDeptActivity.start(activity, navStack.peek(),
				18);
	}

	@Override
	public void moveEntry(BaseContactBean bean) {
		// A size of 1 means only the root enterprise is shown, and the root cannot be changed
		// here.
		if (navStack.size() > 1) {
			SetDeptActivity.start(activity, navStack.peek(),
					19);
		} else {
			view.showToast3("不能修改企业！");
		}
	}

	public void loadDept(BaseContactBean bean) {
		navStack.add(bean);
		navigationView.setContactNotes(navStack);
		// getDeptContacts may return null, in which case the worker list is shown on its own.
		// Otherwise the workers are inserted ahead of the departments.
		List data = weixinService.getDeptContacts(bean.getId());
		List<BaseContactBean> list = weixinService.getPersonContacts(bean
				.getId());
		if (data != null) {
			data.addAll(0, list);
		} else {
			data = list;
		}
		view.showContacts(data);
		// At the root the view gets onAddDeptClick; at any deeper level it gets onAddWorkerClick.
		if (navStack != null && navStack.size() == 1) {
			view.onAddDeptClick();
		} else {
			view.onAddWorkerClick();
		}
	}

	@Override
	public void refreshDepts() {
		// Drops the current department, then pops its parent so that loadDept can push it back and
		// show it. With only the root on the stack, the activity finishes.
		if (!navStack.isEmpty()) {
			navStack.pop();
		}
		if (navStack.isEmpty()) {
			activity.finish();
		} else {
			loadDept(navStack.pop());
		}
	}

	public void navigateToLevel(int position) {
		// position is the tapped breadcrumb index, where 0 is the root. For example, with [root,
		// A, B], tapping 0 pops B, A and root, then loadDept pushes root back. Tapping the last
		// entry (2) does nothing.
		if (!navStack.isEmpty() && position + 1 < navStack.size()) {
			BaseContactBean dept = null;
			while (navStack.size() > position) {
				dept = navStack.pop();
			}
			loadDept(dept);
		}
	}

	@Override
	public void openDept(BaseContactBean bean) {
		// type 0 is a department, anything else a worker
		if (bean.getType() == 0) {
			loadDept(bean);
		} else {
			editWorker(bean);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			view.showLoading(null);
			new UpdateAddressBookDilog().setOnLoadSuccess(loadListener).show(activity);
			// For code 19 this extra pop means loadListener later pops and reloads the parent. For
			// example, with [root, A, B], B is popped here, then A is popped and reloaded.
			if (requestCode == 19 && !navStack.isEmpty()) {
				navStack.pop();
			}
		}
	}

}
