package com.lorvelia.mh.service.record;

import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;

import com.lorvelia.mh.util.Logger;
import com.lorvelia.mh.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 音乐级别编码
 */

public class Mp3EncodeThread extends HandlerThread {
    private FileOutputStream mFileOutputStream;
    private byte[] mMp3Buffer;
    private String fileName;


    /**
     * Sets up the encoder for 16 kHz mono in and out at bitrate 32. Opens a file named from the
     * current time and type. If the file cannot be created, the stream stays null.
     */
    public Mp3EncodeThread(int type) {
        super("EncodeHandle" + type);
        //初始化libmp3lame
        RecordHandle.initLame(
                16000,              //采样率
                1,                  //通道数
                16000,              //输出采样率
                32,                 //最大比特率
                5);                 //录音质量

        //初始化mp3文件输出流
        try {
            fileName = System.currentTimeMillis() + "_" + type;
            final File file = StorageUtils.createRecordFile(fileName);
            if (file == null) {
                Logger.debug("file is NULL!");
                return;
            }
            mFileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Logger.debug("mp3文件输出流创建失败");
            e.printStackTrace();
        }
    }

    /**
     * 停止分线程
     */
    public void stopEncoding() {
        final Looper looper = this.getLooper();
        if (null == looper) {
            return;
        }
        // quitSafely (API 18+) lets messages already queued run first, while quit drops them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            looper.quitSafely();
        } else {
            looper.quit();
        }
    }

    /**
     * 音频编码，编码后写入文件并结束该文件
     */
    public synchronized void encode(short[] buffer) {
        // One call encodes, flushes the last frame, closes the stream and closes the encoder. Each
        // instance therefore writes one file from a single call.
        // Without a file (it could not be created) there is nothing to write: the encoder is closed.
        if (mFileOutputStream == null) {
            RecordHandle.closeLame();
            return;
        }
        final int readSize = buffer.length;
        //设置输出缓冲大小，足够大不会溢出
        if (mMp3Buffer == null) {
            // Sized from the first buffer. For 960000 samples, 7200 + 1200000 = 1207200 bytes.
            mMp3Buffer = new byte[(int) (7200 + buffer.length * 1.25)];
        }
        //传入左声道数据，右声道数据，采样数，mp3字符数据对象
        final int encodedSize = RecordHandle.encodeLame(buffer, buffer, readSize, mMp3Buffer);
        //返回值表示实际编码的字节数; 0 means LAME buffered the samples for the flush below
        if (encodedSize < 0) {
            return;
        }
        //将mp3文件写入到File输出流中
        try {
            mFileOutputStream.write(mMp3Buffer, 0, encodedSize);
        } catch (IOException e) {
            Logger.debug("mp3编码后文件写入失败");
            e.printStackTrace();
        }
        if (mMp3Buffer.length == 0) {
            return;
        }
        //最后一帧处理
        final int flushResult = RecordHandle.flushLame(mMp3Buffer);
        //结尾写入文件
        // The file and the encoder are closed below even when the flush gave nothing.
        try {
            if (flushResult > 0) mFileOutputStream.write(mMp3Buffer, 0, flushResult);
        } catch (IOException e) {
            Logger.debug("mp3文件格式码写入失败");
            e.printStackTrace();
        } finally {
            if (null != mFileOutputStream) {
                try {
                    mFileOutputStream.close();
                } catch (IOException e) {
                    Logger.debug("mp3文件输出流关闭失败");
                    e.printStackTrace();
                }
            }
            //关闭MP3编码库
            RecordHandle.closeLame();
        }
        Logger.debug(fileName + "音乐文件创建完毕");
    }
}
