/*
 * Runs one GET on a new background thread per call and delivers the result once through
 * ResponseCallback. Each request method opens a connection and sets a 10 s connect timeout and a
 * 15 s read timeout. It then starts a 15 s timer, copies the headers, writes any body and passes
 * the status code to handleResponse. Every outcome (response, exception or timer) ends in the
 * synchronized finish, which cancels the timer, disconnects and calls the callback, then drops it
 * so later calls do nothing. The static errorMessage is shared by all instances and holds the last
 * failure text.
 */
package com.cmcc.hysso.util;

import android.content.Context;
import android.net.Network;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import com.cmcc.hysso.sdk.AuthSdk;

/**
 * Description：对于一个url的https请求
 */
public class HttpRequest {
    /**
     * A given request method sets only one of these two fields, and finish disconnects whichever
     * one is non-null.
     */
    protected HttpURLConnection httpConnection;
    protected HttpsURLConnection httpsConnection;

    private Context context;
    /**
     * finish cancels this timer, and a cancelled Timer throws IllegalStateException on schedule,
     * so each instance can serve only a single request.
     */
    private Timer timeoutTimer = new Timer();

    private String url;
    private Map<String, String> headers;
    private String body;
    private ResponseCallback callback;
    /**
     * Static and volatile so that other threads can read the last failure after the callback;
     * finish clears it only when the result carries headers.
     */
    public static volatile String errorMessage = null;

