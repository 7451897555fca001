/*
 * Shows the sleep-start screen: a user header filled from a profile request, a two-tab card that
 * switches between alarm-plus-monitoring and monitoring only, and buttons that open help, alarm
 * settings or the monitor recorder. initData must run before initViews, because initViews fetches
 * the profile with the request object that initData creates. startMonitorRecord gathers the
 * selected tab, the picked alarm time and a cached log count into one intent. While the view
 * exists, a bus subscription pushes live clock text into the card, and onDestroyView stops it
 * together with the request.
 */
package com.lorvelia.mh.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.b.a.c_2;
import com.lorvelia.mh.R;
import com.lorvelia.mh.util.ImageLoader;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;
import com.lorvelia.mh.service.callback.StringResponseCallback;
import com.lorvelia.mh.service.message.DisposableManager;
import com.lorvelia.mh.service.message.Event;
import com.lorvelia.mh.service.message.RxBus;
import com.lorvelia.mh.service.message.SafeConsumer;
import com.lorvelia.mh.service.request.UserInfoRequest;
import com.lorvelia.mh.service.entity.UserBean;
import com.lorvelia.mh.ui.activity.AlarmSetActivity;
import com.lorvelia.mh.ui.activity.HelpActivity;
import com.lorvelia.mh.ui.activity.MonitorRecordActivity;
import com.lorvelia.mh.ui.base.BaseFragment;
import com.lorvelia.mh.widget.AlertDialogHelper;
import com.lorvelia.mh.widget.CircleImageView;
import com.lorvelia.mh.widget.MTabLayout;
import com.lorvelia.mh.widget.pop.LoopTimeLayout;

import io.reactivex.disposables.Disposable;

import java.util.Set;

public class TwoFragment extends BaseFragment {

    @BindView(R.id.aiv_alarm_set) AppCompatImageView aivAlarmSet;
    @BindView(R.id.is_card_background) AppCompatImageView isCardBackground;
    @BindView(R.id.tv_current_time) TextView tvCurrentTime;
    @BindView(R.id.civ_user_head) CircleImageView civUserHead;
    @BindView(R.id.tv_user_name) TextView tvUserName;
    @BindView(R.id.tv_start_sleep) TextView tvStartSleep;
    @BindView(R.id.ltl_alarm_set) LoopTimeLayout ltlAlarmSet;
    @BindView(R.id.mtl_alarm_detect) MTabLayout mtlAlarmDetect;

    /**
     * Count of entries in the cached report log, passed to the recorder; it stays -1 when the
     * cache is absent or empty, and the recorder then receives -1.
     */
    private int logNumber = -1;
    /**
     * Alarm time sent with the recorder intent only when tab 0 is selected; both start at 0 and
     * change only through the time picker listener.
     */
    private int alarmHour;
    private int alarmMinute;
    /**
     * Bus subscription for clock events; replaced by subscribeTimeEvents and removed in
     * onDestroyView.
     */
    private Disposable busDisposable;

    private UserInfoRequest userInfoPresenter;

    /**
     * Profile result handler: a non-null bean is cached in UserState, so onHiddenChanged can
     * redraw the header later without a new request; a null bean leaves the header unchanged.
     */
    private StringResponseCallback<UserBean> userCallback = new StringResponseCallback<UserBean>() {
        @Override
        public void onSuccess(UserBean bean) {
            if (bean == null) {
                return;
            }
            UserState.getInstance().setUser(bean);
            ImageLoader.loadImage(activity, bean.getAvatar(), civUserHead, 30);
            // An empty or null nick shows the placeholder string instead of a blank label.
            tvUserName.setText(TextUtils.isEmpty(bean.getNick()) ? getString(R.string.tv_empty) : bean.getNick());

            c_2.a(bean.getUsername());
        }

        @Override
        public void onError(String message) {
            // Every failure opens a retry dialog whose button calls fetchUserInfo again, so a
            // repeated failure shows the dialog again.
            showLoadFailDialog();
        }
    };

