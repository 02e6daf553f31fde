package com.calrofen.app.https;

import com.calrofen.app.entity.FriendFollowEntity;
import com.calrofen.app.entity.HeartbeatEntity;
import com.calrofen.app.entity.LifeHistoryDayEntity;
import com.calrofen.app.entity.LifeInfoEntity;
import com.calrofen.app.entity.MessageAlarmEntity;
import com.calrofen.app.entity.ServiceInfoEntity;
import com.calrofen.common.entity.BloodSugarDayDataEntity;
import com.calrofen.common.entity.BloodSugarMultiDayDataEntity;
import com.calrofen.common.entity.BloodSugarTimeEntity;
import com.calrofen.common.entity.CountryInfoEntity;
import com.calrofen.common.entity.DeviceCodeEntity;
import com.calrofen.common.entity.DeviceEntity;
import com.calrofen.common.entity.ReportInfoEntity;
import com.calrofen.common.entity.SyncBloodSugarEntity;
import com.calrofen.common.entity.UploadEntity;
import com.calrofen.common.entity.UserEntity;
import com.calrofen.retrofit.BaseModel;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

public interface ApiService {
   /**
    * An absolute URL overrides the client's base URL, so this call always goes to this host
    * whatever base the client is built with.
    */
   @POST("https://api.example/api/country/getList")
   @FormUrlEncoded
   @Nullable
   Object getCountryList(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<List<CountryInfoEntity>>> continuation);

   /**
    * Relative path: resolved under the base URL's own path, so changing that path moves these
    * calls but not the "/"-prefixed ones.
    */
   @POST("api/msg/bsAlarmList")
   @FormUrlEncoded
   @Nullable
   Object getMessageInfoData(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<List<MessageAlarmEntity>>> continuation);

   @POST("api/news/index")
   @FormUrlEncoded
   @Nullable
   Object getServiceList(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<List<ServiceInfoEntity>>> continuation);

   @POST("api/user/login")
   @FormUrlEncoded
   @Nullable
   Object loginEmail(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<UserEntity>> continuation);

   @POST("api/user/register")
   @FormUrlEncoded
   @Nullable
   Object createEmailAccount(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<UserEntity>> continuation);

   @POST("api/user/thirdLogin")
   @FormUrlEncoded
   @Nullable
   Object loginGoogle(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<UserEntity>> continuation);

   @POST("api/user/thirdRegister")
   @FormUrlEncoded
   @Nullable
   Object createGoogleAccount(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<UserEntity>> continuation);

