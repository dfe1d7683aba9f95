/*
 * Routes media source creation to one of two ExoPlayer factories, chosen by a mode flag. One is
 * the default factory, the other a progressive factory that reads through ExpressPlay UDP data
 * sources with a TS extractor. Callers set the mode and, for ExpressPlay, the DRM parameters
 * before asking for a source, because both are read only when a source is built. DRM and
 * load-error settings are forwarded to both factories, so switching mode keeps them.
 */
package com.tordanor.media_ui.players.exo

import android.content.Context
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.tordanor.media_ui.players.exo.expressplay.ExpressPlayUdpDataSource
import com.tordanor.media_ui.players.exo.old_experiment.TsExtractorFactory

class TordanorDataSourceFactory(private var context: Context, private val httpDataSourceFactory: HttpDataSource.Factory?) : MediaSourceFactory {

    /**
     * Because of the cast, a null httpDataSourceFactory throws at construction.
     */
    var defaultMediaSourceFactory: DefaultMediaSourceFactory = DefaultMediaSourceFactory(httpDataSourceFactory as HttpDataSource.Factory)

    var expressPlayLicenseUrl: String? = null
    var expressPlayIv: String? = null
    var expressPlayContentId: String? = null

    var expressPlayMediaSourceFactory: ProgressiveMediaSource.Factory = ProgressiveMediaSource.Factory(
            DataSource.Factory {
                // The fields are read each time a data source is created, so parameters set later
                // through setExpressPlayDrmParam reach sources built afterwards.
                ExpressPlayUdpDataSource(expressPlayLicenseUrl, expressPlayIv, expressPlayContentId)
            },
            TsExtractorFactory()
    )

    var currentMode = TordanorDataSourceMode.DEFAULT_MODE

    enum class TordanorDataSourceMode {
        DEFAULT_MODE,
        EXPRESSPLAY_MODE
    }

    fun setMode(mode: TordanorDataSourceMode) {
        // Affects only later calls to getSupportedTypes and createMediaSource; sources already
        // created keep the factory they came from.
        currentMode = mode
    }

    fun setExpressPlayDrmParam(licenseUrl: String?, iv: String?, contentId: String?) {
        expressPlayLicenseUrl = licenseUrl
        expressPlayIv = iv
        expressPlayContentId = contentId
    }

    override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): MediaSourceFactory {
        defaultMediaSourceFactory.setDrmSessionManagerProvider(drmSessionManagerProvider)
        // Applied to both factories whatever the current mode, so a later mode switch uses the
        // same DRM setup.
        expressPlayMediaSourceFactory.setDrmSessionManagerProvider(drmSessionManagerProvider)
        return this
    }

    override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): MediaSourceFactory {
        defaultMediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
        expressPlayMediaSourceFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
        return this
    }

    override fun getSupportedTypes(): IntArray {
        // Any mode other than DEFAULT_MODE, here only EXPRESSPLAY_MODE, answers from the
        // ExpressPlay factory.
        return if (currentMode == TordanorDataSourceMode.DEFAULT_MODE) {
            defaultMediaSourceFactory.supportedTypes
        } else {
            expressPlayMediaSourceFactory.supportedTypes
        }
    }

    override fun createMediaSource(mediaItem: MediaItem): MediaSource {
        return  if (currentMode == TordanorDataSourceMode.DEFAULT_MODE) {
                    defaultMediaSourceFactory.createMediaSource(mediaItem)
                } else {
                    expressPlayMediaSourceFactory.createMediaSource(mediaItem)
                }
    }
}
