/*
 * Plays a catch-up programme on mobile inside the base player fragment, with the channel's details
 * and a scrollable list of its programmes shown beside the video. onViewCreated restores the saved
 * position, binds the views and the list, picks small or full screen, installs a back-key handler,
 * then runs the view model's initial action and starts observing two LiveData streams. The
 * programme stream fills the adapter and scrolls to the selected row. The URL stream hands each
 * value to the base player's urlHandler. A tap, moveToNext or moveToPrevious updates the row
 * highlight in place and then sends SelectProgramAction to the view model, while restorePosition
 * carries the playback offset across recreation and is zeroed on every programme change.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.play

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpScheduleType
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.MediaOutSideEventManager
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_core.entity.CatchupAction
import com.tordanor.android.catchup_core.entity.CatchupEvent
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.mobile.MobileCatchupViewModel
import com.tordanor.android.catchup_ui.presentation.mobile.di.MobileCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presentation.mobile.programmes.MobileCatchupProgrammAdapter
import com.tordanor.android.catchup_ui.presentation.mobile.programmes.MobileCatchupProgrammeViewHolder
import com.tordanor.android.catchup_ui.presentation.stb.LibraryUiUtilsForCatchup
import com.tordanor.android.catchup_ui.presenter.di.CatchupSubComponent
import com.tordanor.media_ui.presentation.PlayerType
import com.tordanor.media_ui.presentation.mobile.MobileBasePlayerFragment

/**
 * Its value is the same literal that onViewCreated reads on wider screens, where a true or absent
 * flag selects the small-screen layout.
 */
const val KEY_SAVE_INSTANCE_IS_VIDEO_NORMAL_SCREEN = "KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN"
/**
 * Its value is the same literal written in onSaveInstanceState and read back in onViewCreated to
 * restore restorePosition.
 */
const val KEY_SAVE_INSTANCE_VIDEO_PROGRESS = "KEY_SAVE_INSTANCE_VIDEO_PROGRESS"

class MobileCatchupPlayFragment : MobileBasePlayerFragment<MobileCatchupViewModel>() {
    private lateinit var channelInfoContainer: ConstraintLayout
    private lateinit var programmeRecycle: RecyclerView
    private lateinit var backButton: AppCompatTextView
    private lateinit var channelLogo: AppCompatImageView
    private lateinit var channelName: AppCompatTextView
    private lateinit var programmeName: AppCompatTextView
    private lateinit var programmeTime: AppCompatTextView
    private lateinit var dateView: AppCompatTextView
    /**
     * Assigned right after super.onViewCreated and before initViews, because setUpProgrammeRecycle
     * passes it to the adapter and onViewCreated uses it for the rounded corners.
     */
    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    /**
     * Created in setUpProgrammeRecycle. The observers and the tap listener dereference it with !!,
     * so they depend on initViews running before startObserve.
     */
    private var programmeAdapter: MobileCatchupProgrammAdapter? = null
    /**
     * Built in onViewCreated before the base class's onViewCreated runs. It is also read by
     * provideDescriptionViews for the drawer logo.
     */
    lateinit var requestOptions: RequestOptions

    /**
     * Stays null until provideDescriptionViews inflates the drawer info layout, so
     * setProgrammeInfo writes to it only through safe calls.
     */
    private var descriptionControlProgrammeName: TextView? = null
    private var descriptionControlProgrammeTime: TextView? = null

    /**
     * Last position reported by updatePlayingPositionEvent. It is returned by getLatestPosition,
     * saved in onSaveInstanceState, and set to 0 whenever another programme is chosen or a URL
     * arrives.
     */
    private var restorePosition = 0

    private lateinit var libraryUiUtilsForCatchup: LibraryUiUtilsForCatchup

    override fun getPlayerType(): PlayerType = PlayerType.CATCHUP

    /**
     * Registered with the view model in onViewCreated. A screen event for another navigation item
     * unregisters it before routing away, so no further events reach this fragment while it
     * leaves.
     */
    private var uiEventRefreshListener: OnUiEventRefreshListener = object : OnUiEventRefreshListener {
        override fun onUiEventReceived(event: Event) {
            if (event is CatchupEvent.RefreshScreenEvent) {
                if (event.value != getFragmentNavigationItemIdentification()) {
                    isGoingAnotherFeature = false
                    viewModel.setUiEventRefreshListener(null)
                    router?.moveTo(event.value, true)
                }
            } else if (event is CatchupEvent.RefreshSelectedProgramEvent) {
                val program = (event as? CatchupEvent.RefreshSelectedProgramEvent) ?: return

                // Only the text labels are refreshed for the new programme. Row highlighting and
                // playback are left unchanged here.
                val newCatchupItemForExoPlayer: CatchupProgramme? = program.newProgram
                if (newCatchupItemForExoPlayer != null) {
                    loadCatchUpProgrammeWithInfoRefresh(newCatchupItemForExoPlayer)
                }
            }
        }
    }

