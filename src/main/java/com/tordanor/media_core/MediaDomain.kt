/*
 * Turns playback requests into MediaAction commands for a MediaPresenter and pushes MediaModel
 * state snapshots back to it. One mutable lastMediaAction holds the current request. The
 * user-level start, continue, pause, stop and seek methods change that object and send it. The
 * system, debug, mute and track methods instead build a new MediaAction from it and change only
 * that new object's command, so the stored command stays as it was. initPresenterData must run
 * before any command or refresh, because mediaPresenter is lateinit and would throw if read unset.
 * The settings and DRM license getters pass straight through to the repository or SystemProvider.
 */
package com.tordanor.media_core

import android.util.Log
import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.media_core.MediaAction.PlayerCommand
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope

class MediaDomain @Inject constructor(
    private val repository: MediaRepository,
    private val systemProvider: SystemProvider,
    private val marlinProvider: MarlinProvider
) {

    /**
     * Assigned only in initPresenterData; every command and refresh below reads it.
     */
    private lateinit var mediaPresenter: MediaPresenter
    /**
     * One-shot flag: setStartPausedMode raises it, and the next startPlaying turns it into
     * playWReady = false and then lowers it again.
     */
    private var startPaused: Boolean = false
    /**
     * Starts as IDLE with position -1, which makes the first firstPlayerLaunch take the
     * fresh-start branch; -1 is the value that a missing start position maps to throughout.
     */
    private var lastMediaAction: MediaAction =
        MediaAction(null, PlayerCommand.IDLE, -1, null, null)
    /**
     * Replaced with a new object on every refreshPlayerModel.
     */
    private var mediaModel: MediaModel = MediaModel(
        playerState = MediaModel.PlayerState.IDLE,
        errorMessage = null,
        tracksMap = null
    )

    /**
     * A HashSet, so calling initPresenterData again adds no duplicates; nothing here removes
     * entries, so schemes added by an earlier call stay.
     */
    private val drmSchemesSet: HashSet<DrmScheme> = HashSet()


    /**
     * Each DRM scheme is added only when its SystemProvider switch is on; the scope is used only
     * for the Marlin library.
     */
    fun initPresenterData(mediaPresenter: MediaPresenter, scope: CoroutineScope) {
        this.mediaPresenter = mediaPresenter
        if (systemProvider.isUseWidevineDrm()) {
            Log.d("DRM", "Added WIDEVINE ")
            drmSchemesSet.add(DrmScheme.WIDEVINE)
        }
        if (systemProvider.isUsePlayreadyDrm()) {
            Log.d("DRM", "Added PLAYREADY ")
            drmSchemesSet.add(DrmScheme.PLAYREADY)
        }
        if (systemProvider.isUseMarlinDrm()) {
            Log.d("DRM", "Added MARLIN ")
            // The Marlin library is initialised before MARLIN is added to the set that
            // getDrmSchemesSetEnabledForUse returns.
            marlinProvider.initLibrary(scope)
            drmSchemesSet.add(DrmScheme.MARLIN)
        }
    }

    /**
     * Pass-through settings reads and writes; none of them touches lastMediaAction.
     */
    fun isDeviceDefaultPlayerUsed() = repository.isDefaultPlayerUsed()
    fun getLastSelectedAudioIndex() = repository.getLastSelectedAudioIndex()
    fun getLastSelectedSubIndex() = repository.getLastSelectedSubIndex()
    fun saveLastSelectedAudioIndex(index: String?) = repository.saveLastSelectedAudioIndex(index)
    fun saveLastSelectedSubIndex(index: String?) = repository.saveLastSelectedSubIndex(index)
    fun getDefaultAudioLang() = repository.getDefaultAudioLang()
    fun getDefaultSubtitlesLang() = repository.getDefaultSubsTrack()
    fun showDebugViewInPlayer() = repository.getDiagnosticShowPlayerDebugViews()
    fun showFullExoplayerLog() = systemProvider.showFullExoplayerLog()
    fun isNPAWEnable(): Boolean = systemProvider.isNPAWEnable()
    fun isMuted(): Boolean = repository.getMutedOption()

    /**
     * Chooses from the last command. IDLE starts the url. START_NEW_URL, CONTINUE_OLD_URL or
     * SEEK_TO_POSITION with the same non-null playbackUrl reloads it paused at startPosition; a
     * different url starts it. PAUSE re-sends pause and ignores url. Example: the last action was
     * START_NEW_URL for "a", and the new url has playbackUrl "a" with startPositionArg 30, so
     * startOldUrlPaused(30) runs. Any other last command, such as STOP, matches no branch and
     * sends nothing.
     */
    fun firstPlayerLaunch(
        url: MediaUrl,
        startPositionArg: Int? = null,
        name: String?,
        subTitle: String?
    ) {
        QAUtils.onNewMediaUrl(" firstPlayerLaunch() " + url.statisticsType + url.id)
        SPlog.d("NewURL", " firstPlayerLaunch ")
        SPlog.d(
            "Player",
            " firstPlayerLaunch lastMediaAction.playerAction ${lastMediaAction.playerAction} lastMediaAction.url ${lastMediaAction.url}"
        )
        val startPosition = startPositionArg ?: -1
        when {
            lastMediaAction.playerAction == PlayerCommand.IDLE -> {
                startPlaying(url, startPosition, name, subTitle)
            }
            lastMediaAction.playerAction == PlayerCommand.START_NEW_URL ||
                    lastMediaAction.playerAction == PlayerCommand.CONTINUE_OLD_URL ||
                    lastMediaAction.playerAction == PlayerCommand.SEEK_TO_POSITION -> {
                // The null check keeps a null stored url from matching a null playbackUrl.
                if (lastMediaAction.url != null && lastMediaAction.url == url.playbackUrl) {
                    startOldUrlPaused(startPosition)
                } else {
                    startPlaying(url, startPosition, name, subTitle)
                }
            }
            lastMediaAction.playerAction == PlayerCommand.PAUSE -> {
                pausePlaying()
            }
        }
    }

    fun setStartPausedMode() {
        SPlog.d("Player", " setStartPausedMode $startPaused ")
        startPaused = true
    }

    /**
     * Overwrites every request field of lastMediaAction, so no url, name or position from the
     * previous media carries over.
     */
    fun startPlaying(url: MediaUrl, startPosition: Int? = null, name: String?, subTitle: String?) {
        SPlog.d("NewURL", " startPlaying ")
        QAUtils.onNewMediaUrl(" startPlaying() " + url.statisticsType + url.id + " startPosition " + startPosition + " ")
        lastMediaAction.url = url.playbackUrl
        lastMediaAction.playerAction = PlayerCommand.START_NEW_URL
        // A null start position is stored as -1.
        lastMediaAction.seekToPosition = startPosition ?: -1
        lastMediaAction.mediaId = url.id
        lastMediaAction.mediaStatisticsType = url.statisticsType
        lastMediaAction.drm = url.drm
        // playWReady is false only when setStartPausedMode was called since the last start.
        lastMediaAction.playWReady = !startPaused
        lastMediaAction.name = name
        lastMediaAction.subTitle = subTitle
        SPlog.d(
            "Player",
            " startPlaying playerAction ${lastMediaAction.playerAction} lastMediaAction.url ${lastMediaAction.url} " +
                    "lastMediaAction.playWReady ${lastMediaAction.playWReady} startPosition $startPosition "
        )
        mediaPresenter.doPlayerAction(lastMediaAction)
        // Reset only after dispatch, so only this one start is affected.
        startPaused = false
    }


    /**
     * Keeps the stored url and metadata; only the command, the ready flag and the position change
     * before the same action is re-sent.
     */
    fun startOldUrlPaused(position: Int) {
        SPlog.d("NewURL", " startOldUrlPaused ")
        lastMediaAction.playerAction = PlayerCommand.START_NEW_URL
        lastMediaAction.playWReady = false
        lastMediaAction.seekToPosition = position
        mediaPresenter.doPlayerAction(lastMediaAction)
    }

    /**
     * Position -1 stops an earlier seek from being applied again when this action is re-sent.
     */
    fun continuePlaying() {
        SPlog.d("NewURL", " continuePlaying ")
        lastMediaAction.playerAction = PlayerCommand.CONTINUE_OLD_URL
        lastMediaAction.seekToPosition = -1
        mediaPresenter.doPlayerAction(lastMediaAction)
    }

    /**
     * Pause and stop also clear the position, and they leave the stored command set, which
     * firstPlayerLaunch later reads.
     */
    fun pausePlaying() {
        lastMediaAction.playerAction = PlayerCommand.PAUSE
        lastMediaAction.seekToPosition = -1
        mediaPresenter.doPlayerAction(lastMediaAction)
    }

    fun stopPlaying() {
        lastMediaAction.playerAction = PlayerCommand.STOP
        lastMediaAction.seekToPosition = -1
        mediaPresenter.doPlayerAction(lastMediaAction)
    }

    /**
     * The seek stays stored, so a later firstPlayerLaunch treats SEEK_TO_POSITION like an active
     * url.
     */
    fun seekToPosition(position: Int) {
        lastMediaAction.seekToPosition = position
        lastMediaAction.playerAction = PlayerCommand.SEEK_TO_POSITION
        mediaPresenter.doPlayerAction(lastMediaAction)
    }

    fun refreshPlayerModel(
        playerState: MediaModel.PlayerState,
        errorMessage: String? = null,
        tracksMap: HashMap<TrackType, List<Track>>? = null
    ) {
        mediaModel = MediaModel(playerState = playerState, errorMessage = errorMessage, tracksMap = tracksMap)
        // Clears the stored seek after each state report, so the next action built from
        // lastMediaAction does not repeat it.
        lastMediaAction.seekToPosition = -1
        mediaPresenter.refreshPlayerView(mediaModel)
    }

    /**
     * Leaves the stored command unchanged; after systemStop, firstPlayerLaunch still sees, for
     * example, START_NEW_URL and may reload the same url paused.
     */
    fun systemStop() {
        val mediaAction = MediaAction(lastMediaAction)
        mediaAction.playerAction = PlayerCommand.STOP
        mediaPresenter.doPlayerAction(mediaAction)
    }

    fun systemPause() {
        val mediaAction = MediaAction(lastMediaAction)
        mediaAction.playerAction = PlayerCommand.PAUSE
        mediaPresenter.doPlayerAction(mediaAction)
    }

    fun systemContinue() {
        SPlog.d("NewURL", " systemContinue ")
        val mediaAction = MediaAction(lastMediaAction)
        mediaAction.playerAction = PlayerCommand.CONTINUE_OLD_URL
        mediaPresenter.doPlayerAction(mediaAction)
    }

    /**
     * Sends START_RESTARTER, a command that no user-level method here produces.
     */
    fun systemRestart() {
        SPlog.d("NewURL", " systemRestart ")
        val mediaAction = MediaAction(lastMediaAction)
        mediaAction.playerAction = PlayerCommand.START_RESTARTER
        mediaPresenter.doPlayerAction(mediaAction)
    }

    fun showDebugView() {
        val mediaAction = MediaAction(lastMediaAction)
        mediaAction.playerAction = PlayerCommand.SHOW_DEBUG_VIEW
        mediaPresenter.doPlayerAction(mediaAction)
    }

    fun hideDebugView() {
        val mediaAction = MediaAction(lastMediaAction)
        mediaAction.playerAction = PlayerCommand.HIDE_DEBUG_VIEW
        mediaPresenter.doPlayerAction(mediaAction)
    }

    /**
     * The player is told first and the choice is saved after; isMuted reads this saved value.
     */
    fun mute() {
        val mediaAction = MediaAction(lastMediaAction)
        mediaAction.playerAction = PlayerCommand.MUTE
        mediaPresenter.doPlayerAction(mediaAction)
        repository.saveMutedOption(true)
    }

    fun unMute() {
        val mediaAction = MediaAction(lastMediaAction)
        mediaAction.playerAction = PlayerCommand.UNMUTE
        mediaPresenter.doPlayerAction(mediaAction)
        repository.saveMutedOption(false)
    }

    /**
     * Returns the live set itself, typed as read-only.
     */
    fun getDrmSchemesSetEnabledForUse(): Set<DrmScheme> {
        Log.d("DRM", "drmSchemesSet size " + drmSchemesSet.size)
        return drmSchemesSet
    }

    /**
     * The track is set only on the new action, not on lastMediaAction.
     */
    fun selectAudioTrack(audioTrack: Track?) {
        val mediaAction = MediaAction(lastMediaAction)
        mediaAction.playerAction = PlayerCommand.SELECT_AUDIO_TRACK
        mediaAction.trackAudio = audioTrack
        mediaPresenter.doPlayerAction(mediaAction)
    }

    fun selectSubtitlesTrack(subtitlesTrack: Track?) {
        val mediaAction = MediaAction(lastMediaAction)
        mediaAction.playerAction = PlayerCommand.SELECT_SUBTITLES_TRACK
        mediaAction.trackSubtitles = subtitlesTrack
        mediaPresenter.doPlayerAction(mediaAction)
    }

    fun insertDrmPersistentLicense(drmPersistentLicense: DrmPersistentLicense) =
        repository.insertDrmPersistentLicense(drmPersistentLicense)

    /**
     * Removal is delegated under the repository's key-id name.
     */
    fun deleteDrmLicenseKeyId(drmPsshKid: String) =
        repository.deleteDrmLicenseKeyId(drmPsshKid)

    fun getDrmPersistentLicense(drmPsshKid: String): DrmPersistentLicense? =
        repository.getDrmPersistentLicense(drmPsshKid)

}
