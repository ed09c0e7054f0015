/*
 * Extracts a zip archive into a directory that is deleted first if present, delegating the
 * extraction to an ExpandTask run under a TaskProject.
 */
package com.jalvilio;

import java.io.File;

public final class ZipUtil
{
	public static void unzip(String zipfilename, String filedir)
	{
		File zipFile = new File(zipfilename);
		if (!zipFile.exists())
			throw new RuntimeException("zip file " + zipfilename + " does not exist.");
		File unzipedDir = new File(filedir);
		if (unzipedDir.exists())
			deleteRecursively(unzipedDir);
		TaskProject log = new TaskProject();
		ExpandTask task = new ExpandTask();
		task.setProject(log);
		task.setTaskName("unzip");
		task.setTaskType("unzip");
		task.src = zipFile;
		task.dest = unzipedDir;
		// Two different literals never compare equal, so the encoding is always UTF-8.
		task.encoding = "native-encoding".equals("UTF-8") ? null : "UTF-8";
		task.execute();
	}
	private static boolean deleteRecursively(File folder)
	{
		// Children are removed depth-first; the first failure stops the walk and returns false.
		if (folder.isDirectory())
		{
			String[] files = folder.list();
			for (int i = 0; i < files.length; i++)
			{
				if (!deleteRecursively(new File(folder, files[i])))
					return false;
			}
		}
		return folder.delete();
	}
}
