/*
 * Wraps each remote endpoint in a static call that picks one ApiClient instance by index, runs the
 * request on the RxJava IO scheduler and delivers the result on the Android main thread. Most
 * methods take an Observer and subscribe it themselves: the response goes through ApiErrorMapper
 * on the background thread, and SingleRequestTransformer is applied after the switch to the main
 * thread. refreshToken and the no-argument logout instead return an Observable<Integer> for the
 * caller to subscribe to, and their mapping runs on the main thread. Request parameters, usually a
 * String map, are passed through untouched; this class never builds or checks them.
 */
package com.lorvelia.mh.service.api;

import okhttp3.ResponseBody;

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

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.Map;

/**
 * One static method per endpoint. Except for the token calls, fetchCaptchaBitmap and
 * logout(), every response passes through ApiErrorMapper, so "token_expired" and
 * "has_login" reach the subscriber as errors, not as data.
 */
public class ApiService {
    /**
     * Shared by every method. The index given to getApi is fixed per method: 0 for the token
     * calls, 1 for account checks, codes and passwords, 2 for account data and reports plus
     * visitorLogin, and 3 for the captcha and the other login and registration calls.
     */
    private static final ApiClient client = ApiClient.getInstance();

    /**
     * Writes the token to the "token" preference only when the response carries data, but emits 1
     * in every successful case, so a missing token still looks like success to the caller. Because
     * observeOn comes before flatMap, the preference write runs on the main thread, and the
     * response's error field is never inspected. Nothing in this method subscribes; the caller
     * does.
     */
    public static Observable<Integer> refreshToken() {
        return client.getApi(0).getAppKeyToken("YOUR_APP_KEY", "YOUR_APP_SECRET").subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(new io.reactivex.functions.Function<Model<TokenBean>, io.reactivex.ObservableSource<Integer>>() {
                    @Override
                    public io.reactivex.ObservableSource<Integer> apply(Model<TokenBean> tokenBeanModel) throws Exception {
                        if (tokenBeanModel != null && tokenBeanModel.getData() != null) {
                            PreferenceStore.putValue("token", tokenBeanModel.getData().getToken());
                        }
                        return Observable.just(1);
                    }
                });
    }

    /**
     * Makes the same request as refreshToken, but the subscriber gets the whole model, the token
     * is not stored, and neither ApiErrorMapper nor SingleRequestTransformer is applied.
     */
    public static void fetchToken(Observer<Model<TokenBean>> subscriber) {
        client.getApi(0).getAppKeyToken("YOUR_APP_KEY", "YOUR_APP_SECRET").subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The mobile string goes to checkMobileExists unchanged. The answer arrives as an
     * AccountExistBean inside the model, and a session error code arrives as onError instead.
     */
    public static void checkAccountByPhone(String mobile, Observer<Model<AccountExistBean>> subscriber) {
        // The ApiErrorMapper step sits before observeOn, so it runs on the IO thread and only the
        // final delivery moves to the main thread; every method below that uses ApiErrorMapper
        // keeps this order.
        client.getApi(1).checkMobileExists(mobile).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<AccountExistBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<AccountExistBean>>())
                .subscribe(subscriber);
    }