   /**
    * A BaseModel<Unit> reply carries no payload; the caller learns only what BaseModel itself
    * reports.
    */
   @POST("/api/email/verify_code")
   @FormUrlEncoded
   @Nullable
   Object verifyCode(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("api/user/getuserinfo")
   @FormUrlEncoded
   @Nullable
   Object getUserInfo(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<UserEntity>> continuation);

   @POST("/api/email/send")
   @FormUrlEncoded
   @Nullable
   Object sendEmailCode(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("api/user/foundPassword")
   @FormUrlEncoded
   @Nullable
   Object foundPassword(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("api/user/updateinfo")
   @FormUrlEncoded
   @Nullable
   Object updateInfo(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<UserEntity>> continuation);

   @POST("api/user/updatePassword")
   @FormUrlEncoded
   @Nullable
   Object updatePassword(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("api/user/settarget")
   @FormUrlEncoded
   @Nullable
   Object setBloodSugarTarget(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("/api/follow_record/invite")
   @FormUrlEncoded
   @Nullable
   Object friendInvite(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("api/user/logout")
   @FormUrlEncoded
   @Nullable
   Object logout(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("/api/user/closeFinishTip")
   @FormUrlEncoded
   @Nullable
   Object closeFinishTip(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("/api/device/uploadbtlog")
   @FormUrlEncoded
   @Nullable
   Object uploadLog(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("/api/device/getReportList")
   @FormUrlEncoded
   @Nullable
   Object getReportList(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<List<ReportInfoEntity>>> continuation);

   @POST("/api/device/getDeviceList")
   @FormUrlEncoded
   @Nullable
   Object getDeviceList(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<List<DeviceEntity>>> continuation);

   @POST("/api/device/bind")
   @FormUrlEncoded
   @Nullable
   Object bindDevice(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<DeviceEntity>> continuation);

   @POST("/api/device/unbind")
   @FormUrlEncoded
   @Nullable
   Object unbindDevice(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("/api/equipment/getInfoBySn")
   @FormUrlEncoded
   @Nullable
   Object getDeviceInfoFromSN(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<DeviceCodeEntity>> continuation);

   @POST("/api/bloodsugar/getRtData")
   @FormUrlEncoded
   @Nullable
   Object getBloodSugarDataTime(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<BloodSugarTimeEntity>> continuation);

   @POST("/api/bloodsugar/getPeriodData")
   @FormUrlEncoded
   @Nullable
   Object getBloodSugarDataFromDeviceIdKotlin(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<SyncBloodSugarEntity>> continuation);

   /**
    * Returns an RxJava Observable instead of suspending. The request is sent only on subscription,
    * and each new subscription sends it again.
    */
   @POST("/api/bloodsugar/batchadd")
   @FormUrlEncoded
   @NotNull
   Observable<BaseModel<HeartbeatEntity>> uploadBloodSugar(@FieldMap @NotNull Map<String, String> fields);

   /**
    * Posts to the same batchadd endpoint as uploadBloodSugar but parses the reply as
    * SyncBloodSugarEntity. A change to that endpoint affects both methods.
    */
   @POST("/api/bloodsugar/batchadd")
   @FormUrlEncoded
   @NotNull
   Observable<BaseModel<SyncBloodSugarEntity>> getBloodSugarDataFromDeviceIdRxjava(@FieldMap @NotNull Map<String, String> fields);

   /**
    * Same endpoint as getBloodSugarDataTime, offered as an Observable for callers outside
    * coroutines.
    */
   @POST("/api/bloodsugar/getRtData")
   @FormUrlEncoded
   @NotNull
   Observable<BaseModel<BloodSugarTimeEntity>> getBloodSugarDataTimeRxjava(@FieldMap @NotNull Map<String, String> fields);

   @POST("/api/bloodsugar/getDataByDate")
   @FormUrlEncoded
   @Nullable
   Object getBloodSugarDataDate(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<BloodSugarDayDataEntity>> continuation);

   @POST("/api/bloodsugar/getDataStatByDates")
   @FormUrlEncoded
   @Nullable
   Object getBloodSugarMultiDays(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<BloodSugarMultiDayDataEntity>> continuation);

   @POST("/api/Bloodsugar/export")
   @Streaming
   @Nullable
   Object bloodSugarExport(@QueryMap @NotNull Map<String, String> query, @NotNull Continuation<? super ResponseBody> continuation);

   @POST("/api/life_record/getDayList")
   @FormUrlEncoded
   @Nullable
   Object getLifeHistoryDay(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<LifeHistoryDayEntity>> continuation);

   @POST("/api/follow_record/followerList")
   @FormUrlEncoded
   @Nullable
   Object getFriendFollowList(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<List<FriendFollowEntity>>> continuation);

   @POST("/api/sports_record/simpleAdd")
   @FormUrlEncoded
   @Nullable
   Object addSport(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("/api/medicine_record/simpleAdd")
   @FormUrlEncoded
   @Nullable
   Object addMedicine(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("/api/pure_finger_blood/add")
   @FormUrlEncoded
   @Nullable
   Object addFingertip(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("/api/food_record/simpleAdd")
   @FormUrlEncoded
   @Nullable
   Object addFood(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("/api/sports_record/getRecordInfo")
   @FormUrlEncoded
   @Nullable
   Object getRecordSport(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<LifeInfoEntity>> continuation);

   @POST("/api/medicine_record/getRecordInfo")
   @FormUrlEncoded
   @Nullable
   Object getRecordMedicine(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<LifeInfoEntity>> continuation);

   @POST("/api/pure_finger_blood/getRecordInfo")
   @FormUrlEncoded
   @Nullable
   Object getRecordFingertip(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<LifeInfoEntity>> continuation);

   @POST("/api/food_record/getRecordInfo")
   @FormUrlEncoded
   @Nullable
   Object getRecordFood(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<LifeInfoEntity>> continuation);

   @POST("/api/sports_record/delete")
   @FormUrlEncoded
   @Nullable
   Object deleteSport(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("/api/medicine_record/delete")
   @FormUrlEncoded
   @Nullable
   Object deleteMedicine(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("/api/pure_finger_blood/delete")
   @FormUrlEncoded
   @Nullable
   Object deleteFingertip(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("/api/food_record/delete")
   @FormUrlEncoded
   @Nullable
   Object deleteFood(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("/api/follow_record/delete")
   @FormUrlEncoded
   @Nullable
   Object deleteFriendFollow(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("/api/user/setAlertRange")
   @FormUrlEncoded
   @Nullable
   Object setAlertRange(@FieldMap @NotNull Map<String, String> fields, @NotNull Continuation<? super BaseModel<Unit>> continuation);

   @POST("/api/upload/single")
   @Multipart
   @Nullable
   Object uploadFile(@Part @NotNull List<MultipartBody.Part> parts, @NotNull Continuation<? super BaseModel<UploadEntity>> continuation);
}
