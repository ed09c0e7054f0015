package com.calnolor.nim.pulltorefresh.library;

/**
 * The header shown while pulling: its "last updated" line.
 */
public interface ILoadingLayout {
	/**
	 * A null or empty label hides the line.
	 */
	void setLastUpdatedLabel(CharSequence label);
}
