/*
 * Declares the server endpoints as a Retrofit interface whose paths resolve against ApiClient's
 * base URL. ApiClient.getApi turns it into a proxy, and the interceptors of the chosen setup
 * decide which headers and cookies go with each call. Every method returns an RxJava Observable
 * whose call runs only when it is subscribed. Gson parses each body into a Model wrapping the
 * given bean, except in getCaptcha, which hands back the raw body. GET methods send their
 * arguments as query parameters, and FormUrlEncoded POST methods send them as form fields.
 */
package com.lorvelia.mh.service.api;

import okhttp3.ResponseBody;

import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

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

import io.reactivex.Observable;

import java.util.Map;

public interface ApiService2 {

    /**
     * Each map entry becomes one query parameter; Retrofit rejects a null map or a null key or
     * value rather than skipping it.
     */
    @retrofit2.http.GET("report-monthly/summary")
    Observable<Model<MonthSummaryBean>> getMonthSummary(@QueryMap Map<String, String> map);

    @retrofit2.http.GET("report-monthly/sleep-duration")
    Observable<Model<SleepTimeBean>> getMonthSleepDuration(@QueryMap Map<String, String> map);

    @retrofit2.http.GET("report-monthly/sleep-cycle")
    Observable<Model<SleepCycleBean>> getMonthSleepCycle(@QueryMap Map<String, String> map);

    @retrofit2.http.GET("report-monthly/get-sound-record")
    Observable<Model<SnoreNoiseChartBean>> getMonthSnoreRecord(@QueryMap Map<String, String> map);


    /**
     * No Gson conversion here: the caller gets the raw ResponseBody and must read and close it.
     */
    @retrofit2.http.GET("user/get-captcha")
    Observable<ResponseBody> getCaptcha();

    /**
     * The int is sent as text, for example type=3 in the query string.
     */
    @retrofit2.http.GET("user/get-upload-file-token")
    Observable<Model<UploadTokenFileBean>> getUploadFileToken(@Query("type") int type);

    /**
     * Retrofit refuses Field and FieldMap parameters without FormUrlEncoded; each map entry
     * becomes one form field in the body.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("user/regist-mobile")
    Observable<Model<LoginRegisterBean>> registMobile(@retrofit2.http.FieldMap Map<String, String> map);

    /**
     * Sends the single form field captcha_code.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("user/visitor-login")
    Observable<Model<LoginRegisterBean>> visitorLogin(@retrofit2.http.Field("captcha_code") String captchaCode);

    /**
     * Both keys travel as query parameters of a GET, so they are part of the request URL.
     */
    @retrofit2.http.GET("app-key/get-token")
    Observable<Model<TokenBean>> getAppKeyToken(@Query("access_key") String accessKey, @Query("secret_key") String secretKey);

    /**
     * login, visitorLogin, thirdPartLogin and both register calls all yield LoginRegisterBean, so
     * one result type covers every sign-in path.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("user/login")
    Observable<Model<LoginRegisterBean>> login(@retrofit2.http.FieldMap Map<String, String> map);

    /**
     * A POST with no parameters and no form annotation; Retrofit sends an empty body.
     */
    @POST("user/logout")
    Observable<Model<String>> logout();

    @retrofit2.http.GET("user/get-upload-token")
    Observable<Model<UploadTokenBean>> getUploadToken();

    @retrofit2.http.FormUrlEncoded
    @POST("user/regist-email-with-code")
    Observable<Model<LoginRegisterBean>> registEmailWithCode(@retrofit2.http.FieldMap Map<String, String> map);

    @retrofit2.http.GET("user/get-user")
    Observable<Model<UserBean>> getUser();

    @retrofit2.http.GET("user/get-binding-map")
    Observable<Model<BindMapBean>> getBindingMap();

    /**
     * Whatever key is passed, the response is parsed as VersionBean.
     */
    @retrofit2.http.GET("org-config/get-value-by-key")
    Observable<Model<VersionBean>> getValueByKey(@Query("key") String key);

    @retrofit2.http.FormUrlEncoded
    @POST("user/check-mobile-exists")
    Observable<Model<AccountExistBean>> checkMobileExists(@retrofit2.http.Field("mobile") String mobile);

    @retrofit2.http.FormUrlEncoded
    @POST("user/check-email-exists")
    Observable<Model<AccountExistBean>> checkEmailExists(@retrofit2.http.Field("email") String email);

    @retrofit2.http.FormUrlEncoded
    @POST("user/send-mobile-code")
    Observable<Model<String>> sendMobileCode(@retrofit2.http.FieldMap Map<String, String> map);

    @retrofit2.http.FormUrlEncoded
    @POST("user/send-email-code")
    Observable<Model<String>> sendEmailCode(@retrofit2.http.FieldMap Map<String, String> map);

