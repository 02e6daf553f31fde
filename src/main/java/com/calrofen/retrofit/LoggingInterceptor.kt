/*
 * Logs each request and response passing through an OkHttp chain and reports failures to an
 * optional listener. intercept first proceeds with the call, then builds a request log and a
 * response log. It reads a copy of the response body and tries to parse it as BaseModel to get the
 * business code and message. A call counts as failed when the HTTP code is not 200 or the parsed
 * code differs from successCode; the response is returned unchanged either way.
 */
package com.calrofen.retrofit

import com.google.gson.Gson
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

/**
 * 统一处理状态码（仅2种）：
 * 1. 网络协议层状态码（使用httpCode变量）：
 *    - 200：HTTP成功
 *    - 其他值：HTTP失败
 * 2. 接口约定状态码（使用code变量）：
 *    - 100000：接口约定的成功状态码
 *    - 其他值：接口约定失败
 *
 * 失败阈值：接口约定状态码 + 网络协议层状态码 全部通过才算成功
 */
class LoggingInterceptor : Interceptor {
    // 核心工具和配置
    private val TAG = "okhttpLog"
    private val UTF8 = Charset.forName("UTF-8")
    private val gson = Gson()
    private var onRequestFailedListener: OnRequestFailedListener? = null // 状态码失败回调
    /**
     * This default holds until setOnRequestFailedListener supplies another; later intercept calls
     * read whatever value is current.
     */
    private var successCode: Int = 100000 // 接口约定的成功状态码

    /**
     * 状态码失败回调接口（在请求线程回调）
     */
    interface OnRequestFailedListener {
        /**
         * HTTP状态码不为200，或接口返回的成功码（code）不为successCode时，回调该方法
         * @param reqBody     请求日志
         * @param resBody     响应日志
         * @param httpCode    HTTP状态码
         * @param code        接口请求，用户（开发者）自定义的成功码（code）
         * @param msg         接口请求，用户（开发者）自定义的信息码（msg）
         */
        fun onRequestFailed(reqBody: String, resBody: String, httpCode: Int, code: Int, msg: String)
    }

    /**
     * 设置接口约定的成功状态码和失败回调
     * @param successCode 接口约定的成功状态码
     * @param listener 状态码失败回调
     */
    fun setOnRequestFailedListener(successCode: Int, listener: OnRequestFailedListener?) {
        // Replaces any earlier listener; passing null stops the callbacks while logging continues.
        this.onRequestFailedListener = listener
        this.successCode = successCode
    }

