/*
 * Callback that passes an integer flag with an untyped result, so one callback can report several
 * outcomes.
 */
package com.bramero.library_tbs;

public interface WebFlagCallback {

	void willWork(int flag, Object object);

}
