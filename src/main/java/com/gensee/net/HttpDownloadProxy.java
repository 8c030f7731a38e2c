/*
 * Downloads a file over HTTP into the app's private files directory on its own thread, then
 * notifies one static listener. The constructor fixes the target path before run executes. If a
 * file of that name already exists, the download goes to a sibling temp file that then replaces
 * the original; otherwise it streams straight into the final path. httpDownloadTabIcon is the
 * entry point that starts a tab-icon download.
 */
package com.gensee.net;

import android.text.TextUtils;

import com.gensee.app.APPAplication;
import com.gensee.utils.GenseeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloadProxy extends HttpProxy {
    private static final String TAG = "HttpDownloadProxy:HttpDownload-->";
    protected String savePath;
    protected String fileName;

    public final String TEMP = "Temp";
    protected String saveTempPath;
    public static final String TAB_ICON_FILE_NAME = "tabIcon.png";
    public static OnTabIconDownloadListener onTabIconDownloadListener;

    public HttpDownloadProxy(String url, String fileName) {
        super(url);
        this.fileName = fileName;
        setSavePath(fileName);
    }

    /**
     * Resolves the final path under getFilesDir. Only when a file already exists there does it
     * prefix the name with TEMP for the temporary target, so tabIcon.png gives TemptabIcon.png.
     * The choice is made once here, so a file that appears between construction and run is simply
     * overwritten.
     */
    private void setSavePath(String fileName) {
        String path = APPAplication.appContext.getFilesDir().getAbsoluteFile()
                + File.separator;
        savePath = path + fileName;
        File file = new File(savePath);
        if(file.exists()) {
            GenseeLog.i(TAG, "file exist at savePath :" + savePath);
            saveTempPath = path + TEMP + fileName;
        }
    }

    @Override
    public void run() {
        InputStream is = null;
        FileOutputStream fos = null;
        long fileLength = 0;
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            // The length is only logged; HttpURLConnection reports -1 when the server sends no
            // Content-Length.
            fileLength = connection.getContentLength();
            GenseeLog.i(TAG, "get server fileLength:" + fileLength);

            is = connection.getInputStream();
            File saveFile;
            File fileOld;
            if(TextUtils.isEmpty(saveTempPath)) {
                fileOld = null;
                saveFile = new File(savePath);
            } else {
                fileOld = new File(savePath);
                saveFile = new File(saveTempPath);
            }

            fos = new FileOutputStream(saveFile);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 or 0, overwriting any earlier content of
            // the target file.
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

            // replace the existing file with the freshly downloaded temp file
            if(fileOld != null  && saveFile.exists()) {
                // The temp file takes the original name only if the old file could be deleted
                // first. If deletion fails, the old file stays and the new data remains under the
                // temp name.
                if(fileOld.delete()) {
                    GenseeLog.i(TAG, "delete file at savePath OK ");
                    boolean isOk = saveFile.renameTo(fileOld);
                    GenseeLog.i(TAG, "renameTo file isOk:" + isOk);
                }
            }

            GenseeLog.i(TAG, "download file OK! file length: " + saveFile.length());
            // The listener is static and shared by every instance, so it fires after any download
            // made through this class finishes. An exception earlier in the try block skips it.
            if(onTabIconDownloadListener != null) {
                onTabIconDownloadListener.onIconDownloadComplet();
            } else {
                GenseeLog.i(TAG, "onTabIconDownloadListener == null ");
            }
            HttpResult result = new HttpResult();
            result.setResultCode(connection.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
            GenseeLog.e(TAG, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void httpDownloadTabIcon(String url) {
        // Each call starts a fresh thread, and every such thread writes to the same tabIcon.png
        // path.
        new Thread(new HttpDownloadProxy(url, TAB_ICON_FILE_NAME)).start();
    }

    public interface OnTabIconDownloadListener {
        void onIconDownloadComplet();
    }
}