    /**
     * A null list is ignored. Otherwise the adapter's items are replaced wholesale.
     */
    private var programsObserver: Observer<List<CatchupProgramme>> = Observer { catchupProgram ->
        if (catchupProgram == null) return@Observer

        programmeAdapter!!.setItems(catchupProgram)

        // Posted so the scroll runs after the RecyclerView has handled the new items. An immediate
        // scroll could target positions that are not yet laid out.
        programmeRecycle.post {
            scrollToSelectCatchUps(viewModel.model.selectedProgramme)
        }
    }

    /**
     * Every value, including null, goes to urlHandler with the CATCHUP statistics type.
     * restorePosition is zeroed afterwards, so a later URL does not start again from the old
     * offset.
     */
    private var urlObserver: Observer<MediaUrl?> = Observer { mediaUrl ->
        urlHandler(mediaUrl, MediaStatisticsType.CATCHUP)
        restorePosition = 0
    }

    /**
     * Unhighlights the current row while the model still names the old programme, then resolves
     * the tapped view to an adapter item. If that item is null, nothing else changes.
     */
    private val programmePlayListener = View.OnClickListener { view: View ->
        val current = viewModel.model.selectedProgramme
        if (current != null) {
            setupProgramView(current, false)
        }

        val position = programmeRecycle.getChildAdapterPosition(view)
        val newProgram = programmeAdapter!!.getItemByPosition(position)
        if (newProgram != null) {
            setupProgramView(newProgram, true)
            restorePosition = 0

            // Track choices and drawer settings are reset before the new programme is requested,
            // so audio or subtitle picks from the previous stream are not carried over.
            mediaFragment?.clearTrackSelectionValues()
            mediaControlDrawer?.setDefaultValuesForSettings()

            viewModel.onAction(CatchupAction.SelectProgramAction(newProgram))
        }
    }

    /**
     * Passed to the adapter to decide the selected state. A programme counts as selected only when
     * its id is non-null and equals the selected programme's id, e.g. ids 5 and 5 give true, while
     * a null id always gives false.
     */
    private val isProgrammeSelectedLambda: ((CatchupProgramme) -> Boolean) = {
        val id: Int? = it.id
        val current = viewModel.model.selectedProgramme
        (id != null) && (id == current?.id)
    }

    /**
     * Scoped to this fragment through ViewModelProvider(this), so each fragment instance gets its
     * own view model.
     */
    override fun provideViewModel(): MobileCatchupViewModel = ViewModelProvider(this, viewModelFactory)[MobileCatchupViewModel::class.java]

