/*
 * Connects a player view to the media domain and the UDP and fingerprint managers. Most methods
 * pass straight to MediaDomain. Commands from the view go down through refreshPlayerDomain and the
 * playback calls. Traffic going the other way comes back through the MediaPresenter overrides.
 * refreshPlayerView publishes a MediaModel to the shared LiveData, doPlayerAction hands a
 * MediaAction to the registered listener, and getCurrentMediaCondition asks the registered data
 * giver. initData must run first so the domain holds this presenter and its scope. Both listeners
 * are optional, and calls that reach a missing listener return null or do nothing.
 */
package com.tordanor.media_ui.presenter

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.finger_print.FingerPrintListener
import com.tordanor.android.base_core.domain.finger_print.FingerPrintManager
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.domain.udp.UdpListener
import com.tordanor.android.base_core.domain.udp.UdpManager
import com.tordanor.android.base_core.domain.udp.UdpMessage
import com.tordanor.media_core.DrmScheme
import com.tordanor.media_core.MediaAction
import com.tordanor.media_core.MediaDomain
import com.tordanor.media_core.MediaExternalPresenter
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPresenter

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

class MediaPresenterImpl @Inject constructor(
    private var mediaDomain: MediaDomain,
    private val fingerPrintManager: FingerPrintManager,
    private val udpManager: UdpManager,
) : MediaPresenter, MediaExternalPresenter {

    /**
     * Holds the scope from initData; it is null until initData has run.
     */
    private var scope: CoroutineScope? = null

    /**
     * Supplies the player's current playback condition whenever getCurrentMediaCondition asks for
     * it.
     */
    interface MediaDataGiver {

        fun getCurrentData(): MediaDataCondition?
    }

    /**
     * Route by which a MediaAction raised through doPlayerAction reaches the player.
     */
    interface DoPlayerAction {
        fun sendPlayerAction(mediaAction: MediaAction)
    }

    /**
     * Only one listener is kept; a later setActionListener call replaces the earlier one.
     */
    private var doActionListener: DoPlayerAction? = null

    private var mediaDataGiver: MediaDataGiver? = null
    /**
     * Created once per presenter and never reassigned, so every linkMediaModelLiveData caller
     * shares this instance.
     */
    private var mediaModelLiveData: MutableLiveData<MediaModel> = MutableLiveData()

    /**
     * The domain receives this presenter, as the target for callbacks, together with the scope
     * before the scope is also stored here.
     */
    fun initData(scope: CoroutineScope) {
        mediaDomain.initPresenterData(this, scope)
        this.scope = scope
    }

    /**
     * The listener may be null; it is passed to the fingerprint manager as given.
     */
    fun initFP(fingerPrintListener: FingerPrintListener?){
        fingerPrintManager.initData(fingerPrintListener)
    }

    fun setMediaDataGiver(mediaDataGiver: MediaDataGiver) {
        this.mediaDataGiver = mediaDataGiver
    }

    fun setActionListener(doActionListener: DoPlayerAction) {
        this.doActionListener = doActionListener
    }

    fun linkMediaModelLiveData(): MutableLiveData<MediaModel> {
        return mediaModelLiveData
    }

    override fun isDeviceDefaultPlayerUsed(): Boolean = mediaDomain.isDeviceDefaultPlayerUsed()

    override fun showDebugViewInPlayer(): Boolean = mediaDomain.showDebugViewInPlayer()

    /**
     * Outbound half of the state round trip: the player's state, optional error and optional track
     * map go to the domain unchanged.
     */
    override fun refreshPlayerDomain(playerState: MediaModel.PlayerState, errorMessage: String?, tracksMap: HashMap<TrackType, List<Track>>?) {
        mediaDomain.refreshPlayerModel(playerState, errorMessage, tracksMap)
    }

    /**
     * Inbound half: logs the state and error, then sets the LiveData value. LiveData's setValue
     * must be called on the main thread, so the caller has to be on that thread.
     */
    override fun refreshPlayerView(mediaModel: MediaModel) {
        Log.d("PlayerLiveData", "refreshPlayerView playerState " + mediaModel.playerState.name + " errorMessage " + mediaModel.errorMessage)
        mediaModelLiveData.value = mediaModel
    }

    /**
     * If no listener has been registered, the action is dropped without error.
     */
    override fun doPlayerAction(mediaAction: MediaAction) {
        doActionListener?.sendPlayerAction(mediaAction)
    }

    override fun getDrmSchemesSetForUsage(): Set<DrmScheme> {
        return mediaDomain.getDrmSchemesSetEnabledForUse()
    }

    override fun firstPlayerLaunch(url: MediaUrl, position: Int?, name: String?, subTitle: String?) {
        mediaDomain.firstPlayerLaunch(url, position, name, subTitle)
    }

    override fun startOldUrlPaused(position: Int) {
        mediaDomain.startOldUrlPaused(position)
    }

    override fun setStartPausedMode() {
        mediaDomain.setStartPausedMode()
    }

    override fun selectSubtitlesTrack(track: Track?) {
        mediaDomain.selectSubtitlesTrack(track)
    }

    override fun selectAudioTrack(track: Track?) {
        mediaDomain.selectAudioTrack(track)
    }

    override fun startPlaying(url: MediaUrl, position: Int?, name: String?, subTitle: String?) {
        mediaDomain.startPlaying(url, position, name, subTitle)
    }

    override fun continuePlaying() {
        mediaDomain.continuePlaying()
    }

    override fun stopPlaying() {
        mediaDomain.stopPlaying()
    }

    override fun pausePlaying() {
        mediaDomain.pausePlaying()
    }

    override fun seekToPosition(position: Int) {
        mediaDomain.seekToPosition(position)
    }

    override fun systemStop() {
        mediaDomain.systemStop()
    }

    /**
     * This one is not an override, unlike systemStop and systemContinue, so it is reachable only
     * through this class and not through the presenter interfaces.
     */
    fun systemPause() {
        mediaDomain.systemPause()
    }

    override fun systemContinue() {
        mediaDomain.systemContinue()
    }

    /**
     * Returns null when no data giver is registered or when the giver itself has no data.
     */
    override fun getCurrentMediaCondition(): MediaDataCondition? {
        return mediaDataGiver?.getCurrentData()
    }

    /**
     * The name differs at the domain: restarting is asked for through systemRestart.
     */
    override fun startRestarter() {
        mediaDomain.systemRestart()
    }

    override fun hideDebugViews() {
        return mediaDomain.hideDebugView()
    }

    override fun showDebugViews() {
        return mediaDomain.showDebugView()
    }

    override fun mute() {
        return mediaDomain.mute()
    }

    override fun unMute() {
        return mediaDomain.unMute()
    }

    override fun isMuted(): Boolean {
        return mediaDomain.isMuted()
    }

    override fun getLastSelectedAudioIndex(): String? {
        return mediaDomain.getLastSelectedAudioIndex()
    }

    override fun getLastSelectedSubIndex(): String? {
        return mediaDomain.getLastSelectedSubIndex()
    }


    override fun saveLastSelectedAudioIndex(index: String?) {
        mediaDomain.saveLastSelectedAudioIndex(index)
    }

    override fun saveLastSelectedSubIndex(index: String?) {
        mediaDomain.saveLastSelectedSubIndex(index)
    }

    override fun getDefaultAudioLang(): String? {
        return mediaDomain.getDefaultAudioLang()
    }

    override fun getDefaultSubtitlesLang(): String? {
        return mediaDomain.getDefaultSubtitlesLang()
    }

    override fun insertDrmPersistentLicense(drmPersistentLicense: DrmPersistentLicense) {
        mediaDomain.insertDrmPersistentLicense(drmPersistentLicense)
    }

    /**
     * The key id string is passed to the domain's deleteDrmLicenseKeyId, the same key used by
     * getDrmPersistentLicense for lookups.
     */
    override fun removeDrmPersistentLicense(drmPsshKid: String) {
        mediaDomain.deleteDrmLicenseKeyId(drmPsshKid)
    }

    override fun getDrmPersistentLicense(drmPsshKid: String): DrmPersistentLicense? = mediaDomain.getDrmPersistentLicense(drmPsshKid)

    override fun showFullExoplayerLog(): Boolean {
        return mediaDomain.showFullExoplayerLog()
    }

    override fun isNPAWEnable(): Boolean {
        return mediaDomain.isNPAWEnable()
    }

    /**
     * The three UDP methods bypass mediaDomain and go straight to udpManager; initUdpListener
     * hands it the listener.
     */
    override fun sendUdpMessage(msg: String) {
        udpManager.sendMessage(msg)
    }

    override fun initUdpListener(udpListener: UdpListener) {
        udpManager.initData(udpListener)
    }

    override fun sendUdpPlayMessage(udpMessage: UdpMessage) {
        udpManager.sendEventMessage(udpMessage)
    }

}
