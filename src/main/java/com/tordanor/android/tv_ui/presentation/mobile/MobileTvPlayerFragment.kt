/*
 * Phone player screen for live channels, joining the video base fragment to a paged channel list
 * and an optional chat view, all driven by a view model that forwards to the presenter.
 * onViewCreated builds the views, registers uiEventRefreshListener, runs doInitialAction and then
 * subscribes to the URL, channel and page streams. Presenter events refresh the labels and send
 * RequestUrlAction, and urlObserver plays the returned URL. Each channel switch goes through
 * selectChannel. onStart and onStop swap the presenter between its default and stub strategies.
 */
package com.tordanor.android.tv_ui.presentation.mobile

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.MediaOutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.MobileChatProvider
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import com.tordanor.android.tv_core.entity.TvPlayerAction
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.mobile.di.MobileTvFragmentSubComponent
import com.tordanor.android.tv_ui.presentation.mobile.list.MobileTvListChannelAdapter
import com.tordanor.android.tv_ui.presenter.di.TvSubComponent
import com.tordanor.media_ui.presentation.PlayerType
import com.tordanor.media_ui.presentation.mobile.MobileBasePlayerFragment

import javax.inject.Inject

/**
 * Stored as true while the full-screen container is not visible; onViewCreated restores full
 * screen only when it reads false back.
 */
const val KEY_SAVE_INSTANCE_IS_VIDEO_NORMAL_SCREEN = "KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN"

/**
 * Phone live player: plays the selected channel of the current category, with the category's
 * channels below the video for switching, and next/previous moving through the category. Below the
 * channels, the chat of the selected channel when the channel allows chat.
 */
class MobileTvPlayerFragment : MobileBasePlayerFragment<MobileTvViewModel>() {

    @Inject
    lateinit var globalTimer: GlobalTimer

    /**
     * Created in onViewCreated; the observers reach it with ?. and so do nothing while it is null.
     */
    private var channelsAdapter: MobileTvListChannelAdapter? = null
    private lateinit var channelsRecycler: RecyclerView
    private lateinit var channelName: AppCompatTextView
    private lateinit var programmeName: AppCompatTextView
    private lateinit var chatContainer: ViewGroup
    /**
     * Supplied by the router and may be null, in which case showChannelInfo leaves chat alone.
     */
    private var chat: MobileChatProvider? = null
    /**
     * Id of the channel the chat was last switched to, reset in onViewCreated so the first
     * showChannelInfo on a new view sets the chat up again.
     */
    private var chatChannelId: Int? = null

    /**
     * Needs an attached activity whose application is AppTordanor and a TV component of the
     * expected types; otherwise a cast throws.
     */
    override fun injectComponents() {
        ((((activity?.application) as AppTordanor).getSubComponents().getTvComponent() as TvSubComponent)
                .provideMobileComponent() as MobileTvFragmentSubComponent).inject(this)
    }

    /**
     * Scoped to this fragment, and reached by the paging listener through fragment.viewModel.
     */
    override fun provideViewModel(): MobileTvViewModel = ViewModelProvider(this, viewModelFactory)[MobileTvViewModel::class.java]

    override fun provideLayoutId(): Int = R.layout.mobile_tv_player_fragment

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.TV_PLAYER

