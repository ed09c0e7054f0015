package com.jalvilio;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * 先枚举第一个、再枚举第二个的枚举
 */
public class ChainedEnumeration implements Enumeration {

	private final Enumeration first;
	private final Enumeration second;

	public ChainedEnumeration(Enumeration first, Enumeration second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean hasMoreElements() {
		// A null enumeration counts as empty.
		return (first != null && first.hasMoreElements()) || (second != null && second.hasMoreElements());
	}

	@Override
	public Object nextElement() {
		if (first != null && first.hasMoreElements()) {
			return first.nextElement();
		}
		if (second != null) {
			// Once both are exhausted, the second enumeration's own nextElement decides what is
			// thrown.
			return second.nextElement();
		}
		throw new NoSuchElementException();
	}
}
