/*
 * Fetches offline Widevine licenses, reusing a stored key set id while it is unexpired and
 * otherwise downloading a new one through ExoPlayer's OfflineLicenseHelper. Two AsyncTask
 * subclasses do the work: the non-DASH task reads DRM init data from a Format it is given, and the
 * DASH task first loads the manifest and the first period's format from the stream URI. Each task
 * parses a key id from the PSSH text, looks it up in DrmKeySetIdStorage and compares the stored
 * expiration, in epoch seconds, with the clock. The result goes to the tracker's DownloadListener
 * on the main thread; only the DASH task also builds a MediaItem carrying the key set id.
 */
package com.tordanor.media_ui.players.exo

import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.source.dash.DashUtil
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.qa.QADebugMediaEventListener
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.media_ui.players.DrmKeySetIdStorage
import com.tordanor.media_ui.players.DrmResult
import java.util.Base64
import java.util.UUID
import kotlin.math.abs

/**
 * The listener is only read by the tasks' onPostExecute, so a null listener makes both downloads
 * run with their results dropped.
 */
class WidevineDownloadTracker(
        private val httpDataSourceFactory: HttpDataSource.Factory,
        val downloadListener: DownloadListener?
) {
    interface DownloadListener {
        /**
         * The non-DASH task always passes null for mediaItem; the DASH task passes a MediaItem
         * built around the downloaded or cached key set id, even when licenseResult reports an
         * error.
         */
        fun onDownLoaded(startPosition: Long?, mediaItem: MediaItem?, licenseResult: DrmResult)
    }

    companion object {
        val widevineKidStartTag = "\"kid\":\""
        val playReadyKidStartTag = "<KID>"
        val playReadyKidEndTag = "</KID>"

        // Extracts the key id from the textual PSSH data; returns "" when it cannot be found
        fun parseKidFromPssh(psshStr: String, drmUuid: UUID): String {
            // Any exception from the index or substring work, such as an end index before the
            // start, is swallowed and turned into an empty string, so callers never see a parse
            // failure.
            return try {
                if (drmUuid == C.WIDEVINE_UUID) {
                    // For Widevine the key id is the text between "kid":" and the next quote
                    // followed by a comma, so ..."kid":"abc123","... yields abc123.
                    val start = psshStr.indexOf(widevineKidStartTag)
                    val end = psshStr.indexOf("\",", start + 1)
                    psshStr.substring(start + widevineKidStartTag.length, end)
                } else if (drmUuid == C.PLAYREADY_UUID) {
                    // For PlayReady the key id is whatever sits between the <KID> and </KID> tags.
                    val start = psshStr.indexOf(playReadyKidStartTag)
                    val end = psshStr.indexOf(playReadyKidEndTag)
                    psshStr.substring(start + playReadyKidStartTag.length, end)
                } else ""
            } catch (ex: Exception) {
                ""
            }
        }

        /**
         * Returns true only when the key set id is non-null and the license server's helper
         * reports more than zero seconds of license time left.
         */
        fun isLicenseValid(licenseUrl: String, keySetId: ByteArray?, httpDataSourceFactory: HttpDataSource.Factory): Boolean {
            keySetId?.let {

                // A fresh helper is created per check and released in the finally block, whether
                // the query returns, fails or throws.
                OfflineLicenseHelper.newWidevineInstance(licenseUrl, httpDataSourceFactory, DrmSessionEventListener.EventDispatcher())
                        .let { licenseHelper ->
                            try {
                                // The pair's first element is the remaining license duration, and
                                // the second is the remaining playback duration.
                                val remainingLicenseDuration = licenseHelper.getLicenseDurationRemainingSec(keySetId).first
                                android.util.Log.d("DRM", "[LICENSE] Time remaining $remainingLicenseDuration sec")
                                // Returning from inside let leaves the whole function, after
                                // finally has released the helper.
                                return remainingLicenseDuration > 0
                            } catch (e: DrmSession.DrmSessionException) {
                                e.printStackTrace()
                            } finally {
                                licenseHelper.release()
                            }
                        }
            }
            // Reached for a null key set id or after a DrmSessionException; other exceptions
            // propagate once the helper is released.
            return false
        }

    }

    fun startWidevineDownloadNonDash(startPosition: Long?, mediaItem: MediaItem, format: Format, drmKeySetIdStorage: DrmKeySetIdStorage?, qaDebugMediaEventListener: QADebugMediaEventListener?) {
        // Requires the media item to have playback properties and a DRM configuration, since the
        // double-bang operators throw otherwise; the license URI comes from that configuration.
        WidevineNonDashOfflineLicenseFetchTask(format, mediaItem.playbackProperties!!.drmConfiguration!!.licenseUri, httpDataSourceFactory, this, startPosition, drmKeySetIdStorage, qaDebugMediaEventListener).execute()
    }

    fun startWidevineDownloadDash(licenseUri: Uri?, httpDataSourceFactory: HttpDataSource.Factory, streamUri: String?, headers: Map<String, String>?,
                                  startPosition: Long?, drmKeySetIdStorage: DrmKeySetIdStorage, qaDebugMediaEventListener: QADebugMediaEventListener?) {
        // Unlike the non-DASH path, this passes the factory given as an argument, not the
        // tracker's own field, to the task.
        WidevineDashOfflineLicenseFetchTask(licenseUri, httpDataSourceFactory, this,
                streamUri, headers, startPosition, drmKeySetIdStorage, qaDebugMediaEventListener).execute()
    }

    private class WidevineNonDashOfflineLicenseFetchTask(private val format: Format,
                                                         private val licenseUri: Uri?,
                                                         private val httpDataSourceFactory: HttpDataSource.Factory,
                                                         private val widevineDownloadTracker: WidevineDownloadTracker,
                                                         private val startPosition: Long? = null,
                                                         private val drmKeySetIdStorage: DrmKeySetIdStorage?,
                                                         private val qaDebugMediaEventListener: QADebugMediaEventListener?
    ) : AsyncTask<Void?, Void?, DrmResult>() {

        /**
         * Runs on a background thread because both storage lookup and license download may block.
         */
        override fun doInBackground(vararg p0: Void?): DrmResult {

            qaDebugMediaEventListener?.onDebugMediaEvent("WidevineNonDashOfflineLicenseFetchTask start ", Color.BLUE)


            var licenseResult: DrmResult
            // Only the first scheme data entry is read, and it is always parsed as Widevine.
            val pssh = format.drmInitData?.get(0)?.data
            var key: String = ""
            if (pssh != null) {
                key = parseKidFromPssh(String(pssh, Charsets.UTF_8), C.WIDEVINE_UUID)
                SPlog.d("DH", " schemeData ${String(pssh, Charsets.UTF_8)} ")
            }

            // The lookup uses the parsed key id, which stays empty when the format has no scheme
            // data.
            val drmPersistentLicense = drmKeySetIdStorage?.getDrmKeySetId(key)
            qaDebugMediaEventListener?.onDebugMediaEvent(" get mediaItem from DB licenseResult ${QAUtils.shuffleQaString(key)} ${QAUtils.shuffleQaString(drmPersistentLicense?.drmPsshKid)} ", Color.BLUE)
            // Stored expirationTime is in seconds, hence the factor of 1000: 1,003,600 s becomes
            // 1,003,600,000 ms and must exceed the current millisecond clock for the cached key to
            // be reused.
            if ((drmPersistentLicense != null) && ((drmPersistentLicense.expirationTime * 1000) > System.currentTimeMillis())) {
                qaDebugMediaEventListener?.onDebugMediaEvent("  licenseResult ${QAUtils.shuffleQaString(drmPersistentLicense.drmPsshKid)} ", Color.BLUE)
                return DrmResult(key, drmPersistentLicense.keyId, drmPersistentLicense.expirationTime, false)

            } else {
                // The helper is created only when no usable cached license exists, and released in
                // the finally block below.
                val licenseHelper = OfflineLicenseHelper.newWidevineInstance(licenseUri.toString(), httpDataSourceFactory, DrmSessionEventListener.EventDispatcher())
                qaDebugMediaEventListener?.onDebugMediaEvent("  start downloadLicense ", Color.BLUE)
                try {
                    val keySetId: ByteArray = licenseHelper.downloadLicense(format)
                    val remainingSecondsResult = licenseHelper.getLicenseDurationRemainingSec(keySetId)
                    // Here the third argument is the remaining duration in seconds exactly as
                    // returned, while the cached branch passes the stored expiration time.
                    licenseResult = DrmResult(key, keySetId, remainingSecondsResult.first, false)

                    qaDebugMediaEventListener?.onDebugMediaEvent("  end downloadLicense keySetId ${QAUtils.shuffleQaString(keySetId.toString())} result ${QAUtils.shuffleQaString(licenseResult.toString())} ", Color.BLUE)


                    SPlog.d("DH", " doInBackground $keySetId ")
                } catch (e: DrmSession.DrmSessionException) {
                    // The failure is reported and turned into an error result rather than
                    // rethrown, so onPostExecute still runs and informs the listener.
                    FirebaseCrashlytics.getInstance().recordException(e)
                    qaDebugMediaEventListener?.onDebugMediaEvent("  error downloadLicense $e", Color.RED)
                    // Error results carry no key id or key set id, a zero time, true for the flag
                    // and the caught exception.
                    licenseResult = DrmResult(null, null, 0L, true, e)
                } finally {
                    licenseHelper.release()
                }
            }

            return licenseResult
        }

        override fun onPostExecute(licenseResult: DrmResult) {
            Log.d("DH", " onPostExecute ${licenseResult.keyId} ")

            // Runs on the main thread once doInBackground returns; no MediaItem is built on this
            // path.
            widevineDownloadTracker.downloadListener?.onDownLoaded(startPosition, null, licenseResult)
        }
    }

    class WidevineDashOfflineLicenseFetchTask(
            private val licenseUri: Uri?,
            private val httpDataSourceFactory: HttpDataSource.Factory,
            private val widevineDownloadTracker: WidevineDownloadTracker,
            private val streamUri: String?,
            private val headers: Map<String, String>?,
            private val startPosition: Long? = null,
            private val drmKeySetIdStorage: DrmKeySetIdStorage,
            private val qaDebugMediaEventListener: QADebugMediaEventListener?,
    ) : AsyncTask<Void?, Void?, DrmResult>() {

        /**
         * Every failure, including manifest loading, is caught below and turned into an error
         * DrmResult, so the listener is always called.
         */
        override fun doInBackground(vararg p0: Void?): DrmResult {
            qaDebugMediaEventListener?.onDebugMediaEvent("WidevineDashOfflineLicenseFetchTask start ", Color.BLUE)
            // One data source serves both the manifest request and the init data request that
            // follows.
            val dataSource: DataSource = httpDataSourceFactory.createDataSource()
            try {
                val dashManifest = DashUtil.loadManifest(dataSource, Uri.parse(streamUri))
                // Only period 0 is examined, so DRM init data in later periods is not considered.
                val videoFormat = DashUtil.loadFormatWithDrmInitData(dataSource, dashManifest.getPeriod(0))
                qaDebugMediaEventListener?.onDebugMediaEvent("load dash manifest $dashManifest loadFormatWithDrmInitData $videoFormat ", Color.BLUE)

                var drmPsshKid = ""
                val drmSchemeData = videoFormat?.drmInitData?.get(0)?.data

                if (drmSchemeData != null) {
                    drmPsshKid = parseKidFromPssh(String(drmSchemeData, Charsets.UTF_8), C.WIDEVINE_UUID)
                    qaDebugMediaEventListener?.onDebugMediaEvent("parseKidFromPssh ${QAUtils.shuffleQaString(drmPsshKid)} ", Color.BLUE)
                    SPlog.d("DH", " schemeData ${String(drmSchemeData, Charsets.UTF_8)} ", )
                }

                // Storage is queried even when no scheme data was found, in which case the key id
                // is still empty.
                val drmPersistentLicense = drmKeySetIdStorage.getDrmKeySetId(drmPsshKid)
                qaDebugMediaEventListener?.onDebugMediaEvent(
                        " get license from DB ${QAUtils.shuffleQaString(drmPersistentLicense.toString())} expirationTime: ${DateFormatUtils.formSimpleDate((drmPersistentLicense?.expirationTime ?: 0L) * 1000)} ",
                        Color.BLUE
                )

                SPlog.d("Lic", " drmPersistentLicense.expirationTime ${DateFormatUtils.formSimpleDate(drmPersistentLicense?.expirationTime ?: 0L)} kid ${QAUtils.shuffleQaString(drmPsshKid)}")

                // A cached license is reused only while its expiration in seconds, times 1000, is
                // later than now; otherwise a new one is downloaded.
                return if ((drmPersistentLicense != null) && ((drmPersistentLicense.expirationTime * 1000) > System.currentTimeMillis())) {
                    DrmResult(drmPsshKid, drmPersistentLicense.keyId, drmPersistentLicense.expirationTime, false)
                } else {
                    val licenseHelper = OfflineLicenseHelper.newWidevineInstance(licenseUri.toString(), httpDataSourceFactory, DrmSessionEventListener.EventDispatcher())
                    try {
                        // Without a format there is nothing to request a license for, so an error
                        // result with no exception is returned.
                        if (videoFormat != null) {
                            val keySetId = licenseHelper.downloadLicense(videoFormat)
                            val remainingSecondsResult = licenseHelper.getLicenseDurationRemainingSec(keySetId)
                            qaDebugMediaEventListener?.onDebugMediaEvent(
                                    " downloadLicense keySetId ${QAUtils.shuffleQaString(keySetId.toString())} ${remainingSecondsResult.first} ${remainingSecondsResult.second} ", Color.BLUE
                            )

                            SPlog.d("Lic", " downloadLicense ${remainingSecondsResult.first} ${remainingSecondsResult.second} ")

                            // java.util.Base64 exists only from API 26, so the encoding for the
                            // log is skipped on older devices.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                val myKId = Base64.getEncoder().encodeToString(keySetId)
                                SPlog.d("Lic", " src_kid $myKId ")

                            }
                            // Unlike the non-DASH task, the remaining duration is turned into an
                            // absolute end time before it goes into the result.
                            val endLicenseTime = convertEndTimeToDate(remainingSecondsResult.first)
                            Log.d("Lic", " doInBackground $keySetId ")
                            DrmResult(drmPsshKid, keySetId, endLicenseTime, false)
                        } else {
                            SPlog.d("Lic", " format!=null ")
                            qaDebugMediaEventListener?.onDebugMediaEvent(" format is null result without drm ", Color.BLUE)
                            DrmResult(null, null, 0L, true, null)
                        }
                    } catch (e: DrmSession.DrmSessionException) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        qaDebugMediaEventListener?.onDebugMediaEvent(" DrmSessionException $e ", Color.RED)
                        // A DrmSessionException is handled here so the helper is still released in
                        // finally; other exceptions reach the outer catch.
                        DrmResult(null, null, 0L, true, e)

                    } finally {
                        licenseHelper.release()
                    }
                }
            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance().recordException(ex)
                qaDebugMediaEventListener?.onDebugMediaEvent(" DrmSessionException $ex ", Color.RED)
                // Handles failures from manifest loading, format loading or storage access, with
                // the same error shape as the license error.
                return DrmResult(null, null, 0L, true, ex)
            }
        }

        // Turns a remaining duration in seconds into an end time in epoch seconds; unlimited durations are kept as is
        fun convertEndTimeToDate(licenseValidIntervalSec: Long): Long {
            // For a finite duration the end time is now in seconds plus the duration: at 1,000,000
            // s with 3600 s remaining it returns 1,003,600.
            return when (licenseValidIntervalSec) {
                // Long.MAX_VALUE marks an unlimited license and is returned unchanged instead of
                // being added to the clock.
                Long.MAX_VALUE -> abs(licenseValidIntervalSec)
                Long.MIN_VALUE -> abs(licenseValidIntervalSec)
                else -> (System.currentTimeMillis() / 1000L) + licenseValidIntervalSec
            }
        }

        /**
         * Runs on the main thread; the MediaItem is built even for error results, with a null key
         * set id in that case.
         */
        override fun onPostExecute(licenseResult: DrmResult) {
            Log.d("DH", " onPostExecute ${licenseResult.keyId} ")
            qaDebugMediaEventListener?.onDebugMediaEvent(" WidevineDashOfflineLicenseFetchTask result ${QAUtils.shuffleQaString(licenseResult.toString())} ", Color.BLUE)
            // The key set id lets playback use the offline license, while the headers and license
            // URI allow a request to the server.
            val builder = MediaItem.Builder()
                    .setDrmConfiguration(MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                            .setKeySetId(licenseResult.keyId)
                            .setLicenseRequestHeaders(headers?.toMap() ?: mapOf())
                            .setLicenseUri(licenseUri.toString())
                            .build())
                    .setUri(streamUri.toString())
            val item = builder.build()
            qaDebugMediaEventListener?.onDebugMediaEvent(
                    " startPosition $startPosition licenseResult ${QAUtils.shuffleQaString(licenseResult.toString())} mediaId ${QAUtils.shuffleQaString(item.mediaId)} ", Color.BLUE
            )
            // startPosition is passed through untouched, so the listener can resume playback where
            // the caller asked.
            widevineDownloadTracker.downloadListener?.onDownLoaded(startPosition, item, licenseResult)
        }
    }
}
