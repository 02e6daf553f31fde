package com.calrofen.retrofit

/**
 * Result of a request made through RetrofitManager.requestRxjava.
 */
interface ApiCallback<T> {
    fun onSuccess(data: T?)
    fun onError(code: Int, message: String)
    fun onComplete()
}
