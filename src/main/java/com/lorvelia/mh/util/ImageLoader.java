/*
 * Loads remote images into views with Glide and shows a drawable when the URL is rejected.
 * loadImage and loadImageWithPlaceholder both use loadImageInternal: the first uses the default
 * avatar and needs "avatar" in the URL, the second takes a caller's placeholder and any non-empty
 * URL. loadFile downloads the image as a file and hands it to a callback.
 */
package com.lorvelia.mh.util;

import android.annotation.SuppressLint;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvelia.mh.R;

import java.io.File;

public class ImageLoader {
    /**
     * Uses the default avatar drawable as placeholder, error and fallback image.
     */
    public static void loadImage(FragmentActivity activity, String imageUrl, AppCompatImageView imageView, int sizeDp) {
        loadImageInternal(activity, imageUrl, imageView, R.drawable.ic_default_avatar, sizeDp, true);
    }

    public static void loadImageWithPlaceholder(FragmentActivity activity, String imageUrl, AppCompatImageView imageView, @DrawableRes int placeholder, int sizeDp) {
        loadImageInternal(activity, imageUrl, imageView, placeholder, sizeDp, false);
    }

    @SuppressLint("CheckResult")
    private static void loadImageInternal(FragmentActivity activity, String imageUrl, AppCompatImageView imageView, @DrawableRes int placeholder, int sizeDp, boolean requireAvatar) {
        // loadImage passes requireAvatar, so it needs "avatar" in the URL. loadImageWithPlaceholder
        // accepts any non-empty URL.
        if (isValidAvatarUrl(imageUrl, requireAvatar)) {
            // Built for each call, with the placeholder and size it passes.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(placeholder)
                    .error(placeholder)
                    .fallback(placeholder)
                    .priority(Priority.HIGH);
            // One override value sets a square target of sizeDp, turned into pixels by
            // CommonUtils.dpToPx.
            requestOptions.override(CommonUtils.dpToPx(activity, sizeDp));

            // Glide.with(activity) ties the request to the activity's lifecycle.
            Glide.with(activity)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(imageView);

        } else {
            // A rejected URL starts no Glide request; the placeholder is set straight away.
            imageView.setImageResource(placeholder);
        }
    }

    /**
     * Receives the downloaded file, or null when loadFile rejects the URL.
     */
    public interface FileCallback {
        void onFileLoaded(File file);
    }

    public static void loadFile(FragmentActivity activity, String imageUrl, @Nullable FileCallback callback) {
        // Same rule as loadImage: empty or without "avatar" reports null at once, on the calling
        // thread.
        if (TextUtils.isEmpty(imageUrl) || !imageUrl.contains("avatar")) {
            if (callback != null) {
                callback.onFileLoaded(null);
            }

            return;
        }

        // Downloads into Glide's cache as a File with a 200-pixel size override.
        Glide.with(activity)
                .asFile()
                .load(imageUrl)
                .apply(RequestOptions.overrideOf(200))
                .into(new SimpleTarget<File>() {
                    // Only success reaches the callback; no failure handler is overridden here.
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        if (callback != null) {
                            callback.onFileLoaded(resource);
                        }
                    }
                });
    }

    private static boolean isValidAvatarUrl(String imageUrl, boolean requireAvatar) {
        return !TextUtils.isEmpty(imageUrl) && (!requireAvatar || imageUrl.contains("avatar"));
    }
}
