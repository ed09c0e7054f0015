/*
 * Sends worker add (2604), update (2605) and delete (2606) requests, each built as a new
 * RequestThread. Each request is given the listener set for that operation.
 */
package com.calnolor.jttxl.managecompany.model.impl;

import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.managecompany.bean.AddWorkerBean;
import com.calnolor.jttxl.managecompany.bean.DeleteWorkerBean;
import com.calnolor.jttxl.managecompany.bean.EditWorkerBean;
import com.calnolor.jttxl.managecompany.model.IWorkerModel;
import com.calnolor.jttxl.network.task.RequestThread;

public class WorkerModel implements IWorkerModel {

	/**
	 * Each listener is read when its method runs; one never set is passed to RequestThread as
	 * null.
	 */
	private IBusinessListener addListener;
	private IBusinessListener updateListener;
	private IBusinessListener deleteListener;

	public void setAddListener(IBusinessListener addListener) {
		this.addListener = addListener;
	}

	public void setUpdateListener(IBusinessListener updateListener) {
		this.updateListener = updateListener;
	}

	public void setDeleteListener(IBusinessListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public void addWorker(AddWorkerBean bean) {
		new RequestThread(addListener, bean, "2604");
	}

	@Override
	public void deleteWorker(DeleteWorkerBean bean) {
		new RequestThread(deleteListener, bean, "2606");
	}

	@Override
	public void updateWorker(EditWorkerBean bean) {
		new RequestThread(updateListener, bean, "2605");
	}

}
