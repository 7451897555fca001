/*
 * Drives the avatar flow as a chain of activity results: takePhoto or choosePhoto starts it, and
 * startCrop crops whatever photoUri names and points photoUri at the cropped file. The static
 * photoUri is the only shared state, so each step depends on the one before it having left
 * photoUri set; a gallery pick leaves it null, and the caller must set it before startCrop. The
 * other helpers turn uris, files and drawable resources into paths and bitmaps, with saveBitmap
 * writing a JPEG into the same userHead folder.
 */
package com.lorvelia.mh.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.v4.content.FileProvider;
import android.support.v7.content.res.AppCompatResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像拍照、相册选取与裁剪
 *
 * The photo, the gallery copy and the crop all lie in the userHead folder and are shared through
 * the FileProvider; results come back to the activity as request 2 (camera), 1 (gallery) and 3
 * (crop), and photoUri names the image the next step works on.
 */
public class BitmapUtils {
    private static final String AUTHORITY = "com.lorvelia.mh.provider";

    /**
     * Each step overwrites this field, so two avatar flows running at once would overwrite each
     * other's uri.
     */
    public static Uri photoUri;

    // 拍照，结果为请求码2，照片写入photoUri
    public static void takePhoto(Activity activity) {
        // The target is a new file named like photo_<current millis>.jpg in the userHead folder,
        // wrapped as a content uri of this app's FileProvider.
        photoUri = FileProvider.getUriForFile(activity, AUTHORITY, newAvatarFile("photo_"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // A FileProvider uri can only be opened by apps granted access, so the camera app needs
        // both flags to write the photo into it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 2);
    }

    // 从相册选取，结果为请求码1；photoUri置空，由调用方根据返回的图片重新生成
    public static void choosePhoto(Activity activity) {
        photoUri = null;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 1);
    }

    // 裁剪photoUri为正方形，结果为请求码3，裁剪后的图片由photoUri指向
    public static void startCrop(Activity activity) {
        // The source must be read before the next line replaces photoUri with the crop target;
        // with a null photoUri the crop intent gets no source uri.
        Uri sourceUri = photoUri;
        photoUri = FileProvider.getUriForFile(activity, AUTHORITY, newAvatarFile("crop_"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect with a 300 by 300 output gives a square avatar of fixed size.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With return-data false, the crop is written to the EXTRA_OUTPUT file instead of coming
        // back inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Both null and Uri.EMPTY count as invalid.
     */
    public static boolean isValidUri(Uri uri) {
        return uri != null && !Uri.EMPTY.equals(uri);
    }

    /**
     * The file path of a file uri, of this app's FileProvider uri (its files all lie in the userHead
     * folder) or of a MediaStore content uri.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already carries the path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (AUTHORITY.equals(uri.getAuthority())) {
            // The path is rebuilt from the userHead folder and the uri's last segment, which holds
            // only if the provider's files lie directly in that folder.
            return new File(StorageUtils.getSubDirectory(StorageUtils.StorageType.USER_HEAD), uri.getLastPathSegment()).getPath();
        }
        String path = null;
        // For other content uris the MediaStore DATA column is queried; the result stays null when
        // the cursor is null or has no rows.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    // 保存为userHead目录下的jpg文件
    public static File saveBitmap(Bitmap bitmap) {
        // The file is named like pick_<current millis>.jpg, so two saves in the same millisecond
        // share one name.
        File file = newAvatarFile("pick_");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90; an IOException is only printed, and the file is returned whether
            // or not the write succeeded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    // 资源图片转Bitmap，矢量图也适用
    public static Bitmap getBitmap(Context context, @DrawableRes int resId) {
        // AppCompatResources also inflates vector drawables on older platform versions.
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        if (drawable instanceof BitmapDrawable) {
            // A bitmap drawable's own bitmap is returned directly, without drawing.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1 and createBitmap rejects sizes below 1, so
        // both sides are raised to at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the whole canvas, or the drawable draws at its default zero-size
        // bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private static File newAvatarFile(String prefix) {
        return new File(StorageUtils.getSubDirectory(StorageUtils.StorageType.USER_HEAD),
                prefix + System.currentTimeMillis() + ".jpg");
    }
}
