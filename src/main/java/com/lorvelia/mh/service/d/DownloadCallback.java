/*
 * Streams an OkHttp response body into a file and reports progress, failure and completion to
 * abstract hooks that subclasses implement. When the call is enqueued, OkHttp runs onFailure and
 * onResponse off the main thread, so each hook call is posted through a Handler bound to the main
 * Looper. onResponse creates the target file, copies the body in 2048-byte chunks, and posts a
 * progress value after each chunk. It then posts notifyFinished, or posts notifyFailed if any
 * exception occurs.
 */
package com.lorvelia.mh.service.d;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class DownloadCallback implements Callback {

    private String directory;
    private String fileName;

    /**
     * Bound to the main looper in the constructor, so every posted hook runs on the main thread.
     */
    private Handler handler;

    public DownloadCallback(String directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Makes the directory if needed and returns the File for directory/fileName. An existing file
     * is deleted and not recreated here; the FileOutputStream opened afterwards creates it again,
     * so writing always starts from an empty file.
     */
    private File createTargetFile() throws IOException {
        File targetDir = new File(this.directory);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        File file = new File(this.directory, fileName);
        if (file.exists()) {
            file.delete();
        } else {
            file.createNewFile();
        }
        return file;
    }

    /**
     * Runs on the main thread with the percentage computed in onResponse, once per chunk read, so
     * the same value can arrive several times.
     */
    public abstract void notifyProgress(int progress);

    /**
     * Runs on the main thread after a network failure or any exception while saving.
     */
    public abstract void notifyFailed();

    /**
     * Runs on the main thread once the whole body has been written and flushed; file is the one
     * returned by createTargetFile.
     */
    public abstract void notifyFinished(File file, Call call, Response response);

    /**
     * Network-level failure only posts notifyFailed; the IOException itself is not passed to the
     * hook.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyFailed();
            }
        });
    }

    /**
     * Every exit except an empty body ends in exactly one posted notifyFinished or notifyFailed.
     */
    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            byte[] buf = new byte[2048];
            int len;
            ResponseBody body = response.body();
            // A null body returns without posting any hook, so the subclass hears neither success
            // nor failure.
            if (null == body) {
                return;
            }
            // The stream is opened before the status check so that the finally block still closes
            // it when that check throws.
            inputStream = body.byteStream();
            // An error status (404, 500 ...) fails the download instead of saving its page as the file.
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            // Total byte count, used as the denominator for the percentage.
            long contentLength = body.contentLength();
            long sum = 0;
            final File file = createTargetFile();
            fileOutputStream = new FileOutputStream(file);
            while ((len = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
                sum += len;
                // Float ratio times 100, truncated to an int: 3072 of 10240 bytes gives 0.3 * 100
                // = 30. The value is copied into a final local so that each posted Runnable keeps
                // its own chunk's value.
                final int progress = (int) ((sum * 1.0f / contentLength) * 100);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyProgress(progress);
                    }
                });
            }
            // Flushed before the finished hook is posted; closing happens in the finally block
            // below.
            fileOutputStream.flush();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyFinished(file, call, response);
                }
            });
        } catch (Exception e) {
            // Any exception, including the HTTP status one and file errors, becomes notifyFailed
            // and is not rethrown.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyFailed();
                }
            });
        } finally {
            // Both streams are closed quietly; close errors are ignored so they cannot change the
            // outcome already posted.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
