/*
 * Writes debug and info messages both to Logcat and to a daily log file. Each call formats a
 * three-line record and appends it to the current day's file. When that file does not exist yet,
 * every file in the log directory is deleted first, so only the current day's log is kept. The
 * directory is resolved once and cached in logDir.
 */
package com.milanix.promptword.util;

import android.os.Environment;
import android.util.Log;

import com.milanix.promptword.PromptWordApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AppLogger {

    private static String logDir;
    /**
     * df names the daily file, and dt stamps each record to the millisecond.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    private static SimpleDateFormat dt = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss:SSS", Locale.US);

    private static void _log(char type, String tag, String msg) {
        String filename;
        BufferedWriter writer = null;

        try {

            if (logDir == null) {
                logDir = AppLogger.getLogDir();
            }
            // The name changes only when the date does, so all records from one day append to the
            // same file.
            filename = logDir + "/log" + "_" + df.format(new Date()) + ".log";

            StringBuilder sb = new StringBuilder();
            // Each record is the level letter with its timestamp, then the tag, then the message,
            // followed by a blank line.
            sb.append(type + "--->" + dt.format(new Date()) + "\n");
            sb.append("---tag--->" + tag + "\n");
            sb.append("---msg--->" + msg + "\n\n");

            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(filename);

            // 删除之前的全部
            if (!file.exists()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        if (f.isFile()) {
                            f.delete();
                        }
                    }
                }
            }

            // Opened in append mode so earlier records of the day are kept. The stream is opened
            // for each record and closed in finally.
            FileOutputStream fileOutputStream = new FileOutputStream(filename, true);
            writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
            writer.write(sb.toString());

        } catch (FileNotFoundException e) {
            // I/O failures are printed and swallowed, so a logging call never throws them to its
            // caller.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String getLogDir() {
        // Prefers a promptword/log folder on mounted external storage. Otherwise it uses a log
        // folder in the app's internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "promptword" + File.separator + "log/";
        }
        return PromptWordApplication.getApp().getFilesDir().getAbsolutePath() + "/log/";
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
        _log('d', tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
        _log('i', tag, msg);
    }

}
