package com.calnolor.jttxl.ui.im.bean;

import com.rennodor.utils.StringUtils;

/**
 * 
 * WEB端文本框的属性类型
 * 
 */
public class InputFileTypeBean {

    private final static String TYPE_IMAGE_ALL = "image/*";
    private final static String TYPE_VIDEO_ALL = "video/*";

    private final static String TYPE_IMAGE_CAMERA = "image/camera";
    private final static String TYPE_VIDEO_CAMERA = "video/camera";

    private final static String TYPE_IMAGE_FILE = "image/file";
    private final static String TYPE_VIDEO_FILE = "video/file";


    private final static String TYPE_IMAGE="image";
    
    private final static String TYPE_VIDEO="video";

    private String acceptType;
    
    /**
     * 是否携带了图片选项
     */
    private boolean isImage;
    
    /**
     * 是否携带了视频选项
     */
    private boolean isVideo;

    /**
     * 是否携带了文件选项
     */
    private boolean isFile;

    /**
     * 是否携带了相机选项
     */
    private boolean isCamera;


    public InputFileTypeBean(String acceptType){
    	
    	if(acceptType !=null){
    		if(acceptType.startsWith("["))
    			acceptType=acceptType.substring(1);
    		if(acceptType.endsWith("]"))
    			acceptType=acceptType.substring(0, acceptType.length()-1);
    	}
    	
    	// A value that StringUtils.isEmpty reports as empty once the brackets are removed is
    	// treated as accepting everything.
    	if(StringUtils.isEmpty(acceptType))
    		acceptType="*";
    	
    	this.acceptType=acceptType;
    	
    	if("*".equals(acceptType)){
    		
    		this.isFile=true;
    		this.isCamera = true;
        	this.isVideo =true;
        	this.isImage=true;
    		
    		this.acceptType = String.format("%s;%s", TYPE_IMAGE_ALL,TYPE_VIDEO_ALL);
    		
    	}else{
    		
    		String tmp=acceptType.toLowerCase();
    		if(tmp.contains(TYPE_IMAGE_ALL)){
    			this.isImage=true;
    			this.isFile=true;
    			this.isCamera=true;
    		}else{
    			this.isImage=tmp.contains(TYPE_IMAGE);
    		}
    		
    		if(tmp.contains(TYPE_VIDEO_ALL)){
    			this.isVideo=true;
    			this.isFile=true;
    			this.isCamera = true;
    		}else{
    			this.isVideo=tmp.contains(TYPE_VIDEO);
    		}
    		
    		// File and camera are switched on here only when no wildcard has already done so, and
    		// only by the explicit image/file, video/file, image/camera or video/camera tokens.
    		this.isFile = !this.isFile?(tmp.contains(TYPE_IMAGE_FILE) || tmp.contains(TYPE_VIDEO_FILE)):this.isFile;
    		
    		this.isCamera = !this.isCamera? (tmp.contains(TYPE_VIDEO_CAMERA) || tmp.contains(TYPE_IMAGE_CAMERA)):this.isCamera;
    		
    		this.acceptType = tmp.replaceAll(TYPE_IMAGE_FILE, TYPE_IMAGE_ALL)
    		.replaceAll(TYPE_IMAGE_CAMERA, TYPE_IMAGE_ALL)
    		.replaceAll(TYPE_VIDEO_CAMERA, TYPE_VIDEO_ALL)
    		.replaceAll(TYPE_VIDEO_FILE, TYPE_VIDEO_ALL);
    		
    	}
		
    }
    
    public boolean isFile() {
        return isFile;
    }

    public void setFile(boolean file) {
        isFile = file;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public boolean isCamera() {
        return isCamera;
    }

    public void setCamera(boolean camera) {
        isCamera = camera;
    }

    public String getAcceptType(){
    	return acceptType;
    }
    
    public void setAcceptType(String acceptType){
    	this.acceptType=acceptType;
    }
    
    public void setImage(boolean isImage){
    	this.isImage=isImage;
    }
    
    public boolean isImage(){
    	return this.isImage;
    }

}
