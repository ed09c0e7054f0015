package com.jalvilio;

/**
 * 包装一项资源
 */
public class SourceItemWrapper implements SourceItem {

	private final SourceItem source;

	/**
	 * The item is kept as given; null is not rejected.
	 */
	public SourceItemWrapper(SourceItem source) {
		this.source = source;
	}

	public SourceItem getSource() {
		return source;
	}
}
