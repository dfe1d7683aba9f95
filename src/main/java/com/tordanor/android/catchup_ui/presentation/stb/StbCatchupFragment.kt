/*
 * Drives a set-top-box catch-up screen built from three leanback grids: channels, the dates
 * available for the chosen channel, and the programmes for the chosen date. Clicks on grid items
 * become view-model actions, and the view model answers through LiveData observers (channels,
 * dates, programmes, record state) and through the UI event listener. Those answers switch the
 * grids, captions and empty-state texts between visible and gone. D-pad key listeners move focus
 * left and right between the grids and open the navigation bar from the top row. Locked channels
 * go through a PIN dialog. The observers are attached only when a RefreshModelEvent arrives while
 * a view exists.
 */
package com.tordanor.android.catchup_ui.presentation.stb

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpScheduleType
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.PinCodeDialog
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.catchup_core.entity.CatchupAction.SelectCatchupAction
import com.tordanor.android.catchup_core.entity.CatchupAction.SelectCatchupDateAction
import com.tordanor.android.catchup_core.entity.CatchupAction.SelectLockedCatchupAction
import com.tordanor.android.catchup_core.entity.CatchupAction.UpdateCatchupProgramRecordStateAction
import com.tordanor.android.catchup_core.entity.CatchupAction.UpdateModelAction
import com.tordanor.android.catchup_core.entity.CatchupEvent.RefreshLockedCatchupSelected
import com.tordanor.android.catchup_core.entity.CatchupEvent.RefreshModelEvent
import com.tordanor.android.catchup_core.entity.CatchupEvent.RefreshScreenEvent
import com.tordanor.android.catchup_core.entity.CatchupModel.GlobalCatchupModelState
import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.stb.catchup_channels_lean.StbCatchupChannelPresenter
import com.tordanor.android.catchup_ui.presentation.stb.catchup_channels_lean.StbCatchupChannelVerticalGridFragment
import com.tordanor.android.catchup_ui.presentation.stb.catchup_channels_lean.StbCatchupChannelsAdapter
import com.tordanor.android.catchup_ui.presentation.stb.catchup_date_lean.StbCatchupDatePresenter
import com.tordanor.android.catchup_ui.presentation.stb.catchup_date_lean.StbCatchupDateVerticalGridFragment
import com.tordanor.android.catchup_ui.presentation.stb.di.StbCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presentation.stb.programme_lean.StbCatchupProgrammeAdapter
import com.tordanor.android.catchup_ui.presentation.stb.programme_lean.StbCatchupProgrammePresenter
import com.tordanor.android.catchup_ui.presentation.stb.programme_lean.StbCatchupProgrammePresenter.StbProgrammeViewHolder
import com.tordanor.android.catchup_ui.presentation.stb.programme_lean.StbCatchupProgrammeVerticalGridFragment
import com.tordanor.android.catchup_ui.presentation.stb.programme_lean.StbCatchupProgrammeWrapper
import com.tordanor.android.catchup_ui.presenter.di.CatchupSubComponent

/**
 * Main ui designer and logic
 */
class StbCatchupFragment : StbBaseMvvmFragment<StbCatchupViewModel>() {

    /**
     * Identifies this screen to the router; the refresh listener compares incoming screen events
     * with it to decide whether to leave.
     */
    override fun getFragmentNavigationItemIdentification() = NavigationItems.CATCH_UP

    /**
     * The view model is scoped to this fragment, so its model (selected channel, date and
     * programme) survives view recreation but not removal of the fragment.
     */
    override fun provideViewModel(): StbCatchupViewModel =
        ViewModelProvider(this, viewModelFactory)[StbCatchupViewModel::class.java]

    override fun provideLayoutId() = R.layout.stb_catchup_fragment

    /**
     * Registers an outside-event handler with the router; only maintenance completion does work,
     * re-running doInitialize, which skips the first load while maintenance is in progress.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {}
            override fun onMaintenanceFinished() {
                doInitialize()
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onResetLastSelectionLogic() {}
        }

        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Reacts to view-model events in turn: a screen event naming another item navigates away, a
     * locked-channel event hides the date and programme panes and shows the PIN dialog, and a
     * model event attaches the LiveData observers.
     */
    private val uiEventRefreshListener = object : OnUiEventRefreshListener {
        override fun onUiEventReceived(event: Event) {
            if (event is RefreshScreenEvent) {
                if (event.value != getFragmentNavigationItemIdentification()) {
                    // The listener is cleared on the view model before moving, so this fragment
                    // stops taking events for the screen it is leaving.
                    isGoingAnotherFeature = false
                    viewModel.setUiEventRefreshListener(null)
                    router?.moveTo(event.value, true)
                }
            }
            if (event is RefreshLockedCatchupSelected) {
                setUpPinState()

                pinCodeDialog?.let { PinCodeDialog.showDialogCatchUp(it, event.item.catchupChannel) }
            }
            // The view check matters because startObserve uses viewLifecycleOwner, which throws
            // IllegalStateException when the fragment has no view.
            if (event is RefreshModelEvent && view != null) {
                startObserve()
            }
        }
    }

    //<-----------------------------------------------------------------------------------
    private lateinit var programContainer: FrameLayout
    private lateinit var dateContainer: FrameLayout
    private lateinit var channelCaption: TextView
    private lateinit var dateCaption: TextView
    private lateinit var programCaption: TextView

