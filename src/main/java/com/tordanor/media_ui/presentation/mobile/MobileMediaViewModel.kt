/*
 * Forwards player work to the injected MediaPresenterImpl. init gives the presenter the view model
 * scope, assigning an action listener registers it with the presenter, and state reports and
 * LiveData pass straight through. The presenter itself is returned as the media controller.
 * onAction and both strategy methods do nothing.
 */
package com.tordanor.media_ui.presentation.mobile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.media_core.MediaExternalPresenter
import com.tordanor.media_core.MediaModel
import com.tordanor.media_ui.presenter.MediaPresenterImpl

import javax.inject.Inject

/**
 * Mobile twin of StbMediaViewModel: player actions, state reports and the controller all go to the
 * injected MediaPresenterImpl.
 */
class MobileMediaViewModel @Inject constructor(private val mediaPresenter: MediaPresenterImpl) : MobileBaseViewModel() {

    init {
        // The presenter's coroutines run in viewModelScope, which is cancelled when the view model
        // is cleared.
        mediaPresenter.initData(viewModelScope)
    }

    var doPlayerActionListener: MediaPresenterImpl.DoPlayerAction? = null
        set(value) {
            field = value
            // Assigning null stores null here but leaves the presenter's earlier listener
            // registered.
            value?.let { mediaPresenter.setActionListener(it) }
        }

    fun refreshMediaModel(
        playerState: MediaModel.PlayerState,
        errorMessage: String? = null,
        tracksMap: HashMap<TrackType, List<Track>>? = null,
    ) {
        mediaPresenter.refreshPlayerDomain(playerState, errorMessage, tracksMap)
    }

    fun linkMediaModelLiveData(): MutableLiveData<MediaModel> = mediaPresenter.linkMediaModelLiveData()

    fun getMediaController(): MediaExternalPresenter = mediaPresenter

    override fun onAction(action: Action) {
    }

    override fun setDefaultStrategy() {
    }

    override fun setStubStrategy() {
    }
}
