/*
 * Holds one mail attachment's path, display name, size and transfer state, and builds attachments
 * from path strings. Paths starting with the local tag point to files on this device, which
 * creatByPath reads from disk through GetFileInfo. Any other path is treated as a forwarded
 * attachment whose name follows an index prefix. toLocalAttachment produces the tagged form that
 * creatByPath recognises.
 */
package com.calnolor.jttxl.mail.bean;

import java.io.File;
import java.io.Serializable;

public class AttachmentBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Prefix marking a path as a local file; toLocalAttachment adds it and creatByPath strips it.
	 */
	private static final String LOCAL_PATH_TAG = "local_path_tag";
	private int state;
	private int progress;
	private String attDoc;
	private String attDocName;
	private String attDocType;
	private long fileSize;
	private boolean isForward; //是否用作转发的附件
	
	public boolean isForward() {
		return isForward;
	}
	public void setForward(boolean isForward) {
		this.isForward = isForward;
	}
	
	/**
	 * Picks the largest unit the size reaches, dividing by powers of 1024, and drops decimals
	 * above 100 of that unit: 1536 gives "1.5 KB" and 157286400 gives "150 MB".
	 */
	public static String convertStorage(long size) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		
		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else
			return String.format("%d B", size);
	}
	
	/**
	 * Only '/' counts as a separator, so a path without one yields an empty name.
	 */
	public static String getNameFromFilepath(String filePath) {
		int pos = filePath.lastIndexOf('/');
		if(pos != -1)
			return filePath.substring(pos + 1);
		return "";
	}
	
	/**
	 * Returns null when no file exists at the path; otherwise it records the name, the path and
	 * the file's current length on disk.
	 */
	public static AttachmentBean GetFileInfo(String filePath) {  
		AttachmentBean res = null;
		File f = new File(filePath); 
		if(!f.exists())
			return res;
		res = new AttachmentBean();
		res.attDocName = getNameFromFilepath(filePath);  
		res.attDoc = filePath;  
		res.fileSize = f.length();  
		return res;  
	}
	
	/**
	 * A non-local path is read as the index digits, one separator character, then the name: i = 3
	 * and "3_a.pdf" give the name "a.pdf". A path too short for that uses the whole path as its
	 * name. A null path, or a local path whose file is missing, returns null.
	 */
	public static AttachmentBean creatByPath(String path, int i){
		AttachmentBean att = null;
		if(path != null){
			if(path.startsWith(LOCAL_PATH_TAG)){
				att = GetFileInfo(path.substring(LOCAL_PATH_TAG.length()));
			}else{
				att = new AttachmentBean();
				try {
					att.setFileName(path.substring((i + "").length() + 1));
				} catch (Exception e) {
					att.setFileName(path);
				}
				att.setFilePath(path);
				att.setForward(true);
			}
		}
		return att;
	}
	
	public AttachmentBean() {
		
	}
	
	public AttachmentBean(String attDoc, String attDocName, long fileSize) {
		this.attDoc = attDoc;
		this.attDocName = attDocName;
		this.fileSize = fileSize;
	}

	public String getFilePath() {
		return attDoc;
	}

	public void setFilePath(String filePath) {
		this.attDoc = filePath;
	}

	public String getFileName() {
		return attDocName;
	}

	public void setFileName(String fileName) {
		this.attDocName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getAttDoc() {
		return attDoc;
	}

	public void setAttDoc(String attDoc) {
		this.attDoc = attDoc;
	}

	public String getAttDocName() {
		return attDocName;
	}

	public void setAttDocName(String attDocName) {
		this.attDocName = attDocName;
	}
	
	public String getAttDocType() {
		return attDocType;
	}
	
	public void setAttDocType(String attDocType) {
		this.attDocType = attDocType;
	}
	
	public String toLocalAttachment() {
		return LOCAL_PATH_TAG + getFilePath();
	}
}
