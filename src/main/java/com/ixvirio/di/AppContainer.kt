package com.ixvirio.di

import android.app.Application
import androidx.room.Room
import com.ixvirio.ads.RewardAdManager
import com.ixvirio.ads.RewardAdRepository
import com.ixvirio.data.local.AppDatabase
import com.ixvirio.data.remote.ComicApi
import com.ixvirio.data.repository.AppConfigRepository
import com.ixvirio.data.repository.ComicRepository
import com.ixvirio.data.repository.DownloadRepository
import com.ixvirio.data.repository.LibraryRepository
import com.ixvirio.data.repository.SettingsRepository
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * Builds every shared object once, for the whole process. [IxviRioApp] creates it lazily.
 */
class AppContainer(private val application: Application) {

    /** Config and scraped JSON carry fields the models don't declare, and numbers in text fields. */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        explicitNulls = false
    }

    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(localServerInterceptor())
        .build()

    /** Coil's client: shares the connection pool, with a longer read timeout for large pages. */
    val imageOkHttpClient: OkHttpClient = okHttpClient.newBuilder()
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    val database: AppDatabase = Room.databaseBuilder(application, AppDatabase::class.java, "ixvirio.db")
        .fallbackToDestructiveMigration()
        .build()

    val settingsRepository = SettingsRepository(application)
    val comicRepository = ComicRepository(ComicApi(okHttpClient, json))
    val appConfigRepository = AppConfigRepository(okHttpClient, json)
    val libraryRepository = LibraryRepository(database.libraryDao(), database.downloadDao())
    val downloadRepository = DownloadRepository(application, database.downloadDao(), settingsRepository)
    val rewardAdManager = RewardAdManager(application, RewardAdRepository(application))

    companion object {
        /**
         * Set to a base URL such as `http://127.0.0.1:8080` to send every request of the app's clients
         * (comic site, config, launch report, images) to that server, path and query unchanged.
         * Unset, the URLs go out as written.
         */
        const val LOCAL_SERVER_PROPERTY = "ixvirio.localServer"

        private fun localServerInterceptor() = Interceptor { chain ->
            val request = chain.request()
            val target = System.getProperty(LOCAL_SERVER_PROPERTY)?.takeIf { it.isNotBlank() }?.toHttpUrl()
                ?: return@Interceptor chain.proceed(request)
            val url = request.url.newBuilder()
                .scheme(target.scheme)
                .host(target.host)
                .port(target.port)
                .build()
            chain.proceed(request.newBuilder().url(url).build())
        }
    }
}
