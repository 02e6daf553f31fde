/*
 * Builds one shared OkHttp and Retrofit stack and turns wrapped API responses into data or
 * listener calls. Each request passes through the interceptors in the order they were added:
 * User-Agent replacement, rewriting the default host to latestBaseUrl,
 * ApiHosts.RedirectInterceptor, logging, and a response check. Callers get services from
 * createService and run calls through requestRxjava or requestKotlin. Both of these pass the
 * response to handleResponse, which unwraps the data on SUCCESS_CODE and otherwise fires the
 * registered listeners. The listeners and the base URL are object-wide state changed by the
 * setters, while the client and Retrofit are built lazily on first use.
 */
package com.calrofen.retrofit

import android.util.Log
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

object RetrofitManager {

    private const val TAG = "ApiManager"
    private const val TIME_OUT = 15L
    private const val SUCCESS_CODE = 100000
    private const val TOKEN_INVALID_CODE = 200002
    private const val DEFAULT_BASE_URL = "https://test.test.com/"

    @Volatile
    private var latestBaseUrl: String = DEFAULT_BASE_URL

    /**
     * The defaults do nothing, so failures before a setter runs are silent; the Boolean is true
     * for a server business code (handleResponse) and false for a thrown error (requestRxjava,
     * requestKotlin).
     */
    private var onNotifyFail: (Boolean, String) -> Unit = { _, _ -> }
    private var onPrintRequestFail: (String) -> Unit = { }
    private var onTokenExpired: () -> Unit = { }

    /**
     * A single instance is kept, and its failed-request listener is attached only when the client
     * is first built.
     */
    private val loggingInterceptor = LoggingInterceptor()

    /**
     * The client is created on first access of retrofit, and its interceptor chain stays fixed
     * after that.
     */
    private val okHttpClient: OkHttpClient by lazy {
        createOkHttpClient()
    }

    private val retrofit: Retrofit by lazy {
        getDefaultRetrofit()
    }

    fun <T> createService(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }

    private fun createOkHttpClient(): OkHttpClient {

        // The listener reads onPrintRequestFail only when it fires, so a listener set after the
        // client exists still receives the request log and the response log as two separate calls.
        loggingInterceptor.setOnRequestFailedListener(SUCCESS_CODE, object : LoggingInterceptor.OnRequestFailedListener {
            override fun onRequestFailed(
                requestLog: String,
                responseLog: String,
                code: Int,
                msg: Int,
                errorMsg: String
            ) {
                onPrintRequestFail(requestLog)
                onPrintRequestFail(responseLog)
            }
        })

        // OkHttp runs application interceptors in the order they were added, so the host rewrite
        // and redirect happen before loggingInterceptor records the request.
        return OkHttpClient.Builder().apply {
            connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            readTimeout(TIME_OUT, TimeUnit.SECONDS)
            writeTimeout(TIME_OUT, TimeUnit.SECONDS)

            addInterceptor(HeaderInterceptor())
            addInterceptor(BaseUrlInterceptor())
            addInterceptor(ApiHosts.RedirectInterceptor())
            addInterceptor(loggingInterceptor)
            addInterceptor(ResponseInterceptor())
        }.build()
    }

