/*
 * Spinner entry holding a value and a label; toString shows the label, which starts empty.
 */
package com.calnolor.im.util;

public class SpinnerItem {
	private String value = "";
	private String label = "";

	public SpinnerItem() {
		this.value = "";
		this.label = "";
	}

	@Override
	public String toString() {
		return this.label;
	}
}
