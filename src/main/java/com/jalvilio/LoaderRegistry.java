package com.jalvilio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 类加载器登记表：按id保存可复用的加载器，另存属性
 */
public class LoaderRegistry {

	/**
	 * Hashtable rejects null keys and values, so put or setAttribute with null throws
	 * NullPointerException.
	 */
	private final Map<String, Object> loaders = new Hashtable<String, Object>();
	private final Map<String, Object> attributes = new Hashtable<String, Object>();
	/**
	 * Unlike the two maps, this list is not synchronized.
	 */
	private final List<ClassLoader> registered = new ArrayList<ClassLoader>();

	public Object getLoader(String id) {
		return loaders.get(id);
	}

	public void put(String id, Object loader) {
		loaders.put(id, loader);
	}

	public void register(ClassLoader loader) {
		registered.add(loader);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
