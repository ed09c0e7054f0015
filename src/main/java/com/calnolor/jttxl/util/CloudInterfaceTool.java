/*
 * Sends XML requests to a cloud storage service over HTTP and parses the XML replies into beans.
 * The four thread-based senders and the AsyncTask-based sendXmlRequest all rewrite the target
 * through resolve, POST the XML bytes, read the whole response into memory and pass the text to a
 * CloudICallBack. The parsers each build a new XmlPullParser over the string and walk it once from
 * start to END_DOCUMENT. They fill beans on start tags and attach them when a chosen closing tag
 * is seen. parseDiskResult walks the same text twice, first through fillDiskResult for catalogs
 * and then for contents, into one shared list, while sendXmlRequest picks its callback with
 * isResultCodeOk and isRetnOk.
 */
package com.calnolor.jttxl.util;

import android.os.AsyncTask;

import com.huawei.mcs.aas.tool.AASDecoder;
import com.huawei.mcs.aas.tool.util.Base64;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.model.bean.CloudRool;
import com.calnolor.jttxl.model.bean.NewContentBean;
import com.calnolor.jttxl.model.bean.NewContentIDListBean;
import com.calnolor.jttxl.model.bean.ResultBean;
import com.calnolor.jttxl.model.bean.RootBean;
import com.calnolor.jttxl.model.bean.ServerinfoBean;
import com.calnolor.jttxl.model.bean.UploadBean;
import com.calnolor.jttxl.model.bean.UploadResultBean;
import com.calnolor.jttxl.model.bean.UserExtInfoBean;
import com.calnolor.jttxl.ui.im.cloudmodel.response.DirectoryInfo;
import com.calnolor.jttxl.ui.im.cloudmodel.response.DiskResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @function 调用云接口所需的方法
 *           1.发送xml接口
 *           2.解析XML
 */
public class CloudInterfaceTool {

    /**
     * 和彩云服务器（aas/ose.caiyun.feixin.10086.cn）可由设置（系统属性 caiyun.server，如 http://127.0.0.1:8030）改指本机
     */
    static String resolve(String url) {
        // The override is read again on every call, so changing the property takes effect from the
        // next request on.
        String server = System.getProperty("caiyun.server");
        if (server != null && server.length() > 0 && url != null) {
            // The pattern is anchored at the start and covers only the scheme and host, so
            // whatever follows them (port, path, query) is kept after the override. A URL whose
            // host is not one of the two matched names comes back unchanged.
            return url.replaceFirst("^https?://(aas|ose)\\.caiyun\\.feixin\\.10086\\.cn", server);
        }
        // A null URL, an unset property or an empty property all reach this line and return the
        // input as it was given.
        return url;
    }