    /**
     * Adapters and grids are rebuilt by the setUp functions on every onViewCreated and are read
     * through these nullable fields by the listeners.
     */
    private var catchupDateAdapter: ArrayObjectAdapter? = null
    private var catchupChannelAdapter: StbCatchupChannelsAdapter? = null
    private var catchupProgrammeAdapter: StbCatchupProgrammeAdapter? = null

    private var catchupDateGrid: StbCatchupDateVerticalGridFragment? = null
    private var catchupChannelGrid: StbCatchupChannelVerticalGridFragment? = null
    private var catchupProgrammeGrid: StbCatchupProgrammeVerticalGridFragment? = null
    /**
     * Both programme grids share one adapter; chooseProgrammesGrid attaches only one of them and
     * points catchupProgrammeGrid at it.
     */
    private var programGridWithNPVR: StbCatchupProgrammeVerticalGridFragment? = null
    private var programGridWithoutNpvr: StbCatchupProgrammeVerticalGridFragment? = null

    /**
     * Set in onStop and cleared in onViewCreated, so onStart sees true only when the fragment
     * restarts while keeping its old view.
     */
    private var isRestart = false
    /**
     * Kept across view recreation: onViewCreated creates it once and afterwards only calls
     * invalidate on it.
     */
    private var libraryUiUtilsForCatchup: LibraryUiUtilsForCatchup? = null

    private lateinit var noCatchupView: TextView
    private lateinit var noCatchupForDateView: TextView
    private lateinit var noCatchupViewForChannel: TextView

    /**
     * Built in initViews with the callbacks below and shown from the refresh listener for a locked
     * channel.
     */
    private var pinCodeDialog: PinCodeDialog? = null
    private var lockedMessage: AppCompatTextView? = null
    private lateinit var progressBar: ProgressBar

    private lateinit var catchupContainer: FrameLayout

    private var appLogo: ImageView? = null

    //----------------------------------------------------------PIN logic fun
    private val successPinCodeAction = fun() {
        // On a correct PIN, refreshes the stored channel row and runs its selection again with
        // isNeedSelect true.
        submitLockedAction()
    }

    private val cancelPinCodeAction = fun() {
        pinCodeDialog?.dismiss()
    }

    /**
     * Asks the feature checker whether the entered PIN opens the channel; the non-null assertion
     * throws if featureChecker is null.
     */
    private var checkPinCodeAction = fun(pinCode: String, channelId: Int): Boolean {
        return featureChecker!!.isLockedChannelEnableWithThisPin(pinCode, channelId)
    }

    /**
     * Handles function keys pressed while the PIN dialog is open: F1 and F2 go to movies or EPG
     * only when that feature is enabled, F4 opens Wi-Fi settings and F6 account info, each
     * dismissing the dialog first; other keys do nothing.
     */
    private var navigationEvent = fun(eventKeyCode: Int) {
        when (eventKeyCode) {
            KeyEvent.KEYCODE_F1 -> {
                if (featureChecker?.isMoviesEnable() == true) {
                    pinCodeDialog?.dismiss()
                    router?.moveTo(NavigationItems.MOVIE_MAIN, false)
                }
            }
            KeyEvent.KEYCODE_F2 -> {
                if (featureChecker?.isEpgEnable() == true) {
                    pinCodeDialog?.dismiss()
                    router?.moveTo(NavigationItems.EPG, false)
                }
            }
            KeyEvent.KEYCODE_F4 -> {
                pinCodeDialog?.dismiss()
                router?.showWifiSettings()
            }
            KeyEvent.KEYCODE_F6 -> {
                pinCodeDialog?.dismiss()
                router?.moveTo(NavigationItems.ACCOUNT_INFO, false)
            }
        }
    }

    private lateinit var notification: ViewGroup
    /**
     * Time in milliseconds the record notification stays up before notificationRunnable hides it,
     * here 2 seconds.
     */
    private val notificationDelay: Long = 2000L

    private val notificationRunnable = fun() {
        notification.visibility = View.GONE
    }

    /**
     * Programme row to restore after recreation: set from saved state, consumed once by the
     * programme observer and then reset to null.
     */
    private var selectedProgramPosition: Int? = null

    //<-----------------------------------------------------------------------------------

