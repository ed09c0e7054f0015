/*
 * Callback that hands one untyped result back to the code waiting for it.
 */
package com.bramero.library_tbs;

public interface WebCallback {

	void willWork(Object object);

}
