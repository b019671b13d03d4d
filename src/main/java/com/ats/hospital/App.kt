/*
 * Application entry that sets up Hilt through the Hilt_App base, keeps the application context in
 * a static field, and starts Fresco's image pipeline once for the process.
 */
package com.ats.hospital

import android.app.Application
import android.content.Context
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class App : Hilt_App() {
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        Fresco.initialize(
            this,
            ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build()
        )
    }

    companion object {
        /**
         * This is set in onCreate, and reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
    }
}
