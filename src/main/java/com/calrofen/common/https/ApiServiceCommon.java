package com.calrofen.common.https;

import kotlin.coroutines.Continuation;

import com.calrofen.common.entity.BloodSugarMultiDayDataEntity;
import com.calrofen.common.entity.LifeDataAnalyzeEntity;
import com.calrofen.common.entity.SyncBloodSugarEntity;
import com.calrofen.retrofit.BaseModel;

import java.util.Map;

import okhttp3.ResponseBody;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

/**
 * Retrofit service whose methods are Kotlin suspend functions seen from Java. Each takes a
 * Continuation as its last parameter and returns Object.
 */
public interface ApiServiceCommon {
    /**
     * Form-encoded, so every map entry is sent as one field of the request body.
     */
    @FormUrlEncoded
    @POST("api/user/closeUser")
    @Nullable
    Object deleteUser(@FieldMap @NotNull Map<String, String> deleteUserMap,
            @NotNull Continuation<? super BaseModel<Unit>> continuation);

    @FormUrlEncoded
    @POST("api/follow/closeFollow")
    @Nullable
    Object deleteUserFollow(@FieldMap @NotNull Map<String, String> deleteUserFollow,
            @NotNull Continuation<? super BaseModel<Unit>> continuation);

    @POST("/api/Bloodsugar/export")
    @Streaming
    @Nullable
    Object bloodSugarExport(@QueryMap @NotNull Map<String, String> bloodSugarExport,
            @NotNull Continuation<? super ResponseBody> continuation);


    /**
     * A path starting with "/" resolves from the host root of the base URL. The first two paths,
     * without it, resolve relative to the base URL's path.
     */
    @FormUrlEncoded
    @POST("/api/bloodsugar/getPeriodData")
    @Nullable
    Object getBloodSugarDataFromDeviceIdKotlin(@FieldMap @NotNull Map<String, String> fieldMap,
            @NotNull Continuation<? super BaseModel<SyncBloodSugarEntity>> continuation);

    @FormUrlEncoded
    @POST("/api/bloodsugar/getDataStatByDates")
    @Nullable
    Object getBloodSugarMultiDays(@FieldMap @NotNull Map<String, String> fieldMap,
            @NotNull Continuation<? super BaseModel<BloodSugarMultiDayDataEntity>> continuation);

    @FormUrlEncoded
    @POST("/api/sports_record/getRecordAnalysis")
    @Nullable
    Object getSportDataAnalyze(@FieldMap @NotNull Map<String, String> fieldMap,
            @NotNull Continuation<? super BaseModel<LifeDataAnalyzeEntity>> continuation);

    @FormUrlEncoded
    @POST("/api/food_record/getRecordAnalysis")
    @Nullable
    Object getFoodDataAnalyze(@FieldMap @NotNull Map<String, String> fieldMap,
            @NotNull Continuation<? super BaseModel<LifeDataAnalyzeEntity>> continuation);

    @FormUrlEncoded
    @POST("/api/medicine_record/getRecordAnalysis")
    @Nullable
    Object getMedicineDataAnalyze(@FieldMap @NotNull Map<String, String> fieldMap,
            @NotNull Continuation<? super BaseModel<LifeDataAnalyzeEntity>> continuation);

}
