/*
 * Drives AlarmSetActivity and the RingSetActivity it starts, and checks that each choice lands in
 * PreferenceStore and in the audio stream. Clicks set the nap and smart wake options, and a touch
 * on the volume bar sets the ring volume. Picking a ring starts a test play whose length becomes
 * the progress bar's maximum, and switching to automatic volume raises the music stream to its
 * maximum. Pausing and resuming the alarm screen at the end shows that it reads the chosen ring
 * name again.
 */
package com.lorvelia.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.R;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.widget.MProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Alarm settings: nap, smart wake, and the ring with its volume and test play. */
public class AlarmSetTest extends AppTestBase {

    @Test
    public void alarmSettingsAreStored() throws Exception {
        // Every media source reports a 30000 ms duration, which the test-play progress bar takes
        // as its maximum below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ActivityController<AlarmSetActivity> controller = Robolectric.buildActivity(AlarmSetActivity.class).setup();
        AlarmSetActivity alarmSet = controller.get();
        for (int id : new int[]{R.id.ctv_nap, R.id.tv_nap_twenty, R.id.ctv_smart_awake, R.id.tv_awake_thirty}) {
            alarmSet.findViewById(id).performClick();
            // Runs the work posted by each click before the next click, so the clicks take effect
            // in order.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A twenty-minute nap stored in milliseconds: 20 × 60 × 1000 = 1200000.
        assertEquals(20 * 60 * 1000L, PreferenceStore.getNapDurationMillis());
        assertEquals(30, PreferenceStore.getSmartWakeMinutes());
        assertTrue(PreferenceStore.getBoolean("smart_awake_switch", false));

        alarmSet.findViewById(R.id.layout_ring_select).performClick();
        Intent started = shadowOf(alarmSet).getNextStartedActivity();
        RingSetActivity ringSet = Robolectric.buildActivity(RingSetActivity.class, started).setup().get();
        View volume = ringSet.findViewById(R.id.msb_ring_volume);
        long t = SystemClock.uptimeMillis();
        // A down and an up at 30% of the bar's width set the volume from the touch position. The
        // check below accepts 6 to 39 percent rather than exactly 30.
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, volume.getWidth() * 0.3f, 5, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, volume.getWidth() * 0.3f, 5, 0));
        int percent = PreferenceStore.getInt("ring_volume", 50);
        assertTrue(percent > 5 && percent < 40);
        assertEquals(percent + "%", ((TextView) ringSet.findViewById(R.id.tv_ring_volume)).getText().toString());

        ringSet.findViewById(R.id.layout_music_3).performClick();
        MProgressBar progress = ringSet.findViewById(R.id.mpb_ring_test);
        waitFor(() -> progress.getMaxValue() == 30000);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // layout_music_3 is stored as ring number 2, which also selects names[2] at the end.
        assertEquals(2, PreferenceStore.getInt("ring_music_no", 0));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The music stream is set to the stored percent of its maximum, truncated. With 30 percent
        // and a maximum of 15, 0.01 × 30 × 15 = 4.5 gives 4.
        assertEquals((int) (0.01f * percent * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ringSet.findViewById(R.id.ctv_ring_auto).performClick();
        assertTrue(PreferenceStore.getBoolean("ring_volume_auto", false));
        assertEquals(View.GONE, ringSet.findViewById(R.id.layout_ring_manual).getVisibility());
        // With automatic volume the manual controls are hidden and the stream goes straight to its
        // maximum.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Pause and resume make the alarm screen show the ring picked on the other screen.
        controller.pause().resume();
        String[] names = alarmSet.getResources().getStringArray(R.array.ringNameArray);
        assertEquals(names[2], ((TextView) alarmSet.findViewById(R.id.tv_ring_name)).getText().toString());
    }
}
