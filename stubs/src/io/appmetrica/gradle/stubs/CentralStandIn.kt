// Stand-in for the Maven Central publisher API, on this machine: serves the bundle upload
// endpoint, refuses a wrong or missing token, keeps each uploaded bundle in a folder and answers
// with a new deployment id.
package io.appmetrica.gradle.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID

class CentralStandIn(port: Int, username: String, password: String, private val storage: File) {

    private val token = "Bearer " + Base64.getEncoder().encodeToString("$username:$password".toByteArray())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/api/v1/publisher/upload") { exchange ->
            val (status, answer) = when {
                exchange.requestMethod != "POST" -> 405 to "Method not allowed"
                exchange.requestHeaders.getFirst("Authorization") != token -> 401 to "Invalid token"
                else -> bundle(exchange.requestHeaders.getFirst("Content-Type"), exchange.requestBody.readBytes())
                    ?.let { bytes ->
                        val id = UUID.randomUUID().toString()
                        val type = exchange.requestURI.query?.substringAfter("publishingType=")?.substringBefore("&") ?: "USER_MANAGED"
                        File(storage, "$id-$type.zip").apply { parentFile.mkdirs() }.writeBytes(bytes)
                        201 to id
                    } ?: (400 to "No bundle in the request")
            }
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    /** The content of the multipart part named "bundle". */
    private fun bundle(contentType: String?, body: ByteArray): ByteArray? {
        val boundary = contentType?.substringAfter("boundary=", "")?.takeIf { it.isNotEmpty() } ?: return null
        val text = String(body, Charsets.ISO_8859_1)
        val part = text.split("--$boundary").firstOrNull { it.contains("name=\"bundle\"") } ?: return null
        return part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

/** `CentralStandInKt <port> <username> <password> <storage dir>` */
fun main(args: Array<String>) {
    val standIn = CentralStandIn(args[0].toInt(), args[1], args[2], File(args[3])).start()
    println("Maven Central stand-in at ${standIn.url}, bundles kept in ${File(args[3]).absolutePath}")
}
