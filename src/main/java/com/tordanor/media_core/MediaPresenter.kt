/*
 * MediaDomain drives this interface: commands arrive through doPlayerAction and state snapshots
 * through refreshPlayerView. It also carries the settings reads, UDP messaging and DRM license
 * storage that a player side needs.
 */
package com.tordanor.media_core

import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.domain.udp.UdpListener
import com.tordanor.android.base_core.domain.udp.UdpMessage

interface MediaPresenter {
    fun refreshPlayerView(mediaModel: MediaModel)
    /**
     * Has the same parameters as MediaDomain.refreshPlayerModel, but tracksMap has no default
     * here.
     */
    fun refreshPlayerDomain(
        playerState: MediaModel.PlayerState,
        errorMessage: String? = null,
        tracksMap: HashMap<TrackType, List<Track>>?
    )

    /**
     * For user-level commands this receives MediaDomain's stored lastMediaAction itself, so a held
     * reference sees later changes.
     */
    fun doPlayerAction(mediaAction: MediaAction)
    fun isDeviceDefaultPlayerUsed(): Boolean
    fun initUdpListener(udpListener: UdpListener)
    fun getLastSelectedAudioIndex(): String?
    fun getLastSelectedSubIndex(): String?
    fun saveLastSelectedAudioIndex(index: String?)
    fun saveLastSelectedSubIndex(index: String?)
    fun getDefaultAudioLang(): String?
    fun getDefaultSubtitlesLang(): String?
    fun sendUdpMessage(msg: String)
    fun sendUdpPlayMessage(udpMessage: UdpMessage)
    fun showDebugViewInPlayer(): Boolean
    fun showFullExoplayerLog(): Boolean
    fun isNPAWEnable(): Boolean
    fun getDrmPersistentLicense(drmPsshKid: String): DrmPersistentLicense?
    fun insertDrmPersistentLicense(drmPersistentLicense: DrmPersistentLicense)
    fun removeDrmPersistentLicense(drmPsshKid: String)
    fun getDrmSchemesSetForUsage(): Set<DrmScheme>
}
