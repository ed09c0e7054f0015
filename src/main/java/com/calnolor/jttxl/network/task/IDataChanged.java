/*
 * Callback that runs after a pending app's install or removal has been handled.
 */
package com.calnolor.jttxl.network.task;

public interface IDataChanged {
	void onDataChanged();
}