    /**
     * Email counterpart of checkAccountByPhone on the same api 1 instance; it calls
     * checkEmailExists with the address as given.
     */
    public static void checkAccountByEmail(String email, Observer<Model<AccountExistBean>> subscriber) {
        client.getApi(1).checkEmailExists(email).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<AccountExistBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<AccountExistBean>>())
                .subscribe(subscriber);
    }

    /**
     * Decodes the response bytes into a Bitmap on the IO thread, before observeOn. There is no
     * ApiErrorMapper step because the body is raw bytes, not a Model. If the bytes do not form an
     * image, decodeStream returns null, and RxJava 2's map turns a null result into onError.
     */
    public static void fetchCaptchaBitmap(Observer<Bitmap> subscriber) {
        client.getApi(3).getCaptcha().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new io.reactivex.functions.Function<ResponseBody, Bitmap>() {
                    @Override
                    public Bitmap apply(ResponseBody responseBody) throws Exception {
                        return BitmapFactory.decodeStream(responseBody.byteStream());
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Bitmap>())
                .subscribe(subscriber);
    }

    /**
     * Sends captchaCode as its only argument, and it goes to api 2 rather than api 3 like the
     * other login calls.
     */
    public static void visitorLogin(String captchaCode, Observer<Model<LoginRegisterBean>> subscriber) {
        client.getApi(2)
                .visitorLogin(captchaCode).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<LoginRegisterBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<LoginRegisterBean>>())
                .subscribe(subscriber);
    }

    /**
     * Login, third-party login and the two registrations all return LoginRegisterBean through api 3.
     */
    public static void login(Map<String, String> params, Observer<Model<LoginRegisterBean>> subscriber) {
        // The params map is sent to the endpoint unchanged, so its keys and values are set
        // entirely by the caller.
        client.getApi(3)
                .login(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<LoginRegisterBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<LoginRegisterBean>>())
                .subscribe(subscriber);
    }

    /**
     * Calls thirdPartLogin. Apart from the endpoint it matches login, including the
     * LoginRegisterBean result and the error mapping.
     */
    public static void thirdPartyLogin(Map<String, String> params, Observer<Model<LoginRegisterBean>> subscriber) {
        client.getApi(3)
                .thirdPartLogin(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<LoginRegisterBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<LoginRegisterBean>>())
                .subscribe(subscriber);
    }

    /**
     * Calls registEmailWithCode with the caller's map; the reply is mapped the same way as for
     * login.
     */
    public static void registerByEmail(Map<String, String> params, Observer<Model<LoginRegisterBean>> subscriber) {
        client.getApi(3)
                .registEmailWithCode(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<LoginRegisterBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<LoginRegisterBean>>())
                .subscribe(subscriber);
    }

    /**
     * Calls registMobile; a session code in the reply becomes onError, just as it does for login.
     */
    public static void registerByMobile(Map<String, String> params, Observer<Model<LoginRegisterBean>> subscriber) {
        client.getApi(3)
                .registMobile(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<LoginRegisterBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<LoginRegisterBean>>())
                .subscribe(subscriber);
    }

    /**
     * The verification code and password calls use api 1 and return a Model<String>.
     */
    public static void checkMobileCode(Map<String, String> params, Observer<Model<String>> subscriber) {
        // The subscriber's Model<String> is the only result. Unlike refreshToken, this method
        // keeps no state and stores nothing.
        client.getApi(1)
                .checkMobileCode(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<String>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<String>>())
                .subscribe(subscriber);
    }

    /**
     * Calls sendMobileCode on api 1. This method does not verify any code; checkMobileCode is a
     * separate request.
     */
    public static void sendMobileCode(Map<String, String> params, Observer<Model<String>> subscriber) {
        client.getApi(1)
                .sendMobileCode(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<String>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<String>>())
                .subscribe(subscriber);
    }

    /**
     * Calls resetPasswordByEmailForApp on api 1 with the caller's map as given.
     */
    public static void resetPasswordByEmail(Map<String, String> params, Observer<Model<String>> subscriber) {
        client.getApi(1)
                .resetPasswordByEmailForApp(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<String>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<String>>())
                .subscribe(subscriber);
    }

    /**
     * Calls sendEmailCode on api 1 with the caller's map as given.
     */
    public static void sendEmailCode(Map<String, String> params, Observer<Model<String>> subscriber) {
        client.getApi(1)
                .sendEmailCode(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<String>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<String>>())
                .subscribe(subscriber);
    }


    /**
     * The error mapping turns a session code into onError before the subscriber sees any
     * Model<String>.
     */
    public static void changePasswordByMobileCode(Map<String, String> params, Observer<Model<String>> subscriber) {
        client.getApi(1)
                .changePasswordByMobileCode(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<String>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<String>>())
                .subscribe(subscriber);
    }

    /**
     * Account, upload and report calls from here on use api 2, except checkEmailCode.
     */
    public static void fetchBindMap(Observer<Model<BindMapBean>> subscriber) {
        // Takes no arguments, calls getBindingMap and delivers a BindMapBean.
        client.getApi(2)
                .getBindingMap().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<BindMapBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<BindMapBean>>())
                .subscribe(subscriber);
    }

    public static void unbindAccount(String platform, Observer<Model<String>> subscriber) {
        // The platform string is sent to unbindAccount unchanged; this class does not check it
        // against anything in BindMapBean.
        client.getApi(2)
                .unbindAccount(platform).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<String>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<String>>())
                .subscribe(subscriber);
    }

    /**
     * The int type goes straight to getUploadFileToken without any range check.
     */
    public static void fetchFileUploadToken(int type, Observer<Model<UploadTokenFileBean>> subscriber) {
        // The log call runs before the request is built, whether or not the request later
        // succeeds.
        Logger.info("getFileUpdateToken  ");
        client.getApi(2)
                .getUploadFileToken(type).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<UploadTokenFileBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<UploadTokenFileBean>>())
                .subscribe(subscriber);
    }

    public static void fetchUploadToken(Observer<Model<UploadTokenBean>> subscriber) {
        // Differs from fetchFileUploadToken in taking no type and delivering UploadTokenBean
        // instead of UploadTokenFileBean.
        client.getApi(2)
                .getUploadToken().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<UploadTokenBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<UploadTokenBean>>())
                .subscribe(subscriber);
    }

    public static void checkAppVersion(String key, Observer<Model<VersionBean>> subscriber) {
        // Looks up a value through getValueByKey, and this method fixes the reply type as
        // VersionBean, so any key passed here is read back as a VersionBean.
        client.getApi(2)
                .getValueByKey(key).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<VersionBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<VersionBean>>())
                .subscribe(subscriber);
    }

    public static void bindThirdPartyAccount(Map<String, String> params, Observer<Model<String>> subscriber) {
        // Calls bindThirdPartAccount on api 2, the same instance that fetchBindMap and
        // unbindAccount use.
        client.getApi(2)
                .bindThirdPartAccount(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<String>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<String>>())
                .subscribe(subscriber);
    }

    public static void saveDeviceConfig(Map<String, String> params, Observer<Model<String>> subscriber) {
        // Sends the map to updateUserExtraColumn; the method name and the endpoint name differ, so
        // trace the server call by the endpoint name.
        client.getApi(2)
                .updateUserExtraColumn(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<String>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<String>>())
                .subscribe(subscriber);
    }

    public static void bindMobile(Map<String, String> params, Observer<Model<String>> subscriber) {
        // Calls bindMobile on api 2 with the caller's map and delivers only a Model<String>.
        client.getApi(2)
                .bindMobile(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<String>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<String>>())
                .subscribe(subscriber);
    }

    /**
     * Like the other verification code calls, and unlike the calls around it, this one uses api 1.
     */
    public static void checkEmailCode(Map<String, String> params, Observer<Model<String>> subscriber) {
        client.getApi(1)
                .checkEmailCode(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<String>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<String>>())
                .subscribe(subscriber);
    }

    public static void editUser(Map<String, String> params, Observer<Model<String>> subscriber) {
        // Sends the caller's map to editUser; no local user data or preferences change here.
        client.getApi(2)
                .editUser(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<String>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<String>>())
                .subscribe(subscriber);
    }

    public static void bindEmail(Map<String, String> params, Observer<Model<String>> subscriber) {
        // Calls bindEmail on api 2 with the map as given.
        client.getApi(2)
                .bindEmail(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<String>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<String>>())
                .subscribe(subscriber);
    }

    public static void addFeedback(Map<String, String> params, Observer<Model<String>> subscriber) {
        // Calls addFeedback; like every mapped call, a session error code stops it at
        // ApiErrorMapper.
        client.getApi(2)
                .addFeedback(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<String>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<String>>())
                .subscribe(subscriber);
    }

    public static void fetchWeatherRealTime(Map<String, String> params, Observer<Model<WeatherBean>> subscriber) {
        // Calls getWeather with the caller's map and delivers a WeatherBean; no temperature unit
        // from PreferenceStore.isCelsius is applied here.
        client.getApi(2)
                .getWeather(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<WeatherBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<WeatherBean>>())
                .subscribe(subscriber);
    }

    public static Observable<Integer> logout() {
        // Emits 1 for any response the endpoint returns, ignoring its error field and data,
        // because there is no ApiErrorMapper step; a network failure still arrives as onError. The
        // caller subscribes, and this method does not touch PreferenceStore, so clearSession is a
        // separate step.
        return client.getApi(2)
                .logout().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(new io.reactivex.functions.Function<Model<String>, io.reactivex.ObservableSource<Integer>>() {
                    @Override
                    public io.reactivex.ObservableSource<Integer> apply(Model<String> stringModel) throws Exception {
                        return Observable.just(1);
                    }
                });
    }

    /**
     * Same endpoint as logout(), but mapped through ApiErrorMapper and delivered as the
     * full model.
     */
    public static void logout(Observer<Model<String>> subscriber) {
        // Unlike the Observable variant, a session error code in the reply reaches this subscriber
        // as onError rather than as success.
        client.getApi(2)
                .logout().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<String>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<String>>())
                .subscribe(subscriber);
    }

    /**
     * dealReportFile and checkDealFileResult are keyed by the same jobId.
     */
    public static void dealReportFile(int jobId, Observer<Model<String>> subscriber) {
        // Logs the job id before the request. The id goes to dealClassicDataFile, and only a
        // Model<String> comes back; the DealFileResultBean comes from checkDealFileResult instead.
        Logger.info("dealReportFile  " + jobId);
        client.getApi(2)
                .dealClassicDataFile(jobId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<String>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<String>>())
                .subscribe(subscriber);
    }

    public static void checkDealFileResult(int jobId, Observer<Model<DealFileResultBean>> subscriber) {
        Logger.info("checkDealFileResult  " + jobId);
        // Queries checkDealClassicDataFileStatus once per call; this class does no polling, so
        // repeating the check is up to the caller.
        client.getApi(2)
                .checkDealClassicDataFileStatus(jobId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<DealFileResultBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<DealFileResultBean>>())
                .subscribe(subscriber);
    }

    public static void fetchUserInfo(Observer<Model<UserBean>> subscriber) {
        // Calls getUser on api 2 with no arguments and delivers a UserBean; the stored session
        // preferences are not updated from it here.
        client.getApi(2)
                .getUser().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<UserBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<UserBean>>())
                .subscribe(subscriber);
    }

    // 日报 | 详情

    public static void fetchDaySummary(Map<String, String> params, Observer<Model<DaySummaryBean>> subscriber) {
        // The report calls from here down all take a Map<String, String> chosen by the caller and
        // differ only in endpoint and bean type.
        client.getApi(2)
                .getDaySummary(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<DaySummaryBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<DaySummaryBean>>())
                .subscribe(subscriber);
    }

    public static void fetchDaySleepCycle(Map<String, String> params, Observer<Model<DaySleepCycleBean>> subscriber) {
        // Calls getDaySleepCycle and delivers DaySleepCycleBean, rather than the SleepCycleBean
        // used by the week and month cycle calls.
        client.getApi(2)
                .getDaySleepCycle(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<DaySleepCycleBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<DaySleepCycleBean>>())
                .subscribe(subscriber);
    }

    public static void fetchDaySnore(Map<String, String> params, Observer<Model<DaySnoreBean>> subscriber) {
        // Calls getDaySnoreRecord. The day result is DaySnoreBean, while the week and month snore
        // calls share SnoreNoiseChartBean.
        client.getApi(2)
                .getDaySnoreRecord(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<DaySnoreBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<DaySnoreBean>>())
                .subscribe(subscriber);
    }

    public static void fetchChunYuAdvice(Map<String, String> params, Observer<Model<ChunYuBean>> subscriber) {
        // Calls getChunYuText with the caller's map and delivers a ChunYuBean.
        client.getApi(2)
                .getChunYuText(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<ChunYuBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<ChunYuBean>>())
                .subscribe(subscriber);
    }

    // 周报 | 月报

    public static void fetchWeekSummary(Map<String, String> params, Observer<Model<WeekSummaryBean>> subscriber) {
        // Calls getWeekSummary; fetchMonthSummary below is the same chain with getMonthSummary and
        // MonthSummaryBean.
        client.getApi(2)
                .getWeekSummary(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<WeekSummaryBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<WeekSummaryBean>>())
                .subscribe(subscriber);
    }

    public static void fetchMonthSummary(Map<String, String> params, Observer<Model<MonthSummaryBean>> subscriber) {
        client.getApi(2)
                .getMonthSummary(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<MonthSummaryBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<MonthSummaryBean>>())
                .subscribe(subscriber);
    }

    /**
     * The week and month variants share SleepTimeBean and differ only in the endpoint called. The
     * cycle and snore pairs below follow the same pattern.
     */
    public static void fetchWeekSleepDuration(Map<String, String> params, Observer<Model<SleepTimeBean>> subscriber) {
        client.getApi(2)
                .getWeekSleepDuration(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<SleepTimeBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<SleepTimeBean>>())
                .subscribe(subscriber);
    }

    public static void fetchMonthSleepDuration(Map<String, String> params, Observer<Model<SleepTimeBean>> subscriber) {
        client.getApi(2)
                .getMonthSleepDuration(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<SleepTimeBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<SleepTimeBean>>())
                .subscribe(subscriber);
    }

    public static void fetchMonthSleepCycle(Map<String, String> params, Observer<Model<SleepCycleBean>> subscriber) {
        // The month cycle call comes before the week one here; the two chains differ only in
        // endpoint.
        client.getApi(2)
                .getMonthSleepCycle(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<SleepCycleBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<SleepCycleBean>>())
                .subscribe(subscriber);
    }

    public static void fetchWeekSleepCycle(Map<String, String> params, Observer<Model<SleepCycleBean>> subscriber) {
        client.getApi(2)
                .getWeekSleepCycle(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<SleepCycleBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<SleepCycleBean>>())
                .subscribe(subscriber);
    }

    public static void fetchMonthSnoreRecord(Map<String, String> params, Observer<Model<SnoreNoiseChartBean>> subscriber) {
        // Calls getMonthSnoreRecord with the same SnoreNoiseChartBean type as
        // fetchWeekSnoreRecord.
        client.getApi(2)
                .getMonthSnoreRecord(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<SnoreNoiseChartBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<SnoreNoiseChartBean>>())
                .subscribe(subscriber);
    }

    public static void fetchWeekSnoreRecord(Map<String, String> params, Observer<Model<SnoreNoiseChartBean>> subscriber) {
        // The last report call; like the others, it relies on ApiErrorMapper for session errors
        // and applies SingleRequestTransformer after the switch to the main thread.
        client.getApi(2)
                .getWeekSnoreRecord(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new ApiErrorMapper<SnoreNoiseChartBean>())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(new SingleRequestTransformer<Model<SnoreNoiseChartBean>>())
                .subscribe(subscriber);
    }
}
