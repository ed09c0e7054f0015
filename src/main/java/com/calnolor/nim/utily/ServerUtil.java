/*
 * Builds request URLs for the news, comment and file download endpoints on one fixed HTTP server;
 * absoluteUrl puts that server's base in front of a relative path.
 */
package com.calnolor.nim.utily;

public class ServerUtil {

	public static String newsUrl(){
		return "http://203.0.113.10:8081/SphereServer/user/news/getNews";
	}
	
	public static String fileUrl(String fileName){
		return "http://203.0.113.10:8089/fileser/manager/dwn/11111?file=" +fileName;
	}
	
	public static String commentUrl(){
		return "http://203.0.113.10:8081/SphereServer/user/comment/add";
	}
	
	public static String absoluteUrl(String relativeUrl){
		return "http://203.0.113.10:8081" + relativeUrl;
	}
}
