package com.lorvelia.mh.service.api;

import a.ae;

import c.c.o;
import c.c.t;
import c.c.u;

import com.lorvelia.mh.service.entity.AccountExistBean;
import com.lorvelia.mh.service.entity.BindMapBean;
import com.lorvelia.mh.service.entity.ChunYuBean;
import com.lorvelia.mh.service.entity.DaySleepCycleBean;
import com.lorvelia.mh.service.entity.DaySnoreBean;
import com.lorvelia.mh.service.entity.DaySummaryBean;
import com.lorvelia.mh.service.entity.DealFileResultBean;
import com.lorvelia.mh.service.entity.LoginRegisterBean;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.service.entity.MonthSummaryBean;
import com.lorvelia.mh.service.entity.SleepCycleBean;
import com.lorvelia.mh.service.entity.SleepTimeBean;
import com.lorvelia.mh.service.entity.SnoreNoiseChartBean;
import com.lorvelia.mh.service.entity.TokenBean;
import com.lorvelia.mh.service.entity.UploadTokenBean;
import com.lorvelia.mh.service.entity.UploadTokenFileBean;
import com.lorvelia.mh.service.entity.UserBean;
import com.lorvelia.mh.service.entity.VersionBean;
import com.lorvelia.mh.service.entity.WeatherBean;
import com.lorvelia.mh.service.entity.WeekSummaryBean;

import io.reactivex.f_2;

import java.util.Map;

/**
 * Every path is relative, has no leading slash, and must match the server route exactly. All four
 * clients from ApiClient.getApi serve this one interface, so which interceptors run depends on the
 * type the caller passes.
 */
public interface ApiService2 {

    /**
     * Monthly and weekly endpoints share SleepTimeBean, SleepCycleBean and SnoreNoiseChartBean. A
     * field change in those types affects both report periods.
     */
    @c.c.f(a = "report-monthly/summary")
    f_2<Model<MonthSummaryBean>> getMonthSummary(@u Map<String, String> map);

    @c.c.f(a = "report-monthly/sleep-duration")
    f_2<Model<SleepTimeBean>> getMonthSleepDuration(@u Map<String, String> map);

    @c.c.f(a = "report-monthly/sleep-cycle")
    f_2<Model<SleepCycleBean>> getMonthSleepCycle(@u Map<String, String> map);

    @c.c.f(a = "report-monthly/get-sound-record")
    f_2<Model<SnoreNoiseChartBean>> getMonthSnoreRecord(@u Map<String, String> map);


    /**
     * The only method whose result is not wrapped in Model.
     */
    @c.c.f(a = "user/get-captcha")
    f_2<ae> getCaptcha();

    @c.c.f(a = "user/get-upload-file-token")
    f_2<Model<UploadTokenFileBean>> getUploadFileToken(@t(a = "type") int type);

    /**
     * Methods that take a Map send whatever keys the caller puts in it. The interface fixes no
     * field names for them.
     */
    @c.c.e
    @o(a = "user/regist-mobile")
    f_2<Model<LoginRegisterBean>> registMobile(@c.c.d Map<String, String> map);

    @c.c.e
    @o(a = "user/visitor-login")
    f_2<Model<LoginRegisterBean>> visitorLogin(@c.c.c_2(a = "captcha_code") String str);

    @c.c.f(a = "app-key/get-token")
    f_2<Model<TokenBean>> getAppKeyToken(@t(a = "access_key") String str, @t(a = "secret_key") String str2);

    @c.c.e
    @o(a = "user/login")
    f_2<Model<LoginRegisterBean>> login(@c.c.d Map<String, String> map);

    @o(a = "user/logout")
    f_2<Model<String>> logout();

    @c.c.f(a = "user/get-upload-token")
    f_2<Model<UploadTokenBean>> getUploadToken();

    @c.c.e
    @o(a = "user/regist-email-with-code")
    f_2<Model<LoginRegisterBean>> registEmailWithCode(@c.c.d Map<String, String> map);

    @c.c.f(a = "user/get-user")
    f_2<Model<UserBean>> getUser();

    @c.c.f(a = "user/get-binding-map")
    f_2<Model<BindMapBean>> getBindingMap();

    @c.c.f(a = "org-config/get-value-by-key")
    f_2<Model<VersionBean>> getValueByKey(@t(a = "key") String str);

    @c.c.e
    @o(a = "user/check-mobile-exists")
    f_2<Model<AccountExistBean>> checkMobileExists(@c.c.c_2(a = "mobile") String str);

