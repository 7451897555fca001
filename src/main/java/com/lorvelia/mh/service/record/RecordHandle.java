/*
 * Static bridge to the native library handle-lib, loaded once when the class initialises; every
 * method is implemented in native code. The encoder calls are used in the order initLame,
 * encodeLame, flushLame, closeLame, and getResult returns a ResultModel for a sample buffer.
 */
package com.lorvelia.mh.service.record;

import com.lorvelia.mh.service.entity.ResultModel;

/**
 * 录音数据类
 */

public class RecordHandle {

    static {
        System.loadLibrary("handle-lib");
    }

    //检查音频数据
    public static native ResultModel getResult(String fileName,String name, short[] buffer);

    //初始化MP3编码核心类
    public static native void initLame(
            int inSampleRate,          //采样率
            int inChannelNum,          //通道数
            int outSampleRate,         //输出采样率
            int outBitRate,             //最大比特率
            int quality                 //录音质量
    );

    //开始编码
    public static native int encodeLame(
            short[] bufferLeft,         //左声道数据
            short[] bufferRight,        //右声道数据
            int samplesPerChannel,      //采样数
            byte[] mp3buf               //mp3输出流
    );

    //最后一帧处理
    public static native int flushLame(byte[] mp3buf);

    //销毁MP3编码核心类
    public static native void closeLame();

}
