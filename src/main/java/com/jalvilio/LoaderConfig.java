package com.jalvilio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类加载器的类路径配置
 */
public class LoaderConfig {

	/**
	 * Kept in insertion order, which is the order init() adds them to the class path.
	 */
	final List<File> entries = new ArrayList<File>();

	public void add(File entry) {
		entries.add(entry);
	}
}