    private val topItemKeyListener = View.OnKeyListener { _, keyCode, _ ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Root-view key handler: up always opens the navigation bar and is consumed; down is
            // consumed while the channel caption is gone, which holds from initViews until a
            // non-empty channel list arrives.
            router?.showNavigationBar()
            return@OnKeyListener true
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (channelCaption.visibility == View.GONE) return@OnKeyListener true
        }
        return@OnKeyListener false
    }

    /**
     * Injection runs before super.onCreate so injected fields exist early; each cast throws
     * ClassCastException if the application or its components have other types.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.catchupComponent as CatchupSubComponent).provideStbComponent() as StbCatchupFragmentSubComponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Stores the programme grid position both in the bundle and in selectedProgramPosition; with
     * no programme grid the bundle gets no entry.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        catchupProgrammeGrid?.getCurrentPosition().also { selectedProgramPosition = it }?.let {
            outState.putInt(
                KEY_LAST_UI_SELECTED_PROGRAM_POSITION,
                it
            )
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new view means onStart does not treat the next start as a restart.
        isRestart = false
        viewModel.setUiEventRefreshListener(uiEventRefreshListener)

        // The saved row is used only when the activity is restored; a null bundle or absent key
        // yields 0, while null otherwise makes the programme observer fall back to the selected
        // programme.
        selectedProgramPosition = if (isActivityRestored()) {
            savedInstanceState?.getInt(KEY_LAST_UI_SELECTED_PROGRAM_POSITION) ?: 0
        } else {
            null
        }

        // The helper outlives the view; on a second view creation it is reused after invalidate
        // instead of being rebuilt.
        if (libraryUiUtilsForCatchup == null) {
            libraryUiUtilsForCatchup = LibraryUiUtilsForCatchup(requireContext())
        } else {
            libraryUiUtilsForCatchup!!.invalidate()
        }

        // Views and grids must exist before doInitialize, because the view-model events it
        // triggers lead to observers that touch them.
        initViews(view)
        doInitialize()
    }

    /**
     * Requests the first load unless the router is null or maintenance is running. A cold start
     * forces the LIST state, otherwise null leaves the state to the view model. The router's UDP
     * direction is handed over once and then cleared, so a later call passes whatever the router
     * holds then.
     */
    private fun doInitialize() {
        val currentRouter = router
        if (currentRouter != null && !currentRouter.isMaintenanceInProgress()) {
            val state = if (currentRouter.isColdStart()) {
                GlobalCatchupModelState.LIST
            } else {
                null
            }
            viewModel.doInitialAction(state, true, currentRouter.getUDPDirection())
            currentRouter.clearUdpDirection()
        }
    }

    /**
     * Binds the views, hides all three captions until data arrives, shows the progress bar until
     * the first channel list, builds the PIN dialog and then the channel, date and programme grids
     * in that order.
     */
    private fun initViews(view: View) {
        progressBar = view.findViewById(R.id.stb_catchup_progress_bar)

        appLogo = view.findViewById(R.id.app_logo_view)
        appLogo?.let { router?.refreshLogo(it) }

        channelCaption = view.findViewById<TextView>(R.id.stb_catchup_channel_caption).apply {
            visibility = View.GONE
        }
        notification =
            view.findViewById(R.id.stb_main_notification_container_for_records)

        dateCaption = view.findViewById<TextView>(R.id.stb_catchup_date_caption).apply {
            visibility = View.GONE
        }

        programCaption =
            view.findViewById<TextView>(R.id.stb_catchup_catchup_programme_caption).apply {
                visibility = View.GONE
            }
        catchupContainer = view.findViewById(R.id.stb_catchup_channel_grid_container)

        dateContainer = view.findViewById(R.id.stb_catchup_date_grid_container)

        programContainer = view.findViewById(R.id.stb_catchup_programmes_grid_container)

        lockedMessage = view.findViewById(R.id.stb_catchup_press_ok)

        // The same cancel action is given for three of the dialog's callbacks, and each of them
        // only dismisses the dialog.
        pinCodeDialog = PinCodeDialog(
            requireContext(),
            true,
            null,
            cancelPinCodeAction,
            successPinCodeAction,
            cancelPinCodeAction,
            cancelPinCodeAction,
            checkPinCodeAction,
            navigationEvent
        )
        noCatchupView = view.findViewById(R.id.stb_catchup_no_items)

        noCatchupForDateView = view.findViewById(R.id.stb_catchup_no_programmes_for_this_date)

        noCatchupViewForChannel = view.findViewById(R.id.stb_catchup_no_programmes_for_this_channel)

        progressBar.visibility = View.VISIBLE

        // Installs the up and down handling from topItemKeyListener on the root view.
        view.setOnKeyListener(topItemKeyListener)

        setUpCatchupChannelsGrid()

        setUpCatchupDateGrid()

        setUpCatchupProgrammeGrid()
    }

    /**
     * After a restart with the old view, a locked selected channel is checked again with no PIN,
     * using the channel id of selectedCatchupItem or -1 when that is null. If the checker does not
     * answer true, the channel is selected again with isNeedSelect false, which sends
     * SelectLockedCatchupAction to the view model.
     */
    override fun onStart() {
        super.onStart()

        val selectedCatchup = viewModel.model.selectedCatchup
        if (isRestart && selectedCatchup != null) {
            if (selectedCatchup.catchupChannel.locked) {
                if (featureChecker?.isLockedChannelEnableWithThisPin(
                        null,
                        viewModel.model.selectedCatchupItem?.catchup?.catchupChannel?.id ?: -1
                    ) != true
                ) {
                    setupSelectedCatchup(selectedCatchup, false)
                }
            }
        }
    }

    override fun onStop() {
        // Marks that the next onStart is a restart; onViewCreated clears the flag when a new view
        // is built.
        isRestart = true
        super.onStop()
    }

    //-----------------------------------------------------PIN Logic
    private fun submitLockedAction() {
        // Called after a correct PIN: rebinds the stored channel row so its lock icon redraws,
        // then runs a full selection of that channel; with nothing stored it does nothing.
        viewModel.model.selectedCatchup?.also {
            notifyLockedIcon(it)
            setupSelectedCatchup(it, true)
        }
    }

    /**
     * Locked state: hides the date and programme captions and panes and shows the lock message in
     * the per-channel empty view.
     */
    private fun setUpPinState() {
        dateCaption.visibility = View.GONE
        programCaption.visibility = View.GONE

        dateContainer.visibility = View.GONE
        programContainer.visibility = View.GONE

        setupNoCatchupIcon(true)
    }

    /**
     * Shows the per-channel empty view either as no catch-up with a video icon, or as locked with
     * a lock icon and the press-OK message.
     */
    private fun setupNoCatchupIcon(isLocked: Boolean) {
        if (!isLocked) {
            noCatchupViewForChannel.text = getString(R.string.no_catchup)
            noCatchupViewForChannel.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.stb_ic_video_slash),
                null,
                null
            )
            noCatchupViewForChannel.visibility = View.VISIBLE
        } else {
            val locked = getString(R.string.locked)
            // The title is the locked string without its last character.
            val lockedTitle = locked.substring(0, locked.lastIndex)
            noCatchupViewForChannel.text = lockedTitle
            noCatchupViewForChannel.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_stb_big_lock),
                null,
                null
            )
            noCatchupViewForChannel.visibility = View.VISIBLE

            lockedMessage?.visibility = View.VISIBLE
        }
    }
    //-----------------------------------------------------------------------------------------------------------------

    private fun setupGeoBlockedError() {
        // Builds the geo-blocked message: the error text wrapped in newlines at the large size,
        // then the hint at the small size, with a condensed text appearance and the secondary text
        // colour over the whole text. Size spans use blocked.length as the boundary; if blocked
        // has 20 characters and hint 30, the large size covers 0 to 20 and the small size 20 to
        // 50.
        val blocked = "\n" + getString(com.tordanor.media_ui.R.string.player_geo_content_blocked_error) + "\n\n"
        val hint = getString(com.tordanor.media_ui.R.string.player_geo_content_blocked_error_hint)

        // fullMessage is used only for its length, which equals the builder length after both
        // appends.
        val fullMessage = blocked + hint

        val builder = SpannableStringBuilder()
        builder.append(blocked)

        val dimensionBlocked =
            requireContext().resources.getDimensionPixelSize(com.tordanor.media_ui.R.dimen.stb_65px_dp)
        builder.setSpan(
            AbsoluteSizeSpan(dimensionBlocked),
            0,
            blocked.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            TextAppearanceSpan(requireContext(), com.tordanor.media_ui.R.style.TextIbmPlexSans),
            0,
            blocked.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The hint is appended before its span is set, since setSpan with an end past the builder
        // length throws IndexOutOfBoundsException.
        builder.append(hint)
        val dimensionHint = requireContext().resources.getDimensionPixelSize(com.tordanor.media_ui.R.dimen.stb_30px_dp)
        builder.setSpan(
            AbsoluteSizeSpan(dimensionHint),
            blocked.length,
            fullMessage.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        builder.setSpan(
            TextAppearanceSpan(requireContext(), com.tordanor.media_ui.R.style.TextIbmPlexSansCondensed),
            0,
            fullMessage.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val colorId = getColorFromAttr(requireContext(), com.tordanor.media_ui.R.attr.tv_theme_secondary_text_color)
        builder.setSpan(
            ForegroundColorSpan(colorId),
            0,
            fullMessage.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // BufferType.SPANNABLE keeps the spans attached to the shown text.
        noCatchupViewForChannel.setText(builder, TextView.BufferType.SPANNABLE)

        noCatchupViewForChannel.setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(requireContext(), R.drawable.stb_ic_globe_americas_150),
            null,
            null
        )
        noCatchupViewForChannel.visibility = View.VISIBLE
    }

    /**
     * Channel click: calls setDefaultLockedValue on the feature checker, rebinds the previously
     * selected channel row so its icon redraws, then selects the clicked channel. The cast assumes
     * the channel grid holds only Catchup items.
     */
    private val catchupClickedChannelListener =
        OnItemViewClickedListener { _: Presenter.ViewHolder?, catchupItem: Any?, _: RowPresenter.ViewHolder?, _: Row? ->
            featureChecker?.setDefaultLockedValue()
            viewModel.model.selectedCatchup?.also {
                notifyLockedIcon(it)
            }

            setupSelectedCatchup(catchupItem as Catchup, true)
        }

    /**
     * Two item kinds reach this listener. A CatchupProgramme opens the player through
     * UpdateModelAction with the stored channel item and date, unless the channel is blocked by
     * ACL, which shows the blocked dialog; nothing happens if no channel is stored for the current
     * programme. A StbCatchupProgrammeWrapper requests a recording only when its status is ABSENT.
     */
    private val catchupProgrammeClickedListener =
        OnItemViewClickedListener { holder: Presenter.ViewHolder?, programme: Any?, _: RowPresenter.ViewHolder?, _: Row? ->
            if (programme is CatchupProgramme) {
                viewModel.model.channelForCurrentProgramme?.also { channel ->
                    if (!channel.isBlockedByAcl) {
                        viewModel.model.also {
                            viewModel.onAction(
                                UpdateModelAction(
                                    GlobalCatchupModelState.PLAYER,
                                    it.selectedCatchupItem,
                                    programme,
                                    it.selectedDateForCurrentCatchup
                                )
                            )
                        }
                    } else {
                        // A null channel name is shown as an empty string.
                        DialogFactory.showContentBlocked(channel.name ?: "", requireContext(), layoutInflater, false, viewFabric.getStbBaseViewPainter())
                    }
                }
            } else if (programme is StbCatchupProgrammeWrapper) {
                if (programme.programme.internalRecordStatus == InternalRecordStatus.ABSENT) {
                    // The button takes the recorded look before the action is sent, without
                    // waiting for its result; the cast assumes the holder is a
                    // StbProgrammeViewHolder.
                    libraryUiUtilsForCatchup?.configureDvrButtonForRecordedState((holder as StbProgrammeViewHolder).programmeNpvr)
                    viewModel.onAction(UpdateCatchupProgramRecordStateAction(programme.programme))
                }
            }
        }

    /**
     * Stores the adapter position of a selected CatchupProgramme in the grid's currentPositon;
     * other item types leave it unchanged.
     */
    private val catchupProgrammeSelectedListener =
        OnItemViewSelectedListener { _: Presenter.ViewHolder?, item: Any?, _: RowPresenter.ViewHolder?, _: Row? ->
            (item as? CatchupProgramme)?.also { program ->
                catchupProgrammeGrid?.currentPositon =
                    catchupProgrammeAdapter!!.getItemPosition(
                        program
                    )
                
            }
        }

    /**
     * Record-view key handler: up on the first programme row opens the navigation bar on key-down,
     * and the matching key-up is consumed with no action so one press acts once.
     */
    private val programmeRecordViewKeyListener = View.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (catchupProgrammeGrid?.getCurrentPosition() == 0) {
                if (KeyEvent.ACTION_UP == event.action) return@OnKeyListener true
                router?.showNavigationBar()
                return@OnKeyListener true
            }
        }
        return@OnKeyListener false
    }

    /**
     * Programme key handler: left moves focus to the date grid and selects the stored date, and up
     * on the first row opens the navigation bar. For both, key-up is consumed with no action so
     * each press acts once, on key-down.
     */
    private val programmeKeyListener = View.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (KeyEvent.ACTION_UP == event.action) return@OnKeyListener true
            // A null date adapter gives -1, and indexOf also returns -1 when the stored date is
            // not among the dates.
            var dataPosition = catchupDateAdapter?.indexOf(viewModel.model.selectedDateForCurrentCatchup)
            if (dataPosition == null) {
                dataPosition = -1
            }
            catchupDateGrid?.setSelectedPosition(dataPosition)
            catchupDateGrid?.view?.requestFocus()
            return@OnKeyListener true
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (catchupProgrammeGrid?.getCurrentPosition() == 0) {
                if (KeyEvent.ACTION_UP == event.action) return@OnKeyListener true
                router?.showNavigationBar()
                return@OnKeyListener true
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (catchupProgrammeGrid?.getCurrentPosition() == 0) {
                if (KeyEvent.ACTION_UP == event.action) return@OnKeyListener true
                router?.showNavigationBar()
                return@OnKeyListener true
            }
        }
        return@OnKeyListener false
    }

    /**
     * Builds one presenter and one adapter that both programme grids share, then gives the adapter
     * the library flag and the Npvr flag. The Npvr flag is passed as a lambda, so it reads the
     * selected channel's schedule type when invoked rather than now. The chosen grid starts
     * invisible until the programme observer gets items.
     */
    private fun setUpCatchupProgrammeGrid() {
        // libraryUiUtilsForCatchup must already be set; onViewCreated creates it before initViews
        // runs.
        val premiumCatchUpPresenter = StbCatchupProgrammePresenter(
            programmeKeyListener,
            libraryUiUtilsForCatchup!!,
            checkIsEpgScheduleType,
            programmeRecordViewKeyListener
        )

        val catchupProgrammeAdapter = StbCatchupProgrammeAdapter(premiumCatchUpPresenter)
        this.catchupProgrammeAdapter = catchupProgrammeAdapter

        programGridWithoutNpvr = buildCatchupProgrammeGridWithoutNpvr(
            catchupProgrammeAdapter,
            catchupProgrammeClickedListener,
            catchupProgrammeSelectedListener
        )

        programGridWithNPVR = buildCatchupProgrammeGridWithNpvr(
            catchupProgrammeAdapter,
            catchupProgrammeClickedListener,
            catchupProgrammeSelectedListener
        )
        (catchupProgrammeAdapter.getPresenter(null) as StbCatchupProgrammePresenter).viewFabric =
            viewFabric
        
        catchupProgrammeAdapter.setIsLibEnable(featureChecker!!.isLibraryEnable())
        val presenter = catchupProgrammeAdapter.getPresenter(null)
        if (presenter is StbCatchupProgrammePresenter) presenter.libraryAvailable = featureChecker!!.isLibraryEnable()

        catchupProgrammeAdapter.setIsNpvrActiveLambda({ featureChecker!!.isLibraryEnable() && checkIsEpgScheduleType() })

        // Sets catchupProgrammeGrid, which the next lines and every later position lookup depend
        // on.
        chooseProgrammesGrid()

        catchupProgrammeGrid?.view?.visibility = View.INVISIBLE
        // Focus goes to the programmes only when returning from the catch-up player and the
        // navigation bar is not focused.
        if (router?.isNavBarFocused() != true) {
            if (router!!.previousNavItem == NavigationItems.CATCH_UP_PLAYER) {
                catchupProgrammeGrid?.view?.requestFocus()
            }
        }
    }

    /**
     * Programme observer. An empty list clears the adapter and hides the grid, and shows the
     * no-programmes-for-date text only if neither the no-catch-up text nor the per-channel text is
     * showing. A non-empty list fills the adapter, shows the grid and caption and selects a row.
     */
    private fun linkProgrammeLiveData() {
        viewModel.linkCatchupProgrammesLiveData().observe(viewLifecycleOwner) {
            it?.let { programmeList ->
                if (programmeList.isEmpty()) {
                    if (noCatchupView.visibility != View.GONE || noCatchupViewForChannel.visibility != View.GONE) {
                        noCatchupForDateView.visibility = View.GONE
                    } else {
                        noCatchupForDateView.visibility = View.VISIBLE
                    }
                    catchupProgrammeAdapter?.setItems(programmeList, null)
                    catchupProgrammeGrid?.view?.visibility = View.INVISIBLE
                } else {
                    lockedMessage?.visibility = View.GONE
                    noCatchupForDateView.visibility = View.GONE

                    catchupProgrammeGrid?.view?.visibility = View.VISIBLE
                    programCaption.visibility = View.VISIBLE
                    programContainer.visibility = View.VISIBLE
                    catchupProgrammeAdapter?.setItems(programmeList, null)

                    // The restored row is used once if it is within range: restored 5 with 8 items
                    // selects 5 and clears the stored value; restored 9 with 8 items keeps the
                    // stored 9 and uses the selected programme's index, which is -1 if it is not
                    // in the list.
                    val catchupId = selectedProgramPosition?.takeIf {
                        catchupProgrammeAdapter!!.size() > it
                    }?.also {
                        selectedProgramPosition = null
                    } ?: catchupProgrammeAdapter!!.getItemPosition(
                        viewModel.model.selectedProgramme
                    )

                    // In the Npvr layout the grid position is the programme index doubled: index 3
                    // selects grid row 6.
                    if (catchupId != -1) {
                        if (featureChecker!!.isLibraryEnable() && checkIsEpgScheduleType()) {
                            catchupProgrammeGrid?.setSelectedPosition(catchupId * 2)
                        } else {
                            catchupProgrammeGrid?.setSelectedPosition(catchupId)
                        }

                        router?.let {
                            if (!it.isNavBarFocused() && it.previousNavItem == NavigationItems.CATCH_UP_PLAYER) {
                                catchupProgrammeGrid?.view?.requestFocus()
                            }
                        }
                    } else {
                        // With no index found, the first row is selected.
                        catchupProgrammeGrid?.setSelectedPosition(0)
                    }
                }
            }
        }
    }

    //-------------------------------------------Catchup Date---------------------------------------------------------------------------------------------------------------

    private val checkDateItemSelected = fun(dateItemMillis: Long): Boolean {
        // Lets the date presenter mark the row whose millis equal the stored date; false for every
        // row while no date is stored.
        return viewModel.model.selectedDateForCurrentCatchup == dateItemMillis
    }

    /**
     * Date key handler: right focuses the programme container, left returns to the channel grid at
     * the stored channel (-1 when the adapter is null or the channel absent), and up on the first
     * date opens the navigation bar. Key-ups for these are consumed with no action.
     */
    private val dateKeyListener = View.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (KeyEvent.ACTION_UP == event.action) return@OnKeyListener true
            programContainer.requestFocus()
            return@OnKeyListener true
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (KeyEvent.ACTION_UP == event.action) return@OnKeyListener true

            val catchupId = catchupChannelAdapter?.indexOf(viewModel.model.selectedCatchup)
                ?: -1
            catchupChannelGrid?.setSelectedPosition(catchupId)
            catchupChannelGrid?.view?.requestFocus()
            return@OnKeyListener true
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (catchupDateGrid?.getCurrentPosition() == 0) {
                if (KeyEvent.ACTION_UP == event.action) return@OnKeyListener true
                router?.showNavigationBar()
                return@OnKeyListener true
            }
        }
        return@OnKeyListener false
    }

    /**
     * Date click: clears the hover mark on the previous date's row, hovers the clicked row,
     * empties the programmes and asks the view model for the clicked date. The cast assumes date
     * items are Long millis.
     */
    private val catchupDateClickedListener = OnItemViewClickedListener { holder: Presenter.ViewHolder?,
                                                                         dateItemMillis: Any?,
                                                                         _: RowPresenter.ViewHolder?,
                                                                         _: Row? ->
        viewModel.model.selectedDateForCurrentCatchup?.also { prevSelectedDate ->
            val prevSelectedIndex = catchupDateAdapter!!.indexOf(prevSelectedDate)
            // findViewHolderForAdapterPosition returns null for -1 or a row not laid out, and then
            // no mark is cleared.
            catchupDateGrid?.verticalGridView?.findViewHolderForAdapterPosition(prevSelectedIndex)?.itemView?.isHovered = false
        }

        holder!!.view.isHovered = true
        // Cleared at once so the previous date's programmes do not stay in the grid while the new
        // list loads.
        catchupProgrammeAdapter?.clear()
        viewModel.onAction(SelectCatchupDateAction(dateItemMillis as Long))
    }

    /**
     * The date grid starts gone; the date observer shows it when a non-empty list arrives.
     */
    private fun setUpCatchupDateGrid() {
        val rowsAdapter =
            ArrayObjectAdapter(StbCatchupDatePresenter(dateKeyListener, checkDateItemSelected))
        this.catchupDateAdapter = rowsAdapter
        (rowsAdapter.getPresenter(null) as StbCatchupDatePresenter).viewFabric = viewFabric

        catchupDateGrid = buildCatchupDateGrid(rowsAdapter, catchupDateClickedListener)

        catchupDateGrid?.view?.visibility = View.GONE
    }

    /**
     * Date observer. An empty list shows the per-channel no-catch-up text unless the global
     * no-catch-up text is showing, hides the date and programme panes and clears the programmes. A
     * non-empty list is shown and the stored date is selected again.
     */
    private fun linkDateLiveData() {
        viewModel.linkCatchupDateLiveData().observe(viewLifecycleOwner) {
            it?.let { dateList ->
                if (dateList.isEmpty()) {
                    lockedMessage?.visibility = View.GONE
                    if (noCatchupView.visibility == View.GONE) {
                        setupNoCatchupIcon(false)
                    } else {
                        noCatchupViewForChannel.visibility = View.GONE
                    }

                    catchupDateGrid?.view?.visibility = View.GONE
                    catchupProgrammeGrid?.view?.visibility = View.GONE

                    dateContainer.visibility = View.GONE
                    programCaption.visibility = View.GONE
                    dateCaption.visibility = View.GONE

                    catchupProgrammeAdapter?.clear()
                } else {
                    lockedMessage?.visibility = View.GONE
                    noCatchupViewForChannel.visibility = View.GONE

                    // Dates are shown newest first, so of three days the most recent millis is row
                    // 0.
                    catchupDateAdapter!!.setItems(dateList.sortedByDescending { it }, null)
                    // The index is looked up in the new items. A missing selected date is looked
                    // up as 0L and yields -1.
                    val selectedItem = viewModel.model.selectedDateForCurrentCatchup ?: 0L
                    val dataPosition = catchupDateAdapter!!.indexOf(selectedItem)

                    catchupDateGrid!!.setSelectedPosition(dataPosition)

                    dateCaption.visibility = View.VISIBLE

                    catchupDateGrid?.view?.visibility = View.VISIBLE
                    dateContainer.visibility = View.VISIBLE
                }
            }
        }
    }
    //--------------------------------------------Catchup Channels-------------------------------------------------------------------------------------------

    private val checkCatchupItemSelected = fun(catchupId: Int): Boolean {
        // Lets the channel presenter mark the row whose id equals the stored channel's id; false
        // for all rows while no channel is stored.
        return viewModel.model.selectedCatchup?.id == catchupId
    }

    private val checkIsEpgScheduleType = fun(): Boolean {
        // True only for the EPG schedule type and false while no channel is stored; with the
        // library feature it decides the programme grid and the Npvr flag.
        return (viewModel.model.selectedCatchup?.scheduleType == CatchUpScheduleType.EPG)
    }

    /**
     * Channel key handler: logs the focused view on every key. Right moves to the date grid only
     * when that grid is visible and holds dates, selecting the stored date, yet the key is
     * consumed either way; up on the first channel opens the navigation bar.
     */
    private val channelsKeyListener = View.OnKeyListener { _, keyCode, event ->
        SPlog.d("CurrentFocus", "${activity?.currentFocus}")
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (KeyEvent.ACTION_UP == event.action) return@OnKeyListener true

            catchupDateGrid?.view?.takeIf { it.isVisible }?.let { _ ->
                catchupDateAdapter?.takeIf { it.size() > 0 }?.also {
                    val dataPosition = it.indexOf(viewModel.model.selectedDateForCurrentCatchup)
                    catchupDateGrid?.setSelectedPosition(dataPosition)
                    catchupDateGrid?.view?.requestFocus()
                }
            }
            return@OnKeyListener true
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (catchupChannelGrid?.getCurrentPosition() == 0) {
                if (KeyEvent.ACTION_UP == event.action) return@OnKeyListener true
                router?.showNavigationBar()
                return@OnKeyListener true
            }
        }
        return@OnKeyListener false
    }

    /**
     * Moves the hover mark from the stored channel to the given one. A locked channel that the
     * feature checker does not enable without a PIN sends SelectLockedCatchupAction and stops,
     * before any list is cleared. Otherwise, with isNeedSelect true, date and programme adapters
     * are cleared and the channel switch runs; with false only the hover mark changes.
     */
    private fun setupSelectedCatchup(catchupItem: Catchup, isNeedSelect: Boolean) {
        viewModel.model.selectedCatchup?.let { selectedItem ->
            if (selectedItem.id != catchupItem.id) {
                drawCatchUpSelection(selectedItem, false)
            }
        }

        drawCatchUpSelection(catchupItem, true)
        if (catchupItem.catchupChannel.locked) {
            // A null feature checker counts the same as a refusal, so the channel stays locked.
            val isEnabled = if (featureChecker?.isLockedChannelEnableWithThisPin(
                    null,
                    catchupItem.catchupChannel.id
                ) != true
            ) {
                false
            } else {
                true
            }

            if (!isEnabled) {
                viewModel.onAction(
                    SelectLockedCatchupAction(
                        catchupItem,
                        null,
                        null
                    )
                )
                return
            }
        }

        if (isNeedSelect) {
            catchupDateAdapter?.clear()
            catchupProgrammeAdapter?.clear()

            switchToCatchUpChannel(catchupItem)
        }
    }

    /**
     * Channels match by id and contents by equals, so a channel whose fields change keeps its row
     * and is only rebound.
     */
    private val diffCallbackForCatchupItem: DiffCallback<Catchup> = object : DiffCallback<Catchup>() {
        override fun areItemsTheSame(oldItem: Catchup, newItem: Catchup): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Catchup, newItem: Catchup): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * The same key listener goes to the presenter and to the grid builder, and the grid view
     * starts as gone.
     */
    private fun setUpCatchupChannelsGrid() {
        val premiumCatchUpPresenter = StbCatchupChannelPresenter(
            channelsKeyListener,
            checkCatchupItemSelected
        )

        val channelAdapter = StbCatchupChannelsAdapter(premiumCatchUpPresenter)
        catchupChannelAdapter = channelAdapter

        (channelAdapter.getPresenter(null) as StbCatchupChannelPresenter).viewFabric = viewFabric

        catchupChannelGrid = buildCatchupChannelsGrid(
            channelAdapter,
            catchupClickedChannelListener,
            channelsKeyListener
        )

        catchupChannelGrid?.view?.visibility = View.GONE
    }

    /**
     * Sends the channel choice to the view model. For an ACL-blocked channel the date and
     * programme panes give way to the geo-blocked message. The programme grid is then chosen again
     * because the choice reads the stored channel's schedule type.
     */
    private fun switchToCatchUpChannel(catchupItem: Catchup) {
        viewModel.onAction(
            SelectCatchupAction(
                catchupItem,
                null,
                null
            )
        )

        if (catchupItem.catchupChannel.isBlockedByAcl) {
            lockedMessage?.visibility = View.GONE
            setupGeoBlockedError()
            catchupDateGrid?.view?.visibility = View.GONE
            catchupProgrammeGrid?.view?.visibility = View.GONE

            dateContainer.visibility = View.GONE
            programCaption.visibility = View.GONE
            dateCaption.visibility = View.GONE
        }

        chooseProgrammesGrid()
    }

    /**
     * Attaches the channel, date, programme and record-state observers. The channel observer hides
     * the progress bar on its first list and shows the global empty state for no channels, or
     * fills the channel grid and selects the stored channel again. That channel is run with
     * isNeedSelect true only when ACL-blocked, so the geo message comes back; others get their
     * hover mark redrawn, and a locked one still sends the locked action.
     */
    private fun startObserve() {
        viewModel.linkCatchupsLiveData().observe(viewLifecycleOwner) { list ->
            list?.let {
                progressBar.visibility = View.GONE

                if (it.isEmpty()) {
                    noCatchupView.visibility = View.VISIBLE
                    catchupContainer.visibility = View.GONE
                    dateContainer.visibility = View.GONE
                    programContainer.visibility = View.GONE
                    channelCaption.visibility = View.GONE
                    programCaption.visibility = View.GONE
                    dateCaption.visibility = View.GONE
                } else {
                    catchupContainer.visibility = View.VISIBLE
                    noCatchupView.visibility = View.GONE
                    channelCaption.visibility = View.VISIBLE

                    catchupChannelAdapter!!.setItems(
                        it,
                        diffCallbackForCatchupItem
                    )
                    viewModel.model.selectedCatchup?.also {
                        catchupChannelGrid!!.setSelectedPosition(
                            catchupChannelAdapter!!.indexOf(
                                it
                            )
                        )
                        setupSelectedCatchup(it, it.catchupChannel.isBlockedByAcl)
                    }
                }
            }
        }
        linkDateLiveData()

        linkProgrammeLiveData()

        // Record-state observer: shows the programme name with the added text, posts a hide after
        // notificationDelay, and tells the adapter to redraw that programme's record state.
        viewModel.linkCatchupProgrammeRecordStateRefreshingLiveData().observe(viewLifecycleOwner) {
            val notificationMessage =
                notification.findViewById<TextView>(R.id.stb_notification_message)
            notificationMessage.text = it.name
            val notificationSecondaryMessage =
                notification.findViewById<TextView>(R.id.stb_notification_secondary_message)
            notificationSecondaryMessage.text = getString(R.string.stb_programme_added)
            notification.visibility = View.VISIBLE
            notification.postDelayed(notificationRunnable, notificationDelay)
            catchupProgrammeAdapter!!.notifyRecordItem(it)
        }
    }

    /**
     * [choose] if given true - draw the catchup item as selected, otherwise clear the selection
     */
    private fun drawCatchUpSelection(catchup: Catchup?, choose: Boolean) {
        catchup?.also {
            val catchupIndex = catchupChannelAdapter!!.indexOf(catchup)
            catchupChannelGrid?.verticalGridView?.findViewHolderForAdapterPosition(catchupIndex)?.itemView?.isHovered =
                choose
        }
    }

    /**
     * Rebinds the single row of this channel so its presenter redraws the lock icon.
     */
    private fun notifyLockedIcon(catcup: Catchup) {
        catchupChannelAdapter?.also {
            it.notifyItemRangeChanged(it.indexOf(catcup), 1)
        }
    }

    override fun onDestroyView() {
        // Removes the three list observers before the view goes; the record-state observer ends
        // with the view lifecycle as LiveData observers do.
        viewModel.linkCatchupDateLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkCatchupProgrammesLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkCatchupsLiveData().removeObservers(viewLifecycleOwner)

        programContainer.visibility = View.GONE
        dateContainer.visibility = View.GONE
        noCatchupViewForChannel.visibility = View.GONE
        noCatchupForDateView.visibility = View.GONE
        super.onDestroyView()
    }

    /**
     * Exactly one programme grid is visible and attached: the Npvr grid when the library feature
     * is on and the stored channel uses the EPG schedule, otherwise the plain grid, and
     * catchupProgrammeGrid is switched to match.
     */
    private fun chooseProgrammesGrid() {
        if (featureChecker!!.isLibraryEnable() && checkIsEpgScheduleType()) {
            programGridWithoutNpvr?.view?.visibility = View.GONE
            programGridWithNPVR?.view?.visibility = View.VISIBLE
            detachProgrammGrid(programGridWithoutNpvr)
            attachProgrammGrid(programGridWithNPVR)
            catchupProgrammeGrid = programGridWithNPVR
        } else {
            programGridWithoutNpvr?.view?.visibility = View.VISIBLE
            programGridWithNPVR?.view?.visibility = View.GONE
            detachProgrammGrid(programGridWithNPVR)
            attachProgrammGrid(programGridWithoutNpvr)
            catchupProgrammeGrid = programGridWithoutNpvr
        }
    }

    companion object {
        /**
         * Bundle key for the programme position written in onSaveInstanceState and read in
         * onViewCreated.
         */
        private const val KEY_LAST_UI_SELECTED_PROGRAM_POSITION =
            "KEY_LAST_UI_SELECTED_PROGRAM_POSITION"
    }
}
