/*
 * Declares the app's HTTP endpoints as a Retrofit interface: each method names one POST path, and
 * Retrofit builds the implementation at run time. Most methods send the caller's map as form
 * fields and suspend until the reply is parsed into a BaseModel that wraps an entity, a list or
 * Unit. Three methods return RxJava Observables instead, one streams a raw body, and one uploads
 * multipart parts. Callers build every field map themselves, because the interface adds no fields
 * of its own.
 */
package com.calrofen.app.https

import com.calrofen.app.entity.FriendFollowEntity
import com.calrofen.app.entity.HeartbeatEntity
import com.calrofen.app.entity.LifeHistoryDayEntity
import com.calrofen.app.entity.LifeInfoEntity
import com.calrofen.app.entity.MessageAlarmEntity
import com.calrofen.app.entity.ServiceInfoEntity
import com.calrofen.common.entity.BloodSugarDayDataEntity
import com.calrofen.common.entity.BloodSugarMultiDayDataEntity
import com.calrofen.common.entity.BloodSugarTimeEntity
import com.calrofen.common.entity.CountryInfoEntity
import com.calrofen.common.entity.DeviceCodeEntity
import com.calrofen.common.entity.DeviceEntity
import com.calrofen.common.entity.ReportInfoEntity
import com.calrofen.common.entity.SyncBloodSugarEntity
import com.calrofen.common.entity.UploadEntity
import com.calrofen.common.entity.UserEntity
import com.calrofen.retrofit.BaseModel

import io.reactivex.rxjava3.core.Observable



import okhttp3.MultipartBody
import okhttp3.ResponseBody


import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

/**
 * ApiServiceHolder gets one implementation through RetrofitManager.createService and reuses it, so
 * every method here shares that client's base URL, converters and callbacks.
 */
interface ApiService {
   /**
    * An absolute URL overrides the client's base URL, so this call always goes to this host
    * whatever base the client is built with.
    */
   @POST("https://api.example/api/country/getList")
   @FormUrlEncoded
   suspend fun getCountryList(@FieldMap fields: Map<String, String>): BaseModel<List<CountryInfoEntity>>

   /**
    * Relative path: resolved under the base URL's own path, so changing that path moves these
    * calls but not the "/"-prefixed ones.
    */
   @POST("api/msg/bsAlarmList")
   @FormUrlEncoded
   suspend fun getMessageInfoData(@FieldMap fields: Map<String, String>): BaseModel<List<MessageAlarmEntity>>

   /**
    * The reply's data is parsed as a list. Each map entry goes out as a form field under exactly
    * the key the caller gives it.
    */
   @POST("api/news/index")
   @FormUrlEncoded
   suspend fun getServiceList(@FieldMap fields: Map<String, String>): BaseModel<List<ServiceInfoEntity>>

   /**
    * The four login and registration calls below all parse their reply into UserEntity, so a
    * change to that entity's fields reaches each of them.
    */
   @POST("api/user/login")
   @FormUrlEncoded
   suspend fun loginEmail(@FieldMap fields: Map<String, String>): BaseModel<UserEntity>

   @POST("api/user/register")
   @FormUrlEncoded
   suspend fun createEmailAccount(@FieldMap fields: Map<String, String>): BaseModel<UserEntity>

   @POST("api/user/thirdLogin")
   @FormUrlEncoded
   suspend fun loginGoogle(@FieldMap fields: Map<String, String>): BaseModel<UserEntity>

   @POST("api/user/thirdRegister")
   @FormUrlEncoded
   suspend fun createGoogleAccount(@FieldMap fields: Map<String, String>): BaseModel<UserEntity>

