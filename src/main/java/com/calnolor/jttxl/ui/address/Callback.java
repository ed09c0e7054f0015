/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.calnolor.jttxl.ui.address;

public interface Callback {

}
