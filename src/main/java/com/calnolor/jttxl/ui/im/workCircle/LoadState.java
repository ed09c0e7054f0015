/*
 * Empty marker interface with no constants or methods.
 */
package com.calnolor.jttxl.ui.im.workCircle;

public interface LoadState {
}
