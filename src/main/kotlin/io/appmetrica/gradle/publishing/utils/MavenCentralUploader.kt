/*
 * Posts one bundle file as a hand-built multipart form to the publisher upload endpoint. It prints
 * the reply either way and fails the build on any answer outside 200 to 299.
 */
package io.appmetrica.gradle.publishing.utils

import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.Base64
import java.util.UUID
import org.gradle.api.GradleException

/**
 * Uploads a deployment bundle to the Maven Central publisher API. The system property
 * `mavenCentralUrl` points it at another server.
 */
object MavenCentralUploader {

    private const val DEFAULT_URL = "https://central.sonatype.com"

    fun uploadArtifact(file: File, username: String, password: String, automaticPublish: Boolean) {
        val publishingType = if (automaticPublish) "AUTOMATIC" else "USER_MANAGED"
        val baseUrl = System.getProperty("mavenCentralUrl", DEFAULT_URL)
        // The token is the base64 of username:password, sent as a Bearer credential.
        val token = Base64.getEncoder().encodeToString("$username:$password".toByteArray())
        // A random boundary marks off the single form part, named bundle.
        val boundary = UUID.randomUUID().toString()
        // The body stays as three byte arrays so the file's bytes are sent unchanged rather than
        // passed through a string.
        val body = listOf(
            ("--$boundary\r\nContent-Disposition: form-data; name=\"bundle\"; filename=\"${file.name}\"\r\n" +
                "Content-Type: application/octet-stream\r\n\r\n").toByteArray(),
            file.readBytes(),
            "\r\n--$boundary--\r\n".toByteArray()
        )
        val request = HttpRequest.newBuilder(URI("$baseUrl/api/v1/publisher/upload?publishingType=$publishingType"))
            .header("Authorization", "Bearer $token")
            .header("Content-Type", "multipart/form-data; boundary=$boundary")
            .POST(HttpRequest.BodyPublishers.ofByteArrays(body))
            .build()
        // send blocks until the whole reply has been read as text.
        val response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString())
        println("Maven Central answered ${response.statusCode()}: ${response.body()}")
        if (response.statusCode() !in 200..299) {
            throw GradleException("Upload of ${file.name} failed with ${response.statusCode()}: ${response.body()}")
        }
    }
}
