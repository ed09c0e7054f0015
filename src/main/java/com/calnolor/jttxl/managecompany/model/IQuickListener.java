/*
 * Callback with one method taking a selected string and one taking no argument.
 */
package com.calnolor.jttxl.managecompany.model;

public interface IQuickListener {

	public void onQuickSelect(String s);

	public void onQuickAction();

}