    private MTabLayout.OnTabSelectListener tabSelectListener = new MTabLayout.OnTabSelectListener() {
        @Override
        public void onTabSelected(int position, float offset, int state) {
            // Act only on state 0, when the slide to the new tab starts. The reports while it
            // runs (1) and when it ends (2) are ignored, so the card layout is toggled once.
            if (state != 0) {
                return;
            }

            // Position 0 is the alarm card: picker and alarm button shown, clock hidden. Position
            // 1 is monitoring only, the reverse. Any other position leaves the card as it is.
            switch (position) {
                case 0:
                    tvCurrentTime.setVisibility(View.GONE);
                    aivAlarmSet.setVisibility(View.VISIBLE);
                    ltlAlarmSet.setVisibility(View.VISIBLE);
                    isCardBackground.setImageResource(R.drawable.img_alarm_monitor);
                    break;
                case 1:
                    aivAlarmSet.setVisibility(View.GONE);
                    ltlAlarmSet.setVisibility(View.GONE);
                    tvCurrentTime.setVisibility(View.VISIBLE);
                    isCardBackground.setImageResource(R.drawable.img_only_monitor);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the picked time as ints, e.g. "07" and "30" become 7 and 30; an empty string keeps
     * the previous value, and a non-numeric one makes Integer.parseInt throw
     * NumberFormatException.
     */
    private LoopTimeLayout.OnTimeSelectListener loopTimeSelectListener =
            new LoopTimeLayout.OnTimeSelectListener() {
                @Override
                public void onTimeSelected(String hour, String minute) {
                    if (!TextUtils.isEmpty(hour)) {
                        alarmHour = Integer.parseInt(hour);
                    }
                    if (!TextUtils.isEmpty(minute)) {
                        alarmMinute = Integer.parseInt(minute);
                    }
                }
            };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_two;
    }

    @Override
    protected void initData() {
        userInfoPresenter = new UserInfoRequest();
        userInfoPresenter.setView(userCallback);
    }

    @Override
    protected void initViews() {
        // The listener is attached before setTime, so any selection callback the picker makes
        // while applying the 08:00 default reaches alarmHour and alarmMinute.
        ltlAlarmSet.setOnSelectListener(loopTimeSelectListener);
        ltlAlarmSet.setTime("08", "00");
        mtlAlarmDetect.setOnTabSelectListener(tabSelectListener);

        // A non-empty cached log set sets logNumber to its size and asks whether to resume
        // monitoring; a null or empty set skips the dialog and leaves logNumber at -1.
        Set<String> cacheLog = PreferenceStore.getStringSetOrDefault("report_model_log", null);
        if (cacheLog != null && !cacheLog.isEmpty()) {
            logNumber = cacheLog.size();
            showRecoveryDialog();
        }

        subscribeTimeEvents();
        // Uses the request object built in initData; the result comes back through userCallback.
        userInfoPresenter.fetchUserInfo(activity);
    }

    @Override
    public void onDestroyView() {
        // The request and the bus handler both write into bound views, so they are stopped here as
        // the view is destroyed.
        userInfoPresenter.dispose();
        DisposableManager.removeDisposable(busDisposable);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible does work: the header is redrawn from the user that
        // userCallback cached, and nothing happens if no profile has loaded yet.
        if (hidden) {
            return;
        }

        UserBean user = UserState.getInstance().getUser();
        if (user == null) {
            return;
        }

        tvUserName.setText(TextUtils.isEmpty(user.getNick()) ? getString(R.string.tv_empty) : user.getNick());
        ImageLoader.loadImage(activity, user.getAvatar(), civUserHead, 70);
    }

    @OnClick({R.id.aiv_main_mark, R.id.tv_start_sleep, R.id.aiv_alarm_set})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // Help opens with entrance 0; overridePendingTransition on the host activity applies
            // the bottom slide-in to this launch.
            case R.id.aiv_main_mark:
                intent.setClass(activity, HelpActivity.class);
                intent.putExtra("entrance", 0);

                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.anim_blank);
                break;
            case R.id.tv_start_sleep:
                startMonitorRecord(intent);
                break;
            case R.id.aiv_alarm_set:
                intent.setClass(activity, AlarmSetActivity.class);
                // Started through the fragment, with the default transition.
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the recorder launch on the given intent: tab 0 means the alarm is included, and only
     * then are alarmHour and alarmMinute added. logNumber is always added.
     */
    private void startMonitorRecord(Intent intent) {
        intent.setClass(activity, MonitorRecordActivity.class);

        boolean isContainAlarm = mtlAlarmDetect.getSelectTabIndex() == 0;
        intent.putExtra("isContainAlarm", isContainAlarm);
        intent.putExtra("logNumber", logNumber);
        if (isContainAlarm) {
            intent.putExtra("alarmHour", alarmHour);
            intent.putExtra("alarmMinute", alarmMinute);
        }
        // Started from the host activity with request code 4, so the result goes to the activity's
        // onActivityResult, not to this fragment's.
        activity.startActivityForResult(intent, 4);
        activity.overridePendingTransition(R.anim.push_top_in, R.anim.anim_blank);
    }

    /**
     * Offers to resume monitoring. Only the second (yes) button gets a listener here; it launches
     * the recorder on a fresh intent with the current tab and logNumber.
     */
    private void showRecoveryDialog() {
        AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(activity, 5);
        builder.setTitleAndMessage(getString(R.string.tip_dialog_title), getString(R.string.tip_recovery_monitor));
        builder.setButtonTexts(getString(R.string.tv_no), getString(R.string.tv_yes));
        builder.setOnSecondButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startMonitorRecord(new Intent());
            }
        });
        builder.create().show();
    }

    private void subscribeTimeEvents() {
        // Any earlier subscription is removed first, so calling this again does not leave two
        // handlers updating the clock.
        DisposableManager.removeDisposable(busDisposable);
        busDisposable = RxBus.getInstance().toObservable(Event.class).subscribe(new SafeConsumer<Event>() {
            @Override
            protected void onSuccess(Event event) {
                if (event == null) {
                    return;
                }

                switch (event.getType()) {
                    // current time update
                    case 8:
                        // The bus can deliver after the binder has set the view fields to null,
                        // and the event is then dropped.
                        if (tvCurrentTime == null) {
                            return;
                        }

                        // Type 8 is expected to carry the clock text under real_time; the cast
                        // requires a String.
                        String realTime = (String) event.getParams().get("real_time");
                        tvCurrentTime.setText(realTime);
                        break;
                    default:
                        break;
                }
            }
        });
        // Registered with DisposableManager, which onDestroyView asks to remove it.
        DisposableManager.addDisposable(busDisposable);
    }

    private void showLoadFailDialog() {
        // No dialog is attempted for a missing or finishing activity; a request error can be
        // reported after the screen has begun closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(activity, 1);
        builder.setTitleAndMessage(getString(R.string.tip_dialog_title), getString(R.string.tip_load_fail_retry));
        builder.setButtonText(getString(R.string.tv_retry));
        builder.setOnFirstButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                userInfoPresenter.fetchUserInfo(activity);
            }
        });
        builder.create().show();
    }
}
