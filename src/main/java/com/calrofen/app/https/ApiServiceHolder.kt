package com.calrofen.app.https

import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.retrofit.RetrofitManager

/**
 * The one holder of the app's ApiService. Each read first brings RetrofitManager's base URL in
 * line with the one ApiManagerCommon keeps (the user's region), so calls follow a region change.
 */
object ApiServiceHolder {

    private val apiService: ApiService by lazy { RetrofitManager.createService(ApiService::class.java) }

    val service: ApiService
        get() {
            ApiManagerCommon.updateBaseUrl()
            return apiService
        }
}
