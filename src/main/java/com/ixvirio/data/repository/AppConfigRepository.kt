/*
 * Fetches the remote app configuration and sends a launch report, each as a blocking OkHttp call
 * moved onto the IO dispatcher. fetch adds a timestamp to the URL, requires a successful response
 * and decodes the body with the injected Json. reportLaunch only fires a GET. The methods share no
 * state.
 */
package com.ixvirio.data.repository

import com.ixvirio.AppConfig
import com.ixvirio.data.model.RemoteAppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.CacheControl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class AppConfigRepository(
    private val okHttpClient: OkHttpClient,
    private val json: Json
) {
    suspend fun fetch(): RemoteAppConfig = withContext(Dispatchers.IO) {
        // Timestamp parameter keeps intermediate caches from serving a stale config
        val url = AppConfig.REMOTE_CONFIG_URL.toHttpUrl().newBuilder()
            .addQueryParameter("_t", System.currentTimeMillis().toString())
            .build()
        // FORCE_NETWORK bypasses OkHttp's cache, and the no-cache headers ask servers and proxies
        // not to reuse stored copies.
        val request = Request.Builder()
            .url(url)
            .cacheControl(CacheControl.FORCE_NETWORK)
            .header("Cache-Control", "no-cache, no-store, max-age=0")
            .header("Pragma", "no-cache")
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36")
            .build()
        okHttpClient.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "应用配置请求失败：HTTP ${response.code}" }
            // A blank or missing body throws IllegalStateException, as a non-2xx status does
            // through check.
            json.decodeFromString<RemoteAppConfig>(response.body?.string().orEmpty().ifBlank { error("应用配置为空") })
        }
    }

    suspend fun reportLaunch() {
        withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url(AppConfig.LAUNCH_REPORT_URL)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .get()
                .build()
            // The empty block only closes the response, and the status is ignored.
            okHttpClient.newCall(request).execute().use { }
        }
    }
}
