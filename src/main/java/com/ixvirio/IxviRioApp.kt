package com.ixvirio

import coil.ImageLoader
import coil.ImageLoaderFactory
import androidx.work.Configuration
import com.sadfxg.fasg.App
import com.ixvirio.di.AppContainer

open class IxviRioApp: App(0), ImageLoaderFactory, Configuration.Provider {

    val container: AppContainer by lazy { AppContainer(this) }

    /**
     * Coil asks the application for this loader, so every image load uses the container's image
     * client. This also forces the lazy container to build.
     */
    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .okHttpClient(container.imageOkHttpClient)
            .build()
    }

    /**
     * WorkManager starts on demand from this configuration the first time it is asked for, so
     * downloads can be queued without a start-up provider.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
