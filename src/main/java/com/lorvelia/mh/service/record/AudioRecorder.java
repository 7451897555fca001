/*
 * Records microphone audio as 16 kHz mono 16-bit PCM on its own thread for one AudioDataListener.
 * start opens an AudioRecord and launches CaptureLoop, which sends each read chunk to onAudioChunk
 * and appends it to a one-minute buffer handed to onBufferFull when full. stop ends the loop,
 * sends onBufferFull(null), releases the recorder and clears the listener, so setListener must
 * precede each start.
 */
package com.lorvelia.mh.service.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.lorvelia.mh.util.Logger;

/**
 * 音频采集工作类
 */

public class AudioRecorder {

    private AudioRecord audioRecord;        //音频采集对象
    private int bufferSize = 0;             //缓存大小
    private boolean capturing = false;      //是否采集
    private short[] readBuffer;             //音频采集缓冲区
    private Thread captureThread;           //采集线程
    private volatile boolean stopRequested = false;//用于标识采集线程是否请求停止
    private AudioDataListener listener;

    private int bufferPos = 0;                              //拼接buffer数组的标记
    /**
     * 16000 * 60 samples is one minute at start's rate; stop resets neither this array nor
     * bufferPos, so a later start keeps filling it.
     */
    private short[] pcmBuffer = new short[16000 * 60];      //短暂存储发送的buffer数组
    private boolean enabled = true;

    /**
     * Only shrinks: a read returning fewer samples than bufferSize sets both bufferSize and
     * readBuffer to that count for every later read and copy; a larger count changes nothing.
     */
    private void resizeBuffer(int newSize) {
        if (newSize < bufferSize) {
            bufferSize = newSize;
            readBuffer = new short[bufferSize];
        }
    }

