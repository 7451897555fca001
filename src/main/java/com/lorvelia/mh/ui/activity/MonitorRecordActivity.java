/*
 * Runs one sleep-recording session on screen: microphone buffers go through a noise model, each
 * result is cached as JSON in preferences, and snore clips with a high score are saved as MP3
 * files. A proximity reading blanks the screen, and a location fix feeds a weather request for the
 * header. In alarm mode a daily reminder broadcast pauses the recorder and starts a looping ring,
 * with vibration and a rising volume; the snooze button reschedules the reminder and resumes
 * recording. initData must build the recorder, the weather loader and the audio state before
 * initViews shows the start dialog. Recording starts only from that dialog, and pulling the drop
 * panel ends the session.
 */
package com.lorvelia.mh.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lorvelia.mh.R;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.AlarmScheduler;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.ImageLoader;
import com.lorvelia.mh.util.Logger;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.StorageUtils;
import com.lorvelia.mh.util.UserState;
import com.lorvelia.mh.service.message.DisposableManager;
import com.lorvelia.mh.service.message.Event;
import com.lorvelia.mh.service.message.RxBus;
import com.lorvelia.mh.service.message.SafeConsumer;
import com.lorvelia.mh.service.request.WeatherLoader;
import com.lorvelia.mh.service.callback.HeaderCallback;
import com.lorvelia.mh.service.entity.ResultModel;
import com.lorvelia.mh.service.entity.WeatherBean;
import com.lorvelia.mh.service.record.AudioDataListener;
import com.lorvelia.mh.service.record.AudioRecorder;
import com.lorvelia.mh.service.record.Mp3EncodeThread;
import com.lorvelia.mh.service.record.RecordHandle;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.widget.AlertDialogHelper;
import com.lorvelia.mh.widget.OscilloscopeView;
import com.lorvelia.mh.widget.SnoozeView;
import com.lorvelia.mh.widget.drop.CustomDropView;
import com.lorvelia.mh.widget.drop.DropPanelListener;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Audio state captured when the ring starts and restored when it stops is shared by the receiver,
 * the media callbacks, snooze and onDestroy, so any exit path has to go through
 * releaseMediaAndAudio.
 */
public class MonitorRecordActivity extends BaseActivity {

    @BindView(R.id.tv_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.aiv_weather_icon)
    AppCompatImageView aivWeatherIcon;
    @BindView(R.id.tv_curr_temp)
    TextView tvCurrTemp;
    @BindView(R.id.tv_wind_speed)
    TextView tvWindSpeed;
    @BindView(R.id.tv_weather_humidity)
    TextView tvWeatherHumidity;
    @BindView(R.id.tv_weather_city)
    TextView tvWeatherCity;
    @BindView(R.id.tv_alarm_clock)
    TextView tvAlarmClock;
    @BindView(R.id.tv_alarm_time_period)
    TextView tvAlarmTimePeriod;
    @BindView(R.id.ll)
    LinearLayout mLl;
    @BindView(R.id.cdv_container)
    CustomDropView cdvContainer;
    @BindView(R.id.ov_recording)
    OscilloscopeView ovRecording;
    @BindView(R.id.sv_recording)
    SnoozeView svRecording;

    private AMapLocationClient locationClient = null;
    /**
     * Read from the intent extra in initData. When false, no reminder is scheduled, no receiver is
     * registered and the volumes are never read, and dismissAlarm returns right after stopping the
     * recorder.
     */
    private boolean isContainAlarm = false;                         //手动模式或者闹钟模式
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private com.tbruyelle.rxpermissions.RxPermissions rxPermissions;
    private WeatherLoader weatherRequest;
    private AudioRecorder recordManager;
    /**
     * updateWeatherViews compares temp against this exact string to decide whether to hide the
     * icon, so every reset must pass this same value.
     */
    private String emptyText;

