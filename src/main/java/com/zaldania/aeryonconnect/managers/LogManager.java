/*
 * Runs logcat as a child process that writes only this process's lines into size-capped files
 * under the app's private storage, and later offers those files to other apps. setupLogFileWrite
 * starts the writer, and shareLogFiles lists whatever that writer has produced. Both find the
 * directory through getLogDir, so the writer and the sharer always use the same place.
 */
package com.zaldania.aeryonconnect.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Keeps the app's own logcat output in rotating files under files/logs and shares them on demand.
 */
public class LogManager {
    private static final String LOG_TAG = "SqVw-LogManager";

    /**
     * Directory under getFilesDir() and the base file name; the rotated copies appear next to the
     * base file in the same directory.
     */
    private static final String LOG_DIR = "logs";
    private static final String LOG_FILE = "app.log";
    // logcat rotates at this size (KB) and keeps this many older files (app.log.1 ...).
    private static final String LOG_FILE_SIZE_KB = "1024";
    private static final String LOG_FILE_COUNT = "4";

    /**
     * Starts a logcat process that writes this process's log to files/logs/app.log. It runs
     * until the app process ends.
     */
    public static void setupLogFileWrite(Context context) {
        // The result of mkdirs is ignored because it returns false when the directory already
        // exists, which is the usual case after the first start.
        File logDir = getLogDir(context);
        logDir.mkdirs();
        try {
            // --pid keeps other processes' lines out of the file; the file path is absolute
            // because logcat runs as a separate process with its own working directory.
            Runtime.getRuntime().exec(new String[]{
                    "logcat",
                    "--pid=" + Process.myPid(),
                    "-v", "threadtime",
                    "-f", new File(logDir, LOG_FILE).getAbsolutePath(),
                    "-r", LOG_FILE_SIZE_KB,
                    "-n", LOG_FILE_COUNT});
        } catch (IOException e) {
            Log.w(LOG_TAG, "Could not start writing the log file", e);
        }
    }

    /**
     * Offers every log file to a share target through the app's FileProvider. Nothing happens when
     * no log file was written yet.
     */
    public static void shareLogFiles(Context context) {
        // listFiles returns null when the directory does not exist, so both a missing directory
        // and an empty one end here.
        File[] files = getLogDir(context).listFiles();
        if (files == null || files.length == 0) {
            Log.w(LOG_TAG, "No log files to share");
            return;
        }

        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            // The authority must match the FileProvider declared for the app, and that provider's
            // paths must cover files/logs, otherwise getUriForFile throws
            // IllegalArgumentException.
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Without this grant the receiving app could not open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title leaves the chooser with the system's default title.
        context.startActivity(Intent.createChooser(intent, null));
    }

    private static File getLogDir(Context context) {
        return new File(context.getFilesDir(), LOG_DIR);
    }
}
