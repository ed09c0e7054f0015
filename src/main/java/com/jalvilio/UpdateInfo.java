/*
 * Plain holder for update details; DownloadTask reads its downloadUrl and fileName.
 */
package com.jalvilio;

/**
 * 远程版本信息实体类
 * 
 */
public final class UpdateInfo
{
	/** 安装包文件名 */
	String fileName;
	String downloadUrl;
	String description;
	String versionName;
	int fileSize;
	/** 大于0时为强制更新：不更新则退出 */
	int forceUpdate;
}
