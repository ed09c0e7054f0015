/*
 * Declares an empty interface that gives implementers no methods.
 */
package com.calnolor.jttxl.managecompany.presenter;

public interface HelpContact {
}
