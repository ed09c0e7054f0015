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
}
