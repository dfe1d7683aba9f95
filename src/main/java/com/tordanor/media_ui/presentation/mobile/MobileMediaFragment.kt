/*
 * Hosts the mobile player view. A TordanorVideo is created once, kept across view recreation
 * because the fragment is retained, and placed into the layout's container. Commands reach the
 * player from the view model's DoPlayerAction: continue, pause, or start a new URL. Player states
 * go back through a MediaListener into the view model's refreshMediaModel. The player is released
 * only in onDestroy, not when the view is destroyed.
 */
package com.tordanor.media_ui.presentation.mobile

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.MediaFragment
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.media_core.MediaAction
import com.tordanor.media_core.MediaExternalPresenter
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.R
import com.tordanor.media_ui.players.DrmResult
import com.tordanor.media_ui.players.MediaListener
import com.tordanor.media_ui.players.TordanorVideo
import com.tordanor.media_ui.players.VideoRestarter
import com.tordanor.media_ui.presentation.mobile.di.MobileMediaFragmentSubcomponent
import com.tordanor.media_ui.presenter.MediaPresenterImpl
import com.tordanor.media_ui.presenter.di.MediaSubcomponent

class MobileMediaFragment : MobileBaseMvvmFragment<MobileMediaViewModel>(), MediaFragment {
    private var tordanorVideo: TordanorVideo? = null
    private lateinit var container: FrameLayout

    private var mediaPlayerStateStateListener: MediaPlayerStateListener? = null

    /**
     * Holds the current player and is reassigned on every onViewCreated.
     */
    var videoReStarter: VideoRestarter = VideoRestarter()

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.NO_NAVIGATION
    }

    override fun provideViewModel(): MobileMediaViewModel {
        // ViewModelProvider scoped to this fragment returns the same MobileMediaViewModel on each
        // call, so callers outside the fragment share the instance used here.
        return ViewModelProvider(this, viewModelFactory).get(MobileMediaViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_media_fragment
    }

    override fun injectComponents() {
        // Throws ClassCastException unless the application is AppTordanor and the media component
        // is a MediaSubcomponent; requires an attached activity.
        val component: MobileMediaFragmentSubcomponent =
            ((this.activity?.application as AppTordanor).subComponents.getMediaComponent() as MediaSubcomponent)
                .provideMobileComponent() as MobileMediaFragmentSubcomponent

        component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The retained instance keeps tordanorVideo across configuration changes, so onViewCreated
        // reattaches the existing player rather than creating a new one.
        retainInstance = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        container = view.findViewById(R.id.tordanor_video_container)

        addTordanorVideo(container)

        // Called after addTordanorVideo so the restarter gets the current player.
        videoReStarter.tordanorVideo = tordanorVideo

        // Set again on each view creation. The listener reads tordanorVideo when it is called, so
        // it reaches whichever player is current. Any command other than the three below does
        // nothing.
        viewModel.doPlayerActionListener = object : MediaPresenterImpl.DoPlayerAction {
            override fun sendPlayerAction(mediaAction: MediaAction) {
                when (mediaAction.playerAction) {
                    MediaAction.PlayerCommand.CONTINUE_OLD_URL -> {
                        tordanorVideo?.continueVideo()
                    }
                    MediaAction.PlayerCommand.PAUSE -> {
                        tordanorVideo?.pauseVideo()
                    }
                    MediaAction.PlayerCommand.START_NEW_URL -> {
                        SPlog.d("NewURL", " MediaAction.PlayerCommand.START_NEW_URL ")
                        // Starts the action's URL with its media id, statistics type, DRM data,
                        // title and subtitle.
                        tordanorVideo?.playUrl(
                            mediaAction.url,
                            null,
                            mediaAction.mediaId,
                            mediaAction.mediaStatisticsType,
                            mediaAction.drm,
                            name = mediaAction.name,
                            subTitle = mediaAction.subTitle
                        )
                    }
                    else -> {

                    }
                }
            }
        }

        tordanorVideo?.setMediaListener(object : MediaListener {
            override fun refreshMediaModel(
                playerState: MediaModel.PlayerState,
                errorMessage: String?,
                tracksMap: HashMap<TrackType, List<Track>>?,
                drmResult: DrmResult?
            ) {
                // The drmResult argument is dropped; only the state, error message and tracks
                // reach the view model.
                viewModel.refreshMediaModel(playerState, errorMessage, tracksMap)
            }
        })

        SPlog.d("Player", "MediaViewModel $viewModel")
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removes the observers registered with the fragment itself as owner, which a retained
        // fragment would otherwise keep after its view is gone.
        viewModel.linkMediaModelLiveData().removeObservers(this)
    }

    // The player view survives view recreation, so it is moved from its old parent into the new container.
    private fun addTordanorVideo(container: ViewGroup) {
        // The !! throws if the fragment has no activity. The player is built on the application
        // context, so a player kept across view recreation does not hold the activity.
        if (tordanorVideo == null) tordanorVideo = TordanorVideo(activity?.applicationContext!!)
        else (tordanorVideo?.parent as ViewGroup).removeView(tordanorVideo)
        container.addView(tordanorVideo)
        // Refreshed on each attach. It becomes null when the host context is not a
        // StatisticGatherHolder.
        tordanorVideo?.statGather = (context as? StatisticGatherHolder)?.getStatisticGather()
    }

    override fun provideOutSideEventManager() {

    }

    /**
     * Delegates to the view model; the result may be null.
     */
    fun getController(): MediaExternalPresenter? {
        return viewModel.getMediaController()
    }

    override fun onDestroy() {
        super.onDestroy()
        SPlog.d("Player", "OnDestroy")
        // Releasing here, and not in onDestroyView, lets a rebuilt view reuse the same player.
        tordanorVideo?.let {
            it.releasePlayer()
        }
        tordanorVideo = null
    }

    fun setMediaPlayerStateListener(mediaPlayerStateStateListener: MediaPlayerStateListener?) {
        this.mediaPlayerStateStateListener = mediaPlayerStateStateListener
    }

    companion object {
        const val FRAGMENT_TAG = "MEDIA_MOBILE"
    }
}
