/*
 * Marker contract: editing a worker reuses the shared worker form methods unchanged.
 */
package com.calnolor.jttxl.managecompany.view;

public interface IEditWorkerView extends IManageWorkerView{
}
