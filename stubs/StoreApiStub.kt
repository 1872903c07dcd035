/*
 * Stand-in for the store's API server, which cannot be had here: a small HTTP server on a free
 * loopback port that keeps the device tokens it is sent and serves the offers it holds.
 */
package com.ixbelia.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class StoreApiStub {

    val tokens = CopyOnWriteArrayList<String>()
    val offers = CopyOnWriteArrayList<Map<String, String>>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val (code, body) = when (exchange.requestMethod + " " + exchange.requestURI.path) {
                "GET /offers" -> 200 to mapOf("OFFERS" to offers)
                "POST /device_token" -> addToken(form(exchange)["device_token"].orEmpty())
                else -> 404 to mapOf("message" to "No such page: ${exchange.requestURI.path}")
            }
            val bytes = Gson().toJson(body).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun addToken(token: String): Pair<Int, Any> {
        if (token.isBlank()) {
            return 422 to mapOf("message" to "The given data was invalid.",
                    "errors" to mapOf("device_token" to listOf("The device token field is required.")))
        }
        tokens += token
        return 200 to mapOf("message" to "Device token saved.")
    }

    private fun form(exchange: HttpExchange) = String(exchange.requestBody.readBytes()).split("&")
            .map { it.split("=", limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") } }
            .associate { it[0] to it.getOrElse(1) { "" } }

    fun stop() = server.stop(0)
}