    /**
     * @function 异步发送xml请求，使用Basic认证
     *
     * @param url
     * @param password
     * @param cloudICallBack
     */
    public static void postXmlAsync(final File file, final String xml, final String url,final String password, final CloudICallBack cloudICallBack) {
        // Each call starts its own thread, so the callback runs on that worker thread and not on
        // the main thread. A caller that updates views from the callback has to post back to the
        // main thread itself.
        new Thread(new Runnable() {
            @SuppressWarnings("finally")
            @Override
            public void run() {
                DataInputStream dis = null;
                ByteArrayOutputStream sw=null;
                // getBytes uses the platform default charset. The same array is both written as
                // the body and counted for Content-Length, so the header always matches the bytes
                // sent.
                byte[] bytes = xml.getBytes();
                try {
                    //2、生产URL
                    URL url1 = new URL(resolve(url));
                    //3、打开连接
                    HttpURLConnection urlConn = (HttpURLConnection) url1.openConnection();
                    //4、设置参数
                    urlConn.setDoOutput(true);//允许写输出
                    urlConn.setDoInput(true);//允许读输入
                    urlConn.setUseCaches(false);//不允许缓存
                    urlConn.setRequestMethod("POST"); //默认是GET方式提交
                    urlConn.setRequestProperty("Content-Type", "text/xml");
                    urlConn.setRequestProperty("x-huawei-channelSrc", "CHANNEL_SRC_PLACEHOLDER");
                    urlConn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                    // Connect and read are each limited to 30 seconds. A timeout throws and ends
                    // in onFailure.
                    urlConn.setConnectTimeout(30*1000);
                    urlConn.setReadTimeout(30*1000);
                    // Credentials are joined as mobile, number and password with colons, and the
                    // number is read from LoginUtil at send time. The string is then
                    // Base64-encoded for the Basic scheme.
                    String encodeUsername="mobile"+":"+LoginUtil.getMobile()+":"+password;
                    byte[] encodeCreditCardBytes = Base64.encode(encodeUsername);
                    String encodeStr = new String(encodeCreditCardBytes);
                    urlConn.setRequestProperty("Authorization", "Basic "+encodeStr);
                    //5、开启输出流
                    DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
                    //6、写数据
                    dos.write(bytes);
                    //7、flush并关闭
                    dos.flush();
                    // Closing the output stream completes the request body. The response stream is
                    // opened only after this.
                    dos.close();
                    // For HttpURLConnection, an error status of 400 or above usually makes
                    // getInputStream throw, and the failure is then reported through onFailure.
                    dis = new DataInputStream(urlConn.getInputStream());
                    sw = new ByteArrayOutputStream();
                    int len = 0;
                    int total = 0;
                    byte[] bb = new byte[1024];
                    // read returns -1 only at end of stream, and each chunk of up to 1024 bytes is
                    // appended. The whole response is therefore held in memory before any callback
                    // runs.
                    while ((len = dis.read(bb)) > -1) {
                        total += len;
                        sw.write(bb, 0, len);
                        sw.flush();
                    }
                    // The status is checked only after the body has been read. A success status
                    // other than 200 that still delivers a body calls neither onSuccess2 nor
                    // onFailure.
                    if (urlConn .getResponseCode()== 200) {
                        // String.valueOf on the buffer calls toString, which decodes the collected
                        // bytes with the platform default charset.
                        cloudICallBack.onSuccess2(String.valueOf(sw));
                    }

                } catch (Exception e) {
                    // Any exception inside the try, from a malformed URL through a failed read, is
                    // reported by its localized message, which can be null.
                    cloudICallBack.onFailure(e.getLocalizedMessage());
                    e.printStackTrace();
                } finally {
                    // Errors while closing are ignored, so cleanup never raises a second report
                    // after the callback has fired.
                    try {
                        sw.close();
                        dis.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }).start();
    }



    /**
     * 上传文件
     * @param file
     * @param xml
     * @param url
     * @param uploadTaskID
     * @param redirectionUrl
     * @param newContentID
     * @param password
     * @param contentSize
     * @param fileName
     * @param cloudICallBack
     */
    public static void uploadFileAsync(final File file,final String xml, final String url, final String uploadTaskID, final String redirectionUrl,
                                       final String newContentID, final String password, final String contentSize, final String fileName, final CloudICallBack cloudICallBack) {
        // This upload sends only the xml bytes as the body; the file, redirectionUrl and
        // newContentID parameters are not read anywhere in this method.
        new Thread(new Runnable() {
            // Runs the same request, read and callback sequence as postXmlAsync, but with extra
            // upload headers and a different Authorization prefix.
            @SuppressWarnings("finally")
            @Override
            public void run() {
                DataInputStream dis = null;
                ByteArrayOutputStream sw=null;
                // Only these XML bytes are written, and their length is what Content-Length
                // announces.
                byte[] bytes = xml.getBytes();
                try {
                    //2、生产URL
                    URL url1 = new URL(resolve(url));
                    //3、打开连接
                    HttpURLConnection urlConn = (HttpURLConnection) url1.openConnection();
                    //4、设置参数
                    urlConn.setDoOutput(true);//允许写输出
                    urlConn.setDoInput(true);//允许读输入
                    urlConn.setUseCaches(false);//不允许缓存
                    urlConn.setRequestMethod("POST"); //默认是GET方式提交
                    urlConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");//UTF-8
                    // setRequestProperty replaces an earlier value for the same key. The
                    // image/jpeg type carrying the file name is therefore the Content-Type that is
                    // sent, not the text/xml one set just before.
                    urlConn.setRequestProperty("Content-Type", "image/jpeg; name="+fileName);
                    urlConn.setRequestProperty("x-huawei-channelSrc", "CHANNEL_SRC_PLACEHOLDER");
                    urlConn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                    // trim drops whitespace around the task ID. A null ID throws here inside the
                    // try and is reported through onFailure.
                    urlConn.setRequestProperty("UploadtaskID", uploadTaskID.trim());
                    // contentSize is passed through as the caller's string, with no check that it
                    // is numeric.
                    urlConn.setRequestProperty("contentSize", contentSize);
                    // The Range value is fixed at bytes 0 to 500 whatever contentSize holds.
                    urlConn.setRequestProperty("Range", "bytes="+ 0+ "-"+ 500);
                    urlConn.setConnectTimeout(30*1000);
                    urlConn.setReadTimeout(30*1000);
                    String encodeUsername="mobile"+":"+LoginUtil.getMobile()+":"+password;
                    byte[] encodeCreditCardBytes = Base64.encode(encodeUsername);
                    String encodeStr = new String(encodeCreditCardBytes);
                    // The encoded credentials follow a fixed token here, not the word Basic used
                    // by the other senders.
                    urlConn.setRequestProperty("Authorization", "QWxhZVuIHNlc2FtZQ== "+encodeStr);
                    //5、开启输出流
                    DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
                    //6、写数据
                    dos.write(bytes);
                    //7、flush并关闭
                    dos.flush();
                    dos.close();

                    // The buffer is created before the input stream is opened, which is the
                    // reverse of the order in the sibling senders.
                    sw = new ByteArrayOutputStream();
                    dis = new DataInputStream(urlConn.getInputStream());
                    int len = 0;
                    int total = 0;
                    byte[] bb = new byte[1024];
                    while ((len = dis.read(bb)) > -1) {
                        total += len;
                        sw.write(bb, 0, len);
                        sw.flush();
                    }

                    // As in postXmlAsync, only status 200 calls onSuccess2 with the raw body text.
                    if (urlConn .getResponseCode()== 200) {
                        cloudICallBack.onSuccess2(String.valueOf(sw));
                    }

                } catch (Exception e) {
                    cloudICallBack.onFailure(e.getLocalizedMessage());
                    e.printStackTrace();
                } finally {
                    try {
                        sw.close();
                        dis.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }).start();
    }



    /**
     * @function 发送xml请求，并解密返回结果
     *
     * @param url
     * @param cloudICallBack
     */
    public static void postAndDecode(final String xml, final String url, final CloudICallBack cloudICallBack) {

        // Sends the XML without any Authorization header and decodes the reply before handing it
        // on. Like the other thread senders, its callback runs on the worker thread.
        new Thread(new Runnable() {
            @SuppressWarnings("finally")
            @Override
            public void run() {
                DataInputStream dis = null;
                ByteArrayOutputStream sw=null;
                // Body bytes come from the platform default charset, while the header below
                // declares UTF-8.
                byte[] bytes = xml.getBytes();
                try {
                    //2、生产URL
                    URL url1 = new URL(resolve(url));
                    //3、打开连接
                    HttpURLConnection urlConn = (HttpURLConnection) url1.openConnection();
                    //4、设置参数
                    urlConn.setDoOutput(true);//允许写输出
                    urlConn.setDoInput(true);//允许读输入
                    urlConn.setUseCaches(false);//不允许缓存
                    urlConn.setRequestMethod("POST"); //默认是GET方式提交
                    urlConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");//UTF-8
                    urlConn.setRequestProperty("x-huawei-channelSrc", "CHANNEL_SRC_PLACEHOLDER");
                    // No timeouts are set here, so connect and read wait as long as the connection
                    // defaults allow.
                    urlConn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                    //5、开启输出流
                    DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
                    //6、写数据
                    dos.write(bytes);
                    //7、flush并关闭
                    dos.flush();
                    dos.close();
                    dis = new DataInputStream(urlConn.getInputStream());
                    sw = new ByteArrayOutputStream();
                    int len = 0;
                    int total = 0;
                    byte[] bb = new byte[1024];
                    while ((len = dis.read(bb)) > -1) {
                        total += len;
                        sw.write(bb, 0, len);
                        sw.flush();
                    }

                    // The raw body is decoded by AASDecoder, keyed by the current mobile number
                    // and a fixed key, before the status is checked. A decode failure throws and
                    // goes to onFailure even when the server answered 200.
                    String resultBody = AASDecoder.decode(String.valueOf(sw), LoginUtil.getMobile(), "YOUR_AAS_DECODE_KEY");

                    // The decoded text, not the raw body, is what onSuccess2 receives.
                    if (urlConn .getResponseCode()== 200) {
                        cloudICallBack.onSuccess2(resultBody);
                    }

                } catch (Exception e) {
                    cloudICallBack.onFailure(e.getLocalizedMessage());
                    e.printStackTrace();
                } finally {
                    try {
                        // Each stream is closed only if it was opened, so a failure before reading
                        // does not throw again here.
                        if(sw != null){
                            sw.close();
                        }
                        if(dis != null){
                            dis.close();
                        }

                    } catch (Exception ex) {
                        // Close errors are printed, not reported through the callback.
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * 发送带Host头的xml请求
     * @param password
     * @param xml
     * @param url
     * @param cloudICallBack
     */
    public static void postWithHost(final String password,final String xml, final String url,final CloudICallBack cloudICallBack) {
        // Same flow as postXmlAsync, adding Host and Content-Encoding headers. It sets no
        // timeouts, so it relies on the connection defaults.
        new Thread(new Runnable() {
            @SuppressWarnings("finally")
            @Override
            public void run() {
                DataInputStream dis = null;
                ByteArrayOutputStream sw=null;
                byte[] bytes = xml.getBytes();
                try {
                    //2、生产URL
                    URL url1 = new URL(resolve(url));
                    //3、打开连接
                    HttpURLConnection urlConn = (HttpURLConnection) url1.openConnection();
                    //4、设置参数
                    urlConn.setDoOutput(true);//允许写输出
                    urlConn.setDoInput(true);//允许读输入
                    urlConn.setUseCaches(false);//不允许缓存
                    urlConn.setRequestMethod("POST"); //默认是GET方式提交
                    urlConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");//UTF-8
                    urlConn.setRequestProperty("x-huawei-channelSrc", "CHANNEL_SRC_PLACEHOLDER");
                    // The Host header names the host and port of the url passed in.
                    urlConn.setRequestProperty("Host", url1.getAuthority());
                    // Content-Encoding carries the charset name, and the body bytes still come
                    // from the platform default charset.
                    urlConn.setRequestProperty("Content-Encoding","utf-8");
                    urlConn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                    // Basic credentials are built from LoginUtil's current number and the given
                    // password, exactly as in postXmlAsync.
                    String encodeUsername="mobile"+":"+LoginUtil.getMobile()+":"+password;
                    byte[] encodeCreditCardBytes = Base64.encode(encodeUsername);
                    String encodeStr = new String(encodeCreditCardBytes);
                    urlConn.setRequestProperty("Authorization", "Basic "+encodeStr);
                    //5、开启输出流
                    DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
                    //6、写数据
                    dos.write(bytes);
                    //7、flush并关闭
                    dos.flush();
                    dos.close();
                    dis = new DataInputStream(urlConn.getInputStream());
                    sw = new ByteArrayOutputStream();
                    int len = 0;
                    int total = 0;
                    byte[] bb = new byte[1024];
                    while ((len = dis.read(bb)) > -1) {
                        total += len;
                        sw.write(bb, 0, len);
                        sw.flush();
                    }
                    // Only status 200 hands the raw text to onSuccess2.
                    if (urlConn .getResponseCode()== 200) {
                        cloudICallBack.onSuccess2(String.valueOf(sw));
                    }

                } catch (Exception e) {
                    cloudICallBack.onFailure(e.getLocalizedMessage());
                    e.printStackTrace();
                } finally {
                    try {
                        sw.close();
                        dis.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }).start();
    }




    /**
     * @function 通过pull解析器对http方法返回的xml文档进行解析
     *
     * @param result
     * @return
     */
    public static boolean isResultCodeOk(String result) {
        // Starting from an empty string means a document without any result element yields false.
        String resultCode = "";
        try {
            // 1、 获取解析器
            XmlPullParser parser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            // 2、指定解析文件，指定编码
            InputStream in = new ByteArrayInputStream(result.getBytes());
            // The string is encoded with the platform default charset but parsed as UTF-8. On
            // Android the default is UTF-8, so the two agree there.
            parser.setInput(in, "utf-8");
            // 3、根据事件类型做出相应的判断
            int eventType = parser.getEventType();
            // The loop never stops at a match. If several result elements appear, the resultCode
            // of the last one decides the outcome.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // 获取标签名称
                        String startTagName = parser.getName();
                        if ("result".equals(startTagName)) {
                            // 获取具体某一属性
                            resultCode = parser.getAttributeValue(null, "resultCode");
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

            // Example: a result element with resultCode="0" gives true. A code of "1", or one with
            // spaces around the 0, gives false because the match is exact.
            if(resultCode.equals("0")){
                return true;
            }
        } catch (Exception e) {
            // Null input, malformed XML and a missing attribute all end here and return false.
            e.printStackTrace();
        }
        // Reached both when the code is anything other than "0" and after a caught exception.
        return false;
    }

    /**
     * @fucntion 解析结果代码
     * @param result
     * @return
     */
    public static boolean isRetnOk(String result) {
        // Empty by default, so a document with no retn element returns false.
        String resultCode = "";
        try {
            // 1、 获取解析器
            XmlPullParser parser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            // 2、指定解析文件，指定编码
            InputStream in = new ByteArrayInputStream(result.getBytes());
            parser.setInput(in, "utf-8");
            // 3、根据事件类型做出相应的判断
            int eventType = parser.getEventType();
            // Like isResultCodeOk, it scans to the end, so the last retn element wins.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // 获取标签名称
                        String startTagName = parser.getName();
                        if ("retn".equals(startTagName)) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the next() below moves past it. An element with child tags
                            // makes nextText throw, which ends in false.
                            resultCode = parser.nextText();
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            // Example: a retn element containing 0 gives true. A retn containing 1, or no retn at
            // all, gives false.
            if(resultCode.equals("0")){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     *  retn为0时：status为0返回0，lockStatus为3返回3，否则返回1；
     *  retn不为0或解析出错时返回status
     *
     * @function 解析retn，status，lockStatus
     * @param xml
     * @return
     */
    public static String parseStatusCode(String xml) {
        String result = "0";
        // The defaults apply when tags are missing: no retn counts as "0", no status as "0", and
        // the initial lockStatus never equals "3".
        String retn = "0";
        String status = "0";
        String lockStatus = "US10";
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            // 2、指定解析文件，指定编码
            InputStream in = new ByteArrayInputStream(xml.getBytes());
            pullParser.setInput(in, "utf-8");
            // 3、根据事件类型做出相应的判断
            int eventType = pullParser.getEventType();
            // The whole document is scanned, so for each of the three tags the last occurrence
            // wins.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // 获取标签名称
                        if ("retn".equals(pullParser.getName())) {
                            retn = pullParser.nextText();
                        }
                        if ("status".equals(pullParser.getName())) {
                            status = pullParser.nextText();
                        }

                        if ("lockStatus".equals(pullParser.getName())) {
                            lockStatus = pullParser.nextText();
                        }
                        break;

                    default:
                        break;
                }
                eventType = pullParser.next();
            }
            // Example: retn 0 with status 0 returns "0". retn 0 with status 2 and lockStatus 3
            // returns "3". retn 0 with status 2 and lockStatus 1 returns "1".
            if (retn.equals("0")) {
                if (status.equals("0")){
                    return "0";
                } else {
                    // The lock state is consulted only when retn is "0" and status is not "0".
                    if(lockStatus.equals("3")) {
                        return "3";
                    }
                    return "1";
                }
            } else {
                // When retn is not "0", the raw status text is returned. For example, retn 1 with
                // status 2 returns "2", and a missing status returns the default "0".
                return status;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a parse failure, status is whatever had been read before the error, or "0" if no
        // status element had been reached yet.
        return status;
    }


    /**
     * @function 解析 CloudRool
     *
     * @param xml
     * @return
     */
    public static CloudRool parseCloudRool(String xml) {
        // serverinfoBean and userExtInfoBean stay null unless their start tags appear, and they
        // are passed on as null in that case.
        RootBean rootBean = null;
        ServerinfoBean serverinfoBean = null;
        UserExtInfoBean userExtInfoBean = null;
        CloudRool cloudRool = null;
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance()
                    .newPullParser();

            // 2、指定解析文件，指定编码
            InputStream in = new ByteArrayInputStream(xml.getBytes());
            pullParser.setInput(in, "utf-8");
            // 3、根据事件类型做出相应的判断
            int eventType = pullParser.getEventType();
            // Both beans are created before the loop. A document that never closes root still
            // returns a CloudRool, just with nothing set on it.
            rootBean = new RootBean();
            cloudRool = new CloudRool();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // 获取标签名称
                        if ("root".equals(pullParser.getName())) {
                        } else if ("returnX".equals(pullParser.getName())) {
                        } else if ("imspwd".equals(pullParser.getName())) {
                            rootBean.setImspwd(pullParser.nextText());
                        } else if ("sbc".equals(pullParser.getName())) {
                            rootBean.setSbc(pullParser.nextText());
                        } else if ("domain".equals(pullParser.getName())) {
                            rootBean.setDomain(pullParser.nextText());
                        } else if ("svnlist".equals(pullParser.getName())) {
                            rootBean.setSvnlist(pullParser.nextText());
                        } else if ("svnuser".equals(pullParser.getName())) {
                            rootBean.setSvnuser(pullParser.nextText());
                        } else if ("svnpwd".equals(pullParser.getName())) {
                            rootBean.setSvnpwd(pullParser.nextText());
                        } else if ("userType".equals(pullParser.getName())) {
                            rootBean.setUserType(pullParser.nextText());
                        } else if ("userid".equals(pullParser.getName())) {
                            rootBean.setUserid(pullParser.nextText());
                        } else if ("loginid".equals(pullParser.getName())) {
                            rootBean.setLoginid(pullParser.nextText());
                        } else if ("heartime".equals(pullParser.getName())) {
                            rootBean.setHeartime(pullParser.nextText());
                        } else if ("funcId".equals(pullParser.getName())) {
                            rootBean.setFuncId(pullParser.nextText());
                        } else if ("token".equals(pullParser.getName())) {
                            rootBean.setToken(pullParser.nextText());
                        } else if ("expiretime".equals(pullParser.getName())) {
                            rootBean.setExpiretime(pullParser.nextText());
                        } else if ("authToken".equals(pullParser.getName())) {
                            rootBean.setAuthToken(pullParser.nextText());
                        } else if ("deviceid".equals(pullParser.getName())) {
                            rootBean.setDeviceid(pullParser.nextText());
                        } else if ("deviceid".equals(pullParser.getName())) {
                            rootBean.setDeviceid(pullParser.nextText());
                        } else if ("serverinfo".equals(pullParser.getName())) {
                            // serverinfo and userExtInfo start tags create their beans. Their
                            // child tags (calURL, testTermConnectURL, isRegWeibo, accessToken)
                            // need that bean first: a child seen before its parent throws, and the
                            // whole method returns null.
                            serverinfoBean = new ServerinfoBean();
                        } else if ("calURL".equals(pullParser.getName())) {
                            serverinfoBean.setCalURL(pullParser.nextText());
                        } else if ("testTermConnectURL".equals(pullParser.getName())) {
                            serverinfoBean.setTestTermConnectURL(pullParser.nextText());
                        } else if ("account".equals(pullParser.getName())) {
                            rootBean.setAccount(pullParser.nextText());
                        } else if ("expiryDate".equals(pullParser.getName())) {
                            rootBean.setExpiryDate(pullParser.nextText());
                        } else if ("areaCode".equals(pullParser.getName())) {
                            rootBean.setAreaCode(pullParser.nextText());
                        } else if ("userExtInfo".equals(pullParser.getName())) {
                            userExtInfoBean = new UserExtInfoBean();
                        } else if ("isRegWeibo".equals(pullParser.getName())) {
                            userExtInfoBean.setIsRegWeibo(pullParser.nextText());
                        } else if ("accessToken".equals(pullParser.getName())) {
                            userExtInfoBean.setAccessToken(pullParser.nextText());
                        } else if ("srvInfoVer".equals(pullParser.getName())) {
                            rootBean.setSrvInfoVer(pullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Beans are attached only when root closes, so values parsed after that
                        // end tag are read but never reach the CloudRool.
                        if ("root".equals(pullParser.getName())) {
                            cloudRool.setRootBean(rootBean);
                            // The login flag is true only for a non-empty loginid. An empty or
                            // missing tag gives false.
                            cloudRool.setLoginId(rootBean.getLoginid() != null && rootBean.getLoginid().length() > 0);
                            cloudRool.setServerinfoBean(serverinfoBean);
                            cloudRool.setUserExtInfoBean(userExtInfoBean);
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            // Any parse or ordering error discards partial data and returns null, so callers need
            // a null check.
            e.printStackTrace();
            cloudRool = null;
        }
        return cloudRool;
    }



    /**
     * @function 用于解析上传文件成功之后的xml文档信息
     * @param xml
     * @return
     */
    public static UploadBean parseUploadBean(String xml) {
        // Each part stays null unless its tag appears, and a null part is stored as it is.
        ResultBean result = null;
        UploadResultBean uploadResultBean = null;
        NewContentIDListBean newContentIDListBean = null;
        NewContentBean newContentBean = null;
        UploadBean uploadBean = null;
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance()
                    .newPullParser();

            // 2、指定解析文件，指定编码
            InputStream in = new ByteArrayInputStream(xml.getBytes());
            pullParser.setInput(in, "utf-8");
            // 3、根据事件类型做出相应的判断
            int eventType = pullParser.getEventType();
            // Created before the loop, so a document that never closes result still returns an
            // empty UploadBean and not null.
            uploadBean = new UploadBean();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // 获取标签名称
                        if ("result".equals(pullParser.getName())) {
                            result = new ResultBean();
                            // The result code is taken from the first attribute by position, not
                            // by name. A result element without attributes throws, and the method
                            // returns null.
                            result.setResultCode(pullParser.getAttributeValue(0));
                        } else if ("uploadResult".equals(pullParser.getName())) {
                            uploadResultBean = new UploadResultBean();
                        } else if ("uploadTaskID".equals(pullParser.getName())) {
                            // uploadTaskID and redirectionUrl need an earlier uploadResult start
                            // tag. Otherwise the null bean throws and the method returns null.
                            uploadResultBean.setUploadTaskID(pullParser.nextText());
                        } else if ("redirectionUrl".equals(pullParser.getName())) {
                            uploadResultBean.setRedirectionUrl(pullParser.nextText());
                        } else if ("newContentIDList".equals(pullParser.getName())) {
                            newContentIDListBean = new NewContentIDListBean();
                            // The list length is also the first attribute by position, kept as a
                            // string.
                            newContentIDListBean.setLength(pullParser.getAttributeValue(0));
                        } else if ("newContent".equals(pullParser.getName())) {
                            newContentIDListBean.setNewContent(newContentBean);
                        } else if ("contentID".equals(pullParser.getName())) {
                            // Each contentID starts a new NewContentBean, so contentName and the
                            // tags after it fill the most recent one. Only the last such bean is
                            // stored on the UploadBean.
                            newContentBean = new NewContentBean();
                            newContentBean.setContentID(pullParser.nextText());
                        } else if ("contentName".equals(pullParser.getName())) {
                            newContentBean.setContentName(pullParser.nextText());
                        } else if ("isNeedUpload".equals(pullParser.getName())) {
                            newContentBean.setIsNeedUpload(pullParser.nextText());
                        } else if ("fileEtag".equals(pullParser.getName())) {
                            newContentBean.setFileEtag(pullParser.nextText());
                        } else if ("overridenFlag".equals(pullParser.getName())) {
                            newContentBean.setOverridenFlag(pullParser.nextText());
                        } else if ("fileVersion".equals(pullParser.getName())) {
                            newContentBean.setFileVersion(pullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // All four parts are stored when result closes. Anything parsed after that
                        // end tag is not copied in.
                        if ("result".equals(pullParser.getName())) {
                            uploadBean.setNewContentBean(newContentBean);
                            uploadBean.setNewContentIDListBean(newContentIDListBean);
                            uploadBean.setResult(result);
                            uploadBean.setUploadResultBean(uploadResultBean);
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }

        } catch (Exception e) {
            // Any failure, including a child tag arriving before its parent, returns null instead
            // of a partial bean.
            e.printStackTrace();
            uploadBean = null;
        }
        return uploadBean;
    }



    /**
     * @function 解析result中的resultCode
     * @param xml
     * @return
     */
    public static UploadBean parseResultBean(String xml) {
        ResultBean result = null;
        UploadBean uploadBean = null;
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance()
                    .newPullParser();

            // 2、指定解析文件，指定编码
            InputStream in = new ByteArrayInputStream(xml.getBytes());
            pullParser.setInput(in, "utf-8");
            // 3、根据事件类型做出相应的判断
            int eventType = pullParser.getEventType();
            // Created up front, so a reply without a closing result tag returns an UploadBean
            // whose result is unset.
            uploadBean = new UploadBean();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // 获取标签名称
                        if ("result".equals(pullParser.getName())) {
                            // A new ResultBean is made at each result start tag, so only the last
                            // one survives.
                            result = new ResultBean();
                        } else  if ("resultCode".equals(pullParser.getName())) {
                            // Here the code is a child element's text, unlike parseUploadBean,
                            // which reads an attribute. A resultCode tag before any result start
                            // tag throws, and the method returns null.
                            result.setResultCode(pullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The ResultBean is attached only when result closes.
                        if ("result".equals(pullParser.getName())) {
                            uploadBean.setResult(result);
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
            uploadBean = null;
        }
        return uploadBean;
    }

    /**
     * @function 解析目录信息，填入diskResult，并把每个目录加入list
     * @return
     */
    public static DiskResult fillDiskResult(String xml, DiskResult diskResult, List<DirectoryInfo> list) {
        // Holds the catalog entry being filled. It is non-null only between a catalogInfo start
        // tag and its end tag.
        DirectoryInfo bean = null;
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance()
                    .newPullParser();

            // 2、指定解析文件，指定编码
            InputStream in = new ByteArrayInputStream(xml.getBytes());
            pullParser.setInput(in, "utf-8");
            // 3、根据事件类型做出相应的判断
            int eventType = pullParser.getEventType();

            // The caller's diskResult and list are changed in place, and the same diskResult is
            // returned.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // 获取标签名称
                        if ("getDiskResult".equals(pullParser.getName())) {
                        } else if ("isCompleted".equals(pullParser.getName())) {
                            // The top-level tags map by fixed pairs: isCompleted goes to
                            // totalCount, parentCatalogID to resultCode and nodeCount to
                            // resultMessage.
                            diskResult.setTotalCount(pullParser.nextText());
                        } else if ("parentCatalogID".equals(pullParser.getName())) {
                            diskResult.setResultCode(pullParser.nextText());
                        } else if ("nodeCount".equals(pullParser.getName())) {
                            diskResult.setResultMessage(pullParser.nextText());
                        } else if ("catalogInfo".equals(pullParser.getName())) {
                            // Each catalogInfo start tag opens a new entry. A field tag appearing
                            // outside a catalogInfo finds bean null and throws, which stops
                            // parsing with the entries added so far.
                            bean = new DirectoryInfo();
                        } else if ("catalogName".equals(pullParser.getName())) {
                            bean.setStatus(pullParser.nextText());
                        } else if ("catalogID".equals(pullParser.getName())) {
                            bean.setStatusDesc(pullParser.nextText());
                        } else if ("catalogType".equals(pullParser.getName())) {
                            bean.setMimeType(pullParser.nextText());
                        }  else if ("isShared".equals(pullParser.getName())) {
                            bean.setOwnerInfo(pullParser.nextText());
                        } else if ("createTime".equals(pullParser.getName())) {
                            bean.setParentDir(pullParser.nextText());
                        } else if ("updateTime".equals(pullParser.getName())) {
                            bean.setThumbnail(pullParser.nextText());
                        } else if ("catalogLevel".equals(pullParser.getName())) {
                            bean.setExtension(pullParser.nextText());
                        }  else if ("shareDoneeCount".equals(pullParser.getName())) {
                            bean.setCreateTime(pullParser.nextText());
                        } else if ("ETagOprType".equals(pullParser.getName())) {
                            bean.setMd5(pullParser.nextText());
                        } else if ("openType".equals(pullParser.getName())) {
                            bean.setShareType(pullParser.nextText());
                        } else if ("dirEtag".equals(pullParser.getName())) {
                            bean.setOwnerMsisdn(pullParser.nextText());
                        }  else if ("tombstoned".equals(pullParser.getName())) {
                            bean.setSize(pullParser.nextText());
                        } else if ("moved".equals(pullParser.getName())) {
                            bean.setMoved(pullParser.nextText());
                        } else if ("parentCatalogId".equals(pullParser.getName())) {
                            bean.setShareTime(pullParser.nextText());
                        } else if ("isFixedDir".equals(pullParser.getName())) {
                            bean.setOwnerName(pullParser.nextText());
                        } else if ("path".equals(pullParser.getName())) {
                            bean.setPath(pullParser.nextText());
                        } else if ("owner".equals(pullParser.getName())) {
                            bean.setId(pullParser.nextText());
                        } else if ("shareType".equals(pullParser.getName())) {
                            bean.setDownloadUrl(pullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("catalogInfo".equals(pullParser.getName())) {
                            // The name "1" marks catalog entries, as opposed to the content
                            // entries that parseDiskResult marks "2".
                            bean.setName("1");
                            list.add(bean);
                            // Clearing the bean keeps later stray tags from writing into an entry
                            // that is already in the list.
                            bean = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            // Exceptions are swallowed, so the caller always gets its own objects back, possibly
            // only partly filled.
            e.printStackTrace();
        }

        // Always the same instance that was passed in.
        return diskResult;
    }
    /**
     * @function 用于解析网盘所有文件信息
     * @param xml
     */
    public static DiskResult parseDiskResult(String xml) {
        DirectoryInfo bean = null;
        // The result object is always returned, even when parsing fails.
        DiskResult diskResult = new DiskResult();
        List<DirectoryInfo> list = new ArrayList<DirectoryInfo>();
        // The list is set on diskResult before it is filled, so entries added by both passes show
        // up in the list the result already holds.
        diskResult.setDirectories(list);
        try {
            // fillDiskResult catches its own errors and returns the same instance, so this second
            // pass always runs.
            diskResult = fillDiskResult(xml, diskResult, list);
            XmlPullParser pullParser = XmlPullParserFactory.newInstance()
                    .newPullParser();

            // 2、指定解析文件，指定编码
            InputStream in = new ByteArrayInputStream(xml.getBytes());
            pullParser.setInput(in, "utf-8");
            // 3、根据事件类型做出相应的判断
            int eventType = pullParser.getEventType();
            // The second pass reads the text again from the start, looking only at contentInfo
            // entries.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // 获取标签名称
                        if ("contentInfo".equals(pullParser.getName())) {
                            // Each contentInfo start tag opens a fresh entry.
                            bean = new DirectoryInfo();
                        }
                        // bean is non-null only inside a contentInfo, so tags that share names
                        // with catalog fields, such as updateTime or isShared inside a
                        // catalogInfo, are skipped in this pass.
                        if (bean != null) {
                            if ("contentID".equals(pullParser.getName())) {
                                bean.setRemark(pullParser.nextText());
                            } else if ("contentName".equals(pullParser.getName())) {
                                bean.setContentType(pullParser.nextText());
                            } else if ("contentSuffix".equals(pullParser.getName())) {
                                bean.setFlag(pullParser.nextText());
                            } else if ("contentSize".equals(pullParser.getName())) {
                                bean.setVersion(pullParser.nextText());
                            } else if ("contentDesc".equals(pullParser.getName())) {
                                bean.setTitle(pullParser.nextText());
                            } else if ("isShared".equals(pullParser.getName())) {
                                bean.setAuthor(pullParser.nextText());
                            } else if ("contentType".equals(pullParser.getName())) {
                                bean.setDescription(pullParser.nextText());
                            } else if ("contentOrigin".equals(pullParser.getName())) {
                                bean.setCategory(pullParser.nextText());
                            } else if ("updateTime".equals(pullParser.getName())) {
                                bean.setTag(pullParser.nextText());
                            } else if ("commentCount".equals(pullParser.getName())) {
                                bean.setColor(pullParser.nextText());
                            } else if ("presentURL".equals(pullParser.getName())) {
                                bean.setIcon(pullParser.nextText());
                            } else if ("bigthumbnailURL".equals(pullParser.getName())) {
                                bean.setParentId(pullParser.nextText());
                            }  else if ("shareDoneeCount".equals(pullParser.getName())) {
                                bean.setNote(pullParser.nextText());
                            } else if ("safestate".equals(pullParser.getName())) {
                                bean.setLocation(pullParser.nextText());
                            } else if ("transferstate".equals(pullParser.getName())) {
                                bean.setOwner(pullParser.nextText());
                            } else if ("isFocusContent".equals(pullParser.getName())) {
                                bean.setGroup(pullParser.nextText());
                            } else if ("thumbnailURL".equals(pullParser.getName())) {
                                bean.setExtra(pullParser.nextText());
                            } else if ("uploadTime".equals(pullParser.getName())) {
                                bean.setRegion(pullParser.nextText());
                            }  else if ("ETagOprType".equals(pullParser.getName())) {
                                bean.setZone(pullParser.nextText());
                            } else if ("openType".equals(pullParser.getName())) {
                                bean.setSegment(pullParser.nextText());
                            } else if ("auditResult".equals(pullParser.getName())) {
                                bean.setChannel(pullParser.nextText());
                            } else if ("parentCatalogId".equals(pullParser.getName())) {
                                bean.setSource(pullParser.nextText());
                            } else if ("channel".equals(pullParser.getName())) {
                                bean.setTarget(pullParser.nextText());
                            } else if ("digest".equals(pullParser.getName())) {
                                bean.setRoute(pullParser.nextText());
                            }  else if ("geoLocFlag".equals(pullParser.getName())) {
                                bean.setGeoLocFlag(pullParser.nextText());
                            } else if ("fileEtag".equals(pullParser.getName())) {
                                bean.setAlias(pullParser.nextText());
                            } else if ("encryptFlag".equals(pullParser.getName())) {
                                bean.setLabel(pullParser.nextText());
                            } else if ("fileVersion".equals(pullParser.getName())) {
                                bean.setHash(pullParser.nextText());
                            } else if ("tombstoned".equals(pullParser.getName())) {
                                bean.setSalt(pullParser.nextText());
                            } else if ("moved".equals(pullParser.getName())) {
                                bean.setToken(pullParser.nextText());
                            } else if ("owner".equals(pullParser.getName())) {
                                bean.setNonce(pullParser.nextText());
                            } else if ("modifier".equals(pullParser.getName())) {
                                bean.setSecret(pullParser.nextText());
                            } else if ("shareType".equals(pullParser.getName())) {
                                bean.setSignature(pullParser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("contentInfo".equals(pullParser.getName())) {
                            // Example: two catalogInfo and three contentInfo entries give a list
                            // of five. The first two are named "1" and the last three "2", each
                            // group in document order.
                            bean.setName("2");
                            list.add(bean);
                            // Reset so the guard above ignores tags until the next contentInfo
                            // begins.
                            bean = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (Exception e) {
            // A failure here keeps the catalog entries and any content entries already added.
            e.printStackTrace();
        }
        return diskResult;
    }


    /**
     * @function 异步调用,发送xml数据请求
     * @param xml
     * @param url
     */
    public static void sendXmlRequest(final String xml, final String url, final String username,
                                      final String password, final CloudICallBack cloudICallBack) {
        System.out.println("123123");
        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
        // so this sender's callback runs on the main thread. The task must be created and executed
        // from the main thread.
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                String totalStr = null;
                ByteArrayOutputStream sw = null;
                DataInputStream dis = null;
                // The body bytes come from the platform default charset and are also counted for
                // Content-Length.
                byte[] bytes = xml.getBytes();
                try {
                    //2、生产URL
                    URL url1 = new URL(resolve(url));
                    //3、打开连接
                    URLConnection urlConn =  url1.openConnection();
                    //4、设置参数
                    urlConn.setDoOutput(true);//允许写输出
                    urlConn.setDoInput(true);//允许读输入
                    urlConn.setUseCaches(false);//不允许缓存
                    urlConn.setRequestProperty("Content-Type", "text/xml;UTF-8");
                    urlConn.setRequestProperty("x-huawei-channelSrc", "CHANNEL_SRC_PLACEHOLDER");
                    urlConn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                    // Uses the username passed in rather than LoginUtil's number, joined with the
                    // password in the same mobile-prefixed form.
                    String encodeUsername="mobile"+":"+username+":"+password;
                    byte[] encodeCreditCardBytes = Base64.encode(encodeUsername);
                    String encodeStr = new String(encodeCreditCardBytes);
                    urlConn.setRequestProperty("Authorization", "Basic " +encodeStr);
                    // The Host value is taken from the URL after resolve, so it follows any
                    // override.
                    urlConn.setRequestProperty("Host", url1.getAuthority());
                    urlConn.setRequestProperty("Connection", "keep-alive");
                    urlConn.setRequestProperty("Accept", "text/html,image/gif,image/jpeg,*;q=.2,*/*;q=.2");
                    urlConn.setRequestProperty("Content-Encoding","utf-8");
                    //5、开启输出流
                    DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
                    //6、写数据
                    dos.write(bytes);
                    //7、flush并关闭
                    dos.flush();
                    dos.close();
                    // No timeouts are set, so a stalled server holds the background task for as
                    // long as the connection defaults allow.
                    dis = new DataInputStream(urlConn.getInputStream());
                    sw = new ByteArrayOutputStream();
                    int len = 0;
                    byte[] bb = new byte[1024];
                    while ((len = dis.read(bb)) > -1) {
                        sw.write(bb, 0, len);
                        sw.flush();
                    }
                    // totalStr stays null on any failure, including an HTTP error status that
                    // makes getInputStream throw.
                    totalStr = String.valueOf(sw);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(sw != null){
                            sw.close();
                        }
                        if(dis != null){
                            dis.close();
                        }
                    } catch (Exception ex) {
                    }
                }
                // Null here means the request failed. The caller can't tell this apart from an
                // empty reply until the checks below.
                return totalStr;
            }

            @Override
            protected void onPostExecute(String s) {
                // Success needs either a result element with resultCode 0 or a retn element
                // containing 0. A null or non-XML value fails both checks and is passed unchanged
                // to onFailure.
                if (isResultCodeOk(s)) {
                    cloudICallBack.onSuccess2(s);
                } else if (isRetnOk(s)) {
                    cloudICallBack.onSuccess2(s);
                } else {
                    cloudICallBack.onFailure(s);
                }
                // Unlike the thread-based senders, every outcome here calls exactly one of the two
                // callbacks.
                super.onPostExecute(s);
            }

        }.execute();
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

}
