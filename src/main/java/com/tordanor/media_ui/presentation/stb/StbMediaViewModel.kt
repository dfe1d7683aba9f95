/*
 * View model for the set-top-box player screen that passes every call on to one injected
 * MediaPresenterImpl. During construction it hands its viewModelScope to the presenter, so the
 * presenter's domain work is bound to this view model's lifetime. The player view registers a data
 * giver and an action listener, observes the MediaModel LiveData, and reports player state back
 * through refreshMediaModel. UDP, DRM-license and track-preference calls are passed through
 * unchanged.
 */
package com.tordanor.media_ui.presentation.stb

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.domain.udp.UdpListener
import com.tordanor.android.base_core.domain.udp.UdpMessage
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.media_core.DrmScheme
import com.tordanor.media_core.MediaExternalPresenter
import com.tordanor.media_core.MediaModel
import com.tordanor.media_ui.presenter.MediaPresenterImpl

import javax.inject.Inject

class StbMediaViewModel @Inject constructor(private var mediaPresenter: MediaPresenterImpl) : StbBaseViewModel() {

    /**
     * This runs during construction, so the presenter is already registered with its domain before
     * any other method here can be called.
     */
    init {
        mediaPresenter.initData(viewModelScope)
    }

    fun isDeviceDefaultPlayerUsed(): Boolean = mediaPresenter.isDeviceDefaultPlayerUsed()
    fun showDebugViewInPlayer(): Boolean = mediaPresenter.showDebugViewInPlayer()
    fun isNPAWEnable(): Boolean = mediaPresenter.isNPAWEnable()
    fun showFullExoplayerLog(): Boolean = mediaPresenter.showFullExoplayerLog()
    fun getDrmSchemesSetForUsage(): Set<DrmScheme> = mediaPresenter.getDrmSchemesSetForUsage()
    fun getLastSelectedAudioIndex(): String? = mediaPresenter.getLastSelectedAudioIndex()
    fun getLastSelectedSubIndex(): String? = mediaPresenter.getLastSelectedSubIndex()
    fun saveLastSelectedAudioIndex(index: String?) = mediaPresenter.saveLastSelectedAudioIndex(index)
    fun saveLastSelectedSubIndex(index: String?) = mediaPresenter.saveLastSelectedSubIndex(index)
    fun getDefaultSubtitleLang(): String? = mediaPresenter.getDefaultSubtitlesLang()
    fun getDefaultAudioLang(): String? = mediaPresenter.getDefaultAudioLang()

    fun setMediaDataGiver(mediaDataGiver: MediaPresenterImpl.MediaDataGiver) = mediaPresenter.setMediaDataGiver(mediaDataGiver)
    /**
     * Returns the same presenter instance typed as MediaExternalPresenter, not a new object; the
     * cast cannot fail because MediaPresenterImpl implements that interface.
     */
    fun getMediaController(): MediaExternalPresenter = mediaPresenter as MediaExternalPresenter
    fun setDoPlayerActionListener(doPlayerAction: MediaPresenterImpl.DoPlayerAction) = mediaPresenter.setActionListener(doPlayerAction)

    fun systemStop() = mediaPresenter.systemStop()
    fun systemPause() = mediaPresenter.systemPause()
    fun systemContinue() = mediaPresenter.systemContinue()
    fun isMuted(): Boolean = mediaPresenter.isMuted()

    fun insertDrmLicense(drmPersistentLicense: DrmPersistentLicense) = mediaPresenter.insertDrmPersistentLicense(drmPersistentLicense)
    fun getDrmLicense(drmPsshKid: String): DrmPersistentLicense? = mediaPresenter.getDrmPersistentLicense(drmPsshKid)
    fun removeDrmLicense(drmPsshKid: String) = mediaPresenter.removeDrmPersistentLicense(drmPsshKid)

    /**
     * Hands out the presenter's own MutableLiveData, so observers receive every MediaModel that
     * the presenter's refreshPlayerView sets, and a value written here reaches those observers
     * too.
     */
    fun linkMediaModelLiveData(): MutableLiveData<MediaModel> = mediaPresenter.linkMediaModelLiveData()

    /**
     * Only the state is required; an omitted error message or track map is passed on as null to
     * refreshPlayerDomain.
     */
    fun refreshMediaModel(
        playerState: MediaModel.PlayerState,
        errorMessage: String? = null,
        tracksMap: HashMap<TrackType, List<Track>>? = null,
    ) {
        mediaPresenter.refreshPlayerDomain(playerState, errorMessage, tracksMap)
    }

    fun sendUdpMessage(msg: String) {
        mediaPresenter.sendUdpMessage(msg)
    }

    /**
     * The names differ along the chain: this calls the presenter's sendUdpPlayMessage, which calls
     * the UDP manager's sendEventMessage.
     */
    fun sendUdpEventMessage(udpMessage: UdpMessage) {
        mediaPresenter.sendUdpPlayMessage(udpMessage)
    }

    fun initUdpListener(udpListener: UdpListener) {
        mediaPresenter.initUdpListener(udpListener)
    }

    /**
     * These three overrides of StbBaseViewModel hooks have empty bodies, so base actions and
     * strategy switches have no effect on this view model.
     */
    override fun onAction(action: Action) {

    }

    override fun setDefaultStrategy() {

    }

    override fun setStubStrategy() {

    }

}
