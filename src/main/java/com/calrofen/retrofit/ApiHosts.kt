package com.calrofen.retrofit

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Properties

/**
 * The hosts named in the code are placeholders. The setting api-hosts.properties, shipped with
 * the app, lists them and names the server they stand for; requests to them are sent there.
 */
object ApiHosts {

    private val settings = Properties().apply {
        ApiHosts::class.java.getResourceAsStream("/api-hosts.properties")?.use { load(it) }
    }

    private val hosts = settings.getProperty("hosts", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()

    /** Where the placeholder hosts point; null sends requests as they are. */
    @Volatile
    var server: HttpUrl? = settings.getProperty("server")?.toHttpUrlOrNull()

    fun redirect(url: HttpUrl): HttpUrl {
        val target = server ?: return url
        if (url.host !in hosts) return url
        return url.newBuilder().scheme(target.scheme).host(target.host).port(target.port).build()
    }

    class RedirectInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            return chain.proceed(request.newBuilder().url(redirect(request.url)).build())
        }
    }
}
