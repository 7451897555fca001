/*
 * Drives a report screen with day, week and month pages: it keeps the chosen day, a
 * Monday-to-Sunday range and a calendar month in int fields where -1 means unset, shifts them on
 * arrow taps, tab changes and pull refresh, and posts the chosen period with the user id on RxBus
 * as event type 4, 5 or 6 for the child pages. The day tab, and a pull refresh on any tab, first
 * loads a day summary; its callback fills the score header and then posts the event. A second flow
 * turns JSON records kept in preferences into one log file per day, then works through
 * logFilePaths one file at a time: get an upload token, upload the file, ask for processing of the
 * returned job, and poll its status every three seconds until it finishes, when the file is
 * deleted and the next path starts. The loaders and lists created in initData are used by
 * initViews and by every callback, and onDestroyView disposes them together with the polling and
 * the type 9 bus subscription that restores a chosen date.
 */
package com.lorvelia.mh.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.ImageLoader;
import com.lorvelia.mh.util.Logger;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.StorageUtils;
import com.lorvelia.mh.util.UserState;
import com.lorvelia.mh.service.message.DisposableManager;
import com.lorvelia.mh.service.message.Event;
import com.lorvelia.mh.service.message.RxBus;
import com.lorvelia.mh.service.request.DaySummaryRequest;
import com.lorvelia.mh.service.request.DealFileTask;
import com.lorvelia.mh.service.request.TextByIdRequest;
import com.lorvelia.mh.service.request.UploadTokenRequest2;
import com.lorvelia.mh.service.callback.HeaderProvider;
import com.lorvelia.mh.service.callback.TextCallback;
import com.lorvelia.mh.service.entity.DaySummaryBean;
import com.lorvelia.mh.service.entity.DealFileResultBean;
import com.lorvelia.mh.service.entity.LocalReportBean;
import com.lorvelia.mh.service.entity.ResultModel;
import com.lorvelia.mh.service.entity.UploadTokenFileBean;
import com.lorvelia.mh.service.entity.UserBean;
import com.lorvelia.mh.ui.activity.AccountBindActivity;
import com.lorvelia.mh.ui.adapter.ReportPagerAdapter;
import com.lorvelia.mh.ui.base.BaseFragment;
import com.lorvelia.mh.ui.base.BaseScrollAbleFragment;
import com.lorvelia.mh.widget.AlertDialogHelper;
import com.lorvelia.mh.widget.CircleImageView;
import com.lorvelia.mh.widget.EvaluateView;
import com.lorvelia.mh.widget.scrollVp.ScrollableLayout;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 单报告的Fragment: 日-周-月
 */
public class OneFragment extends BaseFragment {

    /************************视图部分**********************/
    //用户头像
    @BindView(R.id.civ_user_head)
    CircleImageView civUserHead;
    //用户名
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    //刷新提醒
    @BindView(R.id.ll_refresh)
    LinearLayout mLlRefresh;
    //重新上传
    @BindView(R.id.iv_refresh)
    AppCompatImageView mIvRefresh;
    //提醒文字
    @BindView(R.id.tv_tip_refresh)
    TextView mTvTipRefresh;
    //超过人数
    @BindView(R.id.tv_defeat_users)
    TextView tvDefeatUsers;
    //评价分数
    @BindView(R.id.tv_evaluate_score)
    TextView tvEvaluateScore;
    //评分
    @BindView(R.id.tv_score)
    TextView tvScore;
    //评价进度条
    @BindView(R.id.ev_user_evaluate)
    EvaluateView evUserEvaluate;
    //查询日期
    @BindView(R.id.tv_select_date)
    TextView tvSelectDate;
    //上一个日期
    @BindView(R.id.aiv_previous)
    AppCompatImageView aivPrevious;
    //下一个日期
    @BindView(R.id.aiv_next)
    AppCompatImageView aivNext;
    //tab布局
    @BindView(R.id.tl_fragment_one)
    TabLayout tlFragmentOne;
    //tab页面
    @BindView(R.id.vp_fragment_one)
    ViewPager vpFragmentOne;
    //主容器
    @BindView(R.id.sl_fragment_one)
    ScrollableLayout slFragmentOne;
    //header部分
    @BindView(R.id.top_view)
    FrameLayout topView;
    //刷新部分
    @BindView(R.id.srl_fragment_one)
    SwipeRefreshLayout srlFragmentOne;
    /**
     * Scroll-to-top button; scrollListener shows it only once the content has scrolled past the
     * header height.
     */
    @BindView(R.id.aiv_to_top)
    AppCompatImageView aivToTop;

    /********************************************************/

    private List<BaseScrollAbleFragment> pageFragments;
    /**
     * Titles run parallel to pageFragments, so index i names page i; this order (day, week, month)
     * fixes the tab positions 0, 1, 2 that currentTab and the switches below rely on.
     */
    private List<String> pageTitles;

    /**
     * Selected day for the day tab. Month is 1-based and is turned into Calendar's 0-based month
     * with -1 wherever it is set; all three at -1 counts as unset (isDateUnset).
     */
    int selectedYear = -1;    //年
    int selectedMonth = -1;   //月
    int selectedDay = -1;     //日

