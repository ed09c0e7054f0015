/*
 * Sends department add, update and delete requests as codes 2601, 2602 and 2603. Each one is built
 * as a new RequestThread and given the listener set for that operation. Set a listener before its
 * matching call, because each method passes whatever the field holds at that moment, null
 * included.
 */
package com.calnolor.jttxl.managecompany.model.impl;

import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.managecompany.bean.SubDept;
import com.calnolor.jttxl.managecompany.model.IDeptModel;
import com.calnolor.jttxl.network.task.RequestThread;

public class DeptModel implements IDeptModel {
    IBusinessListener addListener;
    IBusinessListener deleteListener;
    IBusinessListener updateListener;

    public void setAddListener(IBusinessListener addListener) {
        this.addListener = addListener;
    }

    public void setDeleteListener(IBusinessListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setUpdateListener(IBusinessListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * The method only constructs the RequestThread and returns nothing; any outcome reaches
     * addListener through it.
     */
    @Override
    public void addDept(SubDept subDept) {
        new RequestThread(addListener, subDept, "2601");
    }

    @Override
    public void deleteDept(SubDept subDept) {
        new RequestThread(deleteListener, subDept, "2603");
    }

    @Override
    public void updateDept(SubDept subDept) {
        new RequestThread(updateListener, subDept, "2602");
    }
}
