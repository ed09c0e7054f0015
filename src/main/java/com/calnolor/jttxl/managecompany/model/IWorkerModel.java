/*
 * Declares adding, deleting and updating a worker, each with its own bean type. WorkerModel sends
 * each of them as a separate numbered request.
 */
package com.calnolor.jttxl.managecompany.model;

import com.calnolor.jttxl.managecompany.bean.AddWorkerBean;
import com.calnolor.jttxl.managecompany.bean.DeleteWorkerBean;
import com.calnolor.jttxl.managecompany.bean.EditWorkerBean;

public interface IWorkerModel {
	void addWorker(AddWorkerBean bean);
	
	void deleteWorker(DeleteWorkerBean bean);

	void updateWorker(EditWorkerBean bean);
}