    /**
     * Wraps the base class's cast callbacks in a manager and registers it with the router. On
     * restore it starts the player's controller in paused mode.
     */
    override fun provideOutSideEventManager() {
        SPlog.d("Player", " catchup provideOutSideEventManager ")
        outSideEventManager = object : MediaOutSideEventManager {
            override var castRemoteMediaClientStatusCallback: RemoteMediaClient.Callback = castRemoteStatusCallback
            override var castSessionManagerListener: SessionManagerListener<CastSession> = castRemoteSessionManagerListener

            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()

            override fun onRestored() {
                SPlog.d("Player", " catchup OnRestored ")
                mediaFragment?.controller?.setStartPausedMode()
            }

        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.CATCH_UP_PLAYER
    }


    override fun provideLayoutId(): Int = R.layout.mobile_catchup_play_fragment

    /**
     * Walks the application's catch-up subcomponent down to the mobile one. The `as` casts throw
     * unless the fragment is attached to an activity whose application is AppTordanor.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.catchupComponent as CatchupSubComponent)
                .provideMobileComponent() as MobileCatchupFragmentSubComponent).inject(this)
    }

    /**
     * Reads the URL LiveData's current value without observing it. It returns null until a URL has
     * been delivered.
     */
    override fun getPlaybackUrlDirectly(): String? {
        return (viewModel.linkCatchUpPlayerUrlLiveData().value)?.playbackUrl
    }

    override fun getSelectItemLogoUrl(): String? {
        return viewModel.model.selectedCatchup?.catchupChannel?.logoUrl
    }

    /**
     * Both the catch-up entry and a programme must be set for the player to treat an item as
     * present.
     */
    override fun isSelectItemExist(): Boolean = viewModel.model.selectedCatchup != null && viewModel.model.selectedProgramme != null

    /**
     * Locked only when the selected channel is flagged locked and featureChecker does not confirm
     * an unlock for that channel id with a null pin. A null featureChecker therefore counts as
     * locked.
     */
    override fun isItemLocked(): Boolean {
        val currentItem = viewModel.model.selectedCatchup
        return if (currentItem != null && currentItem.catchupChannel.locked) {
            if (featureChecker?.isLockedChannelEnableWithThisPin(null, currentItem.catchupChannel.id) == true) {
                false
            } else {
                true
            }
        } else {
            false
        }
    }

    /**
     * Uses the adapter position of the selected programme, where -1 or null means not listed. With
     * 10 items, index 9 gives 10 < 10, which is false, and index 3 gives true.
     */
    override fun isNextItemEnable(): Boolean {
        viewModel.model.selectedProgramme?.let {
            val id: Int? = programmeAdapter?.getItemPosition(it)
            if (id == null || id <= -1) return false

            return (id + 1) < (programmeAdapter?.itemCount ?: 0)
        }

        return false
    }

    /**
     * Index 0 or a missing programme (-1) both fail the `id > 0` test, so the previous control is
     * disabled.
     */
    override fun isPrevItemEnable(): Boolean {
        viewModel.model.selectedProgramme?.let {
            val id: Int? = programmeAdapter?.getItemPosition(it)
            if (id == null) return false
            return id > 0
        }

        return false
    }

    /**
     * Falls back to an empty string when no catch-up channel is selected.
     */
    override fun getMediaTitle(): String = viewModel.model.selectedCatchup?.catchupChannel?.name ?: ""

    override fun getLatestPosition(): Long? = restorePosition.toLong()

    /**
     * Returns -1 when no catch-up entry is selected.
     */
    override fun getItemId(): Int = viewModel.model.selectedCatchup?.id ?: -1

    override fun getSelectedCatchupChannelId(): Int? = viewModel.model.selectedCatchup?.catchupChannel?.id

    override fun getSelectedCatchupId(): Int? = viewModel.model.selectedCatchup?.id

    override fun getSelectedCatchupProgrammeId(): Int? = viewModel.model.selectedProgramme?.id

    /**
     * Normally the programme name. For HOURLY schedules it is replaced by the raw startSec and
     * endSec values joined by a dash, e.g. "3600-7200", with no date formatting.
     */
    override fun getSubTitle(): String? {
        var subTitle: String?
        val selectedProgram = viewModel.model.selectedProgramme
        subTitle = selectedProgram?.name
        val scheduleType = viewModel.model.selectedCatchupItem?.catchup?.scheduleType

        if (scheduleType == CatchUpScheduleType.HOURLY) subTitle = "${selectedProgram?.startSec}-${selectedProgram?.endSec}"

        return subTitle;
    }

    /**
     * Builds the name (empty if null), three spaces, the formatted time range, two spaces, then
     * the day, month and weekday of startSec. It borrows programmeTime's context, so initViews
     * must have run.
     */
    override fun getCastSubtitle(): String? {
        val selectedProgram = viewModel.model.selectedProgramme
        if (selectedProgram != null) {
            val complexTime = DateFormatUtils.formProgrammeTimeString(programmeTime.context, selectedProgram.startSec, selectedProgram.endSec)
            return (selectedProgram.name ?: "") + "   " +
                    complexTime + "  " + DateFormatUtils.formatMillisToDayMonthDayOfWeek(selectedProgram.startSec)
        } else return null
    }


    override fun onSmallScreen() {
        setupSmallScreen()
    }

    override fun onFullScreen() {
        setupFullScreen()
    }

    /**
     * A null position becomes 0. Values outside Int range wrap, because toInt keeps only the low
     * 32 bits of the Long.
     */
    override fun updatePlayingPositionEvent(currentPosition: Long?, videoDuration: Long?, isVideoFinished: Boolean) {
        restorePosition = currentPosition?.toInt() ?: 0
    }

    /**
     * A locked item exits through the same path as the back button.
     */
    override fun onItemLocked() {
        onBackPress()
    }

    /**
     * When a new URL is required or none is cached, it re-sends SelectProgramAction for the
     * current programme, but only if both a channel and a programme are set. Otherwise it replays
     * the cached URL into urlHandler directly, which, unlike urlObserver, leaves restorePosition
     * unchanged.
     */
    override fun requestUrl(isNewUrlNeed: Boolean) {
        val url = (viewModel.linkCatchUpPlayerUrlLiveData().value)
        if (isNewUrlNeed || url == null) {
            val selectedCatchup = viewModel.model.channelForCurrentProgramme
            val selectedProgramme = viewModel.model.selectedProgramme
            if (selectedCatchup != null && selectedProgramme != null)
                viewModel.onAction(CatchupAction.SelectProgramAction(selectedProgramme))
        } else urlHandler(url, MediaStatisticsType.CATCHUP)
    }

    /**
     * Applies the same bounds as isNextItemEnable. `it` is still the old programme, so its row is
     * unhighlighted before the next row is highlighted and the selection is sent.
     */
    override fun moveToNext() {
        viewModel.model.selectedProgramme?.let {
            val id = programmeAdapter?.getItemPosition(it)
            if (id == null || id <= -1) return
            if ((id + 1) >= (programmeAdapter?.itemCount ?: 0)) return

            val nextProgram = programmeAdapter?.getItemByPosition(id + 1)

            if (nextProgram != null) {
                restorePosition = 0
                setupProgramView(it, false)
                setupProgramView(nextProgram, true)

                viewModel.onAction(CatchupAction.SelectProgramAction(nextProgram))
                scrollToSelectCatchUps(nextProgram)
            }
        }
    }

    /**
     * Returns for index 0 or a missing programme. Otherwise it moves the highlight and scroll to
     * the row above before zeroing the position and sending the selection.
     */
    override fun moveToPrevious() {
        viewModel.model.selectedProgramme?.let {
            val id: Int? = programmeAdapter?.getItemPosition(it)
            if (id == null || id <= 0) return

            val prevProgram = programmeAdapter?.getItemByPosition(id - 1)

            if (prevProgram != null) {
                setupProgramView(it, false)
                setupProgramView(prevProgram, true)
                scrollToSelectCatchUps(prevProgram)

                restorePosition = 0
                viewModel.onAction(CatchupAction.SelectProgramAction(prevProgram))
            }
        }
    }

    /**
     * Gives the base player the containers, shutter and preloader from this fragment's layout.
     */
    override fun provideMediaViews(view: View) {
        smallMediaContainer = view.findViewById(R.id.media_fragment_container)
        fullScreenMediaContainer = view.findViewById(R.id.mobile_catchup_play_full_screen_container)
        shutter = view.findViewById(R.id.mobile_catchup_player_video_shutter)
        preloader = view.findViewById(R.id.mobile_catchup_player_video_preloader)
    }

    /**
     * The info layout is inflated with attachToRoot false and then added explicitly. If the drawer
     * or its container is absent, the description text views stay null.
     */
    override fun provideDescriptionViews(view: View) {
        mediaControlDrawer?.descriptionContainer?.let {
            val inflater = LayoutInflater.from(view.context)
            val root = inflater.inflate(R.layout.mobile_catchup_player_control_info, it, false)
            descriptionControlProgrammeName = root.findViewById(R.id.mobile_catchup_play_fragment_programme_description_control_name)
            descriptionControlProgrammeTime = root.findViewById(R.id.mobile_catchup_play_fragment_description_control_programme_time)
            it.addView(root)
        }

        // Without a left image view in the drawer, the logo load below is skipped.
        val channelLogo = mediaControlDrawer?.descriptionLeftImgView ?: return

        GlideHelper.loadImage(DrawableImageViewTarget(channelLogo), viewModel.model.selectedCatchup?.catchupChannel?.logoUrl, false,
                requestOptions, getResIdFromAttribute(channelLogo.context, R.attr.custom_theme_no_tv_logo_fullimage),
                null, "170x100", "53x31"
                , null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reads the literal key that onSaveInstanceState writes. It is 0 on a first launch.
        restorePosition = savedInstanceState?.getInt("KEY_SAVE_INSTANCE_VIDEO_PROGRESS") ?: 0
        libraryUiUtilsForCatchup = LibraryUiUtilsForCatchup(requireContext())
        // The !! relies on the fragment having a context, which holds during onViewCreated.
        requestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterInsideTransforamtion(context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!))

        super.onViewCreated(view, savedInstanceState)
        painter = viewFabric.mobBaseViewPainter
        viewModel.setUiEventRefreshListener(uiEventRefreshListener)

        SPlog.d("MobileCatchupPlayFr", " mediaFragment ${System.identityHashCode(mediaFragment)}")

        initViews(view)

        val channel: CatchupChannel? = viewModel.model.selectedCatchup?.catchupChannel
        GlideHelper.loadImage(DrawableImageViewTarget(channelLogo), channel?.logoUrl, false,
                requestOptions, getResIdFromAttribute(channelLogo.context, R.attr.custom_theme_no_tv_logo_fullimage),
                requestOptions, "170x100", "53x31"
                , null)
        channelName.text = channel?.name

        // When the boolean resource is true, the layout follows the activity's requested
        // orientation: portrait gives small screen, anything else full screen.
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            painter.paintParentViewBottomRoundedCorner(channelInfoContainer)

            if (activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setupSmallScreen()
            } else {
                setupFullScreen()
            }
        } else {
            // Otherwise the saved flag decides. True, or no saved state at all, gives small
            // screen.
            val isPl = savedInstanceState == null || savedInstanceState.getBoolean("KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN", true)
            if (isPl) {
                setupSmallScreen()
            } else {
                setupFullScreen()
            }
        }

        (view as? HandlerKeyByConstraintLayout)?.setGlobalDispatchKeyListener(object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                val keyCode = event.keyCode
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        if (event.action == KeyEvent.ACTION_UP) {
                            val isNotSmallScreen = resources.getBoolean(R.bool.is_phone_less_then_600dp)

                            // In normal screen mode, back leaves the player when the resource is
                            // false, or when it is true and portrait is requested. In every other
                            // case, e.g. resource true with landscape requested, it falls through
                            // to setupSmallScreen.
                            if (mediaControlDrawer?.getMediaControlDrawerState()?.isNormalScreen() == true) {
                                if (!isNotSmallScreen) {
                                    onBackPress()
                                    return true
                                } else if (activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                    onBackPress()
                                    return true
                                }
                            }

                            setupSmallScreen()
                        }
                    }
                    else -> return false
                }