    @retrofit2.http.FormUrlEncoded
    @POST("user/check-mobile-code")
    Observable<Model<String>> checkMobileCode(@retrofit2.http.FieldMap Map<String, String> map);

    @retrofit2.http.FormUrlEncoded
    @POST("user/change-password-by-mobile-code")
    Observable<Model<String>> changePasswordByMobileCode(@retrofit2.http.FieldMap Map<String, String> map);

    @retrofit2.http.FormUrlEncoded
    @POST("user/reset-password-by-email-for-app")
    Observable<Model<String>> resetPasswordByEmailForApp(@retrofit2.http.FieldMap Map<String, String> map);


    @retrofit2.http.FormUrlEncoded
    @POST("user/edit")
    Observable<Model<String>> editUser(@retrofit2.http.FieldMap Map<String, String> map);

    @retrofit2.http.FormUrlEncoded
    @POST("user/check-email-code")
    Observable<Model<String>> checkEmailCode(@retrofit2.http.FieldMap Map<String, String> map);

    @retrofit2.http.FormUrlEncoded
    @POST("user/third-part-login")
    Observable<Model<LoginRegisterBean>> thirdPartLogin(@retrofit2.http.FieldMap Map<String, String> map);

    @retrofit2.http.FormUrlEncoded
    @POST("user/bind-mobile")
    Observable<Model<String>> bindMobile(@retrofit2.http.FieldMap Map<String, String> map);

    @retrofit2.http.FormUrlEncoded
    @POST("user/bind-email")
    Observable<Model<String>> bindEmail(@retrofit2.http.FieldMap Map<String, String> map);

    @retrofit2.http.FormUrlEncoded
    @POST("user/bind-third-part-account")
    Observable<Model<String>> bindThirdPartAccount(@retrofit2.http.FieldMap Map<String, String> map);

    /**
     * The Java parameter is named platform, but the form field sent is type.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("user/unbind-account")
    Observable<Model<String>> unbindAccount(@retrofit2.http.Field("type") String platform);

    @retrofit2.http.FormUrlEncoded
    @POST("user/add-feedback")
    Observable<Model<String>> addFeedback(@retrofit2.http.FieldMap Map<String, String> map);

    @retrofit2.http.FormUrlEncoded
    @POST("user/update-user-extra-column")
    Observable<Model<String>> updateUserExtraColumn(@retrofit2.http.FieldMap Map<String, String> map);

    @retrofit2.http.GET("tool/get-weather")
    Observable<Model<WeatherBean>> getWeather(@QueryMap Map<String, String> map);

    /**
     * The daily calls use their own bean types, while the weekly and monthly calls share
     * SleepTimeBean, SleepCycleBean and SnoreNoiseChartBean.
     */
    @retrofit2.http.GET("report-daily/summary")
    Observable<Model<DaySummaryBean>> getDaySummary(@QueryMap Map<String, String> map);

    @retrofit2.http.GET("report-daily/sleep-cycle")
    Observable<Model<DaySleepCycleBean>> getDaySleepCycle(@QueryMap Map<String, String> map);

    @retrofit2.http.GET("report-daily/get-sound-record-of-snore-sycle")
    Observable<Model<DaySnoreBean>> getDaySnoreRecord(@QueryMap Map<String, String> map);


    /**
     * The same int job_id goes out here through Field and in checkDealClassicDataFileStatus
     * through Query, so both calls must carry the id of one job.
     */
    @retrofit2.http.FormUrlEncoded
    @POST("report/deal-classic-data-file")
    Observable<Model<String>> dealClassicDataFile(@retrofit2.http.Field("job_id") int jobId);

    @retrofit2.http.GET("report/check-deal-classic-data-file-status")
    Observable<Model<DealFileResultBean>> checkDealClassicDataFileStatus(@Query("job_id") int jobId);

    @retrofit2.http.GET("report/get-chunyu-text")
    Observable<Model<ChunYuBean>> getChunYuText(@QueryMap Map<String, String> map);

    /**
     * The weekly calls mirror the monthly ones path for path, under report-weekly instead of
     * report-monthly.
     */
    @retrofit2.http.GET("report-weekly/summary")
    Observable<Model<WeekSummaryBean>> getWeekSummary(@QueryMap Map<String, String> map);

    @retrofit2.http.GET("report-weekly/sleep-duration")
    Observable<Model<SleepTimeBean>> getWeekSleepDuration(@QueryMap Map<String, String> map);

    @retrofit2.http.GET("report-weekly/sleep-cycle")
    Observable<Model<SleepCycleBean>> getWeekSleepCycle(@QueryMap Map<String, String> map);

    @retrofit2.http.GET("report-weekly/get-sound-record")
    Observable<Model<SnoreNoiseChartBean>> getWeekSnoreRecord(@QueryMap Map<String, String> map);
}
