/*
 * Declares the account-closing, statistics and export calls as Retrofit suspend functions. Every
 * form-encoded call sends its map as the POST body, and every call but the export returns the
 * server's BaseModel wrapper. Paths that start with "/" resolve from the host root; the others
 * resolve from the base URL's path.
 */
package com.calrofen.common.https


import com.calrofen.common.entity.BloodSugarMultiDayDataEntity
import com.calrofen.common.entity.LifeDataAnalyzeEntity
import com.calrofen.common.entity.SyncBloodSugarEntity
import com.calrofen.retrofit.BaseModel


import okhttp3.ResponseBody



import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

/**
 * Retrofit service whose methods are Kotlin suspend functions.
 */
interface ApiServiceCommon {
    /**
     * Closing an account returns no data in the reply, hence BaseModel<Unit>.
     */
    @FormUrlEncoded
    @POST("api/user/closeUser")
    suspend fun deleteUser(@FieldMap deleteUserMap: Map<String, String>): BaseModel<Unit>

    @FormUrlEncoded
    @POST("api/follow/closeFollow")
    suspend fun deleteUserFollow(@FieldMap deleteUserFollow: Map<String, String>): BaseModel<Unit>

    @POST("/api/Bloodsugar/export")
    @Streaming
    suspend fun bloodSugarExport(@QueryMap bloodSugarExport: Map<String, String>): ResponseBody


    @FormUrlEncoded
    @POST("/api/bloodsugar/getPeriodData")
    suspend fun getBloodSugarDataFromDeviceIdKotlin(@FieldMap fieldMap: Map<String, String>): BaseModel<SyncBloodSugarEntity>

    @FormUrlEncoded
    @POST("/api/bloodsugar/getDataStatByDates")
    suspend fun getBloodSugarMultiDays(@FieldMap fieldMap: Map<String, String>): BaseModel<BloodSugarMultiDayDataEntity>

    @FormUrlEncoded
    @POST("/api/sports_record/getRecordAnalysis")
    suspend fun getSportDataAnalyze(@FieldMap fieldMap: Map<String, String>): BaseModel<LifeDataAnalyzeEntity>

    @FormUrlEncoded
    @POST("/api/food_record/getRecordAnalysis")
    suspend fun getFoodDataAnalyze(@FieldMap fieldMap: Map<String, String>): BaseModel<LifeDataAnalyzeEntity>

    @FormUrlEncoded
    @POST("/api/medicine_record/getRecordAnalysis")
    suspend fun getMedicineDataAnalyze(@FieldMap fieldMap: Map<String, String>): BaseModel<LifeDataAnalyzeEntity>

}
