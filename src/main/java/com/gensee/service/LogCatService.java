/*
 * Started service that runs logcat on a background thread and streams its output into a file in
 * the app's files directory until the service is destroyed.
 */
package com.gensee.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gensee.utils.GenseeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把logcat输出写到应用目录下的文件，供诊断上传
 */
public class LogCatService extends Service {
    private static final String TAG = "LogCatService";
    public static final String LOG_FILE = "logcat.txt";
    private Process process;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A logcat process is started only when none is held.
        if (process == null) {
            final File file = new File(getFilesDir(), LOG_FILE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The time format prefixes each line with its timestamp.
                        process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
                        InputStream in = process.getInputStream();
                        // The file is opened without append, so each new capture overwrites the
                        // previous log.
                        OutputStream out = new FileOutputStream(file);
                        byte[] buf = new byte[4096];
                        int n;
                        // Reading blocks until output arrives and ends when the stream closes, for
                        // example after onDestroy kills the process.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        out.close();
                    } catch (Exception e) {
                        GenseeLog.w(TAG, e);
                    }
                }
            }).start();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
