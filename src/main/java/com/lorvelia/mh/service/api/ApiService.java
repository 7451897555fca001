package com.lorvelia.mh.service.api;

import a.ae;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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

import com.lorvelia.mh.util.Logger;
import com.lorvelia.mh.util.PreferenceStore;

import io.reactivex.f_2;
import io.reactivex.k;

import java.io.InputStream;
import java.util.Map;

/**
 * One static method per endpoint. Except for the token calls, fetchAvatarBitmap and
 * fetchReportReady, every response passes through ApiErrorMapper, so "token_expired" and
 * "has_login" reach the subscriber as errors, not as data.
 */
public class ApiService {
    private static final ApiClient client = ApiClient.getInstance();

    /**
     * The response skips ApiErrorMapper, so its error field is never checked. The token is stored
     * under "token" only when both the model and its data are non-null. The stream emits 1 whether
     * or not anything was stored.
     */
    public static f_2<Integer> refreshToken() {
        return client.getApi(0).refreshToken("YOUR_APP_KEY", "YOUR_APP_SECRET").b(io.reactivex.g.a_2.b())
                .a(io.reactivex.android.b.a_2.a())
                .a(new io.reactivex.c.e<Model<TokenBean>, io.reactivex.i<Integer>>() {
                    @Override
                    public io.reactivex.i<Integer> a(Model<TokenBean> tokenBeanModel) throws Exception {
                        if (tokenBeanModel != null && tokenBeanModel.getData() != null) {
                            PreferenceStore.putValue("token", tokenBeanModel.getData().getToken());
                        }
                        return f_2.b(1);
                    }
                });
    }

    /**
     * Same request as refreshToken, but the raw model goes to the subscriber and nothing is saved
     * to preferences.
     */
    public static void fetchToken(k<Model<TokenBean>> subscriber) {
        client.getApi(0).refreshToken("YOUR_APP_KEY", "YOUR_APP_SECRET").b(io.reactivex.g.a_2.b())
                .a(io.reactivex.android.b.a_2.a())
                .a(subscriber);
    }