    private fun getDefaultRetrofit(): Retrofit {
        // Retrofit always keeps DEFAULT_BASE_URL; host switches are applied per request by
        // BaseUrlInterceptor, so Retrofit is never rebuilt.
        return Retrofit.Builder()
            .baseUrl(DEFAULT_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
    }

    /**
     * For example, code 100000 returns data, code 200002 returns null and calls onTokenExpired,
     * and any other code returns null and calls onNotifyFail(true, msg); the two listeners fire
     * only when isToastFail is set, and a success carrying null data is indistinguishable from a
     * failure.
     */
    internal fun <T> handleResponse(apiResponse: BaseModel<T>, isToastFail: Boolean): T? {
        return when (apiResponse.code) {
            SUCCESS_CODE -> {
                apiResponse.data
            }
            TOKEN_INVALID_CODE -> {
                if (isToastFail) {
                    onTokenExpired()
                }
                null
            }
            else -> {
                if (isToastFail) {
                    onNotifyFail(true, apiResponse.msg)
                }
                null
            }
        }
    }

    fun getBaseUrl(): String = latestBaseUrl

    fun <T> requestRxjava(
        observable: Observable<BaseModel<T>>,
        callback: ApiCallback<T>,
        isToastFail: Boolean = true
    ): Disposable {
        return observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    val data = handleResponse(response, isToastFail)
                    // Non-success codes also arrive here, so onSuccess receives null in those
                    // cases; onError is reached only when the observable throws.
                    callback.onSuccess(data as T)
                    callback.onComplete()
                },
                { error ->
                    Log.e(TAG, "Rx request error: ${error.message}", error)
                    if (isToastFail) {
                        onNotifyFail(false, "Request error: ${error.message}")
                    }
                    // -1 marks an error raised before any server code was read.
                    callback.onError(-1, error.message ?: "Unknown error")
                    callback.onComplete()
                }
            )
    }

    suspend fun <T> requestKotlin(
        isToastFail: Boolean = true,
        apiCall: suspend () -> BaseModel<T>
    ): T? = withContext(Dispatchers.IO) {
        try {
            val apiResponse = apiCall()
            withContext(Dispatchers.Main) {
                handleResponse(apiResponse, isToastFail)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Rx request error: ${e.message}")
            withContext(Dispatchers.Main) {
                if (isToastFail) {
                    onNotifyFail(false, "Request error: ${e.message}")
                }
            }
            null
        }
    }

    class HeaderInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // Removing the header before adding it leaves exactly one User-Agent, whatever the
            // caller set.
            val builder = request.newBuilder().apply {
                removeHeader("User-Agent")
                addHeader("User-Agent", "_yja_")
            }
            return chain.proceed(builder.build())
        }
    }

    class ResponseInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            // Only a warning is logged and the response passes through unchanged; compared here is
            // the HTTP status, not the body code read by handleResponse.
            val response = chain.proceed(chain.request())
            if (response.code == TOKEN_INVALID_CODE) {
                Log.w(TAG, "Token is invalid, need to refresh")
            }
            return response
        }
    }

    class BaseUrlInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            val originalUrl = request.url.toString()

            // 域名已更新时，将URL中的默认域名替换为最新域名
            if (latestBaseUrl != DEFAULT_BASE_URL) {
                // For example, DEFAULT_BASE_URL + "user/info" becomes latestBaseUrl + "user/info";
                // URLs that do not contain the default host pass through unchanged.
                val newUrl = originalUrl.replace(DEFAULT_BASE_URL, latestBaseUrl)
                Log.d(TAG, "URL替换：$originalUrl → $newUrl")

                // 构建新请求
                val builder = request.newBuilder().url(newUrl)
                request = builder.build()
            }

            return chain.proceed(request)
        }
    }

    fun setOnNotifyFail(listener: (Boolean, String) -> Unit) {
        onNotifyFail = listener
    }

    fun setOnPrintRequestFail(listener: (String) -> Unit) {
        onPrintRequestFail = listener
    }

    fun setOnTokenExpired(listener: () -> Unit) {
        onTokenExpired = listener
    }

    fun updateBaseUrl(newBaseUrl: String) {
        // The trailing slash is enforced so the replacement above keeps the slash between host and
        // path, e.g. "x" becomes "x/".
        latestBaseUrl = if (newBaseUrl.endsWith("/")) newBaseUrl else "$newBaseUrl/"
        Log.d(TAG, "域名已更新为：$latestBaseUrl")
    }

    /**
     * Models an outcome as data, a code with a message, or a throwable, and the companion
     * factories return the concrete subtype.
     */
    sealed class Result<out T> {
        data class Success<out T>(val data: T?) : Result<T>()
        data class Failure(val code: Int, val message: String) : Result<Nothing>()
        data class Exception(val e: Throwable) : Result<Nothing>()

        companion object {
            fun <T> success(data: T?): Success<T> = Success(data)
            fun failure(code: Int, message: String): Failure = Failure(code, message)
            fun exception(e: Throwable): Exception = Exception(e)
        }
    }
}
