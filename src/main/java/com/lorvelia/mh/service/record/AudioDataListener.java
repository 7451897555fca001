/*
 * Callbacks for each read audio chunk and each filled sample buffer.
 */
package com.lorvelia.mh.service.record;

/**
 * 音频数据回调接口
 */

public interface AudioDataListener {

    void onAudioChunk(short[] buffer);

    void onBufferFull(short[] fullBuffer);
}
