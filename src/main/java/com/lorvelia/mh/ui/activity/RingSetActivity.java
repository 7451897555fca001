/*
 * Lets the user pick one of ten alarm rings, preview it and set its volume. initData loads the raw
 * resource ids and names and records the current and maximum music-stream volume. initViews
 * restores the auto flag, the volume percentage and the chosen ring from PreferenceStore. Clicking
 * a row persists the choice and plays it through one reused MediaPlayer. The prepared listener
 * then sets the music stream to full (auto) or to the stored percentage, while a 500 ms timer
 * drives the progress bar. onDestroy releases the player, stops the timer and puts back the stream
 * volume read at start.
 */
package com.lorvelia.mh.ui.activity;

import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.widget.MProgressBar;
import com.lorvelia.mh.widget.MSeekBar;
import com.lorvelia.mh.widget.toggle.CommonToggleView;
import com.lorvelia.mh.widget.toggle.OnToggleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RingSetActivity extends BaseActivity {

    @BindView(R.id.ctv_ring_auto)
    CommonToggleView ctvRingAuto;
    @BindView(R.id.mpb_ring_test)
    MProgressBar mpbRingTest;
    @BindView(R.id.tv_ring_test)
    TextView tvRingTest;
    @BindView(R.id.msb_ring_volume)
    MSeekBar msbRingVolume;
    @BindView(R.id.tv_ring_volume)
    TextView tvRingVolume;
    @BindViews({R.id.aiv_music_1, R.id.aiv_music_2, R.id.aiv_music_3, R.id.aiv_music_4, R.id.aiv_music_5,
    R.id.aiv_music_6, R.id.aiv_music_7, R.id.aiv_music_8, R.id.aiv_music_9, R.id.aiv_music_10})
    List<AppCompatImageView> aivMusicList;
    @BindViews({R.id.tv_ring_name_1, R.id.tv_ring_name_2, R.id.tv_ring_name_3, R.id.tv_ring_name_4, R.id.tv_ring_name_5,
    R.id.tv_ring_name_6, R.id.tv_ring_name_7, R.id.tv_ring_name_8, R.id.tv_ring_name_9, R.id.tv_ring_name_10})
    List<TextView> ringNameList;
    @BindView(R.id.layout_ring_manual)
    RelativeLayout layoutRingManual;
    @BindView(R.id.layout_ring_test)
    RelativeLayout layoutRingTest;

    /**
     * Each new preview cancels the previous timer, and onDestroy cancels it too, so at most one
     * poller runs at a time.
     */
    private Disposable progressTimer;
    private MediaPlayer mediaPlayer;
    private int[] ringIds;
    private String[] ringNames;

    private AudioManager audioManager;
    /**
     * Starts at 0.4 and is replaced by each drag, for example 30 of 100 gives 0.3;
     * preparedListener ignores it and recomputes from the stored percentage.
     */
    private float volumeRatio = 0.4f;
    /**
     * savedVolume is the music-stream level captured in initVolumes and restored in onDestroy;
     * maxVolume is the stream's top index used to scale percentages.
     */
    private int savedVolume, maxVolume;

    /**
     * Persists the flag, moves live playback to full or stored volume only if a player exists, and
     * hides the manual and test rows while auto is on.
     */
    private OnToggleClickListener autoVolumeListener = new OnToggleClickListener() {
        @Override
        public void onToggleClick(View v, boolean on) {
            ctvRingAuto.setChecked(on);
            PreferenceStore.putValue("ring_volume_auto", on);

            if (mediaPlayer != null) {
                // Percent to stream index: stored 50 with maxVolume 15 gives (int)(0.01 × 50 × 15)
                // = (int)7.5 = 7.
                setStreamVolume(on ? maxVolume : (int)(0.01f * PreferenceStore.getInt("ring_volume", 50) * maxVolume));
            }
            layoutRingManual.setVisibility(on ? View.GONE : View.VISIBLE);
            layoutRingTest.setVisibility(on ? View.GONE : View.VISIBLE);
        }
    };

    private MSeekBar.OnDragListener volumeProgressListener = new MSeekBar.OnDragListener() {
        @Override
        public void onDrag(int currValue, int maxValue, boolean fromUser) {
            tvRingVolume.setText(getString(R.string.tv_unit_per, currValue));
            PreferenceStore.putValue("ring_volume", currValue);
            // The multiply by 1.0f forces float division; in int arithmetic, 30 / 100 would be 0.
            volumeRatio = currValue * 1.0f / maxValue;

            if (mediaPlayer != null) {
                setStreamVolume((int)(volumeRatio * maxVolume));
            }
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            mediaPlayer.start();
            // Player gain stays at 1,1 so the audible level is set only by the stream volume
            // below.
            mediaPlayer.setVolume(1, 1);

            // automatic mode plays at the maximum stream volume, otherwise at the stored percentage
            boolean auto = PreferenceStore.getBoolean("ring_volume_auto", false);
            int target = auto ? maxVolume : (int)(0.01f * PreferenceStore.getInt("ring_volume", 50) * maxVolume);
            setStreamVolume(target);
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Fills the bar to its maximum before hiding it, so it does not stop at the last 500
            // ms sample.
            mpbRingTest.setCurrValue(mpbRingTest.getMaxValue());
            mpbRingTest.setVisibility(View.GONE);
        }
    };

    private void setStreamVolume(int volume) {
        // Before initVolumes obtains the audio service, or if it is unavailable, volume changes
        // are silently skipped.
        if (audioManager == null) return;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    private void playRing(int index) {
        // The player is created lazily once and reused for every preview; listeners are attached
        // only at creation.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
        }
        // index must be within ringIds, which is sized from ringIdArray.
        AssetFileDescriptor afd = activity.getResources().openRawResourceFd(ringIds[index]);
        try {
            // reset returns the player to idle, so a new data source can be set whether it was
            // playing, stopped or finished.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare blocks the calling thread until the clip is ready; if any step throws, the
            // error is only printed and no progress timer starts.
            mediaPlayer.prepare();
            startProgressTimer();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void selectRing(int index) {
        // Persists the choice and shows only the matching marker; an index outside 0..9 hides
        // every marker.
        PreferenceStore.putValue("ring_music_no", index);
        for (int i = 0; i < aivMusicList.size(); i++) {
            aivMusicList.get(i).setVisibility(index == i ? View.VISIBLE : View.GONE);
        }
    }

    private void initVolumes() {
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager == null) return;

        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void startProgressTimer() {
        cancelProgressTimer();
        mpbRingTest.setVisibility(View.VISIBLE);
        // interval emits at once and then every 500 ms; ticks come on the io scheduler but are
        // observed on the main thread because they touch the player and views.
        progressTimer = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Ticks are skipped while nothing plays, for example after the test row
                        // stops playback.
                        if (mediaPlayer == null || !mediaPlayer.isPlaying()) return;
                        mpbRingTest.setMaxValue(mediaPlayer.getDuration());
                        mpbRingTest.setCurrValue(mediaPlayer.getCurrentPosition());
                    }
                });
    }

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            if (!progressTimer.isDisposed()) {
                progressTimer.dispose();
            }
            progressTimer = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ring_set;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_ring_set);
    }

    @Override
    protected void initData() {
        // Each entry is resolved to a raw resource id, falling back to 0, and the TypedArray is
        // recycled once read.
        TypedArray ta = getResources().obtainTypedArray(R.array.ringIdArray);
        ringIds = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            ringIds[i] = ta.getResourceId(i, 0);
        }
        ta.recycle();
        ringNames = getResources().getStringArray(R.array.ringNameArray);
        // Called here, before any preview changes the stream, so savedVolume is the user's
        // original level.
        initVolumes();
    }

    @Override
    protected void initViews() {
        for (int i = 0; i < ringNameList.size(); i++) {
            // ringNames needs at least as many entries as the ten name views, or this indexing
            // throws.
            ringNameList.get(i).setText(ringNames[i]);
        }

        boolean auto = PreferenceStore.getBoolean("ring_volume_auto", false);
        layoutRingManual.setVisibility(auto ? View.GONE : View.VISIBLE);
        layoutRingTest.setVisibility(auto ? View.GONE : View.VISIBLE);
        ctvRingAuto.setChecked(auto);
        int volume = PreferenceStore.getInt("ring_volume", 50);
        tvRingVolume.setText(getString(R.string.tv_unit_per, volume));
        msbRingVolume.setCurrValue(volume);
        selectRing(PreferenceStore.getInt("ring_music_no", 0));

        ctvRingAuto.setOnClickCheckedListener(autoVolumeListener);
        msbRingVolume.setOnDragListener(volumeProgressListener);
    }

    @Override
    protected void onDestroy() {
        // The player is nulled after release so later listener and timer checks treat it as gone.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // restore the music volume from before this screen was opened
        setStreamVolume(savedVolume);
        cancelProgressTimer();
        super.onDestroy();
    }

    @OnClick({R.id.layout_ring_test, R.id.layout_music_1, R.id.layout_music_2, R.id.layout_music_3,
            R.id.layout_music_4, R.id.layout_music_5, R.id.layout_music_6, R.id.layout_music_7,
            R.id.layout_music_8, R.id.layout_music_9, R.id.layout_music_10})
    public void onViewClicked(View view) {
        // Stays 0 for layout_music_1, which is why that case sets no index.
        int musicIndex = 0;
        switch (view.getId()) {
            case R.id.layout_ring_test:
                // The test row acts as a toggle: a tap while playing stops playback and returns
                // without replaying; the next playRing's reset recovers the stopped player.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    return;
                }
                // Otherwise the test row replays the ring stored by the last selection.
                musicIndex = PreferenceStore.getInt("ring_music_no", 0);
                break;

            case R.id.layout_music_1:
                selectRing(0);
                break;
            case R.id.layout_music_2:
                musicIndex = 1;
                selectRing(1);
                break;
            case R.id.layout_music_3:
                musicIndex = 2;
                selectRing(2);
                break;
            case R.id.layout_music_4:
                musicIndex = 3;
                selectRing(3);
                break;
            case R.id.layout_music_5:
                musicIndex = 4;
                selectRing(4);
                break;
            case R.id.layout_music_6:
                musicIndex = 5;
                selectRing(5);
                break;
            case R.id.layout_music_7:
                musicIndex = 6;
                selectRing(6);
                break;
            case R.id.layout_music_8:
                musicIndex = 7;
                selectRing(7);
                break;
            case R.id.layout_music_9:
                musicIndex = 8;
                selectRing(8);
                break;
            case R.id.layout_music_10:
                musicIndex = 9;
                selectRing(9);
                break;
            default:
                // Ids not listed in @OnClick never reach here; any other view returns without
                // playing.
                return;
        }

        // Every ring row both selects and immediately previews its ring.
        playRing(musicIndex);
    }

}