    private boolean startRecording(
            int audioSource,            //音频源,MediaRecorder.AudioSource.DEFAULT 或者 MIC（麦克风）
            int sampleRate,             //采样率Hz，（16kHZ适用于语音）
            int channelConfig,          //音轨:AudioFormat.CHANNEL_IN_MONO 单音， XXX_STEREO 立体声
            int audioFormat             //音频编码:AudioFormat.ENCODING_PCM_16BIT 或 ENCODING_PCM_8BIT
    ) {
        String alertMessage = "";

        if (capturing) {
            alertMessage = "Capture already started !";
            Logger.error(alertMessage);
            return false;

        }

        // The size comes back in bytes, and that same number serves as the readBuffer length in
        // shorts and as each read's sample count.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, //API获取适合音频采集的最小buffer
                channelConfig, audioFormat);

        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) { //如果参数有误
            alertMessage = "Invalid parameter !";
            Logger.error(alertMessage);
            return false;
        }

        Logger.debug("getMinBufferSize = " + bufferSize + " bytes !");//最小缓存与要采集的buffer的大小

        readBuffer = new short[bufferSize]; //创建音频采集缓冲区
        audioRecord = new AudioRecord(
                audioSource, //音频源，，如麦克风或者系统相机，
                sampleRate,    //采样率，如CD质量的44.1k
                channelConfig, //音频声道，如单声道或立体声
                audioFormat,   //编码，如8位或16位
                bufferSize // 缓存大小
        );

        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            alertMessage = "AudioRecord initialize fail !";
            Logger.error(alertMessage);
            audioRecord.release();
            return false;
        }

        // The exception is only logged; the recording-state check below decides failure and
        // releases the recorder.
        try {
            audioRecord.startRecording();   //开始录音//使用前需要设置Manifest.permission
        } catch (IllegalStateException e) {
            Logger.error("AudioRecord start fail !");
            e.printStackTrace();
        }
        int recordingState = audioRecord.getRecordingState();

        if (recordingState != AudioRecord.RECORDSTATE_RECORDING) {
            alertMessage = "AudioRecord start fail !";
            Logger.error(alertMessage);
            audioRecord.release();
            return false;
        }

        // Cleared before the thread starts so an earlier stop cannot end the new loop at once;
        // capturing is set only after every step succeeded.
        stopRequested = false;//将标识请求退出线程的标志置为false
        captureThread = new Thread(new CaptureLoop());//创建音频采集线程
        captureThread.start();//启动线程
        capturing = true;
        return true;
    }

    public void setListener(AudioDataListener listener) {
        this.listener = listener;
    }

    public boolean start() {
        boolean result = startRecording(
                MediaRecorder.AudioSource.MIC,  //音频采集源
                16000, //采样率
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT); //采样比特深度

        Logger.debug("开启录音  " + (result ? "成功" : " 失败"));

        return result;
    }

    //同步等待线程
    public void stop() {
        if (!capturing) return;
        stopRequested = true;//修改标识位，让音频采集线程自动退出
        try {
            captureThread.interrupt();//通知进入休眠的线程退出
            captureThread.join(500);//等待线程完成,最多等待500毫秒
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) //如果音频采集器已经开始工作
            audioRecord.stop();//停止录音

        // null tells the listener capture ended; samples gathered in pcmBuffer since the last full
        // buffer are not delivered here.
        if (listener != null) {
            listener.onBufferFull(null);
        }

        audioRecord.release();
        audioRecord = null;
        capturing = false;//标识audiorecord已经不再录制
        listener = null;
        Logger.debug("Stop audio capture success !");
    }

    //音频捕获循环
    private class CaptureLoop implements Runnable {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            while (!stopRequested) { //如果没有请求停止当前线程

                // While paused the loop keeps cycling without reading, so nothing reaches
                // pcmBuffer or the listener until resume.
                if (!enabled) {
                    continue;
                }

                // Checked before each read so a buffer filled by the last copy is delivered first;
                // a fresh array replaces it, and bufferPos restarts at 0 even after an overshoot.
                if (bufferPos >= pcmBuffer.length) {
                    if (listener != null) {
                        listener.onBufferFull(pcmBuffer);
                    }
                    bufferPos = 0;
                    pcmBuffer = null;
                    pcmBuffer = new short[16000 * 60];
                }

                String alertMessage = "";
                // 从AudioRecord对象中读取音频数据
                int readSize = audioRecord.read(readBuffer, 0, bufferSize);

                // read gives the count of shorts read or a negative code below; each error is only
                // logged and the loop reads again, appending nothing.
                switch (readSize) {
                    case AudioRecord.ERROR_INVALID_OPERATION:
                        alertMessage = "Denotes a failure due to the improper use of a method.";
                        Logger.error(alertMessage);
                        break;

                    case AudioRecord.ERROR_BAD_VALUE:
                        alertMessage = "Denotes a failure due to the use of an invalid value.";
                        Logger.error(alertMessage);
                        break;

                    case AudioRecord.ERROR:
                        alertMessage = "Denotes a generic operation failure.";
                        Logger.error(alertMessage);
                        break;

                    //对象不再有效，需要重新创建
                    case AudioRecord.ERROR_DEAD_OBJECT:
                        alertMessage = "An error code indicating that the object reporting it is no longer valid and needs to  be recreated";
                        Logger.error(alertMessage);
                        break;

                    default:
                        //拼接到数组中
                        resizeBuffer(readSize);
                        // offset is the overflow past pcmBuffer's end: with bufferPos 959000 and
                        // 1280 samples read, 960280 exceeds 960000, so offset is 280, 1000 samples
                        // are copied, bufferPos reaches 960280 and the last 280 only go to
                        // onAudioChunk.
                        int offset = (bufferPos + readBuffer.length > pcmBuffer.length ? bufferPos + readBuffer.length - pcmBuffer.length : 0);
                        System.arraycopy(readBuffer, 0, pcmBuffer, bufferPos, readBuffer.length - offset);
                        bufferPos += readBuffer.length;
                        if (listener != null) {
                            // This is readBuffer itself, overwritten by the next read, so a
                            // listener must copy what it keeps.
                            listener.onAudioChunk(readBuffer);
                        }
                        break;
                }
            }
        }
    }

    public void pause() {
        enabled = false;
    }

    public void resume() {
        enabled = true;
    }

}
