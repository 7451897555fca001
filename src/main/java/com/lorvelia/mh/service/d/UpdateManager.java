/*
 * Downloads an update APK and hands it to the system installer. downloadUpdate enqueues a
 * plain-client request whose DownloadCallback saves the body under a name built from the version
 * plus _update.apk. It forwards that callback's main-thread hooks to an UpdateListener and
 * throttles progress through shared static state. installApk then opens the saved file with a view
 * intent of the package-archive MIME type.
 */
package com.lorvelia.mh.service.d;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lorvelia.mh.service.api.ApiClient;

import java.io.File;

public class UpdateManager {

    /**
     * Last progress value sent to the listener; it is static, so every download shares it, and
     * each downloadUpdate call resets it to 0.
     */
    private static int lastProgress;

    /**
     * Builds the intent, picks a URI form by SDK level, and starts the installer activity.
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent();
        // NEW_TASK lets a non-activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri fileUri;
        // From Android N on, a FileProvider content URI with authority packageName + ".provider"
        // and a read grant replaces the plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(file);
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        context.startActivity(intent);

    }

    public static void downloadUpdate(String url, String directory, String version, final UpdateListener listener) {
        lastProgress = 0;
        // An empty or null url returns before onStart, so the listener gets no callback at all.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Deletes the directory path if it exists; File.delete removes only a plain file or an
        // empty directory, and DownloadCallback recreates the directory before writing.
        File file = new File(directory);
        if (file.exists()) {
            file.delete();
        }
        Request request = new Request.Builder().url(url).build();
        if (listener != null) {
            listener.onStart();
        }
        // The saved name is version + "_update.apk", so version 2.1 saves 2.1_update.apk inside
        // directory.
        ApiClient.getInstance().getPlainClient().newCall(request).enqueue(new DownloadCallback(directory, version + "_update.apk") {
            @Override
            public void notifyFailed() {
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void notifyProgress(int progress) {
                // Forwards a value only when it is at least 1 above the last one sent. Repeated
                // values from successive chunks are dropped, so 30, 30, 31 reaches the listener as
                // 30, 31. Because lastProgress starts at 0, a 0 is never sent.
                if (progress - lastProgress >= 1) {
                    lastProgress = progress;
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
            }

            @Override
            public void notifyFinished(File file, Call call, Response response) {
                if (listener != null) {
                    listener.onSuccess(file);
                }
            }
        });
    }


}