                return true
            }
        })

        (view as? HandlerKeyByConstraintLayout)?.requestFocus()

        // Runs last because the observers it starts use programmeAdapter and the bound views.
        doInitialize()
    }

    /**
     * On a cold start, the view model is told to begin in the PLAYER state, otherwise null is
     * passed. Observation starts only if the view still exists, because startObserve needs
     * viewLifecycleOwner.
     */
    private fun doInitialize() {
        val router = this.router
        viewModel.doInitialAction(
                if (router?.isColdStart() == true) CatchupModel.GlobalCatchupModelState.PLAYER else null, true
        )

        view?.also {
            startObserve()
        }
    }

    /**
     * Binds the header views, gives the back button a left chevron when the drawable resolves, and
     * builds the programme list.
     */
    private fun initViews(view: View) {
        channelInfoContainer = view.findViewById(R.id.mobile_catchup_play_fragment_channel_info)
        programmeRecycle = view.findViewById(R.id.mobile_catchup_play_fragment_programme_recycle)

        backButton = view.findViewById(R.id.mobile_catchup_play_fragment_back_button)
        channelLogo = view.findViewById(R.id.mobile_catchup_play_fragment_channel_logo)
        channelName = view.findViewById(R.id.mobile_catchup_play_fragment_channel_name)
        programmeName = view.findViewById(R.id.mobile_catchup_play_fragment_programme_name)
        programmeTime = view.findViewById(R.id.mobile_catchup_play_fragment_programme_time)
        dateView = view.findViewById(R.id.mobile_catchup_play_fragment_date)

        val drawableLeft = ContextCompat.getDrawable(requireContext(), R.drawable.ic_chevron_left_white_24dp)
        if (drawableLeft != null) {
            backButton.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
        }

        backButton.setOnClickListener {
            onBackPress()
        }

        setUpProgrammeRecycle()
    }

    /**
     * Both observers are tied to viewLifecycleOwner, so they stop with the view rather than with
     * the fragment.
     */
    private fun startObserve() {
        viewModel.linkCatchUpPlayerUrlLiveData().observe(viewLifecycleOwner, urlObserver)
        viewModel.linkCatchupProgrammesLiveData().observe(viewLifecycleOwner, programsObserver)
    }

    /**
     * removeObservers drops every observer registered with viewLifecycleOwner on these two
     * LiveData, not only this fragment's two fields.
     */
    private fun removeObserve() {
        viewModel.linkCatchUpPlayerUrlLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkCatchupProgrammesLiveData().removeObservers(viewLifecycleOwner)
    }

    override fun onDestroyView() {
        removeObserve()
        super.onDestroyView()
    }

    /**
     * Returns straight to HOME if that was the previous navigation item. Otherwise it switches the
     * model's global state to CONTENT, carrying the current catch-up item, programme and date.
     */
    private fun onBackPress() {
        isGoingAnotherFeature = false
        if (router?.previousNavItem == NavigationItems.HOME) router?.moveTo(NavigationItems.HOME, true)
        else {
            val model = viewModel.model
            viewModel.onAction(CatchupAction.UpdateModelAction(CatchupModel.GlobalCatchupModelState.CONTENT, model.selectedCatchupItem, model.selectedProgramme, model.selectedDateForCurrentCatchup))
        }
    }

    /**
     * Only the playback position is written here. The screen-mode flag read in onViewCreated is
     * not put into this bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("KEY_SAVE_INSTANCE_VIDEO_PROGRESS", restorePosition)

        super.onSaveInstanceState(outState)
    }

    /**
     * The list is flagged as EPG only when the selected catch-up's scheduleType is EPG. The row
     * click listener is empty and plays go through programmePlayListener. featureChecker!! throws
     * if it was not injected.
     */
    private fun setUpProgrammeRecycle() {
        val isEpgScheduleType = viewModel.model.selectedCatchup?.scheduleType == CatchUpScheduleType.EPG

        programmeAdapter = MobileCatchupProgrammAdapter(painter, View.OnClickListener { }, libraryUiUtilsForCatchup, programmePlayListener)
        programmeAdapter!!.setIsEpgScheduleType(isEpgScheduleType)
        programmeAdapter!!.setIsSelectedlambda(isProgrammeSelectedLambda)
        programmeAdapter?.setIsLibraryEnable(featureChecker!!.isLibraryEnable())

        programmeRecycle.setHasFixedSize(true)
        programmeRecycle.adapter = programmeAdapter
        programmeRecycle.layoutManager = LinearLayoutManager(activity?.baseContext, RecyclerView.VERTICAL, false)
    }

    /**
     * Does nothing for a null programme or a null adapter.
     */
    private fun scrollToSelectCatchUps(selectedProgram: CatchupProgramme?) {
        if (selectedProgram != null) {
            val position = programmeAdapter?.getItemPosition(selectedProgram)
            position?.let { programmeRecycle.scrollToPosition(position) }
        }
    }

    /**
     * Labels are refreshed only while a catch-up channel is selected. The current catch-up id is
     * read only for logging.
     */
    private fun loadCatchUpProgrammeWithInfoRefresh(catchUpProgramme: CatchupProgramme) {
        val channel: CatchupChannel? = viewModel.model.selectedCatchup?.catchupChannel
        val currentIdForCatchup = viewModel.model.catchupIdForCurrentProgramme
        SPlog.d("MobileCatchUpPlayerFr", "loadCatchUpProgrammeWithInfoRefresh $channel \n $currentIdForCatchup")

        when {
            channel != null -> {
                setProgrammeInfo(catchUpProgramme)
            }
        }
    }

    /**
     * Formats the time range once and writes it to both the header labels and the drawer labels,
     * so they always show the same programme.
     */
    private fun setProgrammeInfo(catchupProgramme: CatchupProgramme) {
        programmeName.text = catchupProgramme.name
        val complexTime = DateFormatUtils.formProgrammeTimeString(programmeTime.context, catchupProgramme.startSec, catchupProgramme.endSec)
        programmeTime.text = complexTime
        dateView.text = DateFormatUtils.formatMillisToDayMonthDayOfWeek(catchupProgramme.startSec)

        descriptionControlProgrammeName?.text = catchupProgramme.name
        descriptionControlProgrammeTime?.text = complexTime
    }

    /**
     * Changes the row's view holder directly instead of notifying the adapter. Rows that are not
     * laid out return no holder and are left to the adapter's own binding.
     */
    private fun setupProgramView(program: CatchupProgramme, isSelected: Boolean) {
        val position = programmeAdapter?.getItemPosition(program) ?: -1
        if (position != -1) {
            val currentViewHolder = programmeRecycle.findViewHolderForAdapterPosition(position)
            if (currentViewHolder is MobileCatchupProgrammeViewHolder) {
                currentViewHolder.itemView.isSelected = isSelected
                currentViewHolder.programmePlayIndicator.visibility = if (isSelected) View.VISIBLE else View.GONE;
            }
        }
    }

}
