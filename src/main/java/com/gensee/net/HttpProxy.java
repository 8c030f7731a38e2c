/*
 * Performs blocking HTTP GET or POST requests on a worker thread and hands the outcome to an
 * IHttpResp callback. The static helpers wrap a new instance in a Thread. run opens the connection
 * and uses GET when params is null, otherwise POST with a URL-encoded form body. It follows
 * 301/302 redirects by re-running itself with the Location URL, then reads the whole body into an
 * HttpResult. Exceptions become string resource ids through getConnectErrMsg and go to
 * onConnectErr, while a completed response goes to onResp from the finally block.
 */
package com.gensee.net;

import android.text.TextUtils;

import com.gensee.common.GenseeConfig;
import com.gensee.utils.GenseeLog;
import com.gensee.wentao.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class HttpProxy implements Runnable {
    /**
     * Read from the gensee.server system property at class load, falling back to the built-in
     * default.
     */
    public static String SERVER_URL = System.getProperty("gensee.server", "http://192.168.1.108/");
    public static final String APP_API = "appapi";
    /**
     * Concatenated once at class initialisation, so later reassignments of SERVER_URL do not
     * change this value.
     */
    public static final String SERVER_API_URL = SERVER_URL + APP_API + File.separator;
    /**
     * 10 000 ms, applied separately to the connect timeout and the read timeout.
     */
    public static final int HTTP_REQ_TIMEOUT = 10 * 1000;
    private static final String TAG = "HttpProxy-->";

    protected IHttpResp httpResp;
    protected String url;
    protected Map<String, String> params;
    protected Map<String, String> headParams;

    public HttpProxy(String url, IHttpResp httpResp) {
        this.httpResp = httpResp;
        this.url = url;
    }

    public HttpProxy(String url) {
        this.url = url;
    }

    public HttpProxy(Map<String, String> headParams, String url, IHttpResp httpResp) {
        this.httpResp = httpResp;
        this.url = url;
        this.headParams = headParams;
    }

    public HttpProxy(String url, Map<String, String> params, IHttpResp httpResp) {
        this.httpResp = httpResp;
        this.url = url;
        this.params = params;
    }

    /**
     * Builds a form body of key=value pairs joined by &. Only the values are URL-encoded, and null
     * values become empty strings; the trailing & is removed. For {a="x y", b=null} this gives
     * a=x+y&b=, with pair order following the map's iteration order. Returns null when params is
     * null or empty.
     */
    private byte[] getRequestData() {
        byte[] data = null;
        if (params != null && params.size() > 0) {
            StringBuffer sb = new StringBuffer();
            Set<Entry<String, String>> entrys = params.entrySet();
            Iterator<Entry<String, String>> itr = entrys.iterator();
            while (itr.hasNext()) {
                Entry<String, String> entry = itr.next();

                sb.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(checkString(entry.getValue())))
                        .append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
            data = sb.toString().getBytes();
        }
        return data;
    }

    /**
     * Reads to end-of-stream in 1 KB chunks, then decodes all bytes at once with the platform
     * default charset, so multi-byte characters split across chunks stay intact.
     */
    public static String dealResponseResult(InputStream inputStream)
            throws Exception {
        String resultData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(data)) != -1) {
            byteArrayOutputStream.write(data, 0, len);
        }

        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        HttpResult httpResult = null;

        try {
            URL url1 = new URL(url);
            connection = (HttpURLConnection) url1.openConnection();
            connection.setConnectTimeout(HTTP_REQ_TIMEOUT);
            connection.setReadTimeout(HTTP_REQ_TIMEOUT);

            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", GenseeConfig.getUA());

            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            if (headParams != null && headParams.size() > 0) {
                Set<Entry<String, String>> entrys = headParams.entrySet();
                Iterator<Entry<String, String>> itr = entrys.iterator();
                while (itr.hasNext()) {
                    Entry<String, String> header = itr.next();
                    connection.setRequestProperty(header.getKey(),
                            header.getValue());
                }
            }

            // A non-null but empty params map still selects POST. getRequestData then returns
            // null, so neither a body nor a Content-Length is sent.
            if (params == null) {
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();
            } else {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                byte[] requestData = getRequestData();
                if (requestData != null && requestData.length > 0) {
                    connection.setRequestProperty("Content-Length",
                            String.valueOf(requestData.length));

                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(requestData);
                    outputStream.flush();
                    outputStream.close();
                }
            }

            // 开始拿结果
            int responseCode = connection.getResponseCode();
            GenseeLog.i(TAG, "responseCode:" + responseCode);
            GenseeLog.i(TAG, "getHeaderFields:" + connection.getHeaderFields());

            // A 200 reads the normal body, and 301 and 302 follow the Location header. Any other
            // code reads the error stream, so its body still reaches the caller along with the
            // code.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
            } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                String locationUrl = connection.getHeaderField("Location");

                // Without a Location header the stream stays null, so dealResponseResult throws
                // and the request ends in the generic CONNECT_FAILURE branch.
                if (TextUtils.isEmpty(locationUrl)) {
                    inputStream = null;
                } else {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Redirects reuse this object: url is replaced and run is called again. This
                    // level returns early, so only the innermost call builds and delivers a
                    // result; the finally block here still disconnects.
                    url = locationUrl;
                    run();
                    return;
                }
            } else {
                inputStream = connection.getErrorStream();
            }

            /**
             * 结果组装
             */
            String resultData = dealResponseResult(inputStream);
            httpResult = new HttpResult();
            httpResult.setResultCode(responseCode);
            httpResult.setResultValue(resultData);

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            GenseeLog.e(TAG, e);
            // onConnectErr receives the string resource id produced by getConnectErrMsg, not the
            // raw CONNECT_ code.
            httpResp.onConnectErr(getConnectErrMsg(IHttpResp.CONNECT_TIME_OUT));
        } catch (UnknownHostException e) {
            e.printStackTrace();
            GenseeLog.e(TAG, e);
            httpResp.onConnectErr(getConnectErrMsg(IHttpResp.CONNECT_UNKNOWN_HOST));
        } catch (Exception e) {
            e.printStackTrace();
            GenseeLog.e(TAG, e);
            httpResp.onConnectErr(getConnectErrMsg(IHttpResp.CONNECT_FAILURE));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // onResp runs only when a result was fully assembled, after the connection and stream
            // are released. On an exception httpResult stays null, so the callback gets
            // onConnectErr and not onResp.
            if (httpResult != null) {
                httpResp.onResp(httpResult);
            }
        }

    }

    /**
     * Each helper starts a new thread, so both callbacks run on that worker thread rather than on
     * the caller's.
     */
    public static void httpPost(String url, Map<String, String> params,
            IHttpResp httpResp) {
        new Thread(new HttpProxy(url, params, httpResp)).start();
    }

    public static void httpGet(String url, IHttpResp httpResp) {
        new Thread(new HttpProxy(url, httpResp)).start();
    }

    public static void httpGet(Map<String, String> headParams, String url,
            IHttpResp httpResp) {
        new Thread(new HttpProxy(headParams, url, httpResp)).start();
    }

    public interface IHttpResp {
        /**
         * The negative codes sit outside the HTTP status range and serve as inputs to
         * getConnectErrMsg.
         */
        int CONNECT_OK = 200;
        int CONNECT_FAILURE = -1000;
        int CONNECT_TIME_OUT = -1001;
        int CONNECT_UNKNOWN_HOST = -1002;

        public void onResp(HttpResult httpResult);

        void onConnectErr(int errCode);
    }

    private String checkString(String value) {
        if (value == null) {
            return "";
        }

        return value;
    }

    /**
     * Maps a CONNECT_ code to a string resource id. Failure and unknown host share the
     * connect-failure message and timeout has its own. Any other value, CONNECT_OK included, falls
     * back to the generic request-failure message.
     */
    protected int getConnectErrMsg(int errCode) {
        int errMsg = R.string.connect_req_failure;
        switch (errCode) {
            case IHttpResp.CONNECT_FAILURE:
            case IHttpResp.CONNECT_UNKNOWN_HOST:
                errMsg = R.string.connect_req_connect_failure;
                break;
            case IHttpResp.CONNECT_TIME_OUT:
                errMsg = R.string.connect_req_timeout_failure;
                break;
            default:
                break;
        }

        return errMsg;
    }

}
