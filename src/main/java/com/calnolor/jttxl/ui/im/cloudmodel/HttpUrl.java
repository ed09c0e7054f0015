/*
 * Holds the cloud service base address and the endpoint urls built from it.
 */
package com.calnolor.jttxl.ui.im.cloudmodel;

public class HttpUrl {
    public static String baseUrl = "http://ose.caiyun.feixin.10086.cn";

    /**
     * These three urls are concatenated once when the class loads, so a later assignment to
     * baseUrl leaves them unchanged.
     */
    public static String contentUrl = baseUrl + "/richlifeApp/devapp/IContent";
    public static String catalogUrl = baseUrl + "/richlifeApp/devapp/ICatalog";

    public static String uploadDownloadUrl = baseUrl + "/richlifeApp/devapp/IUploadAndDownload";

    String downloadServletUrl = "http://ose.caiyun.feixin.10086.cn/storageWeb/servlet/downloadServlet?";
}