    @c.c.e
    @o(a = "user/check-email-exists")
    f_2<Model<AccountExistBean>> checkEmailExists(@c.c.c_2(a = "email") String str);

    @c.c.e
    @o(a = "user/send-mobile-code")
    f_2<Model<String>> sendMobileCode(@c.c.d Map<String, String> map);

    @c.c.e
    @o(a = "user/send-email-code")
    f_2<Model<String>> sendEmailCode(@c.c.d Map<String, String> map);

    @c.c.e
    @o(a = "user/check-mobile-code")
    f_2<Model<String>> checkMobileCode(@c.c.d Map<String, String> map);

    @c.c.e
    @o(a = "user/change-password-by-mobile-code")
    f_2<Model<String>> changePasswordByMobileCode(@c.c.d Map<String, String> map);

    @c.c.e
    @o(a = "user/reset-password-by-email-for-app")
    f_2<Model<String>> resetPasswordByEmailForApp(@c.c.d Map<String, String> map);


    @c.c.e
    @o(a = "user/edit")
    f_2<Model<String>> editUser(@c.c.d Map<String, String> map);

    @c.c.e
    @o(a = "user/check-email-code")
    f_2<Model<String>> checkEmailCode(@c.c.d Map<String, String> map);

    @c.c.e
    @o(a = "user/third-part-login")
    f_2<Model<LoginRegisterBean>> thirdPartLogin(@c.c.d Map<String, String> map);

    @c.c.e
    @o(a = "user/bind-mobile")
    f_2<Model<String>> bindMobile(@c.c.d Map<String, String> map);

    @c.c.e
    @o(a = "user/bind-email")
    f_2<Model<String>> bindEmail(@c.c.d Map<String, String> map);

    @c.c.e
    @o(a = "user/bind-third-part-account")
    f_2<Model<String>> bindThirdPartAccount(@c.c.d Map<String, String> map);

    @c.c.e
    @o(a = "user/unbind-account")
    f_2<Model<String>> unbindAccount(@c.c.c_2(a = "type") String str);

    @c.c.e
    @o(a = "user/add-feedback")
    f_2<Model<String>> addFeedback(@c.c.d Map<String, String> map);

    @c.c.e
    @o(a = "user/update-user-extra-column")
    f_2<Model<String>> updateUserExtraColumn(@c.c.d Map<String, String> map);

    @c.c.f(a = "tool/get-weather")
    f_2<Model<WeatherBean>> getWeather(@u Map<String, String> map);

    @c.c.f(a = "report-daily/summary")
    f_2<Model<DaySummaryBean>> getDaySummary(@u Map<String, String> map);

    /**
     * Daily reports use their own DaySleepCycleBean and DaySnoreBean rather than the types shared
     * by the weekly and monthly ones.
     */
    @c.c.f(a = "report-daily/sleep-cycle")
    f_2<Model<DaySleepCycleBean>> getDaySleepCycle(@u Map<String, String> map);

    @c.c.f(a = "report-daily/get-sound-record-of-snore-sycle")
    f_2<Model<DaySnoreBean>> getDaySnoreRecord(@u Map<String, String> map);


    /**
     * The same int job_id goes out here through c.c.c_2 and in checkDealClassicDataFileStatus
     * through t, so both calls must carry the id of one job.
     */
    @c.c.e
    @o(a = "report/deal-classic-data-file")
    f_2<Model<String>> dealClassicDataFile(@c.c.c_2(a = "job_id") int jobId);

    @c.c.f(a = "report/check-deal-classic-data-file-status")
    f_2<Model<DealFileResultBean>> checkDealClassicDataFileStatus(@t(a = "job_id") int jobId);

    @c.c.f(a = "report/get-chunyu-text")
    f_2<Model<ChunYuBean>> getChunYuText(@u Map<String, String> map);

    @c.c.f(a = "report-weekly/summary")
    f_2<Model<WeekSummaryBean>> getWeekSummary(@u Map<String, String> map);

    @c.c.f(a = "report-weekly/sleep-duration")
    f_2<Model<SleepTimeBean>> getWeekSleepDuration(@u Map<String, String> map);

    @c.c.f(a = "report-weekly/sleep-cycle")
    f_2<Model<SleepCycleBean>> getWeekSleepCycle(@u Map<String, String> map);

    @c.c.f(a = "report-weekly/get-sound-record")
    f_2<Model<SnoreNoiseChartBean>> getWeekSnoreRecord(@u Map<String, String> map);
}
