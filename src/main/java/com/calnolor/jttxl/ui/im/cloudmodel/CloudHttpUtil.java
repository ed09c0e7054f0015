/*
 * Two independent static helpers for cloud-disk downloads that share no state. sendDownloadRequest
 * builds a downloadRequest XML body and passes it, with the token and callback, to
 * CloudInterfaceTool.postWithHost. enqueueDownload queues a file with the Android DownloadManager
 * and returns the id of the queued download.
 */
package com.calnolor.jttxl.ui.im.cloudmodel;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;

import com.calnolor.jttxl.util.CloudICallBack;
import com.calnolor.jttxl.util.CloudInterfaceTool;

public class CloudHttpUtil {

    /**
     * Joins the values into the XML by plain string concatenation, so a null argument appears as
     * the text "null". appName is always sent empty.
     */
    private static String buildDownloadRequestXml(String userContentId, String msisdn,
                                                  String ownerMsisdn, String entryShareCatalogId, String thumbnail) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<downloadRequest>\n"
                + "  <appName></appName>\n"
                + "  <MSISDN>" + msisdn + "</MSISDN>\n"
                + "  <contentID>" + userContentId + "</contentID>\n"
                + "  <OwnerMSISDN>" + ownerMsisdn + "</OwnerMSISDN>\n"
                + "  <entryShareCatalogID>" + entryShareCatalogId + "</entryShareCatalogID>\n"
                + "</downloadRequest>";
    }

    /** Builds the download request XML and posts it to the given url. */
    public static void sendDownloadRequest(String storageBaseUrl, String token,
                                           String userContentId, String msisdn, String ownerMsisdn,
                                           String entryShareCatalogId, String thumbnail,
                                           CloudICallBack callback) {
        String requestBody = buildDownloadRequestXml(
                userContentId, msisdn, ownerMsisdn, entryShareCatalogId, thumbnail);
        try {
            // Any exception from postWithHost is caught and dropped, so this method always returns
            // normally and reports nothing itself. Results reach the caller only through whatever
            // postWithHost does with callback.
            CloudInterfaceTool.postWithHost(storageBaseUrl, requestBody, token, callback);
        } catch (Exception ex) {
        }
    }

    /**
     * Enqueues an APK download into the given public directory with the system
     * DownloadManager and returns the download id.
     */
    public static long enqueueDownload(Context context, String url, String subPath,
                                       String fileName) {
        // Turns XML-escaped "&amp;" back into "&" so a url taken from XML text has working query
        // separators.
        url = url.replaceAll("(&amp;)", "&");
        Context mContext = context;
        DownloadManager downloadmanager = (DownloadManager) mContext
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        // The Request constructor throws IllegalArgumentException unless the parsed uri uses http
        // or https.
        Request request = new Request(uri);
        // subPath is passed as the public directory type and fileName as the path inside it. The
        // call throws IllegalStateException if that directory cannot be created.
        request.setDestinationInExternalPublicDir(subPath, fileName);
        request.setDescription("正在下载:" + fileName);
        // Shows the notification while the download runs and keeps it after the download finishes.
        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        // DownloadManager uses this id for queries, for removal and in its completion broadcast.
        long id = downloadmanager.enqueue(request);
        mContext.getSharedPreferences("downloadplato", 0);
        return id;
    }

}