    //闹钟和铃声部分
    private Intent lastIntent;
    /**
     * Set in initData only in alarm mode, from ringIdArray at the index stored under
     * ring_music_no.
     */
    private int ringResId;
    /**
     * Filled only by initAudioVolume, which runs only in alarm mode, so in manual mode this stays
     * 0.
     */
    private int originalVolume;                                     //原始音量
    /**
     * Also the top of the volume ramp and the base for getRingVolume's percentage.
     */
    private int maxVolume;                                          //最大音量
    /**
     * Overwritten by startAlarmRing just before it changes the speakerphone, and written back by
     * releaseMediaAndAudio.
     */
    private boolean originalSpeakerphone = false;                   //原始扬声器状态
    /**
     * Holds the mode seen before the ring switched to MODE_IN_COMMUNICATION, and
     * releaseMediaAndAudio restores it.
     */
    private int originalAudioMode = -1;                             //原始音频模式
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * Comes from intent extras that default to 0, so a missing extra gives 00:00.
     */
    private int alarmHour;
    private int alarmMinute;

    //最少睡眠时间
    private long minSleepMillis = 1200000L;

    /**
     * Built lazily by initGson on the first saved result and reused after that.
     */
    private com.google.gson.Gson gson = null;            //JSON对象

    //天气回调
    private HeaderCallback<WeatherBean> weatherCallback = new HeaderCallback<WeatherBean>() {
        @Override
        public Map<String, String> getHeaders() {
            // The headers are built each time a request is made, so they carry whatever
            // coordinates UserState held at that moment, including a fix that has just been
            // stored.
            Map<String, String> headers = new HashMap<>();
            headers.put("latitude", UserState.getInstance().getLatitude() + "");
            headers.put("longitude", UserState.getInstance().getLongitude() + "");
            headers.put("language", CommonUtils.getLanguage(activity, 1));
            return headers;
        }

        @Override
        public void onSuccess(WeatherBean result) {
            // Success needs the now and basic parts and a non-empty temperature. Otherwise all
            // five fields fall back to the placeholder, which also hides the icon.
            if (result != null && result.getNow() != null && result.getBasic() != null && !TextUtils.isEmpty(result.getNow().getTemp())) {
                String temp = result.getNow().getTemp();
                String windSpeed = result.getNow().getWind_speed();
                String humidity = result.getNow().getHumidity();
                String city = result.getBasic().getCity();
                String weatherCode = result.getNow().getCond_code();
                updateWeatherViews(temp, windSpeed, humidity, city, weatherCode);
            } else {
                updateWeatherViews(emptyText, emptyText, emptyText, emptyText, emptyText);
            }
        }

        @Override
        public void onError(String message) {
            // On error the views keep what they showed before, and only a toast appears.
            showToastResource(R.string.tip_load_fail);
        }
    };

