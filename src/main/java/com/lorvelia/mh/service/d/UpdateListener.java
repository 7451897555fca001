/*
 * Receives the download lifecycle of an update: start, failure, progress percentage and the saved
 * file.
 */
package com.lorvelia.mh.service.d;

import java.io.File;

public interface UpdateListener {

    /**
     * 开始下载
     */
    void onStart();


    /**
     * 下载失败
     */
    void onFailure();

    /**
     * 下载进度
     *
     * @param progress
     */
    void onProgress(int progress);

    /**
     * 下载成功
     *
     * @param file
     */
    void onSuccess(File file);

}
