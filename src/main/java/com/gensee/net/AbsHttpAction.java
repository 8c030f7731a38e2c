/*
 * Runs HTTP GET and POST requests and a raw stream download on background threads, and reports
 * each outcome through a callback object. doGetRequest and doPostRequest each start a new thread,
 * optionally check connectivity through the handler, then call getReq or postReq. Those open an
 * HttpURLConnection, read the body into one string, and call onRes or onConnectError with a
 * negative code chosen from the exception type. getStream is static and does not use the handler;
 * it gives the open stream to its callback and closes it afterwards.
 */
package com.gensee.net;

import com.gensee.common.GenseeConfig;
import com.gensee.utils.GenseeLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class AbsHttpAction {
    /**
     * May be null, in which case the connectivity check is skipped and the request is always
     * attempted.
     */
    protected IHttpHandler mHttpHandler;

    public AbsHttpAction(IHttpHandler httpHandler) {
        mHttpHandler = httpHandler;
    }

    /**
     * Callbacks run on the new worker thread, not the caller's. When the handler reports no
     * network, the code is -104 and no connection is opened.
     */
    protected void doGetRequest(final String strUrl, final StringRes response) {
        new Thread(new Runnable() {
            public void run() {
                if (mHttpHandler != null) {
                    if (!mHttpHandler.isNetConneced()) {
                        response.onConnectError(-104, "");
                        return;
                    }
                }
                getReq(strUrl, response);
            }
        }).start();
    }

    /**
     * Same flow as doDoGetRequest's sibling above, but it sends param as a POST body through
     * postReq.
     */
    protected void doPostRequest(final String strUrl, final String param, final StringRes response) {
        new Thread(new Runnable() {
            public void run() {

                if (mHttpHandler != null) {
                    if (!mHttpHandler.isNetConneced()) {
                        response.onConnectError(-104, "");
                        return;
                    }
                }
                postReq(strUrl, param, response);
            }
        }).start();
    }

    /**
     * Synchronous, so callbacks fire on the calling thread. The error codes are -100 for an
     * unknown host, -103 for FileNotFoundException, -101 for a timeout or socket error, and -102
     * for anything else.
     */
    protected void getReq(String strUrl, StringRes response) {
        HttpURLConnection httpURLConnection = null;
        InputStreamReader streamReader = null;
        String result = null;
        try {
            URL u = new URL(strUrl);
            httpURLConnection = (HttpURLConnection) u.openConnection();
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Charset", "utf-8");
            httpURLConnection.setRequestProperty("User-Agent", GenseeConfig.getUA());
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);
            // getInputStream is called before the status is read. For a 404 response it throws
            // FileNotFoundException, which yields -103. For a 2xx status other than 200, such as
            // 204, result stays null, so neither callback fires.
            streamReader = new InputStreamReader(httpURLConnection.getInputStream());

            int statusCode = httpURLConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuffer buffer = new StringBuffer();
                String line = null;
                // readLine strips line terminators, so a body of "a\nb" arrives as "ab".
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                result = buffer.toString();
            }
        } catch (UnknownHostException e) {
            response.onConnectError(-100, "");
            GenseeLog.w(TAG, e);
        } catch (FileNotFoundException e) {
            response.onConnectError(-103, "");
        } catch (SocketTimeoutException e) {
            response.onConnectError(-101, "");
            GenseeLog.w(TAG, e);
        } catch (SocketException e) {
            response.onConnectError(-101, "");
            GenseeLog.w(TAG, e);
        } catch (Exception e) {
            response.onConnectError(-102, "");
            GenseeLog.w(TAG, e);
        } finally {
            if (null != httpURLConnection) {
                httpURLConnection.disconnect();
            }
            if (null != streamReader) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // result is set only after the whole body has been read, so an exception partway
            // through leaves it null. In that case only onConnectError is called.
            if (null != result) {
                response.onRes(result);
            }

        }
        // Logs on failure too, when result is null.
        GenseeLog.d(TAG, "getReq " + strUrl + " result " + result);
    }

    /**
     * A null param makes getBytes throw NullPointerException, and the generic catch reports that
     * as -102.
     */
    protected void postReq(String strUrl, String param, StringRes response) {
        GenseeLog.d(TAG, "doPostRequest " + strUrl + " param = " + param);
        HttpURLConnection httpURLConnection = null;
        InputStreamReader streamReader = null;

        String result = null;
        try {
            URL u = new URL(strUrl);
            httpURLConnection = (HttpURLConnection) u.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Charset", "utf-8");
            httpURLConnection.setRequestProperty("User-Agent", GenseeConfig.getUA());
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);

            // The body must be written and its stream closed before getResponseCode, because
            // reading the status completes the request.
            DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
            dos.write(param.getBytes("utf-8"));
            dos.flush();
            dos.close();

            // Here the status is read before getInputStream, so a 404 does not throw. Like every
            // other non-200 status, it is reported as -100, the same code as an unknown host,
            // whereas getReq gives -103 for it.
            int statusCode = httpURLConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                streamReader = new InputStreamReader(httpURLConnection.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuffer buffer = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                result = buffer.toString();
                GenseeLog.d(TAG, "doPostRequest strUrl " + strUrl + " param " + param + " result " + result);
            } else {
                response.onConnectError(-100, "");
            }
        } catch (UnknownHostException e) {
            response.onConnectError(-100, "");
            GenseeLog.w(TAG, e);
        } catch (FileNotFoundException e) {
            response.onConnectError(-103, "");
        } catch (SocketTimeoutException e) {
            response.onConnectError(-101, "");
            GenseeLog.w(TAG, e);
        } catch (SocketException e) {
            response.onConnectError(-101, "");
            GenseeLog.w(TAG, e);
        } catch (Exception e) {
            response.onConnectError(-102, "");
            GenseeLog.w(TAG, e);
        } finally {
            if (null != httpURLConnection) {
                httpURLConnection.disconnect();
            }

            if (null != streamReader) {
                try {
                    streamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != result) {
                response.onRes(result);
            }

        }
    }

    /**
     * A null or empty addr reports -102 at once, yet the thread still starts. new URL then throws
     * MalformedURLException, code stays -102, and the callback receives a second -102.
     */
    public static void getStream(final String addr, final IHttpHandler.StreamResponse res) {
        if ((addr == null || "".equals(addr)) && res != null) {
            res.onConnectError(-102, "");
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                InputStream inputStream = null;
                // Default code for any failure that is not matched below.
                int code = -102;
                try {
                    GenseeLog.d(TAG, "getStream addr = " + addr);
                    URL url = new URL(addr);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestProperty("User-Agent", GenseeConfig.getUA());
                    int responseCode = httpURLConnection.getResponseCode();

                    // Only 200 yields a stream. 404, 503 and 506 are passed on as their HTTP
                    // status. Any other status, for example 500, falls to default and reports
                    // -102.
                    switch (responseCode) {
                        case 200:
                            inputStream = httpURLConnection.getInputStream();
                            code = responseCode;
                            break;
                        case 404:
                        case 503:
                        case 506:
                            code = responseCode;
                            break;

                        default:
                            break;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    code = -100;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The decision rests only on whether a stream was obtained. onRes must finish
                    // reading the stream before it returns, because the stream is closed right
                    // after.
                    if (res != null) {
                        if (inputStream == null) {
                            res.onConnectError(code, "");
                        } else {
                            res.onRes(inputStream);
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Log tag shared by the instance methods and by the static getStream.
     */
    protected static final String TAG = "AbsHttpAction";
}
