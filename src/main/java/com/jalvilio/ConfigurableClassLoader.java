package com.jalvilio;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * 按LoaderConfig的类路径加载类的加载器；init()之前只委托给父加载器
 */
public class ConfigurableClassLoader extends URLClassLoader {

	LoaderRegistry registry;
	boolean initialized = false;
	private LoaderConfig config;

	public ConfigurableClassLoader() {
		// No URLs yet and this class's loader as parent, so before init() every lookup goes to the
		// parent.
		super(new URL[0], ConfigurableClassLoader.class.getClassLoader());
	}

	public void setConfig(LoaderConfig config) {
		this.config = config;
	}

	/**
	 * 把配置中的类路径加入本加载器，只做一次
	 */
	public void init() {
		if (initialized) {
			return;
		}
		// Set before the config check, so calling setConfig() after an init() without config adds
		// nothing.
		initialized = true;
		if (config == null) {
			return;
		}
		for (File entry : config.entries) {
			try {
				addURL(entry.toURI().toURL());
			} catch (MalformedURLException e) {
				throw new LoaderException("bad class path entry " + entry);
			}
		}
	}
}
