/*
 * Starts a logcat child process that writes Info-level and higher log lines, with timestamps, into
 * a new text file in a log folder on external storage. It also stores that file's path in shared
 * preferences. writeLogCat sets up the file and the process, stopLogCat ends the process, and
 * getLogCatFile returns the file from the latest writeLogCat call, or null if it has not been
 * called.
 */
package com.fenvitix.sensor.tools;

import android.content.Context;
import android.os.Environment;

import com.fenvitix.sensor.utils.STShareDataUtils;

import java.io.File;
import java.io.IOException;

public class STLogCatHandler {

    private static STLogCatHandler sInstance;
    private Context mContext;
    private Process process;
    private File logFile;

    public STLogCatHandler(Context context) {
        mContext = context;
    }

    /**
     * Creates one shared instance on first use; the context passed on that first call is kept for
     * every later caller.
     */
    public static synchronized STLogCatHandler getInstance(Context context) {
        if (sInstance == null) sInstance = new STLogCatHandler(context);
        return sInstance;
    }

    public void writeLogCat() {
        System.out.println("IKT-writeLogCat function..");
        if (isExternalStorageWritable()) {
            System.out.println("IKT-writeLogCat isExternalStorageWritable..");
            File directory = new File(Environment.getExternalStorageDirectory() + "/fenvitix/log");
            // The name holds the current time in milliseconds, so each call makes a new file of
            // the form logcat_<millis>.txt.
            logFile = new File(directory.getAbsolutePath(), "logcat_" + System.currentTimeMillis() + ".txt");
            System.out.println("IKT-path: " + logFile.toString());
            // The path is saved before the directory exists or logging starts, so it is stored
            // even if exec later throws.
            STShareDataUtils.setSharedStringData(mContext, "SENSOR_TRANSPORT_SP", "last_log_cat_file", logFile.toString());
            if (!directory.exists()) {
                directory.mkdirs();
                System.out.println("IKT-mkdir: directoty created");
            }
            try {
                // "logcat -c" clears the existing log buffer first. The second exec then replaces
                // process, so stopLogCat ends only the writing process.
                process = Runtime.getRuntime().exec("logcat -c");
                process = Runtime.getRuntime().exec("logcat -v time -f " + logFile + " *:I ");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public void stopLogCat() {
        if (process != null) {
            process.destroy();
        }
    }

    public File getLogCatFile() {
        return logFile;
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as readable here, but isExternalStorageWritable rejects it.
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

}