   /**
    * A BaseModel<Unit> reply carries no payload; the caller learns only what BaseModel itself
    * reports.
    */
   @POST("/api/email/verify_code")
   @FormUrlEncoded
   suspend fun verifyCode(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   /**
    * getUserInfo and updateInfo also parse into UserEntity, so an update hands back the same shape
    * as a fresh read.
    */
   @POST("api/user/getuserinfo")
   @FormUrlEncoded
   suspend fun getUserInfo(@FieldMap fields: Map<String, String>): BaseModel<UserEntity>

   /**
    * sendEmailCode and verifyCode are both rooted at the host, while foundPassword and the other
    * user paths around them stay relative.
    */
   @POST("/api/email/send")
   @FormUrlEncoded
   suspend fun sendEmailCode(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("api/user/foundPassword")
   @FormUrlEncoded
   suspend fun foundPassword(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("api/user/updateinfo")
   @FormUrlEncoded
   suspend fun updateInfo(@FieldMap fields: Map<String, String>): BaseModel<UserEntity>

   @POST("api/user/updatePassword")
   @FormUrlEncoded
   suspend fun updatePassword(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("api/user/settarget")
   @FormUrlEncoded
   suspend fun setBloodSugarTarget(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("/api/follow_record/invite")
   @FormUrlEncoded
   suspend fun friendInvite(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("api/user/logout")
   @FormUrlEncoded
   suspend fun logout(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("/api/user/closeFinishTip")
   @FormUrlEncoded
   suspend fun closeFinishTip(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("/api/device/uploadbtlog")
   @FormUrlEncoded
   suspend fun uploadLog(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("/api/device/getReportList")
   @FormUrlEncoded
   suspend fun getReportList(@FieldMap fields: Map<String, String>): BaseModel<List<ReportInfoEntity>>

   /**
    * getDeviceList parses a list of DeviceEntity, bindDevice parses a single DeviceEntity, and
    * unbindDevice returns no payload.
    */
   @POST("/api/device/getDeviceList")
   @FormUrlEncoded
   suspend fun getDeviceList(@FieldMap fields: Map<String, String>): BaseModel<List<DeviceEntity>>

   @POST("/api/device/bind")
   @FormUrlEncoded
   suspend fun bindDevice(@FieldMap fields: Map<String, String>): BaseModel<DeviceEntity>

   @POST("/api/device/unbind")
   @FormUrlEncoded
   suspend fun unbindDevice(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   /**
    * This reply is parsed as DeviceCodeEntity, not DeviceEntity, so its fields are separate from
    * the device list's.
    */
   @POST("/api/equipment/getInfoBySn")
   @FormUrlEncoded
   suspend fun getDeviceInfoFromSN(@FieldMap fields: Map<String, String>): BaseModel<DeviceCodeEntity>

   @POST("/api/bloodsugar/getRtData")
   @FormUrlEncoded
   suspend fun getBloodSugarDataTime(@FieldMap fields: Map<String, String>): BaseModel<BloodSugarTimeEntity>

   @POST("/api/bloodsugar/getPeriodData")
   @FormUrlEncoded
   suspend fun getBloodSugarDataFromDeviceIdKotlin(@FieldMap fields: Map<String, String>): BaseModel<SyncBloodSugarEntity>

   /**
    * Returns an RxJava Observable instead of suspending. The request is sent only on subscription,
    * and each new subscription sends it again.
    */
   @POST("/api/bloodsugar/batchadd")
   @FormUrlEncoded
   fun uploadBloodSugar(@FieldMap fields: Map<String, String>): Observable<BaseModel<HeartbeatEntity>>

   /**
    * Posts to the same getPeriodData endpoint as getBloodSugarDataFromDeviceIdKotlin and parses
    * the reply as SyncBloodSugarEntity. A change to that endpoint affects both methods.
    */
   @POST("/api/bloodsugar/getPeriodData")
   @FormUrlEncoded
   fun getBloodSugarDataFromDeviceIdRxjava(@FieldMap fields: Map<String, String>): Observable<BaseModel<SyncBloodSugarEntity>>

   /**
    * Same endpoint as getBloodSugarDataTime, offered as an Observable for callers outside
    * coroutines.
    */
   @POST("/api/bloodsugar/getRtData")
   @FormUrlEncoded
   fun getBloodSugarDataTimeRxjava(@FieldMap fields: Map<String, String>): Observable<BaseModel<BloodSugarTimeEntity>>

   /**
    * getBloodSugarDataDate parses a single day's entity; getBloodSugarMultiDays below parses a
    * multi-day one.
    */
   @POST("/api/bloodsugar/getDataByDate")
   @FormUrlEncoded
   suspend fun getBloodSugarDataDate(@FieldMap fields: Map<String, String>): BaseModel<BloodSugarDayDataEntity>

   @POST("/api/bloodsugar/getDataStatByDates")
   @FormUrlEncoded
   suspend fun getBloodSugarMultiDays(@FieldMap fields: Map<String, String>): BaseModel<BloodSugarMultiDayDataEntity>

   @POST("/api/Bloodsugar/export")
   @Streaming
   suspend fun bloodSugarExport(@QueryMap query: Map<String, String>): ResponseBody

   /**
    * Day history is parsed as LifeHistoryDayEntity. Follower records are parsed as a list of
    * FriendFollowEntity.
    */
   @POST("/api/life_record/getDayList")
   @FormUrlEncoded
   suspend fun getLifeHistoryDay(@FieldMap fields: Map<String, String>): BaseModel<LifeHistoryDayEntity>

   @POST("/api/follow_record/followerList")
   @FormUrlEncoded
   suspend fun getFriendFollowList(@FieldMap fields: Map<String, String>): BaseModel<List<FriendFollowEntity>>

   /**
    * The sport, medicine and food records use simpleAdd, while fingertip readings use their own
    * add path. All four replies carry no payload.
    */
   @POST("/api/sports_record/simpleAdd")
   @FormUrlEncoded
   suspend fun addSport(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("/api/medicine_record/simpleAdd")
   @FormUrlEncoded
   suspend fun addMedicine(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("/api/pure_finger_blood/add")
   @FormUrlEncoded
   suspend fun addFingertip(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("/api/food_record/simpleAdd")
   @FormUrlEncoded
   suspend fun addFood(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   /**
    * All four getRecordInfo calls parse into the same LifeInfoEntity, whatever the record kind.
    */
   @POST("/api/sports_record/getRecordInfo")
   @FormUrlEncoded
   suspend fun getRecordSport(@FieldMap fields: Map<String, String>): BaseModel<LifeInfoEntity>

   @POST("/api/medicine_record/getRecordInfo")
   @FormUrlEncoded
   suspend fun getRecordMedicine(@FieldMap fields: Map<String, String>): BaseModel<LifeInfoEntity>

   @POST("/api/pure_finger_blood/getRecordInfo")
   @FormUrlEncoded
   suspend fun getRecordFingertip(@FieldMap fields: Map<String, String>): BaseModel<LifeInfoEntity>

   @POST("/api/food_record/getRecordInfo")
   @FormUrlEncoded
   suspend fun getRecordFood(@FieldMap fields: Map<String, String>): BaseModel<LifeInfoEntity>

   /**
    * All five deletes return BaseModel<Unit>, so the outcome is known only from what BaseModel
    * reports.
    */
   @POST("/api/sports_record/delete")
   @FormUrlEncoded
   suspend fun deleteSport(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("/api/medicine_record/delete")
   @FormUrlEncoded
   suspend fun deleteMedicine(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("/api/pure_finger_blood/delete")
   @FormUrlEncoded
   suspend fun deleteFingertip(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("/api/food_record/delete")
   @FormUrlEncoded
   suspend fun deleteFood(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("/api/follow_record/delete")
   @FormUrlEncoded
   suspend fun deleteFriendFollow(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("/api/user/setAlertRange")
   @FormUrlEncoded
   suspend fun setAlertRange(@FieldMap fields: Map<String, String>): BaseModel<Unit>

   @POST("/api/upload/single")
   @Multipart
   suspend fun uploadFile(@Part parts: List<MultipartBody.Part>): BaseModel<UploadEntity>
}