    /**
     * Shared by every instance; it looks up HttpsURLConnection's default verifier on each check,
     * not once when the class loads.
     */
    private static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostName, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
        }
    };

    /**
     * Only stores the arguments; nothing is sent until a request method is called. headers may be
     * null, and a null or empty body means no body is written.
     */
    public HttpRequest(Context context, String url, Map<String, String> headers, String body, ResponseCallback callback) {
        this.context = context;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.callback = callback;
    }

    /**
     * Same flow as requestGetHttps, except that when AuthSdk.buildType is not "RELEASE" the socket
     * factory is replaced with one that trusts only the certificate loaded from assets.
     */
    public void requestGetPinnedHttps() {
        new Thread() {
            @Override
            public void run() {
                Logger.info("requestGetHYHttps.");
                try {
                    URL url2 = new URL(url);
                    //Open a connection to the URL.
                    httpsConnection = (HttpsURLConnection) url2.openConnection();

                    //load certificate.
                    CertificateFactory cf = CertificateFactory.getInstance("");
                    // In release builds this block is skipped and the connection keeps the
                    // platform's default trust settings.
                    if (!"RELEASE".equals(AuthSdk.buildType)) {//尝试自签名验证
                        InputStream caInput = new BufferedInputStream(AssetCertLoader.openAssetCert(context, ""));
                        Certificate ca;
                        try {
                            ca = cf.generateCertificate(caInput);
                        } finally {
                            caInput.close();
                        }

                        // Create a KeyStore containing our trusted CAs
                        String keyStoreType = KeyStore.getDefaultType();
                        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                        // Loading with null input creates an empty store, and a store must be
                        // loaded before setCertificateEntry can be called on it.
                        keyStore.load(null, null);
                        keyStore.setCertificateEntry("", ca);

                        // Create a TrustManager that trusts the CAs in our KeyStore
                        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                        tmf.init(keyStore);

                        // Create an SSLContext that uses our TrustManager
                        SSLContext context = SSLContext.getInstance("TLS");
                        context.init(null, tmf.getTrustManagers(), null);

                        // The factory has to be set before the connection connects, which happens
                        // later in writeBody or getResponseCode.
                        httpsConnection.setSSLSocketFactory(context.getSocketFactory());
                    }

                    //Check the hostname with the platform's default verifier.
                    httpsConnection.setHostnameVerifier(hostnameVerifier);

                    //Set the connection timeout to 10000 milliseconds, and the read timeout to 15000 milliseconds.
                    httpsConnection.setConnectTimeout(10000);
                    httpsConnection.setReadTimeout(15000);
                    // setDoOutput lets writeBody open the output stream when a body is present.
                    httpsConnection.setDoOutput(true);
                    //set the request method to GET, and we want output.
                    httpsConnection.setRequestMethod("GET");
                    // The timer starts before the headers and body are sent, so its 15 s covers
                    // connecting, writing and reading; if it fires first, finish reports failure
                    // and the later result is ignored.
                    scheduleTimeout();
                    //set request headers.
                    if (headers != null && headers.size() > 0) {
                        Object[] keys = headers.keySet().toArray();
                        for (Object key : keys) {
                            httpsConnection.setRequestProperty(key.toString(), headers.get(key));
                        }
                    }

                    // With a non-empty body the connection opens here; otherwise getResponseCode
                    // opens it.
                    writeBody(httpsConnection, body);
                    //Make the request to the URL.
                    int responseCode = httpsConnection.getResponseCode();
                    //handle the https response.
                    handleResponse(httpsConnection, responseCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as a malformed URL or an I/O failure, ends as a failure
                    // with null headers and a null response.
                    errorMessage = e.getLocalizedMessage();
                    finish(false, null, null);
                }
            }
        }.start();
    }

    public void requestGetViaNetwork(final Network network) {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url2 = new URL(url);
                    //设置数据走数据网络
                    if (network == null) {
                        httpConnection = (HttpURLConnection) url2.openConnection();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Network.openConnection binds this connection to the given network
                        // instead of the system default route.
                        httpConnection = (HttpURLConnection) network.openConnection(url2);
                        Logger.debug("force mobile data network. ");
                    }

                    //Set the connection timeout to 10000 milliseconds, and the read timeout to 15000 milliseconds.
                    httpConnection.setConnectTimeout(10000);
                    httpConnection.setReadTimeout(15000);
                    //set the request method to GET, and we want output.
                    httpConnection.setDoOutput(true);
                    httpConnection.setRequestMethod("GET");
                    scheduleTimeout();
                    //set request headers.
                    if (headers != null && headers.size() > 0) {
                        Object[] keys = headers.keySet().toArray();
                        for (Object key : keys) {
                            httpConnection.setRequestProperty(key.toString(), headers.get(key));
                        }
                    }

                    writeBody(httpConnection, body);
                    //Make the request to the URL.
                    int responseCode = httpConnection.getResponseCode();
                    //handle the response.
                    handleResponse(httpConnection, responseCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getLocalizedMessage();
                    Logger.error("http connection or read timeout  exception !");
                    finish(false, null, null);
                }
            }
        }.start();
    }

    /**
     * A plain HTTPS GET that uses the platform trust store; only the hostname verifier is set
     * explicitly.
     */
    public void requestGetHttps() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Logger.info("requestGetNFHttps.");
                    URL url2 = new URL(url);
                    //Open a connection to the URL.
                    httpsConnection = (HttpsURLConnection) url2.openConnection();

                    //Check the hostname with the platform's default verifier.
                    httpsConnection.setHostnameVerifier(hostnameVerifier);
                    //Set the connection timeout to 10000 milliseconds, and the read timeout to 15000 milliseconds.
                    httpsConnection.setConnectTimeout(10000);
                    httpsConnection.setReadTimeout(15000);
                    httpsConnection.setDoOutput(true);
                    //set the request method to GET, and we want output.
                    httpsConnection.setRequestMethod("GET");
                    scheduleTimeout();
                    //set request headers.
                    if (headers != null && headers.size() > 0) {
                        Object[] keys = headers.keySet().toArray();
                        for (Object key : keys) {
                            httpsConnection.setRequestProperty(key.toString(), headers.get(key));
                        }
                    }

                    writeBody(httpsConnection, body);
                    //Make the request to the URL.
                    int responseCode = httpsConnection.getResponseCode();
                    //handle the https response.
                    handleResponse(httpsConnection, responseCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getLocalizedMessage();
                    //request error.
                    finish(false, null, null);
                }
            }
        }.start();
    }


    /**
     * A 200 status collects the headers and the UTF-8 body; any other status only logs the headers
     * and reports failure.
     */
    private void handleResponse(HttpURLConnection connection, int respCode) {
        InputStream stream = null;
        Logger.info("https response from " + url);
        if (respCode == 200) {//success.
            Map<String, String> headers = new HashMap<String, String>();
            // Fields are read by index until an empty value is found. Index 0 is the status line,
            // whose key is null, so the map can hold a null key, and a header with an empty value
            // ends the scan early.
            for (int index = 0; ; index++) {
                String value = connection.getHeaderField(index);
                if (TextUtils.isEmpty(value)) {
                    break;
                }
                headers.put(connection.getHeaderFieldKey(index), value);
                Logger.debug("[KEY] " + connection.getHeaderFieldKey(index) + "" + value);
            }

            StringBuffer buffer = new StringBuffer();
            try {
                stream = connection.getInputStream();
                byte[] bytes = new byte[256];
                int len;
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Bytes are gathered in 256-byte reads and decoded only once at the end, so a
                // multi-byte UTF-8 character split across two reads stays intact.
                while ((len = stream.read(bytes)) > 0) {
                    body.write(bytes, 0, len);
                }
                buffer.append(body.toString("utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while reading the body still counts as success: the callback gets the
                // headers with a null response.
                finish(true, headers, null);
                return;
            } finally {
                CommonUtils2.close(stream);
            }
            Logger.debug("[BODY]: " + buffer.length() + " chars");
            //handle raw response here.
            finish(true, headers, buffer.toString());
        } else {
            Logger.error("http response code is not 200 ---" + respCode);
            for (int index = 0; ; index++) {
                String value = connection.getHeaderField(index);
                if (TextUtils.isEmpty(value)) {
                    break;
                }
                Logger.debug("[KEY]" + connection.getHeaderFieldKey(index) + "" + value);
            }

            // A non-200 status reaches the callback as null headers and a null response, and
            // errorMessage keeps whatever value it had.
            finish(false, null, null);
        }
    }


    /**
     * Writes nothing for a null or empty body; otherwise the body is sent as bytes in the platform
     * default charset.
     */
    private void writeBody(HttpURLConnection connection, String body) throws IOException {
        if (!TextUtils.isEmpty(body)) {
            Logger.debugWithTag("Post body", body);
            OutputStream output = connection.getOutputStream();
            output.write(body.getBytes());
            output.flush();
            CommonUtils2.close(output);
        }
    }

    /**
     * synchronized so that the request thread and the timer thread cannot both deliver a result:
     * whichever enters first uses the callback and the other sees null. Connections are
     * disconnected only on that first call.
     */
    private synchronized void finish(final boolean success, final Map<String, String> headers, final String response) {
        try {
            // The timer task itself may be the caller here, which Timer.cancel allows; any
            // exception from cancelling is ignored.
            timeoutTimer.cancel();
        } catch (Exception e) {
        }
        if (callback != null) {
            if (httpsConnection != null) {
                Logger.debug("https request " + success + ", disconnecting");
                httpsConnection.disconnect();
            }
            if (httpConnection != null) {
                Logger.debug("http request " + success + ", disconnecting");
                httpConnection.disconnect();
            }
            // Only a 200 response comes with headers, so only a success clears the shared error
            // text.
            if (headers != null) errorMessage = null;
            callback.onResponse(headers, response);
            callback = null;
        }
    }

    /**
     * Called on the worker thread or the timer thread, never on the caller's thread; non-null
     * headers mark a 200 response.
     */
    public interface ResponseCallback {
        void onResponse(Map<String, String> headers, String response);
    }

    /**
     * A one-shot task that fires after 15 000 ms, the same length as the read timeout, so
     * whichever fires first decides how the failure is reported.
     */
    private void scheduleTimeout() {
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                errorMessage = "Net Request Time out.";
                finish(false, null, null);
            }
        }, 15 * 1000);
    }
}