    /**
     * 拦截响应，记录日志并处理状态码
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        // 1. 生成请求和响应日志
        val fullReqBody = getRequestLog(request)
        val fullResBody = getResponseLog(response)
        // The body is buffered and read from a clone here and in getResponseLog, so its stream is
        // still readable by the caller after both reads.
        val resBodyString = getResponseBodyString(response)
        LogUtil.logI(TAG, fullReqBody)
        LogUtil.logI(TAG, fullResBody)

        // 2. 处理状态码判断
        val httpCode = response.code
        val isHttpFailed = httpCode != 200
        // Stays -1 with isBizFailed false when there is no body or it does not parse, so only the
        // HTTP code can mark such a call as failed.
        var bizCode = -1 // 接口约定状态码（未解析到时为-1）
        var bizMsg = "未知业务错误"
        var isBizFailed = false

        // 解析业务响应（捕获异常，避免非JSON场景中断流程）
        try {
            if (resBodyString.isNotEmpty() && resBodyString != "无响应体") {
                // Parses into the raw BaseModel type; only code and msg are read from the result.
                val baseModel = gson.fromJson(resBodyString, BaseModel::class.java)
                bizCode = baseModel.code
                bizMsg = baseModel.msg
                // For example, successCode 100000 and a body code of 100001 mark the call failed
                // with the body's msg.
                isBizFailed = bizCode != successCode
            }
        } catch (e: Exception) {
            // 非JSON格式时仅记录日志
            LogUtil.logI(TAG, "解析业务响应模型失败：${e.message}")
        }

        // 3. 触发失败回调（核心判断逻辑）
        if (isHttpFailed || isBizFailed) {
            // Called synchronously on the thread running intercept, before the response is
            // returned. For HTTP failures the message names the HTTP code; a 500, for example,
            // gives the HTTP error text even if a business message was parsed.
            onRequestFailedListener?.onRequestFailed(
                reqBody = fullReqBody,
                resBody = fullResBody,
                httpCode = response.code,
                code = bizCode,
                msg = if (isHttpFailed) "HTTP错误：响应码${response.code}" else bizMsg
            )
        }

        return response
    }

    // 4. 工具方法
    /**
     * 生成请求日志
     */
    private fun getRequestLog(request: Request): String {
        val url = request.url.toString()
        val method = request.method
        val headers = request.headers

        return buildString {
            appendLine("\n======= 请求开始 =======")
            appendLine("方法：${method}")
            appendLine("URL：${url}")
            appendLine("请求头：")
            for (i in 0 until headers.size) {
                appendLine("${headers.name(i)}: ${headers.value(i)}")
            }
            // 处理请求参数
            appendLine("请求参数：")
            val requestBody = request.body
            if (requestBody != null) {
                // Copies the request body into a local buffer to turn it into text for the log.
                val buffer = Buffer()
                requestBody.writeTo(buffer)
                val contentType = requestBody.contentType()
                // Falls back to UTF-8 when there is no content type or it names no charset.
                val charset = contentType?.charset(UTF8) ?: UTF8
                // Masks string values for keys ending in password or token in any case, e.g.
                // "accessToken":"abc" becomes "accessToken":"***".
                val reqBodyString = buffer.readString(charset)
                    .replace(Regex("(password\":\").*?\"", RegexOption.IGNORE_CASE), "$1***\"")
                    .replace(Regex("(token\":\").*?\"", RegexOption.IGNORE_CASE), "$1***\"")
                appendLine(reqBodyString)
            } else {
                appendLine("无请求体（可能是GET请求，参数已在URL中）")
            }
            appendLine("======= 请求结束 =======")
        }
    }

    /**
     * 生成响应日志
     */
    private fun getResponseLog(response: Response): String {
        // Reads the body text again from a fresh clone, so the logged content matches what
        // intercept parses.
        val resBodyString = getResponseBodyString(response)
        return buildString {
            appendLine("\n======= 响应开始 =======")
            appendLine("状态码：${response.code}")
            appendLine("响应体：")
            appendLine(resBodyString)
            appendLine("======= 响应结束 =======")
        }
    }

    /**
     * 读取响应体字符串（读取缓冲区副本，不消耗响应流）
     */
    private fun getResponseBodyString(response: Response): String {
        val body = response.body ?: return "无响应体"
        val contentLength = body.contentLength()
        // A known zero length yields the same sentinel as a missing body, which intercept checks
        // to skip parsing; an unknown length (-1) is read normally.
        if (contentLength == 0L) return "无响应体"

        // 缓冲整个响应体，之后只读取其副本
        val source = body.source()
        // Pulls the whole body into the source's buffer. Only clones are read, so the buffer
        // itself stays intact for downstream readers.
        source.request(Long.MAX_VALUE)
        val buffer = source.buffer
        val charset = body.contentType()?.charset(UTF8) ?: UTF8
        return try {
            // Truncation depends on the declared length. A body declared at 20000 bytes logs its
            // first 10240 characters plus a marker, while a long body of unknown length is
            // returned whole. Because intercept parses this same string, a truncated body fails to
            // parse and leaves the business code at -1.
            if (contentLength > 10240L) {
                "${buffer.clone().readString(charset).take(10240)}...（内容过长，已截断）"
            } else {
                buffer.clone().readString(charset)
            }
        } catch (e: Exception) {
            "响应体读取失败：${e.message}"
        }
    }
}
