/*
 * Catches uncaught exceptions for the whole process. Each one is logged to Logcat, a timestamped
 * stack trace is appended to an error file in a log folder on external storage, and the exception
 * is then handed to the handler that was the default when install() ran. getInstance lazily builds
 * a single instance. install() has to be called before uncaughtException can run, and it is what
 * captures the previous handler.
 */
package com.lorvelia.mh.app;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;

    private CrashHandler() {}

    /**
     * Lazy creation without locking; AppContext calls it once at startup.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Saves the current default handler before taking its place (not itself, on a second install);
     * uncaughtException relies on that saved handler.
     */
    public void install() {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("Exception", "UncaughtException: ", e);

        if (Environment.getExternalStorageDirectory() != null) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Mirahome" + File.separator + "log";
            File file = new File(path);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            try {
                // FileWriter is opened in append mode, so every crash adds a date line and a stack
                // trace to the same file.
                FileWriter fw = new FileWriter(path + File.separator + "lorvelia_error.txt", true);
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                fw.write(fmt.format(new Date()) + "\n");
                fw.write(Log.getStackTraceString(e));
                fw.write("\n");
                fw.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // Forwarding happens after the file is written, so the previous handler still finishes
        // handling the crash.
        defaultHandler.uncaughtException(t, e);
    }
}