    /**
     * Uses api 1. The result goes through ApiErrorMapper, so the two mapped error codes arrive as
     * errors.
     */
    public static void checkAccountByPhone(String countryCode, k<Model<AccountExistBean>> subscriber) {
        client.getApi(1).checkByPhone(countryCode).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<AccountExistBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<AccountExistBean>>())
                .a(subscriber);
    }

    public static void checkAccountByEmail(String email, k<Model<AccountExistBean>> subscriber) {
        client.getApi(1).checkByEmail(email).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<AccountExistBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<AccountExistBean>>())
                .a(subscriber);
    }

    /**
     * The body holds raw image bytes, so ApiErrorMapper is not applied. BitmapFactory.decodeStream
     * returns null when the bytes cannot be decoded.
     */
    public static void fetchAvatarBitmap(k<Bitmap> subscriber) {
        client.getApi(3).getAvatar().b(io.reactivex.g.a_2.b())
                .b(new io.reactivex.c.e<ae, Bitmap>() {
                    @Override
                    public Bitmap a(ae responseBody) throws Exception {
                        InputStream inputStream = responseBody.c();
                        return BitmapFactory.decodeStream(inputStream);
                    }
                })
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Bitmap>())
                .a(subscriber);
    }

    /**
     * Unlike the other login and register calls, this one takes its parameters as a single String
     * and uses api 2 instead of api 3.
     */
    public static void loginByPhone(String params, k<Model<LoginRegisterBean>> subscriber) {
        client.getApi(2)
                .loginByPhone(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<LoginRegisterBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<LoginRegisterBean>>())
                .a(subscriber);
    }

    /**
     * Third-party login, register, bind and reset all return LoginRegisterBean through api 3.
     */
    public static void thirdPartyLogin(Map<String, String> params, k<Model<LoginRegisterBean>> subscriber) {
        client.getApi(3)
                .thirdPartyLogin(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<LoginRegisterBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<LoginRegisterBean>>())
                .a(subscriber);
    }

    public static void registerAccount(Map<String, String> params, k<Model<LoginRegisterBean>> subscriber) {
        client.getApi(3)
                .registerAccount(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<LoginRegisterBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<LoginRegisterBean>>())
                .a(subscriber);
    }

    public static void bindAccount(Map<String, String> params, k<Model<LoginRegisterBean>> subscriber) {
        client.getApi(3)
                .bindAccount(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<LoginRegisterBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<LoginRegisterBean>>())
                .a(subscriber);
    }

    public static void resetPassword(Map<String, String> params, k<Model<LoginRegisterBean>> subscriber) {
        client.getApi(3)
                .resetPassword(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<LoginRegisterBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<LoginRegisterBean>>())
                .a(subscriber);
    }

    /**
     * Profile and settings updates use api 1 and return a Model<String>.
     */
    public static void updateNickname(Map<String, String> params, k<Model<String>> subscriber) {
        client.getApi(1)
                .updateNickname(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<String>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<String>>())
                .a(subscriber);
    }

    public static void updateAvatar(Map<String, String> params, k<Model<String>> subscriber) {
        client.getApi(1)
                .updateAvatar(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<String>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<String>>())
                .a(subscriber);
    }

    public static void updateProfile(Map<String, String> params, k<Model<String>> subscriber) {
        client.getApi(1)
                .updateProfile(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<String>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<String>>())
                .a(subscriber);
    }

    public static void updateSettings(Map<String, String> params, k<Model<String>> subscriber) {
        client.getApi(1)
                .updateSettings(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<String>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<String>>())
                .a(subscriber);
    }


    public static void submitFeedback(Map<String, String> params, k<Model<String>> subscriber) {
        client.getApi(1)
                .submitFeedback(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<String>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<String>>())
                .a(subscriber);
    }

    /**
     * Device and upload calls from here on use api 2.
     */
    public static void fetchBindMap(k<Model<BindMapBean>> subscriber) {
        client.getApi(2)
                .bindMap().b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<BindMapBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<BindMapBean>>())
                .a(subscriber);
    }

    public static void unbindDevice(String deviceCode, k<Model<String>> subscriber) {
        client.getApi(2)
                .unbindDevice(deviceCode).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<String>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<String>>())
                .a(subscriber);
    }

    /**
     * The type value is passed unchanged as the only argument to getFileUpdateToken.
     */
    public static void fetchFileUploadToken(int type, k<Model<UploadTokenFileBean>> subscriber) {
        Logger.info("getFileUpdateToken  ");
        client.getApi(2)
                .getFileUpdateToken(type).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<UploadTokenFileBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<UploadTokenFileBean>>())
                .a(subscriber);
    }

    public static void fetchUploadToken(k<Model<UploadTokenBean>> subscriber) {
        client.getApi(2)
                .getUploadToken().b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<UploadTokenBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<UploadTokenBean>>())
                .a(subscriber);
    }

    public static void checkAppVersion(String version, k<Model<VersionBean>> subscriber) {
        client.getApi(2)
                .checkAppVersion(version).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<VersionBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<VersionBean>>())
                .a(subscriber);
    }

    public static void uploadDeviceLog(Map<String, String> params, k<Model<String>> subscriber) {
        client.getApi(2)
                .uploadDeviceLog(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<String>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<String>>())
                .a(subscriber);
    }

    public static void saveDeviceConfig(Map<String, String> params, k<Model<String>> subscriber) {
        client.getApi(2)
                .saveDeviceConfig(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<String>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<String>>())
                .a(subscriber);
    }

    public static void syncDeviceData(Map<String, String> params, k<Model<String>> subscriber) {
        client.getApi(2)
                .syncDeviceData(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<String>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<String>>())
                .a(subscriber);
    }

    /**
     * Unlike the other sleep writes, which use api 2, sleep records are uploaded through api 1.
     */
    public static void uploadSleepRecord(Map<String, String> params, k<Model<String>> subscriber) {
        client.getApi(1)
                .uploadSleepRecord(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<String>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<String>>())
                .a(subscriber);
    }

    public static void saveSleepNote(Map<String, String> params, k<Model<String>> subscriber) {
        client.getApi(2)
                .saveSleepNote(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<String>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<String>>())
                .a(subscriber);
    }

    public static void submitSleepFeedback(Map<String, String> params, k<Model<String>> subscriber) {
        client.getApi(2)
                .submitSleepFeedback(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<String>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<String>>())
                .a(subscriber);
    }

    public static void saveSnoreSettings(Map<String, String> params, k<Model<String>> subscriber) {
        client.getApi(2)
                .saveSnoreSettings(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<String>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<String>>())
                .a(subscriber);
    }

    public static void fetchWeatherRealTime(Map<String, String> params, k<Model<WeatherBean>> subscriber) {
        client.getApi(2)
                .fetchWeatherRealTime(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<WeatherBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<WeatherBean>>())
                .a(subscriber);
    }

    /**
     * The response content is ignored and 1 is always emitted. There is no ApiErrorMapper, so even
     * a "token_expired" response yields 1.
     */
    public static f_2<Integer> fetchReportReady() {
        return client.getApi(2)
                .fetchReportReady().b(io.reactivex.g.a_2.b())
                .a(io.reactivex.android.b.a_2.a())
                .a(new io.reactivex.c.e<Model<String>, io.reactivex.i<Integer>>() {
                    @Override
                    public io.reactivex.i<Integer> a(Model<String> stringModel) throws Exception {
                        return f_2.b(1);
                    }
                });
    }

    /**
     * Same endpoint as fetchReportReady, but mapped through ApiErrorMapper and delivered as the
     * full model.
     */
    public static void fetchReportStatus(k<Model<String>> subscriber) {
        client.getApi(2)
                .fetchReportReady().b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<String>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<String>>())
                .a(subscriber);
    }

    /**
     * dealReportFile and checkDealFileResult are keyed by the same reportId.
     */
    public static void dealReportFile(int reportId, k<Model<String>> subscriber) {
        Logger.info("dealReportFile  " + reportId);
        client.getApi(2)
                .dealReportFile(reportId).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<String>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<String>>())
                .a(subscriber);
    }

    public static void checkDealFileResult(int reportId, k<Model<DealFileResultBean>> subscriber) {
        Logger.info("checkDealFileResult  " + reportId);
        client.getApi(2)
                .checkDealFileResult(reportId).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<DealFileResultBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<DealFileResultBean>>())
                .a(subscriber);
    }

    public static void fetchUserInfo(k<Model<UserBean>> subscriber) {
        client.getApi(2)
                .fetchUserInfo().b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<UserBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<UserBean>>())
                .a(subscriber);
    }

    // 日报 | 详情

    public static void fetchDaySummary(Map<String, String> params, k<Model<DaySummaryBean>> subscriber) {
        client.getApi(2)
                .fetchDaySummary(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<DaySummaryBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<DaySummaryBean>>())
                .a(subscriber);
    }

    public static void fetchDaySleepCycle(Map<String, String> params, k<Model<DaySleepCycleBean>> subscriber) {
        client.getApi(2)
                .fetchDaySleepCycle(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<DaySleepCycleBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<DaySleepCycleBean>>())
                .a(subscriber);
    }

    public static void fetchDaySnore(Map<String, String> params, k<Model<DaySnoreBean>> subscriber) {
        client.getApi(2)
                .fetchDaySnore(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<DaySnoreBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<DaySnoreBean>>())
                .a(subscriber);
    }

    public static void fetchChunYuAdvice(Map<String, String> params, k<Model<ChunYuBean>> subscriber) {
        client.getApi(2)
                .fetchChunYuAdvice(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<ChunYuBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<ChunYuBean>>())
                .a(subscriber);
    }

    // 周报 | 月报

    public static void fetchWeekSummary(Map<String, String> params, k<Model<WeekSummaryBean>> subscriber) {
        client.getApi(2)
                .fetchWeekSummary(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<WeekSummaryBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<WeekSummaryBean>>())
                .a(subscriber);
    }

    public static void fetchMonthSummary(Map<String, String> params, k<Model<MonthSummaryBean>> subscriber) {
        client.getApi(2)
                .fetchMonthSummary(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<MonthSummaryBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<MonthSummaryBean>>())
                .a(subscriber);
    }

    /**
     * The range and data variants share SleepTimeBean and differ only in the endpoint called. The
     * cycle and snore pairs below follow the same pattern.
     */
    public static void fetchSleepTimeRange(Map<String, String> params, k<Model<SleepTimeBean>> subscriber) {
        client.getApi(2)
                .fetchSleepTimeRange(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<SleepTimeBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<SleepTimeBean>>())
                .a(subscriber);
    }

    public static void fetchSleepTimeData(Map<String, String> params, k<Model<SleepTimeBean>> subscriber) {
        client.getApi(2)
                .fetchSleepTimeData(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<SleepTimeBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<SleepTimeBean>>())
                .a(subscriber);
    }

    public static void fetchSleepCycleData(Map<String, String> params, k<Model<SleepCycleBean>> subscriber) {
        client.getApi(2)
                .fetchSleepCycleData(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<SleepCycleBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<SleepCycleBean>>())
                .a(subscriber);
    }

    public static void fetchSleepCycleRange(Map<String, String> params, k<Model<SleepCycleBean>> subscriber) {
        client.getApi(2)
                .fetchSleepCycleRange(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<SleepCycleBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<SleepCycleBean>>())
                .a(subscriber);
    }

    public static void fetchSnoreChartData(Map<String, String> params, k<Model<SnoreNoiseChartBean>> subscriber) {
        client.getApi(2)
                .fetchSnoreChartData(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<SnoreNoiseChartBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<SnoreNoiseChartBean>>())
                .a(subscriber);
    }

    public static void fetchSnoreChartRange(Map<String, String> params, k<Model<SnoreNoiseChartBean>> subscriber) {
        client.getApi(2)
                .fetchSnoreChartRange(params).b(io.reactivex.g.a_2.b())
                .a(new ApiErrorMapper<SnoreNoiseChartBean>())
                .a(io.reactivex.android.b.a_2.a())
                .c(new SingleRequestTransformer<Model<SnoreNoiseChartBean>>())
                .a(subscriber);
    }
}
