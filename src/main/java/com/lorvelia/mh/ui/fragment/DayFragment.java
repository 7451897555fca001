/*
 * Shows one day's sleep report: summary values with trend arrows, deep/light/awake durations with
 * a stage chart, snore and noise minutes with a chart, and up to three playable voice recordings.
 * An RxBus event of type 4 carries the user id, the date and a DaySummaryBean; refreshSummary
 * shows the summary, stores user and date in userParams and starts the sleep-cycle and snore
 * requests. Their callbacks return userParams as headers and fill the views, and the snore
 * callback then rescans the recording folder. One shared MediaPlayer plays the recordings, and
 * playingIndex says which of the three rows shows the playing state.
 */
package com.lorvelia.mh.ui.fragment;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.Logger;
import com.lorvelia.mh.util.StorageUtils;
import com.lorvelia.mh.service.message.DisposableManager;
import com.lorvelia.mh.service.message.Event;
import com.lorvelia.mh.service.message.RxBus;
import com.lorvelia.mh.service.message.SafeConsumer;
import com.lorvelia.mh.service.request.ChunYuTask;
import com.lorvelia.mh.service.request.SleepCycleRequest2;
import com.lorvelia.mh.service.request.SnoreRequest;
import com.lorvelia.mh.service.callback.HeaderProvider;
import com.lorvelia.mh.service.entity.ChunYuBean;
import com.lorvelia.mh.service.entity.DaySleepCycleBean;
import com.lorvelia.mh.service.entity.DaySnoreBean;
import com.lorvelia.mh.service.entity.DaySummaryBean;
import com.lorvelia.mh.ui.base.BaseScrollAbleFragment;
import com.lorvelia.mh.widget.RecordPlayImageView;
import com.lorvelia.mh.widget.SleepStandardView;
import com.lorvelia.mh.widget.AlertDialogHelper;
import com.lorvelia.mh.widget.chart.DaySleepStatusChartView;
import com.lorvelia.mh.widget.chart.SnoreNoiseChartView;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DayFragment extends BaseScrollAbleFragment {

	@BindView(R.id.aiv_no_chart_data) AppCompatImageView aivNoChartData;
	@BindView(R.id.aiv_no_record_data) AppCompatImageView aivNoRecordData;

	@BindView(R.id.tv_deep_sleep_duration) TextView tvDeepSleepDuration;
	@BindView(R.id.tv_light_sleep_duration) TextView tvLightSleepDuration;
	@BindView(R.id.tv_awake_duration) TextView tvAwakeDuration;
	@BindView(R.id.tv_deep_sleep_percent) TextView tvDeepSleepPercent;
	@BindView(R.id.tv_light_sleep_percent) TextView tvLightSleepPercent;
	@BindView(R.id.tv_awake_percent) TextView tvAwakePercent;
	@BindView(R.id.tv_sleep_time) TextView tvSleepTime;
	@BindView(R.id.tv_sleep_duration) TextView tvSleepDuration;
	@BindView(R.id.tv_awake_time) TextView tvAwakeTime;
	@BindView(R.id.tv_snoring_duration) TextView tvSnoringDuration;
	@BindView(R.id.tv_noise_duration) TextView tvNoiseDuration;
	@BindView(R.id.tv_snore_duration) TextView tvSnoreDuration;
	@BindView(R.id.tv_record_time_1) TextView tvRecordTime1;
	@BindView(R.id.tv_record_time_2) TextView tvRecordTime2;
	@BindView(R.id.tv_record_time_3) TextView tvRecordTime3;
	@BindView(R.id.tv_feature_snoring) TextView tvFeatureSnoring;
	@BindView(R.id.tv_snoring_text) TextView tvSnoringText;

	@BindView(R.id.dss_day_fragment) DaySleepStatusChartView dssDayFragment;
	@BindView(R.id.snc_day_fragment) SnoreNoiseChartView sncDayFragment;
	@BindView(R.id.aiv_snoring_mark) AppCompatImageView aivSnoringMark;
	@BindView(R.id.aiv_sleep_time_status) AppCompatImageView aivSleepTimeStatus;
	@BindView(R.id.aiv_sleep_duration_status) AppCompatImageView aivSleepDurationStatus;
	@BindView(R.id.aiv_awake_time_status) AppCompatImageView aivAwakeTimeStatus;
	@BindView(R.id.aiv_snore_duration_status) AppCompatImageView aivSnoreDurationStatus;

	@BindView(R.id.rpi_record_1) RecordPlayImageView rpiRecord1;
	@BindView(R.id.rpi_record_2) RecordPlayImageView rpiRecord2;
	@BindView(R.id.rpi_record_3) RecordPlayImageView rpiRecord3;

	@BindView(R.id.ssv_deep_sleep) SleepStandardView ssvDeepSleep;
	@BindView(R.id.ssv_awake) SleepStandardView ssvAwake;
	@BindView(R.id.ssv_light_sleep) SleepStandardView ssvLightSleep;

	@BindView(R.id.layout_chunyu) FrameLayout layoutChunyu;
	@BindView(R.id.layout_record) LinearLayout layoutRecord;
	@BindView(R.id.layout_record_1) LinearLayout layoutRecord1;
	@BindView(R.id.layout_record_2) LinearLayout layoutRecord2;
	@BindView(R.id.layout_record_3) LinearLayout layoutRecord3;

	@BindView(R.id.root_scroll_view) ScrollView rootScrollView;

	private SleepCycleRequest2 mSleepCyclePresenter;
	private SnoreRequest mSnorePresenter;
	private ChunYuTask mChunYuPresenter;
	private HeaderProvider<DaySleepCycleBean> sleepCycleCallback;
	private HeaderProvider<DaySnoreBean> snoreCallback;
	private HeaderProvider<ChunYuBean> chunYuCallback;

	private int userId = -1, year, month, day;
	private String dateText = "", emptyText;

	private List<String> recordPaths;
	private int playingIndex = -1;
	private MediaPlayer mediaPlayer;
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnCompletionListener completionListener;

	private Map<String, String> userParams;
	private Disposable eventSubscription;

	/**
	 * 由录音文件名得到录音时间
	 */
	private String formatRecordTime(String path) {
		// The file name starts with epoch milliseconds followed by "_". For example
		// ".../1500000000000_a.mp3" yields 1500000000000. For any other name the file's
		// last-modified time is shown, as loadRecordFiles uses it to keep the file.
		long timeStamp;
		// lastIndexOf returns -1 when there is no "_", so substring throws and the catch falls
		// back to the file time, as it does for a non-numeric prefix.
		try {
			timeStamp = Long.parseLong(path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("_")));
		} catch (Exception e) {
			timeStamp = new File(path).lastModified();
		}
		// The hour and minute come from the default time zone, so a recording made at 23:05 local
		// time shows "23:05".
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);
		return String.format(Locale.getDefault(), "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

	/**
	 * 设置状态箭头图标
	 *
	 * @param imageView 待操作的AppCompatImageView
	 * @param status    状态值
	 */
	private void setTrendIcon(AppCompatImageView imageView, String status) {
		// -1 marks an unknown status: any value other than "up", "down" or "-" hides the arrow.
		int imgRes = -1;
		switch (status) {
		case "up": {
			imgRes = R.drawable.ic_arrow_up;
			break;
		}
		case "down": {
			imgRes = R.drawable.ic_arrow_down;
			break;
		}
		case "-": {
			imgRes = R.drawable.ic_flat;
			break;
		}
		default:
			break;
		}
		// INVISIBLE rather than GONE keeps the arrow's space, so the text beside it does not move.
		if (imgRes == -1)
			imageView.setVisibility(View.INVISIBLE);
		else {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(imgRes);
		}
	}

	/**
	 * 设置时长相关文字
	 */
	private void setDurationText(TextView textView, Object content) {
		//只处理String、Integer两个类型的数据
		String finalText;
		// Any other type, null included, returns early and leaves the view's previous text in
		// place.
		if (content instanceof String) {
			finalText = (String) content;
			if (TextUtils.isEmpty(finalText))
				finalText = emptyText;
		} else if (content instanceof Integer) {
			//如果是分钟数，则根据值的大小，转换为XhX或Xmin样式
			int minutes = (int) content;
			// Minutes are split with no padding and no unit after the remainder: 135 gives "2h15",
			// 125 gives "2h5", 60 gives "1h0", 45 gives "45min".
			if (minutes >= 60)
				finalText = minutes / 60 + "h" + minutes % 60;
			else
				finalText = minutes + "min";
		} else
			return;
		textView.setText(finalText);
	}

	/**
	 * 显示每日摘要
	 */
	private void showSummary(DaySummaryBean daySummaryBean) {
		// A bean that reports isNull is treated like a missing one, so all four values show
		// emptyText and all four arrows are hidden.
		if (daySummaryBean == null || daySummaryBean.isNull()) {
			tvSleepTime.setText(emptyText);
			aivSleepTimeStatus.setVisibility(View.INVISIBLE);
			tvSleepDuration.setText(emptyText);
			aivSleepDurationStatus.setVisibility(View.INVISIBLE);
			tvAwakeTime.setText(emptyText);
			aivAwakeTimeStatus.setVisibility(View.INVISIBLE);
			tvSnoreDuration.setText(emptyText);
			aivSnoreDurationStatus.setVisibility(View.INVISIBLE);
			return;
		}
		// 时长相关
		setDurationText(tvSleepTime, daySummaryBean.getSleep_time());
		setTrendIcon(aivSleepTimeStatus, daySummaryBean.getSleep_time_tend());
		setDurationText(tvSleepDuration, daySummaryBean.getSleep_duration_minute());
		setTrendIcon(aivSleepDurationStatus, daySummaryBean.getSleep_duration_tend());
		setDurationText(tvAwakeTime, daySummaryBean.getSleep_time_end());
		setTrendIcon(aivAwakeTimeStatus, daySummaryBean.getSleep_time_end_tend());
		setDurationText(tvSnoreDuration, daySummaryBean.getSnore_duration_minute());
		setTrendIcon(aivSnoreDurationStatus, daySummaryBean.getSnore_duration_tend());
	}

	/**
	 * Maps playingIndex 0 to 2 to its row's RecordPlayImageView. Before any playback playingIndex
	 * is -1, so nothing changes. The prepared listener passes true; stops and completion pass
	 * false.
	 */
	private void controlPlayback(boolean isPlaying) {
		switch (playingIndex) {
		case 0:
			if (isPlaying) {
				rpiRecord1.startPlay();
			} else {
				rpiRecord1.stopPlay();
			}
			break;
		case 1:
			if (isPlaying) {
				rpiRecord2.startPlay();
			} else {
				rpiRecord2.stopPlay();
			}
			break;
		case 2:
			if (isPlaying) {
				rpiRecord3.startPlay();
			} else {
				rpiRecord3.stopPlay();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 播放录音
	 */
	private void playRecord(int position) {
		if (recordPaths == null || recordPaths.isEmpty())
			return;
		// A playing clip is stopped first. If the same row was tapped, that tap only stops it; a
		// tap on another row goes on to play the new file.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			//如果正在播放则停止播放
			mediaPlayer.stop();
			controlPlayback(false);
			//如果点击当前正在播放的音频，则播放停止后返回
			if (playingIndex == position)
				return;
		}
		// playingIndex is set before prepare so that the prepared listener animates the row just
		// tapped.
		playingIndex = position;
		// The player is created once and reused, with its listeners attached only at creation;
		// onDestroyView releases it and sets it to null so the next tap builds a new one.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnCompletionListener(completionListener);
		}
		try {
			// reset returns the reused player to its idle state, which setDataSource needs after
			// an earlier stop or completion.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(recordPaths.get(playingIndex));
			// Playback itself starts in preparedListener. If any of the caught exceptions occurs,
			// the stack trace is printed and the row is not animated.
			mediaPlayer.prepare();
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

	/**
	 * 删除录音
	 */
	private void deleteRecord(int position) {
		if (recordPaths == null || recordPaths.isEmpty())
			return;
		// The confirm action runs only from the second button, whose text is tv_confirm; cancel
		// just closes the dialog.
		AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(activity, 5);
		builder.setTitleAndMessage(getString(R.string.tip_dialog_title), getString(R.string.tip_delete_record_file));
		builder.setButtonTexts(getString(R.string.tv_cancel), getString(R.string.tv_confirm));
		builder.setOnSecondButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The position is read from recordPaths when confirm is tapped. A file that no
				// longer exists is skipped, but the list is still refreshed, so the rows renumber
				// to match the files that remain.
				File file = new File(recordPaths.get(position));
				if (file.exists()) {
					boolean isSuccess = file.delete();
					Logger.debug("录音" + file.getName() + "删除 " + (isSuccess ? "成功" : "失败"));
				}
				//刷新录音文件列表
				refreshRecordList();
			}
		});
		builder.create().show();
	}

	private void loadRecordFiles() {
		//指定日期0点的时间戳
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		long baseStamp = 0;
		try {
			baseStamp = fmt.parse(dateText).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Adds to recordPaths without clearing it, so callers must clear the list first, as
		// refreshRecordList does.
		for (File f : StorageUtils.listFilesRecursiveByPath(StorageUtils.getSubDirectory(StorageUtils.StorageType.RECORD))) {
			//只筛选mp3文件
			if (!f.getName().endsWith("mp3"))
				continue;
			//筛选当天18点至次日18点之间的录音文件
			String[] nameParts = f.getName().split("_");
			long timeStamp = 0;
			try {
				timeStamp = Long.parseLong(nameParts[0]);
			} catch (Exception e) {
				e.printStackTrace();
				timeStamp = f.lastModified();
			}
			// The window is (base + 64,800,000 ms, base + 151,200,000 ms]. For 2017-07-14 it runs
			// from just after 18:00 that day to 18:00 on the 15th inclusive, so one night's
			// recordings belong to the day it began. Both products fit in an int before they are
			// added to the long.
			if (timeStamp > baseStamp + 18 * 60 * 60 * 1000 && timeStamp <= baseStamp + 42 * 60 * 60 * 1000) {
				recordPaths.add(f.getAbsolutePath());
			}
		}
	}

	/**
	 * 刷新录音文件列表
	 */
	private void refreshRecordList() {
		recordPaths.clear();
		loadRecordFiles();
		// Full paths sort as strings. Within one folder, names that start with equal-length
		// millisecond stamps sort in time order. Only the first three entries get a row; any
		// further paths stay in the list without one.
		java.util.Collections.sort(recordPaths);
		if (recordPaths.isEmpty()) {
			layoutRecord.setVisibility(View.GONE);
		} else {
			layoutRecord.setVisibility(View.VISIBLE);
			layoutRecord1.setVisibility(View.VISIBLE);
			tvRecordTime1.setText(formatRecordTime(recordPaths.get(0)));
			if (recordPaths.size() >= 2) {
				layoutRecord2.setVisibility(View.VISIBLE);
				tvRecordTime2.setText(formatRecordTime(recordPaths.get(1)));
			} else
				layoutRecord2.setVisibility(View.GONE);
			if (recordPaths.size() >= 3) {
				layoutRecord3.setVisibility(View.VISIBLE);
				tvRecordTime3.setText(formatRecordTime(recordPaths.get(2)));
			} else
				layoutRecord3.setVisibility(View.GONE);
		}
		// Playback is stopped because the rebuilt list may put a different file at the playing
		// index.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			controlPlayback(false);
		}
	}

	/**
	 * 刷新每日摘要数据
	 */
	private void refreshSummary(DaySummaryBean daySummaryBean) {
		// Does nothing until a type-4 event has set both the user id and the date.
		if (userId == -1 || TextUtils.isEmpty(dateText))
			return;
		// The params must be filled before the two loads, because both callbacks' getHeaders
		// return this map.
		fillRequestParams();
		showSummary(daySummaryBean);
		// The summary comes from the event right away; stage and snore details arrive later
		// through sleepCycleCallback and snoreCallback.
		mSleepCyclePresenter.loadSleepCycle(activity);
		mSnorePresenter.loadDaySnore(activity);
	}

	private void fillRequestParams() {
		// The same map instance is kept and its two keys are overwritten, so the headers always
		// carry the latest user and date.
		if (userParams == null)
			userParams = new HashMap<>();
		userParams.put("user_id", "" + userId);
		userParams.put("day", dateText);
	}

	private void subscribeEvents() {
		// Any earlier subscription is removed first, so calling this again does not leave two
		// handlers that each refresh.
		DisposableManager.removeDisposable(eventSubscription);
		eventSubscription = RxBus.getInstance().toObservable(Event.class).subscribe(new SafeConsumer<Event>() {
			@Override
			protected void onSuccess(Event event) {
				if (event == null)
					return;
				switch (event.getType()) {
				// Only type 4 is handled. Its param values are cast to int, so they must be
				// Integers, and month must be 1-based: 2017, 7, 4 becomes "2017-07-04", which
				// loadRecordFiles parses with MM.
				case 4: {
					//获取用户参数
					userId = (int) event.getParams().get("userId");
					year = (int) event.getParams().get("year");
					month = (int) event.getParams().get("month");
					day = (int) event.getParams().get("day");
					dateText = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day);
					//刷新每日摘要数据
					refreshSummary((DaySummaryBean) event.getParams().get("daySummaryBean"));
					break;
				}
				default:
					break;
				}
			}
		});
		// The subscription is registered with DisposableManager and removed again in
		// onDestroyView.
		DisposableManager.addDisposable(eventSubscription);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_day;
	}

	@Override
	protected void initData() {
		emptyText = getString(R.string.tv_empty);

		recordPaths = new ArrayList<>();

		//睡眠周期数据回调
		sleepCycleCallback = new HeaderProvider<DaySleepCycleBean>() {
			@Override
			public Map<String, String> getHeaders() {
				return userParams;
			}

			@Override
			public void onSuccess(DaySleepCycleBean daySleepCycleBean) {
				//深睡
				boolean isAbnormal = daySleepCycleBean == null || daySleepCycleBean.getDeep() == null;
				int deepDuration = isAbnormal ? 0 : daySleepCycleBean.getDeep().getDuration_minute();
				int deepPercent = daySleepCycleBean == null || daySleepCycleBean.getDeep() == null ? 0 : daySleepCycleBean.getDeep().getPercent();
				ssvDeepSleep.setStage(deepDuration, 0);
				setDurationText(tvDeepSleepDuration, deepDuration);
				tvDeepSleepPercent.setText(getString(R.string.tv_unit_per, deepPercent));

				//浅睡
				isAbnormal = daySleepCycleBean == null || daySleepCycleBean.getLight() == null;
				int lightDuration = isAbnormal ? 0 : daySleepCycleBean.getLight().getDuration_minute();
				int lightPercent = isAbnormal ? 0 : daySleepCycleBean.getLight().getPercent();
				ssvLightSleep.setStage(lightDuration, 1);
				setDurationText(tvLightSleepDuration, lightDuration);
				tvLightSleepPercent.setText(getString(R.string.tv_unit_per, lightPercent));

				//清醒
				isAbnormal = daySleepCycleBean == null || daySleepCycleBean.getAwake() == null;
				int awakeDuration = isAbnormal ? 0 : daySleepCycleBean.getAwake().getDuration_minute();
				int awakePercent = isAbnormal ? 0 : daySleepCycleBean.getAwake().getPercent();
				ssvAwake.setStage(awakeDuration, 3);
				setDurationText(tvAwakeDuration, awakeDuration);
				tvAwakePercent.setText(getString(R.string.tv_unit_per, awakePercent));

				//睡眠周期图
				isAbnormal = daySleepCycleBean == null || daySleepCycleBean.getDuration_chart() == null;
				// A missing or empty graph shows the placeholder and returns. The stage values
				// above have already been set, so they still update.
				if (isAbnormal || daySleepCycleBean.getDuration_chart().getGraph() == null || daySleepCycleBean.getDuration_chart().getGraph().isEmpty()) {
					aivNoChartData.setVisibility(View.VISIBLE);
					dssDayFragment.setVisibility(View.GONE);
					return;
				}
				aivNoChartData.setVisibility(View.GONE);
				dssDayFragment.setVisibility(View.VISIBLE);
				//填充图表
				dssDayFragment.setData(daySleepCycleBean.getDuration_chart().getGraph(), daySleepCycleBean.getSleep_start_time(), daySleepCycleBean.getSleep_end_time());
			}
		};

		//睡眠鼾声数据回调
		snoreCallback = new HeaderProvider<DaySnoreBean>() {
			@Override
			public Map<String, String> getHeaders() {
				return userParams;
			}

			@Override
			public void onSuccess(DaySnoreBean daySnoreBean) {
				if (daySnoreBean == null || daySnoreBean.isNull()) {
					aivNoRecordData.setVisibility(View.VISIBLE);
					sncDayFragment.setVisibility(View.GONE);
					tvSnoringDuration.setText(emptyText);
					tvNoiseDuration.setText(emptyText);
					layoutRecord.setVisibility(View.GONE);
					return;
				}
				//鼾声、噪音时长
				tvSnoringDuration.setText(String.valueOf(daySnoreBean.getSnore_duration_minute()));
				tvNoiseDuration.setText(String.valueOf(daySnoreBean.getNoise_duration_minute()));

				if (daySnoreBean.getFragment() == null || daySnoreBean.getFragment().isEmpty()) {
					aivNoRecordData.setVisibility(View.VISIBLE);
					sncDayFragment.setVisibility(View.GONE);
					layoutRecord.setVisibility(View.GONE);
					return;
				}
				aivNoRecordData.setVisibility(View.GONE);
				sncDayFragment.setVisibility(View.VISIBLE);
				//填充图表
				sncDayFragment.setData(daySnoreBean.getFragment(), daySnoreBean.getSleep_start_time(), daySnoreBean.getSleep_end_time());
				//刷新录音文件列表
				refreshRecordList();
			}
		};

		//春雨数据回调
		chunYuCallback = new HeaderProvider<ChunYuBean>() {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> params = new HashMap<>();
				params.put("sleep_len", "1");
				params.put("asleep", "1");
				params.put("deep", "1");
				params.put("rem", "1");
				params.put("language", CommonUtils.getLanguage(activity, 3));
				return params;
			}

			@Override
			public void onSuccess(ChunYuBean chunYuBean) {
				// A missing or isNull result shows no dialog, so the tap does nothing visible.
				if (chunYuBean == null || chunYuBean.isNull())
					return;
				//成功获取到春雨信息，显示对话框
				AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(activity, 7);
				builder.setChunYuData(chunYuBean.getSleep_len(), chunYuBean.getAsleep(), chunYuBean.getDeep());
				builder.create().show();
			}
		};

		// Each request object is bound to its callback here, before any event can call
		// refreshSummary or any tap can run ChunYuTask.
		mSleepCyclePresenter = new SleepCycleRequest2();
		mSleepCyclePresenter.setView(sleepCycleCallback);
		mSnorePresenter = new SnoreRequest();
		mSnorePresenter.setView(snoreCallback);
		mChunYuPresenter = new ChunYuTask();
		mChunYuPresenter.setView(chunYuCallback);

		// The prepared listener works on the mediaPlayer field, the single player playRecord
		// creates, and animates the row at playingIndex.
		preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer.start();
				mediaPlayer.setVolume(1f, 1f);
				controlPlayback(true);
			}
		};
		// Completion only resets the row's icon; playingIndex keeps its value. Tapping the same
		// row again finds the player not playing and so plays the clip from the start.
		completionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				controlPlayback(false);
			}
		};
	}

	@Override
	protected void initViews() {
		subscribeEvents();
	}

	@Override
	public void onDestroyView() {
		// The request presenters, the event subscription and the player are released before the view
		// is torn down, so no callback touches views that are no longer bound.
		mSleepCyclePresenter.dispose();
		mSnorePresenter.dispose();
		mChunYuPresenter.dispose();
		DisposableManager.removeDisposable(eventSubscription);
		// The player is released and set to null so that no field points to a released player.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroyView();
	}

	/**
	 * Rows 1 to 3 map to indexes 0 to 2 of recordPaths, in sorted order.
	 */
	@OnClick({R.id.layout_chunyu, R.id.aiv_snoring_mark, R.id.layout_record_play_1, R.id.layout_record_play_2, R.id.layout_record_play_3}) public void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.layout_chunyu:
			//春雨
			mChunYuPresenter.execute(activity);
			break;
		case R.id.aiv_snoring_mark:
			//鼾声、噪音说明
			showConfirmDialog(getString(R.string.text_snore_noise), getString(R.string.tip_day_snore_noise));
			break;
		case R.id.layout_record_play_1:
			//播放第一段录音
			playRecord(0);
			break;
		case R.id.layout_record_play_2:
			//播放第二段录音
			playRecord(1);
			break;
		case R.id.layout_record_play_3:
			//播放第三段录音
			playRecord(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Returning true consumes the long press, so the same touch does not also trigger
	 * onViewClicked and start playback.
	 */
	@OnLongClick({R.id.layout_record_play_1, R.id.layout_record_play_2, R.id.layout_record_play_3}) public boolean onViewLongClicked(View view) {
		switch (view.getId()) {
		case R.id.layout_record_play_1:
			deleteRecord(0);
			break;
		case R.id.layout_record_play_2:
			deleteRecord(1);
			break;
		case R.id.layout_record_play_3:
			deleteRecord(2);
			break;
		default:
			break;
		}
		return true;
	}

}
