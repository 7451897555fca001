/*
 * Screen for trying device features. A code input logs the finished code in lower case and hides
 * the keyboard. Two methods take and release transient audio focus, and two start and stop a
 * repeating vibration.
 */
package com.lorvelia.mh.ui.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import butterknife.BindView;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.Logger;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.widget.SmartCodeInputView;

public class TestActivity extends BaseActivity {
    @BindView(R.id.sci_test)
    SmartCodeInputView sciTest;

    private Vibrator vibrator;

    @Override
    protected int getLayoutId() {
        return R.layout.test;
    }

    /**
     * Empty override, so this screen does nothing at the pre-create step.
     */
    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
    }

    /**
     * Only logs focus changes; nothing here reacts to them.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.debug("focusChange  " + focusChange);
        }
    };

    /**
     * true为静音，false为关闭静音
     */
    public boolean setMusicMute(boolean bMute) {
        // Returns false when the audio service is unavailable.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        boolean result = false;
        if (bMute) {
            // Transient focus asks other players to pause until focus is abandoned; the result is
            // true only when the request is granted.
            result = (audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        } else {
            result = (audioManager.abandonAudioFocus(audioFocusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }
        Logger.debug("pauseMusic bMute=" + bMute + " result=" + result);
        return result;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        sciTest.setOnTextChangeListener(new SmartCodeInputView.OnTextChangeListener() {
            @Override
            public void onInputComplete(String content) {
                Logger.debug("验证码是: " + content.toLowerCase());
                CommonUtils.hideKeyboard(activity, sciTest);
            }
        });
        vibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);
    }

    public void startPlay(View view) {

        setMusicMute(true);
    }

    public void stopPlay(View view) {

        setMusicMute(false);
    }

    public void startVibrator(View view) {
        if (vibrator != null) {
            // Android reads the array as alternating off and on durations in ms, starting with a
            // wait: 100 off, 50 on, 100 off, 50 on, 150 off, 1000 on, 500 off. That is 1950 ms per
            // cycle, and repeat index 0 loops from the start until cancel.
            long[] pattern = {100, 50, 100, 50, 150, 1000, 500};
            vibrator.vibrate(pattern, 0);
        }
    }

    public void stopVibrator(View view) {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the page ends a vibration still repeating.
        stopVibrator(null);
        super.onDestroy();
    }
}
