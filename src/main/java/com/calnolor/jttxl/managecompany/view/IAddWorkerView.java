/*
 * Adds a callback to the worker form that fires after a new worker is saved.
 */
package com.calnolor.jttxl.managecompany.view;

public interface IAddWorkerView extends IManageWorkerView{
    void onWorkerSaved();
}