    /**
     * Monday-to-Sunday range for the week tab, 1-based months; all six at -1 counts as unset
     * (isWeekUnset).
     */
    int rangeStartYear = -1;   //开始年
    int rangeStartMonth = -1;  //开始月
    int rangeStartDay = -1;    //开始日
    int rangeEndYear = -1;     //结束年
    int rangeEndMonth = -1;    //结束月
    int rangeEndDay = -1;      //结束日

    /**
     * Month shown on the month tab, 1-based; both at -1 counts as unset.
     */
    int monthViewYear = -1;    //月视图-日历年
    int monthViewMonth = -1;   //月视图-日历月

    /**
     * 0 day, 1 week, 2 month; picks which shift method runs in changeDate and which event type
     * requestTabData posts.
     */
    private int currentTab = 0;          //当前的tab
    /**
     * Stays -1 until initViews or restoreState sets it; it is sent as the user_id header and in
     * every event's params.
     */
    private int userId = -1;
    /**
     * Last summary received, possibly null; handed to the day page inside the type 4 event.
     */
    private DaySummaryBean daySummary = null;

    /**
     * Null whenever no status polling is running; cancelPolling disposes it and sets it back to
     * null.
     */
    private Disposable pollingDisposable;    //轮询订阅
    private Disposable busDisposable;
    /**
     * A single map is cleared and refilled before each post, so the same object goes out with
     * every event.
     */
    private Map<String, Object> requestParams;      //请求参数
    private UploadTokenRequest2 logUploader;        //上传上传文件
    private DaySummaryRequest summaryLoader;       //获取每日报告概览数据
    private TextByIdRequest dealLogLoader;           //处理日志
    private DealFileTask dealStatusLoader;          //获取日志处理状态
    private UploadManager uploadManager;            //上传管理器
    /**
     * Pending log files in upload order. Index 0 is always the file in flight: uploadCallback
     * hands it to the token request and dealStatusCallback deletes and removes it once its job
     * finishes.
     */
    private List<String> logFilePaths;              //log文件路径
    /**
     * Stored records grouped by their yyyy-MM-dd report day, after the 18:00 rule in
     * saveLocalReports.
     */
    private Map<String, List<ResultModel>> reportsByDate;   //按天分组的报告记录