    //距离传感器监听器
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] value = event.values;
            if (value == null) return;
            if (Sensor.TYPE_PROXIMITY == event.sensor.getType()) {
                // A distance of 0 or less counts as covered, and any positive reading restores the
                // screen.
                boolean isDark = value[0] <= 0;
                if (isDark) {
                    // While covered, the waveform stops drawing, brightness goes to 0 (0/255) and
                    // both panels are hidden but keep their layout space.
                    if (ovRecording != null) ovRecording.stopDrawing();
                    //距离传感器近：屏幕黑暗
                    setWindowBrightness(activity, 0);
                    mLl.setVisibility(View.INVISIBLE);
                    cdvContainer.setVisibility(View.INVISIBLE);
                } else {
                    // Brightness comes back from the system setting, or 127 if that setting is
                    // missing.
                    if (ovRecording != null) ovRecording.startDrawing();
                    //距离传感器远：屏幕亮起
                    setWindowBrightness(activity, getScreenBrightness());
                    mLl.setVisibility(View.VISIBLE);
                    cdvContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Logger.debug("accuracy:  " + accuracy);
        }
    };

    //定位监听器
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                Logger.info("定位result: " + aMapLocation.toString());
                // Only error code 0 counts as a fix, and other results leave the client running.
                if (aMapLocation.getErrorCode() == 0) {
                    //定位成功后加载天气并停止定位
                    UserState.getInstance().setLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    weatherRequest.loadWeather(activity);
                    // The fix is used once: after the first success the listener is removed and
                    // the client destroyed, so weather loads once per fix.
                    locationClient.unRegisterLocationListener(locationListener);
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }
            }
        }
    };

    //录音监听器
    private AudioDataListener recordListener = new AudioDataListener() {
        @Override
        public void onBufferFull(final short[] fullBuffer) {
            // A null or empty buffer is dropped before any thread is started.
            if (fullBuffer == null || fullBuffer.length == 0) return;
            // Each buffer gets its own thread, so the model never blocks the recorder's callback.
            // Several threads may run at once, which is why both save methods are synchronized.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //模型结果
                    File[] modelFiles = StorageUtils.getNoiseModelFiles(activity);
                    // Expects at least two model files and passes the first and second in that
                    // order.
                    ResultModel result = RecordHandle.getResult(modelFiles[0].getAbsolutePath(), modelFiles[1].getAbsolutePath(), fullBuffer);
                    // Seconds since the epoch, narrowed to int.
                    result.setTimestamp((int) (System.currentTimeMillis() / 1000));
                    Logger.debug(result.getTimestamp() + " 结果: " + result.toString());

                    //保存模型结果
                    saveRecordResult(result);

                    //保存录音文件
                    boolean saveRecord = PreferenceStore.getBoolean("record_switch", true);
                    // The model result is already cached at this point, so record_switch (default
                    // true) controls only the audio file.
                    if (!saveRecord) {
                        return;
                    }
                    // Only sound type 1 with a score of at least 0.8 is kept. The score is scaled
                    // to an integer, so 0.853 becomes 853, and saveSnoreRecord ranks files by that
                    // number.
                    if (result.getSound_type() == 1) {
                        if (result.getSnore_score() < 0.8f) {
                            return;
                        }
                        saveSnoreRecord(fullBuffer, (int) (result.getSnore_score() * 1000));
                    }
                }
            }).start();
        }

        @Override
        public void onAudioChunk(short[] buffer) {
            // Raw chunks go straight to the oscilloscope on the recorder's callback, apart from
            // the model path.
            ovRecording.setSamples(buffer);
        }
    };

    //铃声播放
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The player runs at its full internal gain, so loudness is set through the music
            // stream volume.
            mp.start();
            mp.setVolume(1.0F, 1.0F); // 设置播放音量左右声道最大
            //设置闹钟铃声音量
            int curVolume = getRingVolume();
            // Example: maxVolume 15 and ring_volume 50 give 7, and since 7 <= 7 it is set at once.
            // With auto volume the target is 15, which is above 7, so the ramp climbs to the
            // maximum.
            if (curVolume <= maxVolume / 2) {
                //不超过一半音量，则直接设置闹钟音量
                setMusicVolume(curVolume);
            } else {
                //否则逐步调大音量，直到最大音量
                startVolumeRamp();
            }
        }
    };

    //铃声播放完成监听
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Restarts playback from the beginning whenever it completes.
            mp.start();
        }
    };

    //接收系统闹钟广播
    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Kept so that snooze can hand this same intent back to AlarmScheduler. It stays null
            // until a broadcast arrives.
            lastIntent = intent;
            //暂停录音
            if (recordManager != null) {
                // Microphone input is paused, not stopped, so snooze can resume into the same
                // recorder.
                recordManager.pause();
            }
            //播放铃声视为闹钟响起，需要暂停音乐
            startAlarmRing();
        }
    };

    //音频焦点监听者
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Any focus change, whether a loss or a gain, stops the player, and nothing here
            // starts it again.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        }
    };

    //上拉关闭面板监听
    private DropPanelListener dropPanelListener = new DropPanelListener() {
        @Override
        public void onPanelUpdate(View drawer, View holder, int state, float slideOffset) {
            // Only panel state 1 ends the session, and every other state update is ignored.
            if (state != 1) {
                return;
            }
            //手动记录关闭即压制今日闹铃
            dismissAlarm();
            // dismissAlarm has already stopped the recorder in both modes, so the duration check
            // below cannot change the recording.
            long currentTime = System.currentTimeMillis();
            // The recording counts only if it started (the dialog's start button set dropStartTime)
            // and lasted longer than minSleepMillis since then.
            boolean isDurationEnough = dropStartTime > 0 && currentTime - dropStartTime > minSleepMillis;
            // Example: with the default 20 minutes, a session started at time T and closed at T +
            // 21 minutes is valid. Closing it without ever confirming the dialog leaves
            // dropStartTime at 0, so it is invalid.
            if (isDurationEnough) {
                //时长足够，结果才有效
                UserState.getInstance().setReady(true);
                //通知上一页面记录有效
                activity.setResult(5);
            } else {
                //记录无效，重置结果
                PreferenceStore.putStringSet("report_model_log", null);
                // Clearing report_model_log drops every cached model result, so an invalid session
                // leaves none behind.
                showToastResource(R.string.tip_not_enough_sleep);
            }
            // The closing slide-out animation is applied right after finish.
            activity.finish();
            overridePendingTransition(R.anim.anim_blank, R.anim.push_top_out);
        }
    };

    //开始记录的时间点
    private long dropStartTime;

    /**
     * FLAG_REMOVE_SOUND_AND_VIBRATE changes the level without the system's feedback sound or
     * vibration.
     */
    private void setMusicVolume(int volume) {
        if (audioManager == null) return;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /*设置窗口的亮度*/
    private void setWindowBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Input uses the 0–255 settings scale and the window wants 0–1, so 127 becomes about 0.498
        // and 0 becomes 0.
        lp.screenBrightness = brightness * 1.0f / 255f;
        window.setAttributes(lp);
    }

    //===================================保存模型结果===================================
    //录音识别结果缓存
    private synchronized void saveRecordResult(ResultModel resultModel) {
        // Synchronized because buffer threads call it concurrently. The read-copy-add-write
        // sequence would otherwise lose entries between threads.
        if (resultModel == null) return;
        final String key = "report_model_log";
        // A fresh set is filled from the stored one before adding, so the stored instance itself
        // is never mutated. Identical JSON strings collapse into one entry.
        Set<String> savedSet = new HashSet<>();
        Set<String> existSet = PreferenceStore.getStringSetOrDefault(key, null);
        if (existSet != null) {
            savedSet.addAll(existSet);
        }
        initGson();
        String elementString = gson.toJson(resultModel, ResultModel.class);
        savedSet.add(elementString);
        PreferenceStore.putStringSet(key, savedSet);
    }
    //===================================保存模型结果===================================
    //更新天气
    private void updateWeatherViews(String temp, String windSpeed, String humidity, String city, String weatherCode) {
        // The unit is chosen even for placeholders, so an empty reading shows the placeholder
        // followed by the unit.
        String unit = getString(PreferenceStore.isCelsius() ? R.string.tv_unit_c : R.string.tv_unit_f);
        // A placeholder hides the icon and skips parsing entirely.
        if (emptyText.equals(temp)) {
            aivWeatherIcon.setVisibility(View.GONE);
        } else {
            // The temperature text must be an integer here, because parseInt accepts nothing else.
            int tempNum = Integer.parseInt(temp);
            //转换温度修改来源数据
            tempNum = PreferenceStore.isCelsius() ? tempNum : (int) CommonUtils.celsiusToFahrenheit(tempNum);
            // The source value is Celsius and is converted only when Fahrenheit is selected, so 20
            // becomes 68.
            temp = tempNum + "";
            aivWeatherIcon.setVisibility(View.VISIBLE);
            // The base URL comes from the mh.server system property or the fixed default, and the
            // condition code becomes the PNG file name.
            String url = String.format(Locale.getDefault(), System.getProperty("mh.server", "http://icons.weather-cdn.example/") + "weather_condition_icon/%s.png", weatherCode);
            // ic_sun shows while loading, and 20 is passed through to the loader as given.
            ImageLoader.loadImageWithPlaceholder(activity, url, aivWeatherIcon, R.drawable.ic_sun, 20);
        }
        tvCurrTemp.setText(String.format(Locale.getDefault(), "%s%s", temp, unit));
        tvWindSpeed.setText(getString(R.string.text_wind_speed, windSpeed));
        tvWeatherHumidity.setText(getString(R.string.text_weather_humidity, humidity));
        tvWeatherCity.setText(city);
    }

    //订阅时间更新
    private io.reactivex.disposables.Disposable timeSubscription;

    private void subscribeTimeUpdates() {
        // The previous subscription is removed first, so repeated calls do not stack listeners.
        DisposableManager.removeDisposable(timeSubscription);
        timeSubscription = RxBus.getInstance().toObservable(Event.class)
                .subscribe(new SafeConsumer<Event>() {
                    @Override
                    protected void onSuccess(Event event) {
                        if (event == null) return;
                        switch (event.getType()) {
                            // Only type 8 is handled, and it carries the formatted clock text
                            // under real_time.
                            case 8:
                                if (tvCurrentTime == null) return;
                                String time = (String) event.getParams().get("real_time");
                                //更新当前时间
                                tvCurrentTime.setText(time);
                                break;
                        }
                    }
                });
        // Registered with DisposableManager so that onDestroy can remove it.
        DisposableManager.addDisposable(timeSubscription);
    }

    //初始化JSON对象
    private void initGson() {
        // Lenient parsing is enabled, and special float values such as NaN are written out instead
        // of making Gson throw while serializing model scores.
        if (gson != null) return;
        //设置gson的一些格式转换
        gson = new com.google.gson.GsonBuilder()
                .setLenient()
                .serializeSpecialFloatingPointValues()
                .create();
    }

    private void initAudioVolume() {
        if (audioManager == null) {
            // The service is looked up lazily and reused if it is already set.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager == null) return;
        // Captured before the ring changes anything, so releaseMediaAndAudio can restore it.
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private int getRingVolume() {
        // With ring_volume_auto on, the ring uses the full maximum. Otherwise ring_volume is a
        // percentage (default 50), so 80 with a maximum of 15 gives 12.
        boolean isVolumeAuto = PreferenceStore.getBoolean("ring_volume_auto", false);
        float percent = isVolumeAuto ? 1.0f : PreferenceStore.getInt("ring_volume", 50) * 0.01f;
        return (int) (percent * maxVolume);
    }

    private String getAlarmTimeText() {
        // With smart wake on, this shows a window ending at the alarm. For example, 06:30 with 30
        // minutes gives "06:00 - 06:30", and 00:10 rolls back to "23:40 - 00:10".
        boolean smartWake = PreferenceStore.getBoolean("smart_awake_switch", false);
        if (smartWake) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
            calendar.set(Calendar.MINUTE, alarmMinute);
            // Subtracting on the Calendar carries the change across the hour and midnight, instead
            // of leaving a negative minute.
            calendar.add(Calendar.MINUTE, PreferenceStore.getSmartWakeMinutes() * (-1));
            int startHour = calendar.get(Calendar.HOUR_OF_DAY);
            int startMinute = calendar.get(Calendar.MINUTE);
            return String.format(Locale.getDefault(), "%02d:%02d - %02d:%02d", startHour, startMinute, alarmHour, alarmMinute);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", alarmHour, alarmMinute);
        }
    }

    /**
     * Called from alarmReceiver once the recorder is paused. Focus is requested first so that
     * other music pauses before the ring.
     */
    private void startAlarmRing() {
        //静音
        setMusicMute(true);
        // The player is created once, set to loop on the music stream, and reused for later rings.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 设置播放音乐为循环模式
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
        }
        // Opens the chosen ring resource as a file descriptor range inside the APK.
        AssetFileDescriptor assetFileDescriptor = activity
                .getResources().openRawResourceFd(ringResId);
        try {
            // reset returns a reused player to idle, which setDataSource requires.
            mediaPlayer.reset();//播放准备
            //传入AssetFileDescriptor对象
            mediaPlayer.setDataSource(assetFileDescriptor
                    .getFileDescriptor(), assetFileDescriptor
                    .getStartOffset(), assetFileDescriptor.getLength());
            // The descriptor can be closed once setDataSource has taken the range.
            assetFileDescriptor.close();
            // Synchronous preparation runs on the calling thread.
            mediaPlayer.prepare();// 准备
        } catch (IllegalArgumentException e) {
            // Every failure is only logged, and the speakerphone, mode and vibration steps below
            // still run.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Saved immediately before changing, so the values restored later are the ones from before
        // this ring.
        originalSpeakerphone = audioManager.isSpeakerphoneOn();
        originalAudioMode = audioManager.getMode();
        if (!originalSpeakerphone) {
            audioManager.setSpeakerphoneOn(true);
        }
        // The mode is switched only if it is not already MODE_IN_COMMUNICATION.
        if (originalAudioMode != AudioManager.MODE_IN_COMMUNICATION) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        //vibrator 为振动器对象
        boolean vibration = PreferenceStore.getBoolean("vibration_switch", false);
        // Vibration is optional and defaults to off.
        if (vibration) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern alternates wait and vibrate times, and repeat index 0 loops it until
            // vibrator.cancel in releaseMediaAndAudio.
            if (vibrator != null)
                vibrator.vibrate(new long[]{100, 50, 100, 50, 150, 1000, 500}, 0);
        }

        final boolean nap = PreferenceStore.getBoolean("nap_switch", false);
        // The snooze button appears only when nap is enabled, and the waveform is hidden while the
        // ring plays.
        svRecording.setVisibility(nap ? View.VISIBLE : View.GONE);
        ovRecording.setVisibility(View.GONE);
    }

    private void dismissAlarm() {
        // The recorder stops in both modes, and everything after this line applies only in alarm
        // mode.
        recordManager.stop();
        if (!isContainAlarm) return;
        // Cancels the reminder registered under this action and request code 34.
        AlarmScheduler.cancelAlarm(activity, "com.lorvelia.mh.remind", 34);
        if (alarmReceiver != null) {
            unregisterReceiver(alarmReceiver);
            // Setting the receiver to null makes onDestroy skip a second unregister.
            alarmReceiver = null;
        }
        releaseMediaAndAudio();
    }

    private void releaseMediaAndAudio() {
        // A volume ramp still running would raise the volume again after it is restored below.
        cancelVolumeRamp();
        // Vibration and the player go first, then volume, speakerphone, mode and focus are
        // returned.
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Volume is restored only in alarm mode, because only there was originalVolume read.
        if (isContainAlarm)
            setMusicVolume(originalVolume);
        if (audioManager == null) return;
        // Writes back the states saved by the last startAlarmRing.
        audioManager.setSpeakerphoneOn(originalSpeakerphone);
        audioManager.setMode(originalAudioMode);
        setMusicMute(false);
    }

    //定位权限请求
    private io.reactivex.disposables.Disposable locationDisposable;

    private void requestLocationPermission() {
        // A stored location skips the permission request and the fix and goes straight to weather.
        if (UserState.getInstance().hasLocation()) {
            weatherRequest.loadWeather(activity);
        } else {
            // Any pending permission request is dropped first, so only one subscription is alive.
            disposeLocationPermission();
            // On a grant, a fresh location client is started. On a denial, a tip is shown and
            // weather is not loaded.
            locationDisposable = rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) {
                        startLocation();
                    } else {
                        CommonUtils.showPermissionTip(activity, getString(R.string.permission_location));
                    }
                }
            });
        }
    }

    private void disposeLocationPermission() {
        if (locationDisposable != null) {
            if (!locationDisposable.isDisposed()) {
                locationDisposable.dispose();
            }
            locationDisposable = null;
        }
    }

    /**
     * A new client is created on each call with a one-shot, high-accuracy and latest-fix setup.
     */
    private void startLocation() {
        //初始化定位
        locationClient = new AMapLocationClient(activity.getApplicationContext());
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // No address is needed, because only latitude and longitude feed the weather headers.
        mLocationOption.setNeedAddress(false);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);
        //获取最近精度最高的一次定位结果
        mLocationOption.setOnceLocationLatest(true);
        // The cache is disabled so that a stale stored fix cannot satisfy the one-shot request.
        mLocationOption.setLocationCacheEnable(false);
        //设置定位回调监听并给定位客户端对象设置定位参数
        locationClient.setLocationListener(locationListener);
        locationClient.setLocationOption(mLocationOption);
        //启动定位
        locationClient.startLocation();
    }

    private int getScreenBrightness() {
        // 127 is the fallback when the brightness setting cannot be read.
        int value = 127;
        try {
            value = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    //音量渐大
    private io.reactivex.disposables.Disposable volumeRampDisposable;

    private void startVolumeRamp() {
        // A running ramp is cancelled before a new one starts, so two ramps never overlap.
        cancelVolumeRamp();
        // Emits 0 to 4, one per second, starting immediately. Each tick is delivered on the main
        // thread.
        volumeRampDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(5L)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long value) throws Exception {
                        // Ticks map to 20%, 40%, 60%, 80% and 100%. With a maximum of 15 the
                        // volume goes 3, 6, 9, 12, 15 over about four seconds.
                        float percent = ((value.intValue() + 1) * 1.0f) / 5;
                        int targetVolume = (int) (percent * maxVolume);
                        setMusicVolume(targetVolume);
                    }
                });
    }

    private void cancelVolumeRamp() {
        // Disposing the ramp stops any further volume steps.
        if (volumeRampDisposable != null) {
            if (!volumeRampDisposable.isDisposed()) {
                volumeRampDisposable.dispose();
            }
            volumeRampDisposable = null;
        }
    }

    //===================================UI回调===================================
    @Override
    protected int getLayoutId() {
        // The layout inflated for this screen.
        return R.layout.activity_monitor_record;
    }

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
        //页面被系统重建时，重新从启动页进入
        if (savedInstanceState != null) {
            // When the system recreates the activity, it restarts from StartActivity and closes
            // every activity on the stack instead of rebuilding the session.
            startActivity(new Intent(this, StartActivity.class));
            ActivityStack.getInstance().finishAll();
        } else {
            //保持屏幕常亮
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void setMusicMute(boolean bMute) {
        if (audioManager == null) return;
        boolean result;
        if (bMute) {
            // Transient focus is requested so other players pause and can resume later, and the
            // result is only logged.
            result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            // Abandoning focus lets other audio resume.
            result = audioManager.abandonAudioFocus(audioFocusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        Logger.debug("pauseMusic bMute=" + bMute + " result=" + result);
    }

    @Override
    protected String getTitleText() {
        // Returns no title for this screen.
        return null;
    }

    //保存鼾声音频文件
    public synchronized void saveSnoreRecord(short[] audioData, int score) {
        // Synchronized because buffer threads call it concurrently. Clips go into a folder per
        // day, and each file name carries its score between the first "_" and the first ".", for
        // example "x_853.mp3" ranks as 853.
        String currentDay = CommonUtils.formatCurrentTime("yyyy-MM-dd");
        String directory = StorageUtils.getSubDirectory(StorageUtils.StorageType.RECORD) + currentDay;
        File folder = new File(directory);
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            // Once the folder holds three or more clips, the lowest-scoring one must be beaten
            // before a new clip is written.
            if (files.length >= 3) {
                //只保留前三名评分的音频
                int delIdx = -1, delScore = 0;
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    String name = file.getName();
                    int startIdx = name.indexOf("_") + 1;
                    int endIdx = name.indexOf(".");
                    int itemScore = Integer.parseInt(name.substring(startIdx, endIdx));
                    // The first file seeds the minimum, and later files replace it only with a
                    // strictly lower score.
                    if (i == 0 || itemScore < delScore) {
                        delScore = itemScore;
                        delIdx = i;
                    }
                }
                //分数低于当前录音的则删除文件
                if (delScore < score) {
                    // The weakest clip is removed only if the new score is strictly higher. A tie
                    // or lower score makes the method return without encoding.
                    boolean delete = files[delIdx].delete();
                    Logger.debug("删除得分最小录音文件 " + (delete ? "成功" : "失败"));
                } else {
                    return;
                }
            }
        }
        // The encoder receives the score, then this buffer, then the stop call, in that order.
        Mp3EncodeThread mp3EncodeThread = new Mp3EncodeThread(score);
        mp3EncodeThread.encode(audioData);
        mp3EncodeThread.stopEncoding();
    }

    @Override
    protected void initData() {
        // The placeholder must exist before initViews and any weather callback compare against it.
        emptyText = getString(R.string.tv_empty);
        isContainAlarm = getIntent().getBooleanExtra("isContainAlarm", false);
        int logNumber = getIntent().getIntExtra("logNumber", -1);
        // The -1 default means no extra was passed, and the 20-minute minimum is kept.
        if (logNumber != -1) {
            // Each logNumber unit takes one minute off the minimum, so 5 leaves 900,000 ms, which
            // is 15 minutes.
            minSleepMillis -= logNumber * 60 * 1000;
        }
        //获取铃声资源ID
        if (isContainAlarm) {
            alarmHour = getIntent().getIntExtra("alarmHour", 0);
            alarmMinute = getIntent().getIntExtra("alarmMinute", 0);
            //初始化铃声资源数组
            TypedArray resArray = getResources().obtainTypedArray(R.array.ringIdArray);
            // Resource IDs are copied out before recycle, and a missing entry becomes 0.
            int[] ringIdArray = new int[resArray.length()];
            for (int i = 0; i < resArray.length(); i++) {
                ringIdArray[i] = resArray.getResourceId(i, 0);
            }
            resArray.recycle();
            // The stored ring_music_no must be a valid index into ringIdArray.
            ringResId = ringIdArray[PreferenceStore.getInt("ring_music_no", 0)];
            //初始化铃声音量
            initAudioVolume();
        }
        rxPermissions = new com.tbruyelle.rxpermissions.RxPermissions(activity);
        rxPermissions.setLogging(false);
        //注册距离传感器监听
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Readings reach sensorListener until onDestroy unregisters it.
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        }
        //设置今天闹钟
        if (isContainAlarm) {
            // The reminder and the receiver use the same action that dismissAlarm later cancels.
            AlarmScheduler.scheduleDailyReminder(activity, alarmHour, alarmMinute);
            registerReceiver(alarmReceiver, new IntentFilter("com.lorvelia.mh.remind"));
        }
        //录音初始化
        recordManager = new AudioRecorder();
        // The recorder is created and wired here but not started. Only the dialog's button starts
        // it.
        recordManager.setListener(recordListener);
        //天气
        weatherRequest = new WeatherLoader();
        // Weather results arrive through weatherCallback.
        weatherRequest.setView(weatherCallback);
    }

    @Override
    protected void initViews() {
        // The header shows placeholders until weather arrives.
        updateWeatherViews(emptyText, emptyText, emptyText, emptyText, emptyText);
        cdvContainer.setDropPanelListener(dropPanelListener);
        if (isContainAlarm) {
            tvAlarmClock.setVisibility(View.VISIBLE);
            tvAlarmTimePeriod.setVisibility(View.VISIBLE);
            tvAlarmTimePeriod.setText(getAlarmTimeText());
        } else {
            tvAlarmClock.setVisibility(View.INVISIBLE);
            tvAlarmTimePeriod.setVisibility(View.INVISIBLE);
        }
        //提示，点击开始记录
        AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(activity, 6);
        // dropStartTime is set only when start succeeds. A failed start leaves it at 0, so the
        // session later counts as too short.
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A failed start shows the record-permission tip.
                if (!recordManager.start()) {
                    showToastResource(R.string.tip_record_fail);
                    CommonUtils.showPermissionTip(activity, getString(R.string.permission_record));
                } else {
                    //开始记录，初始化起始点
                    dropStartTime = System.currentTimeMillis();
                }
            }
        });
        // Time updates and the location request begin right after the dialog is shown, whatever
        // button is pressed.
        builder.create().show();
        //获取当前时间
        subscribeTimeUpdates();
        //请求定位权限
        requestLocationPermission();
    }

    /**
     * Back clicks do nothing here, so the session can only be ended through the drop panel.
     */
    @Override
    protected void onBackClick() {
    }

    @Override
    protected void onDestroy() {
        // The clock subscription is dropped first.
        DisposableManager.removeDisposable(timeSubscription);
        // However the screen is left, the microphone, the ring and the vibration end with it.
        recordManager.stop();
        // Runs in both modes. In manual mode the volume is left alone but speakerphone, mode and
        // focus are still written back.
        releaseMediaAndAudio();
        // Only present if a location was requested.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        disposeLocationPermission();
        weatherRequest.dispose();
        // alarmReceiver is null once dismissAlarm has run, which prevents a second unregister.
        if (isContainAlarm && alarmReceiver != null) {
            unregisterReceiver(alarmReceiver);
        }
        // Stops proximity readings so they no longer reach this activity.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen in alarm mode gives audio focus back.
        if (isContainAlarm) {
            setMusicMute(false);
        }
    }

    @OnClick(R.id.sv_recording)
    public void onViewClicked() {
        // Snooze reschedules the reminder after the nap duration using the last received broadcast
        // intent.
        AlarmScheduler.scheduleAfterDelay(activity, PreferenceStore.getNapDurationMillis(), lastIntent);
        svRecording.setVisibility(View.GONE);
        // Swaps back to the waveform view.
        ovRecording.setVisibility(View.VISIBLE);
        // The ring, vibration and audio routing end before recording resumes.
        releaseMediaAndAudio();
        // Resumes the recorder that alarmReceiver paused.
        recordManager.resume();
    }

    //===================================UI回调===================================
}
