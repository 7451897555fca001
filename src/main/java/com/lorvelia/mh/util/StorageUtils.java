/*
 * Manages the app's files in a Mirahome folder on external storage and in private app storage.
 * getSubDirectory maps a StorageType to a folder path ending in a separator, creating the folder;
 * recordings go in a folder per user id. createRecordFile, getCacheSize and clearCache all build
 * on those paths. It also copies two raw noise models into a private folder once, and lists, sizes
 * and deletes file trees.
 */
package com.lorvelia.mh.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.text.TextUtils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.entity.UserBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
    /**
     * Worked out once when the class loads.
     */
    private static final String rootPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Mirahome";

    // 创建录音临时文件
    public static File createRecordFile(String fileName) {
        // An empty path means external storage is not mounted, so no file is made.
        String recordDir = getSubDirectory(StorageType.RECORD);

        if (TextUtils.isEmpty(recordDir))
            return null;

        // The date is appended directly because recordDir already ends with a separator, giving
        // one folder per day.
        String recordUidFolder = recordDir + CommonUtils.formatCurrentTime("yyyy-MM-dd") + File.separator;
        File folder = new File(recordUidFolder);
        // The mkdirs result is only logged; if it failed, createNewFile throws and the exception
        // is caught.
        if (!folder.exists()) {
            boolean result = folder.mkdirs();
            Logger.debug("mkdirs result: " + (result ? "succeeded" : "failed"));
        }
        // e.g. fileName "a" gives recordFile/<user id>/<yyyy-MM-dd>/a.mp3 under the root.
        File tempFile = new File(recordUidFolder + fileName + ".mp3");

        // An existing file is returned as it is.
        if (!tempFile.exists())
            try {
                boolean result = tempFile.createNewFile();
                Logger.debug("create tempFile result: " + (result ? "succeeded" : "failed"));
            } catch (IOException e) {
                e.printStackTrace();
            }

        return tempFile;
    }

    // 获取录音缓存大小
    public static String getCacheSize() {
        // With storage unmounted the path is empty, listFiles returns null, sizeOf catches the
        // failure and the result is "0.0MB".
        File recordFileDir = new File(getSubDirectory(StorageType.RECORD));
        long size = sizeOf(recordFileDir);
        // Bytes to megabytes: 1,572,864 gives 1.5; 1,100,000 gives about 1.049, rounded below to
        // 1.0.
        double fileSize = (double) size / 1024 / 1024;

        // Double.toString keeps the decimal digits as printed, so HALF_UP rounds that text rather
        // than the binary value.
        BigDecimal bigDecimal = new BigDecimal(Double.toString(fileSize));
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);

        return bigDecimal.toPlainString() + "MB";
    }

    /**
     * 获取文件夹目录
     *
     * @param type 文件夹所属模块
     * @return 文件夹路径, 外部存储不可用时返回空字符串
     */
    public static String getSubDirectory(int type) {
        if (!isExternalStorageMounted())
            return "";

        // An unknown type keeps the root path, with no trailing separator.
        String subDirectory = StorageUtils.rootPath;

        switch (type) {
            case StorageType.USER_HEAD://头像缓存
                subDirectory = StorageUtils.rootPath + File.separator + "userHead" + File.separator;
                break;
            case StorageType.SQLITE://数据库文件
                subDirectory = StorageUtils.rootPath + File.separator + "dbFile" + File.separator;
                break;
            case StorageType.UPDATE://升级文件
                subDirectory = StorageUtils.rootPath + File.separator + "update" + File.separator;
                break;
            case StorageType.RECORD://语音文件
                // With no user, the shared recordFile folder is used, which holds every user's
                // folder; getCacheSize and clearCache then cover all of them.
                UserBean userBean = UserState.getInstance().getUser();

                if(userBean != null)
                    subDirectory = StorageUtils.rootPath + File.separator + "recordFile" + File.separator + userBean.getId() + File.separator;
                else
                    subDirectory = StorageUtils.rootPath + File.separator + "recordFile" + File.separator;
                break;
            case StorageType.REPORT://report目录
                subDirectory = StorageUtils.rootPath + File.separator + "report" + File.separator;
                break;
        }

        File file = new File(subDirectory);
        if (!file.exists()) {
            try {
                // Failure is only logged; the path is returned anyway.
                boolean result = file.mkdirs();
                Logger.debug("create root path " + file + " result: " + (result ? "succeeded" : "failed"));
            } catch (Exception e) {
                Logger.exception("create root path failed: " + file, e);
            }
        }

        return subDirectory;
    }

    /**
     * Values accepted by getSubDirectory.
     */
    public interface StorageType {
        int USER_HEAD = 1;//头像缓存
        int SQLITE = 2;//数据库文件
        int UPDATE = 3;//升级文件
        int RECORD = 4;//语音文件
        int REPORT = 5;//report目录
    }

    /**
     * 递归的遍历从某个文件夹路径开始下面所有的子文件夹和文件.
     *
     * @param parent 起始文件夹
     * @return 所有子文件和子文件夹, parent不是文件夹时返回null
     */
    public static List<File> listFilesRecursive(File parent) {
        // A non-directory gives null; an empty or unreadable directory gives an empty list.
        if (parent == null || !parent.isDirectory()) {
            return null;
        }
        List<File> files = new ArrayList<>();
        File[] subFiles = parent.listFiles();
        if (subFiles == null || subFiles.length == 0) {
            return files;
        }
        for (File file : subFiles) {
            // Pre-order: each folder comes before its contents, e.g. folder a holding b.txt gives
            // [a, a/b.txt].
            files.add(file);
            if (file.isDirectory()) {
                // The child is a directory, so this call never returns null.
                files.addAll(StorageUtils.listFilesRecursive(file));
            }
        }
        return files;
    }

    private static void copyRawResource(Context context, @RawRes int id, File destinationFile) {
        final Resources resources = context.getResources();
        // try-with-resources closes both streams, even when the copy fails.
        try (InputStream in = resources.openRawResource(id);
             FileOutputStream out = new FileOutputStream(destinationFile)) {
            final byte[] buffer = new byte[2048];
            int bytesRead;
            // Copies in 2048-byte chunks, writing only the bytes each read returned.
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("Failed to load cascade. Exception thrown: " + e);
            // A partly written model would count as copied (non-empty) on every later call.
            destinationFile.delete();
        }
    }

    public static File[] getNoiseModelFiles(Context context) {
        // getDir creates the private folder if it does not exist.
        final File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
        File noiseTurnoverCascadeFile = new File(cascadeDir, "turnover_noise.model");
        File noiseSnoreCascadeFile = new File(cascadeDir, "snore_noise.model");

        // Copies only when the file is missing or empty, so later calls reuse it; after a failed
        // copy the returned File may not exist.
        if (!noiseTurnoverCascadeFile.exists() || noiseTurnoverCascadeFile.length() == 0)
            copyRawResource(context, R.raw.turnover_noise, noiseTurnoverCascadeFile);

        if (!noiseSnoreCascadeFile.exists() || noiseSnoreCascadeFile.length() == 0)
            copyRawResource(context, R.raw.snore_noise, noiseSnoreCascadeFile);

        return new File[]{noiseTurnoverCascadeFile, noiseSnoreCascadeFile};
    }

    public static List<File> listFilesRecursiveByPath(String parentPath) {
        return listFilesRecursive(new File(parentPath));
    }

    public static synchronized boolean clearCache() {
        // && stops early: if deleting USER_HEAD fails, UPDATE and RECORD are left alone.
        // synchronized makes calls run one at a time.
        return deleteRecursively(new File(StorageUtils.getSubDirectory(StorageUtils.StorageType.USER_HEAD)))
                && deleteRecursively(new File(StorageUtils.getSubDirectory(StorageUtils.StorageType.UPDATE)))
                && deleteRecursively(new File(StorageUtils.getSubDirectory(StorageUtils.StorageType.RECORD)));
    }

    // 递归删除文件夹下的所有文件
    public static boolean deleteRecursively(File dir) {
        if (dir == null)
            return false;

        // Only files are deleted; the folders themselves stay, so the result is true when every
        // file inside was removed.
        if (dir.isDirectory()) {
            boolean success = true;
            for (String child : dir.list()) {
                // &= does not short-circuit, so every child is tried even after a failure.
                success &= deleteRecursively(new File(dir, child));
            }
            return success;
        } else {
            return dir.delete();
        }
    }

    @NonNull
    private static Boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so read-only storage returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // 求指定文件夹下的内容大小
    private static long sizeOf(File dirFile) {
        // Any failure is only printed, and the total counted so far is returned.
        long total = 0;

        try {
            File[] children = dirFile.listFiles();

            for (File file : children) {
                if (file.isDirectory())
                    total += sizeOf(file);
                else {
                    total += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return total;
    }

    public static File getOrCreateFile(String filePath) {
        File file = new File(filePath);

        // An existing path is returned even when it is a directory.
        if (file.exists())
            return file;

        try {
            boolean result = file.createNewFile();
            // Null when creation fails, e.g. the parent folder is missing and an IOException is
            // thrown.
            if (result)
                return file;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