    override fun provideOutSideEventManager() {
        outSideEventManager = object : MediaOutSideEventManager {
            override var castRemoteMediaClientStatusCallback: RemoteMediaClient.Callback = castRemoteStatusCallback
            override var castSessionManagerListener: SessionManagerListener<CastSession> = castRemoteSessionManagerListener

            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()

            // Back becomes OnBackAction for the presenter and is reported as handled.
            override fun onBackPressed(): Boolean {
                viewModel.onAction(TvAction.OnBackAction)
                return true
            }

            // While the keyboard is open the screen ends above it, so the chat's input stays in sight.
            override fun changeInsets(bottomInset: Int, visibleHeight: Int, isKeyboardShown: Boolean) {
                // The padding drops back to 0 once the keyboard closes.
                view?.updatePadding(bottom = if (isKeyboardShown) bottomInset else 0)
                chat?.onImeChanged(isKeyboardShown, isPhone())
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun getPlayerType(): PlayerType = PlayerType.TV

    /**
     * Reads whatever URL the LiveData holds now, so this is null until the first URL arrives.
     */
    override fun getPlaybackUrlDirectly(): String? = viewModel.linkTVUrlLiveData().value?.playbackUrl

    override fun getSelectItemLogoUrl(): String? = viewModel.model.selectedChannelItem?.channel?.logoUrl

    /**
     * -1 stands for no selected channel.
     */
    override fun getItemId(): Int = viewModel.model.selectedChannelItem?.channel?.id ?: -1

    override fun getMediaTitle(): String = viewModel.model.selectedChannelItem?.name ?: ""

    override fun getLatestPosition(): Long? = null

    override fun isSelectItemExist(): Boolean = viewModel.model.selectedChannelItem != null

    /**
     * Every call sends the same RequestUrlAction whatever isNewUrlNeed is; the answer comes back
     * through linkTVUrlLiveData to urlObserver.
     */
    override fun requestUrl(isNewUrlNeed: Boolean) {
        viewModel.onAction(TvPlayerAction.RequestUrlAction)
    }

    override fun updatePlayingPositionEvent(currentPosition: Long?, videoDuration: Long?, isVideoFinished: Boolean) {}

    /**
     * Next and previous wrap around the category, as the STB player's channel up/down does.
     */
    override fun moveToNext() {
        // If position + 1 gives no channel, the list wraps to position 0; at position 4 of a
        // five-channel category, 5 finds nothing and 0 is chosen.
        val position = viewModel.getChannelItemPosition(viewModel.model.selectedChannelItem)
        selectChannel(viewModel.getChannelByPosition(position + 1) ?: viewModel.getChannelByPosition(0))
    }

    override fun moveToPrevious() {
        val position = viewModel.getChannelItemPosition(viewModel.model.selectedChannelItem)
        // At position 0 the category's last index is used; with five channels, getCategorySize
        // gives 5 and position 4 is chosen.
        selectChannel(if (position > 0) viewModel.getChannelByPosition(position - 1) else viewModel.getChannelByPosition(viewModel.getCategorySize(viewModel.model.selectedCategory) - 1))
    }

    private fun selectChannel(channel: ChannelItem?) {
        // For a null or ACL-blocked channel nothing is sent and the current selection stays.
        if (channel == null || channel.channel.isBlockedByAcl) return
        // The watched-data update goes out before the select action, with isStartPlaying false,
        // the same value onStop sends.
        viewModel.onAction(TvPlayerAction.UpdateWatchedDataAction(false))
        viewModel.onAction(TvAction.SelectChannelAction(channel))
    }

    /**
     * Fills the base class's container, shutter and preloader fields from this layout.
     */
    override fun provideMediaViews(rootView: View) {
        smallMediaContainer = rootView.findViewById(R.id.mobile_tv_player_media_container)
        fullScreenMediaContainer = rootView.findViewById(R.id.mobile_tv_player_full_screen_container)
        shutter = rootView.findViewById(R.id.mobile_tv_player_video_shutter)
        preloader = rootView.findViewById(R.id.mobile_tv_player_video_preloader)
    }

    override fun provideDescriptionViews(rootView: View) {}

    override fun onSmallScreen() {
        setupSmallScreen()
    }

    override fun onFullScreen() {
        setupFullScreen()
    }

    private val uiEventRefreshListener = object : OnUiEventRefreshListener {
        override fun onUiEventReceived(event: Event) {
            when (event) {
                is TvEvent.RefreshScreenEvent -> if (event.value != getFragmentNavigationItemIdentification()) {
                    // With the flag cleared, the onStop that follows keeps the default strategy
                    // instead of switching to the stub one.
                    isGoingAnotherFeature = false
                    router?.moveTo(event.value, true)
                }
                // As on the TV box, a selected channel (a new one or the model's) is asked for its URL.
                is TvEvent.RefreshSelectChannel -> {
                    showChannelInfo()
                    requestUrl(true)
                }
                is TvEvent.RefreshModelEvent -> if (view != null) {
                    startObserve()
                    if (isSelectItemExist()) requestUrl(true)
                }
                else -> {}
            }
        }
    }

    /**
     * The labels refresh on every URL, but the URL is played and watching recorded as started only
     * while a channel is selected.
     */
    private val urlObserver = Observer<MediaUrl> { url ->
        showChannelInfo()
        if (viewModel.model.selectedChannelItem != null) {
            urlHandler(url, MediaStatisticsType.TV)
            viewModel.onAction(TvPlayerAction.UpdateWatchedDataAction(true))
        }
    }

    /**
     * Each non-null list restarts the adapter with the model's tvPageSize and a new paging
     * listener bound to this fragment.
     */
    private val channelsObserver = Observer<List<ChannelItem>?> { channels ->
        // clearAll posts null before the new list.
        if (channels != null) channelsAdapter?.submitList(channels, MobileTvPlayerFragmentChannelsPagingListener(this), 0, viewModel.model.tvPageSize)
    }

    /**
     * Only the first and third parts of the triple go to the adapter, which marks that page
     * LOADED.
     */
    private val pageObserver = Observer<Triple<Int, List<ChannelItem>, Int>> { page ->
        channelsAdapter?.updatePageState(page.first, com.tordanor.android.base_ui.common.simple_paging_adapters.PageState.LOADED, page.third)
    }

    private val channelClick = View.OnClickListener { view ->
        val position = channelsRecycler.getChildAdapterPosition(view)
        // A view being removed gives NO_POSITION, and getOrNull turns an index beyond the
        // adapter's items into null, which selectChannel ignores.
        if (position != RecyclerView.NO_POSITION) selectChannel(channelsAdapter?.items?.getOrNull(position))
    }

    /** The chat's title bar opens the chat over the channel list and closes it again. */
    private val chatActivationClick = View.OnClickListener {
        channelsRecycler.isVisible = !channelsRecycler.isVisible
        // The arrow turns to 180 while the chat covers the list and back to 0 when the list shows.
        chat?.getChatAnimationView()?.rotation = if (channelsRecycler.isVisible) 0f else 180f
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        channelName = view.findViewById(R.id.mobile_tv_player_channel_name)
        programmeName = view.findViewById(R.id.mobile_tv_player_programme_name)
        view.findViewById<View>(R.id.mobile_tv_player_back_button).setOnClickListener { viewModel.onAction(TvAction.OnBackAction) }
        channelsRecycler = view.findViewById(R.id.mobile_tv_player_channels_recycler)
        // The adapter is given the screen width in pixels and the mobile painter, and shows cards.
        channelsAdapter = MobileTvListChannelAdapter(channelClick, resources.displayMetrics.widthPixels).also {
            it.setPainter(viewFabric.getMobBaseViewPainter())
            it.setUITypeCard()
        }
        channelsRecycler.layoutManager = LinearLayoutManager(view.context)
        channelsRecycler.adapter = channelsAdapter
        chatContainer = view.findViewById(R.id.mobile_tv_player_chat_container)
        chat = router?.getChatView(view.context, chatActivationClick, viewLifecycleOwner.lifecycleScope)
        (chat as? View)?.let { chatContainer.addView(it) }
        chatChannelId = null

        // With no saved state the null check is not false, so the small screen is used; a saved
        // false restores full screen.
        if (savedInstanceState?.getBoolean(KEY_SAVE_INSTANCE_IS_VIDEO_NORMAL_SCREEN, true) == false) setupFullScreen() else setupSmallScreen()

        // Registered before doInitialAction, so events the initial action raises find the
        // listener.
        viewModel.setUiActionChangeListener(uiEventRefreshListener)
        val isColdStart = router?.isColdStart() == true
        // A cold start forces the PLAYER state in LIVE mode with the default source type;
        // otherwise null is passed along with the router's push direction.
        viewModel.doInitialAction(if (isColdStart) TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE, SourceDataType.DefaultType) else null, true, router?.pushDirection)
        // A push opens its channel once.
        router?.clearPushDirection()
        // Observation starts only after the initial action has been requested.
        startObserve()
    }

    private fun showChannelInfo() {
        val model = viewModel.model
        channelName.text = model.selectedChannelItem?.name
        programmeName.text = model.currentEpgProgramme?.title
        val channel = model.selectedChannelItem?.channel
        // The chat is switched only when the channel id changes, so repeated URL refreshes for one
        // channel leave it as it is.
        if (chat != null && channel != null && channel.id != chatChannelId) {
            chatChannelId = channel.id
            chatContainer.isVisible = channel.isChatAllowed
            // A channel without chat closes the chat opened over the channel list, so the list shows again.
            if (!channel.isChatAllowed && !channelsRecycler.isVisible) chatActivationClick.onClick(chatContainer)
            // The channel id is sent as text, together with the player type name and whether chat
            // is allowed.
            chat?.changeChatChannel(channel.id.toString(), channel.isChatAllowed, getPlayerType().name)
        }
    }

    private fun startObserve() {
        viewModel.linkTVUrlLiveData().observe(viewLifecycleOwner, urlObserver)
        viewModel.linkTvChannelsLiveData().observe(viewLifecycleOwner, channelsObserver)
        viewModel.linkChannelPageResultLiveData().observe(viewLifecycleOwner, pageObserver)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A missing full-screen container also counts as normal screen.
        outState.putBoolean(KEY_SAVE_INSTANCE_IS_VIDEO_NORMAL_SCREEN, fullScreenMediaContainer?.visibility != View.VISIBLE)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        // Paired with onStop: the default strategy comes back each time the screen starts.
        viewModel.setDefaultStrategy()
        super.onStart()
    }

    override fun onStop() {
        // Records that watching stopped for the selected channel.
        if (viewModel.model.selectedChannelItem != null) viewModel.onAction(TvPlayerAction.UpdateWatchedDataAction(false))
        // The stub strategy is set only when leaving for another feature; a plain stop keeps the
        // default one.
        if (isGoingAnotherFeature) viewModel.setStubStrategy()
        super.onStop()
    }

    override fun onDestroyView() {
        // Drops the observers startObserve registered under this view's owner, on all three
        // streams, before the view is torn down.
        viewModel.linkTVUrlLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkTvChannelsLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkChannelPageResultLiveData().removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }
}
