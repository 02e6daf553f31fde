package com.calrofen.standin

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

/**
 * STAND-IN: not the vendor's licence server. It answers every request, the SDK's licence check
 * /api/sdk/auth included, with the refusal code 100003; it never grants a licence. While it runs,
 * https URLs of this JVM are served by it (the SDK names its server by a fixed https address).
 */
object StandInLicenceServer {
    /** Paths asked for, in order. */
    val requests = mutableListOf<String>()

    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                synchronized(requests) { requests += exchange.requestURI.path }
                val body = """{"code":100003,"msg":"licence refused","data":null}""".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    private val routed by lazy {
        val port = server.address.port
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(u: URL): URLConnection = URL("http", "127.0.0.1", port, u.file).openConnection()
            }
        }
    }

    fun start() {
        routed
    }
}