    //上传日志
    private TextCallback<UploadTokenFileBean> uploadCallback = new TextCallback<UploadTokenFileBean>() {
        @Override
        public Object getResult() {
            // The list must be non-empty here; each call to logUploader.loadUploadToken in this
            // class comes after a non-empty check.
            return logFilePaths.get(0);
        }

        @Override
        public void onSuccess(UploadTokenFileBean entity) {
            // A null reply ends the chain with no toast and no refresh tip.
            if (entity == null) {
                return;
            }
            //记录jobId
            UserState.getInstance().setJobId(entity.getJob_id());
            File logFile = new File(entity.getFilePath());
            Logger.debug("logFile存在： " + logFile.exists() + "  大小： " + logFile.length() + "   " + logFile.getName());
            uploadManager.put(logFile, entity.getFilename(), entity.getToken(), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // Only a successful upload goes on; any other outcome shows the refresh tip so
                    // the user can start again through iv_refresh.
                    if (info != null && info.isOK()) {
                        //处理已上传的记录
                        dealLogLoader.loadTextById(activity);
                    } else {
                        Logger.error("log文件上传失败");
                        showToast(R.string.tip_load_fail);
                        showRefreshTip(true);
                    }
                }
            }, null);
        }

        @Override
        public void onError(String errorCode) {
            // "network_error" gets the network toast and any other code the generic one; in both
            // cases the refresh tip is shown so the upload can be retried.
            switch (errorCode) {
                case "network_error":
                    showToast(R.string.tip_network_unavailable);
                    break;
                default:
                    showToast(R.string.tip_load_fail);
                    break;
            }
            showRefreshTip(true);
        }
    };

    //日志处理
    private TextCallback<String> dealLogCallback = new TextCallback<String>() {
        @Override
        public Object getResult() {
            return UserState.getInstance().getJobId();
        }

        @Override
        public void onSuccess(String jobId) {
            handleJobId(jobId);
        }

        @Override
        public void onError(String errorCode) {
            switch (errorCode) {
                case "network_error":
                    showToast(R.string.tip_network_unavailable);
                    break;
                default:
                    showToast(R.string.tip_load_fail);
                    break;
            }
            showRefreshTip(true);
        }

        public void handleJobId(String jobId) {
            startPollingJobStatus();
        }
    };

    //日志处理状态查询callback
    private TextCallback<DealFileResultBean> dealStatusCallback = new TextCallback<DealFileResultBean>() {
        @Override
        public Object getResult() {
            return UserState.getInstance().getJobId();
        }

        @Override
        public void onSuccess(DealFileResultBean entity) {
            // A null reply is ignored and polling goes on.
            if (entity == null) {
                return;
            }
            //处理完成
            if (entity.isIs_finish()) {
                // Polling stops first so the finished job is not asked about again and the timeout
                // tick cannot fire afterwards.
                cancelPolling();
                //删除log文件,刷新界面
                String path = logFilePaths.get(0);
                File logFile = new File(path);
                boolean result = logFile.delete();
                logFilePaths.remove(path);
                Logger.debug("logFile删除结果 " + (result ? "成功" : "失败"));
                //是否有未上传的报告
                if (!logFilePaths.isEmpty()) {
                    Logger.debug("report 续传 还有" + logFilePaths.size());
                    //继续上传
                    logUploader.loadUploadToken(activity);
                } else {
                    //刷新界面
                    activity.hideLoading();
                    showRefreshTip(false);
                    onReportFinished();
                }
            }
        }

        @Override
        public void onError(String errorCode) {
            switch (errorCode) {
                case "network_error":
                    showToast(R.string.tip_network_unavailable);
                    break;
                default:
                    showToast(R.string.tip_load_fail);
                    break;
            }
            showRefreshTip(true);
        }
    };

    //每日报告Callback
    private HeaderProvider<DaySummaryBean> summaryCallback = new HeaderProvider<DaySummaryBean>() {
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            headers.put("user_id", "" + userId);
            String date = String.format(Locale.getDefault(), "%04d-%02d-%02d", selectedYear, selectedMonth, selectedDay);
            headers.put("day", date);
            return headers;
        }

        @Override
        public void onSuccess(DaySummaryBean entity) {
            // The request may come from a pull refresh, whose spinner is stopped here.
            if (srlFragmentOne.isRefreshing()) {
                srlFragmentOne.setRefreshing(false);
            }
            // An empty summary resets the header to 0 percent, hides the evaluation bar and shows
            // the empty-score text.
            if (entity == null || entity.isNull()) {
                activity.hideLoading();
                tvDefeatUsers.setText(getString(R.string.text_defeat_user, 0));
                evUserEvaluate.setVisibility(View.INVISIBLE);
                tvEvaluateScore.setText(getString(R.string.tv_empty));
            } else {
                tvDefeatUsers.setText(getString(R.string.text_defeat_user, entity.getDefeat_percent()));
                // The bar becomes visible only when the defeat text is on screen, so it stays gone
                // while showRefreshTip has hidden the score views.
                evUserEvaluate.setVisibility(tvDefeatUsers.isShown() ? View.VISIBLE : View.GONE);
                evUserEvaluate.setShowText(entity.getScore_evaluation());
                tvEvaluateScore.setText(String.valueOf(entity.getScore()));
            }
            // Kept even when null so the day event carries it. requestTabData posts for the
            // current tab, so after a pull refresh on the week or month tab it is that tab's event
            // that goes out.
            daySummary = entity;
            requestTabData();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_one;
    }

    @Override
    protected void initData() {
        pageFragments = new ArrayList<>();
        pageTitles = new ArrayList<>();
        uploadManager = CommonUtils.newUploadManager();
        summaryLoader = new DaySummaryRequest();
        summaryLoader.setView(summaryCallback);
        logUploader = new UploadTokenRequest2();
        logUploader.setView(uploadCallback);
        dealStatusLoader = new DealFileTask();
        dealStatusLoader.setView(dealStatusCallback);
        dealLogLoader = new TextByIdRequest();
        dealLogLoader.setView(dealLogCallback);
    }

    @Override
    protected void initViews() {
        pageFragments.add(new DayFragment());
        pageTitles.add(getString(R.string.title_day));
        pageFragments.add(new WeekFragment());
        pageTitles.add(getString(R.string.title_week));
        pageFragments.add(new MonthFragment());
        pageTitles.add(getString(R.string.title_month));
        // With three pages, a limit of 2 keeps every page alive while the others are shown.
        vpFragmentOne.setOffscreenPageLimit(2);
        vpFragmentOne.addOnPageChangeListener(pageChangeListener);
        ReportPagerAdapter adapter = new ReportPagerAdapter(getChildFragmentManager(), pageFragments, pageTitles);
        vpFragmentOne.setAdapter(adapter);
        tlFragmentOne.setupWithViewPager(vpFragmentOne);
        tlFragmentOne.setTabMode(TabLayout.MODE_FIXED);
        slFragmentOne.setOnScrollListener(scrollListener);
        srlFragmentOne.setColorSchemeResources(R.color.purple_3);
        // slFragmentOne answers whether its content can still scroll up, so the pull gesture only
        // starts a refresh from the top.
        srlFragmentOne.setOnChildScrollUpCallback(slFragmentOne);
        srlFragmentOne.setOnRefreshListener(refreshListener);
        vpFragmentOne.setCurrentItem(0);
        // The day page is the first scroll child; pageChangeListener swaps it when the tab
        // changes.
        slFragmentOne.getHelper().setScrollChild(pageFragments.get(0));
        tvDefeatUsers.setText(getString(R.string.text_defeat_user, 0));
        UserBean user = UserState.getInstance().getUser();
        // With no user, neither the dates, the leftover log scan nor the bus subscription are set
        // up.
        if (user == null) {
            return;
        }
        // Users with a real report use the stored main user id and leave the dates at -1, so the
        // first changeDate picks the defaults. Otherwise the arrows are disabled and the
        // simulation user and day are used, with parts 0, 1 and 2 taken as year, month and day.
        if (user.isHas_report()) {
            userId = PreferenceStore.getInt("main_user_id", -1);
        } else {
            aivNext.setClickable(false);
            aivPrevious.setClickable(false);
            userId = user.getSimulation_report_user_id();
            int[] dates = CommonUtils.parseDateParts(user.getSimulation_report_day());
            selectedYear = dates[0];
            selectedMonth = dates[1];
            selectedDay = dates[2];
        }
        if (logFilePaths == null) {
            logFilePaths = new ArrayList<>();
        }
        //读取本地文件中的log文件
        boolean hasLog = false;
        // Non-empty log files left from an earlier run are only listed here and flagged with the
        // refresh tip; uploading them waits for a tap or the next upload flow.
        List<File> files = StorageUtils.listFilesRecursiveByPath(StorageUtils.getSubDirectory(StorageUtils.StorageType.REPORT));
        if (files != null) {
            for (File file : files) {
                if (file.exists() && file.length() > 0 && file.getName().contains("record_model.log")) {
                    logFilePaths.add(file.getAbsolutePath());
                    hasLog = true;
                }
            }
            if (hasLog) {
                showRefreshTip(true);
            }
        }
        subscribeRefreshEvent();
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onFragmentResume() {
        refreshUserInfo();
        if (UserState.getInstance().isReady()) {
            UserState.getInstance().setReady(false);
            //保存本地日志
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    // onNext goes out before the slow write, so the loading indicator shows on the
                    // main thread while the files are built on the io thread.
                    e.onNext("start");
                    saveLocalReports();
                    e.onComplete();
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String value) {
                    activity.showLoading();
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    // Only when saveLocalReports has listed files does the upload chain start;
                    // with no files or no network the loading is hidden here.
                    if (logFilePaths != null && !logFilePaths.isEmpty()) {
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            //上传日志
                            logUploader.loadUploadToken(activity);
                        } else {
                            activity.showToastResource(R.string.tip_network_unavailable);
                            showRefreshTip(true);
                            activity.hideLoading();
                        }
                    } else {
                        activity.hideLoading();
                    }
                }
            });
        } else {
            // Offset 0 reloads the current period, or picks the default one when the fields are
            // still unset.
            changeDate(0, false);
        }
    }

    /**
     * 切换到单报告tab
     */
    public void resetToDayPage() {
        // Guards calls made before the views are bound or after they are released.
        if (vpFragmentOne == null || slFragmentOne == null) {
            return;
        }
        // Moving the pager to page 0 fires onPageSelected only when the page actually changes, and
        // that callback reloads the day data.
        vpFragmentOne.setCurrentItem(0);
        slFragmentOne.resetScroll();
    }

    @Override
    public void onDestroyView() {
        // Requests, polling and the bus subscription are stopped before the views go away, so
        // callbacks do not touch released views.
        summaryLoader.dispose();
        logUploader.dispose();
        dealLogLoader.dispose();
        dealStatusLoader.dispose();
        cancelPolling();
        DisposableManager.removeDisposable(busDisposable);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Coming back into view refreshes only the name and avatar, not the report data.
        if (hidden)
            return;
        refreshUserInfo();
    }

    /**
     * 重新上传log文件
     */
    private synchronized void uploadPendingLogs() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (logFilePaths == null) {
                logFilePaths = new ArrayList<>();
            }
            List<File> files = StorageUtils.listFilesRecursiveByPath(StorageUtils.getSubDirectory(StorageUtils.StorageType.REPORT));
            // Clearing before refilling avoids duplicating paths already added by initViews.
            logFilePaths.clear();
            if (files != null && !files.isEmpty()) {
                for (File file : files) {
                    if (file.exists() && file.length() > 0 && file.getName().contains("record_model.log")) {
                        logFilePaths.add(file.getAbsolutePath());
                    }
                }
            }
            // The tip is hidden even when no files are found; without network the list is left as
            // it was.
            if (!logFilePaths.isEmpty()) {
                logUploader.loadUploadToken(activity);
            }
            showRefreshTip(false);
        } else {
            showToast(R.string.tip_network_unavailable);
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        UserBean user = UserState.getInstance().getUser();
        if (user == null) {
            return;
        }
        // Users without a real report see a fixed placeholder name instead of their nickname.
        String name = user.isHas_report() ? user.getNick() : "Mira";
        tvUserName.setText(name);
        //加载头像
        ImageLoader.loadImage(activity, user.getAvatar(), civUserHead, 60);
    }

    //绑定刷新操作
    private void subscribeRefreshEvent() {
        // Any earlier subscription is removed first, so repeated calls never stack handlers.
        DisposableManager.removeDisposable(busDisposable);
        busDisposable = RxBus.getInstance()
                .toObservable(Event.class)
                .subscribe(new io.reactivex.functions.Consumer<Event>() {
                    @Override
                    public void accept(Event event) throws Exception {
                        if (event == null) {
                            return;
                        }
                        // Only type 9 events with params are handled: they restore the user id and
                        // day, then switch to the day page.
                        if (event.getType() != 9) {
                            return;
                        }
                        if (event.getParams() == null) {
                            return;
                        }
                        restoreState(event.getParams());
                        resetToDayPage();
                    }
                });
        DisposableManager.addDisposable(busDisposable);
    }

    //轮询状态
    private void startPollingJobStatus() {
        // Cancelling first keeps two pollers from running for different jobs.
        cancelPolling();
        // The first tick fires at once and then every 3 s, so ticks 0 to 9 send ten status
        // requests from 0 s to 27 s and tick 10 at 30 s is the timeout.
        pollingDisposable = Observable.interval(0L, 3L, TimeUnit.SECONDS)
                .take(11L)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        // Ticks below 10 ask for the processing result. Tick 10, the last one take(11)
                        // lets through, ends the wait with a failure toast and the refresh tip.
                        if (tick.intValue() < 10) {
                            dealStatusLoader.execute(activity);
                        } else {
                            activity.hideLoading();
                            showToast(R.string.tip_load_fail);
                            showRefreshTip(true);
                        }
                    }
                });
    }

    //取消轮询
    private void cancelPolling() {
        // Can be called any number of times; a null disposable means nothing is running.
        if (pollingDisposable != null) {
            if (!pollingDisposable.isDisposed()) {
                pollingDisposable.dispose();
            }
            pollingDisposable = null;
        }
    }

    @OnClick({R.id.iv_refresh, R.id.layout_user_score, R.id.aiv_previous, R.id.aiv_next, R.id.aiv_to_top})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_refresh:           //重置报告
                // Re-scans the report folder and retries the upload chain.
                uploadPendingLogs();
                break;
            case R.id.layout_user_score:    //重置每日报告
                // Tapping the score area reloads the current period with offset 0.
                changeDate(0, false);
                break;
            case R.id.aiv_previous:         //上一日
                changeDate(-1, false);
                break;
            case R.id.aiv_next:             //下一日
                changeDate(1, false);
                break;
            case R.id.aiv_to_top:           //滚动到顶部
                slFragmentOne.scrollToTop();
                break;
        }
    }

    /**
     * 恢复界面绑定的数据
     *
     * @param data
     */
    private void restoreState(Map<String, Object> data) {
        if (requestParams == null) {
            requestParams = new HashMap<>();
        }
        requestParams.clear();
        userId = (Integer) data.get("userId");
        selectedYear = (Integer) data.get("year");
        selectedMonth = (Integer) data.get("month");
        selectedDay = (Integer) data.get("day");
        String date = String.format(Locale.getDefault(), "%04d.%02d.%02d", selectedYear, selectedMonth, selectedDay);
        tvSelectDate.setText(date);
        // The next arrow is disabled and dimmed to half alpha when the selected day is today, so
        // the date cannot move past today.
        aivNext.setClickable(!isSelectedToday());
        aivNext.setAlpha(isSelectedToday() ? 0.5f : 1.0f);
    }

    /**
     * 是否显示刷新提醒
     *
     * @param show 是否显示
     */
    private void showRefreshTip(boolean show) {
        // The tip row and the score views take turns: showing one hides the other.
        mLlRefresh.setVisibility(show ? View.VISIBLE : View.GONE);
        tvDefeatUsers.setVisibility(show ? View.GONE : View.VISIBLE);
        tvEvaluateScore.setVisibility(show ? View.GONE : View.VISIBLE);
        tvScore.setVisibility(show ? View.GONE : View.VISIBLE);
        evUserEvaluate.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private ScrollableLayout.OnScrollListener scrollListener = new ScrollableLayout.OnScrollListener() {
        @Override
        public void onScroll(int currentY, int maxY) {
            // The button appears once the scroll offset reaches the header's measured height.
            int headerHeight = topView.getMeasuredHeight();
            aivToTop.setVisibility(currentY < headerHeight ? View.GONE : View.VISIBLE);
        }
    };

    //tab滑动切换监听
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The new page becomes the scroll child before reloading, then offset 0 reloads that
            // tab's current or default period.
            slFragmentOne.getHelper().setScrollChild(pageFragments.get(position));
            currentTab = position;
            changeDate(0, false);
        }
    };


    /**
     * 开始日期自增
     *
     * @param offset   偏移量
     * @param withData 是否有数据
     */
    private void shiftSelectedDay(int offset, boolean withData) {
        // Without real data the selected simulation day is kept. With data, offset 0 on an unset
        // date picks yesterday, offset ±1 moves one day with Calendar rolling month and year (day
        // 1 of a month minus 1 becomes the previous month's last day), and any other offset,
        // including 0 on a set date, returns and leaves the date unchanged.
        Calendar calendar = Calendar.getInstance();
        if (!withData || (offset == 0 && isDateUnset())) {
            if (!withData) {
                calendar.set(selectedYear, selectedMonth - 1, selectedDay);
            } else {
                calendar.add(Calendar.DATE, -1);
            }
        } else {
            if (offset != -1 && offset != 1) {
                return;
            }
            calendar.set(selectedYear, selectedMonth - 1, selectedDay);
            calendar.add(Calendar.DATE, offset);
        }
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DATE);
    }

    /**
     * 开始周自增
     *
     * @param offset   偏移量
     * @param withData 是否有数据
     */
    private void shiftSelectedWeek(int offset, boolean withData) {
        // Builds or steps a Monday-to-Sunday week. Without data it is the week of the selected
        // day; offset 0 on an unset range gives the current week; ±1 steps a whole week; other
        // offsets, including 0 on a set range, return and leave the range unchanged.
        Calendar calendar = Calendar.getInstance();
        if (!withData || (offset == 0 && isWeekUnset())) {
            if (!withData) {
                calendar.set(selectedYear, selectedMonth - 1, selectedDay);
            }
            // Walking back to Monday and then forward to Sunday fixes the week as Monday to Sunday
            // whatever the locale's first day of the week.
            while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                calendar.add(Calendar.DATE, -1);
            }
            rangeStartYear = calendar.get(Calendar.YEAR);
            rangeStartMonth = calendar.get(Calendar.MONTH) + 1;
            rangeStartDay = calendar.get(Calendar.DATE);
            while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                calendar.add(Calendar.DATE, 1);
            }
            rangeEndYear = calendar.get(Calendar.YEAR);
            rangeEndMonth = calendar.get(Calendar.MONTH) + 1;
            rangeEndDay = calendar.get(Calendar.DATE);
        } else {
            if (offset != -1 && offset != 1) {
                return;
            }
            // For -1 the old Monday minus one day becomes the new Sunday, then 6 more days back
            // give the new Monday; for +1 the old Sunday plus one gives the new Monday and 6 more
            // give the new Sunday.
            calendar.set(offset < 0 ? rangeStartYear : rangeEndYear, offset < 0 ? rangeStartMonth - 1 : rangeEndMonth - 1, offset < 0 ? rangeStartDay : rangeEndDay);
            calendar.add(Calendar.DATE, offset);
            if (offset < 0) {
                rangeEndYear = calendar.get(Calendar.YEAR);
                rangeEndMonth = calendar.get(Calendar.MONTH) + 1;
                rangeEndDay = calendar.get(Calendar.DATE);
            } else {
                rangeStartYear = calendar.get(Calendar.YEAR);
                rangeStartMonth = calendar.get(Calendar.MONTH) + 1;
                rangeStartDay = calendar.get(Calendar.DATE);
            }

            calendar.add(Calendar.DATE, offset * 6);

            if (offset < 0) {
                rangeStartYear = calendar.get(Calendar.YEAR);
                rangeStartMonth = calendar.get(Calendar.MONTH) + 1;
                rangeStartDay = calendar.get(Calendar.DATE);
            } else {
                rangeEndYear = calendar.get(Calendar.YEAR);
                rangeEndMonth = calendar.get(Calendar.MONTH) + 1;
                rangeEndDay = calendar.get(Calendar.DATE);
            }
        }
    }

    /**
     * 开始月自增
     *
     * @param offset   偏移量
     * @param withData 是否有数据
     */
    private void shiftSelectedMonth(int offset, boolean withData) {
        // With data, offset 0 on an unset month picks the current month and ±1 moves one month
        // from day 1, so month 1 minus 1 becomes month 12 of the year before; any other offset
        // returns unchanged. Without data it falls back to the selected simulation day's month.
        Calendar calendar = Calendar.getInstance();
        if (withData) {
            if (offset != 0 || !isMonthUnset()) {
                if (offset != -1 && offset != 1) {
                    return;
                }
                calendar.set(monthViewYear, monthViewMonth - 1, 1);
                calendar.add(Calendar.MONTH, offset);
            }
            monthViewYear = calendar.get(Calendar.YEAR);
            monthViewMonth = calendar.get(Calendar.MONTH) + 1;
        } else {
            //重新回到初始月份状态
            monthViewYear = selectedYear;
            monthViewMonth = selectedMonth;
        }
    }

    /**
     * 切换日期
     *
     * @param offset   日期偏移量
     * @param isPullRefresh 是否为下拉刷新
     */
    private void changeDate(int offset, boolean isPullRefresh) {
        // Users without a real report see the simulation label instead of dates, and their fields
        // move with withData false.
        UserBean user = UserState.getInstance().getUser();
        boolean hasReport = user != null && user.isHas_report();
        if (!hasReport) {
            tvSelectDate.setText(getString(R.string.title_simulation_data));
        }
        switch (currentTab) {
            case 0://日
                shiftSelectedDay(offset, hasReport);
                if (hasReport) {
                    String date = String.format(Locale.getDefault(), "%04d.%02d.%02d", selectedYear, selectedMonth, selectedDay);
                    tvSelectDate.setText(date);
                    aivNext.setClickable(!isSelectedToday());
                    aivNext.setAlpha(isSelectedToday() ? 0.5f : 1.0f);
                    //比较是否今日
                }
                // The day tab always loads the summary, whose callback posts the day event.
                summaryLoader.loadDaySummary(activity);
                break;
            case 1://周
                shiftSelectedWeek(offset, hasReport);
                if (hasReport) {
                    String date = String.format(Locale.getDefault(), "%04d.%02d.%02d - %04d.%02d.%02d", rangeStartYear, rangeStartMonth, rangeStartDay, rangeEndYear, rangeEndMonth, rangeEndDay);
                    tvSelectDate.setText(date);
                    aivNext.setClickable(!isWeekToday());
                    aivNext.setAlpha(isWeekToday() ? 0.5f : 1.0f);
                }
                // For week and month a pull refresh reloads the header summary, whose callback
                // posts this tab's event; a plain change posts straight away and leaves the header
                // unchanged.
                if (isPullRefresh) {
                    summaryLoader.loadDaySummary(activity);
                    break;
                }
                requestTabData();
                break;
            case 2://月
                shiftSelectedMonth(offset, hasReport);
                if (hasReport) {
                    String date = String.format(Locale.getDefault(), "%04d.%02d", monthViewYear, monthViewMonth);
                    tvSelectDate.setText(date);
                    aivNext.setClickable(!isMonthCurrent());
                    aivNext.setAlpha(isMonthCurrent() ? 0.5f : 1.0f);
                }
                if (isPullRefresh) {
                    summaryLoader.loadDaySummary(activity);
                    break;
                }
                requestTabData();
                break;
        }
    }

    /**
     * 判断当前选中的日期是否为今日
     *
     * @return
     */
    private boolean isSelectedToday() {
        // Compares with the device's current local date.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DATE);
        return (selectedYear == year && selectedMonth == month && selectedDay == dayOfMonth);
    }

    /**
     * 判断当前选中的日期是否为空
     *
     * @return
     */
    private boolean isDateUnset() {
        return selectedYear == -1 && selectedMonth == -1 && selectedDay == -1;
    }

    /**
     * 判断当前日期是否在一周的时间范围内
     *
     * @return
     */
    private boolean isWeekToday() {
        // True when now falls between the range's Monday at 00:00:00 and its Sunday at 23:59:59.
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(rangeStartYear, rangeStartMonth - 1, rangeStartDay, 0, 0, 0);
        long start = calendar.getTimeInMillis();
        calendar.set(rangeEndYear, rangeEndMonth - 1, rangeEndDay, 23, 59, 59);
        long end = calendar.getTimeInMillis();
        return now >= start && now <= end;
    }

    /**
     * 判断当前选择的周范围是否为空
     *
     * @return
     */
    private boolean isWeekUnset() {
        return rangeStartYear == -1 && rangeStartMonth == -1 && rangeStartDay == -1
                && rangeEndYear == -1 && rangeEndMonth == -1 && rangeEndDay == -1;
    }

    /**
     * 判断当前是否为当前月
     *
     * @return
     */
    private boolean isMonthCurrent() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        return year == monthViewYear && month == monthViewMonth;
    }

    /**
     * 判断当前选择的月份是否为空
     *
     * @return
     */
    private boolean isMonthUnset() {
        return monthViewYear == -1 && monthViewMonth == -1;
    }

    /**
     * 重置所有的日期
     */
    private void resetDates() {
        selectedDay = -1;    //日
        selectedMonth = -1;  //月
        selectedYear = -1;   //年

        rangeStartDay = -1;   //开始日
        rangeStartMonth = -1; //开始月
        rangeStartYear = -1;  //开始年
        rangeEndDay = -1;    //结束日
        rangeEndMonth = -1;   //结束月
        rangeEndYear = -1;    //结束年

        monthViewMonth = -1;   //月视图-日历月
        monthViewYear = -1;    //月视图-日历年
    }

    /**
     * 显示首份报告弹窗
     */
    private void showFirstReportDialog() {
        // Passes 5 to the builder as it stands. The second button opens account binding; the first
        // only carries the cancel label.
        AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(activity, 5);
        builder.setTitleAndMessage(getString(R.string.tip_dialog_title), getString(R.string.text_first_report));
        builder.setButtonTexts(getString(R.string.tv_cancel), getString(R.string.text_bind_account));
        builder.setOnSecondButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(activity, AccountBindActivity.class));
            }
        });
        builder.create().show();
    }

    /**
     * 请求当前的tab数据
     */
    private void requestTabData() {
        // Posts type 4 with userId, year, month, day and the summary, type 5 with userId and the
        // start and end parts of the week, or type 6 with userId, year and month, all in the same
        // reused map.
        if (requestParams == null) {
            requestParams = new HashMap<>();
        }
        requestParams.clear();
        switch (currentTab) {
            case 0:
                requestParams.put("userId", userId);
                requestParams.put("year", selectedYear);
                requestParams.put("month", selectedMonth);
                requestParams.put("day", selectedDay);
                requestParams.put("daySummaryBean", daySummary);
                RxBus.getInstance().post(new Event(4, requestParams));
                break;
            case 1:
                requestParams.put("userId", userId);
                requestParams.put("startYear", rangeStartYear);
                requestParams.put("startMonth", rangeStartMonth);
                requestParams.put("startDay", rangeStartDay);
                requestParams.put("endYear", rangeEndYear);
                requestParams.put("endMonth", rangeEndMonth);
                requestParams.put("endDay", rangeEndDay);
                RxBus.getInstance().post(new Event(5, requestParams));

                break;
            case 2:
                requestParams.put("userId", userId);
                requestParams.put("year", monthViewYear);
                requestParams.put("month", monthViewMonth);
                RxBus.getInstance().post(new Event(6, requestParams));
                break;
        }
    }


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A pull refresh reloads the current period; the true flag makes week and month fetch
            // the header summary too.
            changeDate(0, true);
        }
    };

    /**
     * 报告生成结束
     */
    private void onReportFinished() {
        // Marks the in-memory user as having a report, enables both arrows, switches to the main
        // user id and reloads from the default dates.
        UserBean user = UserState.getInstance().getUser();
        if (user != null) {
            user.setHas_report(true);
        }
        aivNext.setClickable(true);
        aivPrevious.setClickable(true);
        userId = PreferenceStore.getInt("main_user_id", -1);
        resetDates();
        changeDate(0, false);
        if (user == null || !user.isIs_visitor()) {
            return;
        }
        //显示首份报告弹窗
        boolean hasShowReportDialog = PreferenceStore.getBoolean("visitor_has_report", false);
        if (!hasShowReportDialog) {
            PreferenceStore.putValue("visitor_has_report", true);
            showFirstReportDialog();
        }
    }


    /**
     * 读取本地保存的数据
     */
    private synchronized void saveLocalReports() {
        // Turns each JSON record in the preference set into one file per report day and rebuilds
        // logFilePaths from the folder. Runs on the io thread, hence synchronized with
        // uploadPendingLogs.
        if (reportsByDate == null) {
            reportsByDate = new HashMap<>();
        }
        reportsByDate.clear();
        if (logFilePaths == null) {
            logFilePaths = new ArrayList<>();
        }
        logFilePaths.clear();
        //获取记录
        Set<String> reports = PreferenceStore.getStringSetOrDefault("report_model_log", null);
        // With no stored set the list stays empty, so onFragmentResume only hides the loading.
        if (reports == null) {
            return;
        }
        //按照日期分组
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setLenient().serializeSpecialFloatingPointValues().create();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        for (String report : reports) {
            ResultModel resultModel = gson.fromJson(report, ResultModel.class);
            long timestamp = resultModel.getTimestamp();
            // The timestamp is read as seconds, hence the factor 1000.
            String date = format.format(new Date(timestamp * 1000));

            //18点前的记录归到前一天
            int hour = Integer.parseInt(date.split(" ")[1].substring(0, 2));
            if (hour < 18) {
                String result = format.format(new Date(timestamp * 1000 - DateUtils.DAY_IN_MILLIS));
                date = result.split(" ")[0];
            } else {
                date = date.split(" ")[0];
            }
            List<ResultModel> modelList = reportsByDate.get(date);
            if (modelList == null) {
                modelList = new ArrayList<>();
            }
            modelList.add(resultModel);
            reportsByDate.put(date, modelList);
        }
        boolean allWritten = true;
        Set<String> dates = reportsByDate.keySet();
        for (String date : dates) {
            List<ResultModel> models = reportsByDate.get(date);
            //对信息进行升序排序
            Collections.sort(models, new Comparator<ResultModel>() {
                @Override
                public int compare(ResultModel o1, ResultModel o2) {
                    // Compares instead of subtracting, so large timestamps cannot overflow the int
                    // result; records end up oldest first.
                    return o1.getTimestamp() > o2.getTimestamp() ? 1 : (o1.getTimestamp() == o2.getTimestamp() ? 0 : -1);
                }
            });
            LocalReportBean report = new LocalReportBean();
            report.setUser_id(PreferenceStore.getInt("main_user_id", -1));
            report.setData(models);
            //转换json
            String json = gson.toJson(report, LocalReportBean.class);
            // The name starts with yyyy-MM-dd, so path order below is date order; the directory
            // string is joined directly and must end with a separator.
            String filePath = StorageUtils.getSubDirectory(StorageUtils.StorageType.REPORT) + date + "_record_model.log";
            Logger.debug("创建报告路径" + filePath);
            File file = StorageUtils.getOrCreateFile(filePath);
            if (file == null) {
                allWritten = false;
                continue;
            }
            // FileOutputStream truncates an existing file, so a day written again replaces its
            // earlier content.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(json.getBytes());
            } catch (FileNotFoundException e) {
                // Any write failure marks the run as incomplete, which keeps the stored set for
                // the next run.
                allWritten = false;
                e.printStackTrace();
            } catch (IOException e) {
                allWritten = false;
                e.printStackTrace();
            }
        }
        //读取本地文件中的log文件
        List<File> files = StorageUtils.listFilesRecursiveByPath(StorageUtils.getSubDirectory(StorageUtils.StorageType.REPORT));
        if (files != null && !files.isEmpty()) {
            for (File file : files) {
                if (file.exists() && file.length() > 0 && file.getName().contains("record_model.log")) {
                    String filePath = file.getAbsolutePath();
                    // Files written in this run and leftovers from earlier runs are listed once
                    // each.
                    if (!logFilePaths.contains(filePath)) {
                        logFilePaths.add(filePath);
                    }
                }
            }
        }
        //对log文件路径进行排序
        if (!logFilePaths.isEmpty()) {
            // Paths sort as plain strings; in one folder the date prefix makes this oldest day
            // first, the order the upload chain follows.
            Collections.sort(logFilePaths, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
        }
        Logger.debug("分成" + logFilePaths.size() + "个文件上传");
        // The stored records now live in the day files, so the set is cleared to keep them from
        // being grouped and written again on the next run. If a day file could not be written,
        // the records are kept for the next run, which rewrites every day's file.
        if (allWritten) {
            PreferenceStore.putStringSet("report_model_log", null);
        }
    }


}
