package com.jalvilio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压任务：把src压缩包解到dest目录(条目不得跳出dest)
 */
public class ExpandTask {

	File src;
	File dest;
	/** 条目名编码，null为平台默认 */
	String encoding;
	private TaskProject project;
	private String taskName;
	private String taskType;

	public void setProject(TaskProject project) {
		this.project = project;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public void execute() {
		ZipFile zip = null;
		try {
			zip = encoding == null ? new ZipFile(src) : new ZipFile(src, java.nio.charset.Charset.forName(encoding));
			// The trailing separator stops a sibling such as dest-old from passing the prefix
			// check.
			String base = dest.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dest, entry.getName());
				// Canonical paths resolve .. and symlinks, so an entry like ../x is rejected.
				// Entries extracted before it stay on disk.
				if (!target.getCanonicalPath().startsWith(base)) {
					throw new IOException("entry outside target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Archives may omit directory entries, so parents are created here.
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
			}
			if (project != null) {
				project.log(taskName + "(" + taskType + "): " + src + " -> " + dest);
			}
		} catch (IOException e) {
			// Wrapped unchecked with the cause kept, so callers need not declare IOException.
			throw new RuntimeException(taskName + " failed: " + e.getMessage(), e);
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
