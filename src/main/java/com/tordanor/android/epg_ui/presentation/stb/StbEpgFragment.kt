/*
 * Runs the set-top-box programme guide screen. It has a horizontal category strip, a paged
 * one-column channel grid with programme rows, a search field filled from an on-screen keyboard, a
 * PIN dialog for locked channels and a short-lived recording notification. Category switches,
 * search submits and search clears all go through invalidateEpgItems, which sends an
 * EpgAction.UpdateEpgItemsAction to the view model. Results come back through LiveData observers
 * that refill the adapters and switch between the progress, empty and content views.
 * isNeedFocusSelection is shared between those reload paths and epgItemsObserver, so a reload the
 * user started from search or a category does not pull focus into the grid.
 */
package com.tordanor.android.epg_ui.presentation.stb

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.os.Bundle

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.showedName
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.PinCodeDialog
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.epg_core.entity.EpgAction
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.R
import com.tordanor.android.epg_ui.presentation.stb.category.StbEpgCategoryAdapter
import com.tordanor.android.epg_ui.presentation.stb.category.StbEpgCategoryViewHolder
import com.tordanor.android.epg_ui.presentation.stb.di.StbEpgFragmentSubComponent
import com.tordanor.android.epg_ui.presentation.stb.grid.AtbEpgListAdapter
import com.tordanor.android.epg_ui.presentation.stb.grid.LibraryUiUtilsForEpg
import com.tordanor.android.epg_ui.presentation.stb.grid.StbEpgGrid
import com.tordanor.android.epg_ui.presentation.stb.grid.StbEpgMainLayout
import com.tordanor.android.epg_ui.presenter.epg.EpgSubComponent
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent

import javax.inject.Inject

class StbEpgFragment : StbBaseMvvmFragment<StbEpgViewModel>() {

    /**
     * These lateinit views are assigned in initViews, which runs from onViewCreated. Any observer
     * or listener that reads them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mainLayout: StbEpgMainLayout
    private lateinit var verticalGridView: StbEpgGrid
    private lateinit var noChannelsView: TextView
    private lateinit var categoriesRecycler: RecyclerView
    private lateinit var categoryAdapter: StbEpgCategoryAdapter
    private lateinit var notification: ViewGroup
    private lateinit var progressBar: ProgressBar
    private lateinit var searchText: TextView
    private lateinit var searchViewBtn: AppCompatImageButton
    /**
     * Assigned by setUpBigKeyboardListener during configureSearch, and read when the search click
     * opens the keyboard.
     */
    private lateinit var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener
    private lateinit var handlerKeyLayout: HandlerKeyByConstraintLayout
    private lateinit var libraryUiUtilsForEpg: LibraryUiUtilsForEpg
    /**
     * Created once per view in initViews and reused for every locked channel; showPinCodeScreen
     * passes the channel on each call.
     */
    private lateinit var pinCodeDialog: PinCodeDialog
    /**
     * Nullable, so a layout without app_logo_view simply skips refreshLogo.
     */
    private var appLogo: ImageView? = null
    /**
     * Filled by the subcomponent injection in onCreate; startObserve and removeObservers use it.
     */
    @Inject
    lateinit var globalTimer: GlobalTimer

    /**
     * While true, the next non-empty list in epgItemsObserver requests grid focus. switchCategory
     * and the keyboard submit set it to false to skip one focus grab, and epgItemsObserver sets it
     * back to true after skipping.
     */
    private var isNeedFocusSelection = true
    /**
     * Built in configureGridView. Most calls go through ?. but switchCategory uses !!.
     */
    private var listAdapter: AtbEpgListAdapter? = null

    /**
     * Handed to the grid in initViews. Selecting a row only records the channel in the view model.
     * A click starts live playback, opens the PIN dialog, or shows the content-blocked dialog.
     */
    var onChanelSelected: StbEpgGrid.OnChanelEventListener = object : StbEpgGrid.OnChanelEventListener {
        override fun onChannelSelected(baseChannel: BaseChannel) {
            viewModel.setSelectedChannel(baseChannel)
        }

        override fun onChannelClicked(baseChannel: BaseChannel) {
            val model = viewModel.getModel()

            // ACL-blocked channels never reach the lock check. They show the blocked dialog with
            // the channel name, or an empty string when the name is null.
            if (!baseChannel.isBlockedByAcl) {
                // The lock is checked on the model's selected channel item, which
                // onChannelSelected sets. The selection callback for a row must therefore run
                // before its click.
                val channel: ChannelItem? = model.selectedChannelItem
                val enabled = if (channel?.channel?.locked == true) {
                    // The check is made with a null PIN and the channel id; a false result leads
                    // to the PIN dialog below.
                    featureChecker!!.isLockedChannelEnableWithThisPin(null, channel.id)
                } else {
                    true
                }
                if (enabled) {
                    // Example: a searchString of "news" gives SearchType, while null or "" gives
                    // DefaultType.
                    val sourceDataType =
                        if (model.searchString.isNullOrEmpty()) SourceDataType.DefaultType
                        else SourceDataType.SearchType

                    // Resolves the clicked channel by id through the view model and sends it with
                    // the live player state, the current category and search string,
                    // NavigationItems.EPG, and three flags whose meaning
                    // TvAction.UpdateModelAction defines.
                    val action = TvAction.UpdateModelAction(
                        TvModel.GlobalTvModelState.PLAYER(
                            TvModel.PlayerModState.LIVE,
                            sourceDataType
                        ),
                        model.selectedCategory,
                        viewModel.getChannelItemById(baseChannel.id),
                        model.searchString,
                        NavigationItems.EPG,
                        true,
                        true,
                        false
                    )

                    viewModel.onAction(action)
                } else if (channel != null) {
                    showPinCodeScreen(channel)
                }
            } else {
                // featureChecker is not asked here; ACL blocking alone decides this branch.
                DialogFactory.showContentBlocked(
                    baseChannel.name ?: "",
                    requireContext(),
                    layoutInflater,
                    false,
                    viewFabric.getStbBaseViewPainter()
                )
            }
        }
    }

    /**
     * Registered with the view model in onViewCreated. Only TvEvent.RefreshScreenEvent moves the
     * router to the event's value; every other event is ignored.
     */
    private var uiEventListener: OnUiEventRefreshListener = object : OnUiEventRefreshListener {
        override fun onUiEventReceived(event: Event) {
            if (event is TvEvent.RefreshScreenEvent) {
                router?.moveTo(event.value, true)
            }
        }
    }
    /**
     * After a correct PIN, every grid row is rebound so rows built with isItemEnable can show the
     * unlocked state.
     */
    private var successPinCodeAction = {
        submitLockedAction()
    }
    private var cancelPinCodeAction = {
        cancelLockedAction()
    }
    /**
     * The PIN dialog's validator: it returns featureChecker's verdict for the typed PIN and hash,
     * and throws if featureChecker is null.
     */
    private var checkPinCodeAction = { pinCode: String, programHash: Int ->
        featureChecker!!.isLockedChannelEnableWithThisPin(
            pinCode,
            programHash
        )
    }
    /**
     * Only programmes whose recordStatus is ABSENT send the record action; clicks on any other
     * status do nothing.
     */
    private var nDvrButtonClick = { programHash: Int, programme: BaseEpgProgramme ->
        if (programme.recordStatus == InternalRecordStatus.ABSENT) {
            viewModel.onAction(EpgAction.UpdateProgrammesRecordStateAction(programHash, programme))
        }
    }
    /**
     * Up and down keys close the PIN dialog rather than moving focus behind it.
     */
    private var upKeyAction = {
        pinCodeDialog.dismiss()
    }
    private var downKeyAction = {
        pinCodeDialog.dismiss()
    }
    /**
     * Function keys forwarded by the PIN dialog: F2 opens the EPG and F1 opens movies, each only
     * when the feature is enabled. F4 opens Wi-Fi settings and F6 opens account info; other keys
     * are ignored.
     */
    private var navigationEvent: (Int) -> Unit = { keyCode: Int ->
        if (keyCode == KeyEvent.KEYCODE_F2) {
            if (featureChecker?.isEpgEnable() == true) {
                router?.moveTo(NavigationItems.EPG, false)
            }
        } else if (keyCode == KeyEvent.KEYCODE_F1) {
            if (featureChecker?.isMoviesEnable() == true) {
                router?.moveTo(NavigationItems.MOVIE_MAIN, false)
            }
        } else if (keyCode == KeyEvent.KEYCODE_F4) {
            router?.showWifiSettings()
        } else if (keyCode == KeyEvent.KEYCODE_F6) {
            router?.moveTo(NavigationItems.ACCOUNT_INFO, false)
        }
    }


    override fun provideLayoutId(): Int = R.layout.stb_epg_fragment

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.EPG

    /**
     * Scoped to this fragment through ViewModelProvider, so the same instance is returned across
     * view re-creation while the fragment lives.
     */
    override fun provideViewModel(): StbEpgViewModel =
        ViewModelProvider(this, viewModelFactory).get(StbEpgViewModel::class.java)

    /**
     * Registers screen hooks with the router. Key events are left to epgKeyListener. A reset sends
     * EpgAction.ClearAction.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun onMaintenanceFinished() {
                // Finishes the start that doInitialAction skipped while maintenance was in
                // progress.
                doInitialAction()
            }

            override fun onResetLastSelectionLogic() {
                viewModel.onAction(EpgAction.ClearAction)
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Injection runs before super.onCreate, so injected fields are set before base-class setup.
     * The cast chain throws if the fragment has no activity or the application is not AppTordanor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val subComponents =
            ((activity?.application as AppTordanor).getSubComponents()
                .getEpgComponent() as EpgSubComponent).provideStbComponent() as StbEpgFragmentSubComponent
        subComponents.inject(this)

        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // initViews must run before doInitialAction, because observers started there write to the
        // views it assigns.
        super.onViewCreated(view, savedInstanceState)
        libraryUiUtilsForEpg = LibraryUiUtilsForEpg(requireContext())
        initViews(view)
        viewModel.setUiActionChangeListener(uiEventListener)
        doInitialAction()
    }

    /**
     * Does nothing unless the router exists and reports no maintenance. With a null router, null
     * == false is false, so both steps are skipped. Observers attach only while a view exists,
     * because onMaintenanceFinished can arrive at other times.
     */
    private fun doInitialAction() {
        if (router?.isMaintenanceInProgress() == false) {
            if (view != null) {
                startObserve()
            }
            // True only on a cold start where the activity was not restored.
            viewModel.doInitialAction(router?.isColdStart() == true && !isActivityRestored())
        }
    }

    /**
     * Order matters. configureGridView points the grid at categoriesRecycler, which is found just
     * above. configureSearch may call showSearch, which draws through categoryAdapter, so
     * configureCategoryView must run first.
     */
    private fun initViews(view: View) {
        handlerKeyLayout = view.findViewById(R.id.stb_epg_fragment_layout)
        // Installed on the root layout, so epgKeyListener sees keys dispatched through the whole
        // screen.
        handlerKeyLayout.setGlobalDispatchKeyListener(epgKeyListener)

        appLogo = view.findViewById<ImageView>(R.id.app_logo_view)
        appLogo?.let { router?.refreshLogo(it) }

        // Built once with the callbacks declared above; the dialog invokes each by its role.
        pinCodeDialog = PinCodeDialog(
            requireContext(),
            true,
            null,
            cancelPinCodeAction,
            successPinCodeAction,
            upKeyAction,
            downKeyAction,
            checkPinCodeAction,
            navigationEvent
        )

        progressBar = view.findViewById(R.id.stb_epg_progress_bar)
        // The progress bar stays visible until epgItemsObserver or setNoContentState replaces it.
        progressBar.visibility = View.VISIBLE
        noChannelsView = view.findViewById(R.id.stb_epg_no_channels)
        notification = view.findViewById(R.id.stb_main_notification_container_for_records)
        categoriesRecycler = view.findViewById(R.id.stb_epg_main_categories)
        mainLayout = view.findViewById(R.id.stb_epg_main_layout)
        // The grid is looked up inside mainLayout, not the fragment root.
        verticalGridView = mainLayout.findViewById(R.id.stb_epg_list_grid)
        verticalGridView.setNdvrButtonClickListener(nDvrButtonClick)
        verticalGridView.setOnChannelSelectedListener(onChanelSelected)
        viewFabric.getEpgMainLayoutPainter().parentPainter(mainLayout)
        viewFabric.getEpgMainLayoutPainter().paintTextItem(mainLayout.dateText)
        viewFabric.getEpgMainLayoutPainter().paintTextItem(mainLayout.epgHeaderTimeline)
        configureGridView()
        configureCategoryView()
        configureSearch(view)
    }

    private fun showPinCodeScreen(channelItem: ChannelItem) {
        // Shows the shared dialog for this channel's channel object; the two nulls are passed
        // through to PinCodeDialog.
        PinCodeDialog.showDialog(pinCodeDialog, channelItem.channel, null, null)
    }

    private fun submitLockedAction() {
        // Rebinds every row, not just the unlocked channel's row.
        listAdapter?.notifyDataSetChanged()
    }

    private fun cancelLockedAction() {
        pinCodeDialog.dismiss()
    }

    /**
     * Sets the start position to the channel's index when found, otherwise to startPosition.
     * Examples: a channel at index 12 gives 12, a null channel with startPosition 40 gives 40, and
     * an unknown channel (-1) with the default gives 0. A null category becomes allCategory, a
     * null search becomes "", and the page size comes from the model.
     */
    fun invalidateEpgItems(
        channelItem: ChannelItem?,
        isNeedFullInvalidate: Boolean,
        category: TvCategory?,
        search: String?,
        startPosition: Int = 0,
        isNeedClearSelectionData: Boolean,
        validatingKey: Int
    ) {
        var position = if (channelItem != null) viewModel.getChannelItemPosition(channelItem) else -1
        position = if (position == -1) startPosition else position

        // validatingKey passes through unchanged. Pager loads supply it; every other caller passes
        // 0.
        viewModel.onAction(
            EpgAction.UpdateEpgItemsAction(
                category ?: viewModel.getModel().allCategory,
                position,
                search ?: "",
                viewModel.getModel().tvPageSize,
                isNeedFullInvalidate,
                isNeedClearSelectionData,
                validatingKey
            )
        )
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so delivery stops when the view is destroyed.
     * The timer only refreshes the clock shown in mainLayout.
     */
    private fun startObserve() {
        viewModel.linkEpgItemsLiveData().observe(this.viewLifecycleOwner, epgItemsObserver)
        viewModel.linkEpgItemsUpdateResult()
            .observe(this.viewLifecycleOwner, epgItemsUpdateObserver)
        viewModel.linkEpgCategoryLiveData().observe(this.viewLifecycleOwner, categoryObserver)
        viewModel.linkEpgProgrammeRecordStateRefreshingLiveData()
            .observe(this.viewLifecycleOwner, recordStateObserver)
        globalTimer.provideTimerObserver()
            .observe(this.viewLifecycleOwner, timerObserver)
    }

    /**
     * Called from onDestroyView before super.onDestroyView, while viewLifecycleOwner is still
     * available.
     */
    private fun removeObservers() {
        viewModel.linkEpgCategoryLiveData().removeObservers(this.viewLifecycleOwner)
        viewModel.linkEpgItemsUpdateResult().removeObservers(this.viewLifecycleOwner)
        viewModel.linkEpgItemsLiveData().removeObservers(this.viewLifecycleOwner)
        viewModel.linkEpgProgrammeRecordStateRefreshingLiveData()
            .removeObservers(this.viewLifecycleOwner)
        globalTimer.provideTimerObserver().removeObservers(this.viewLifecycleOwner)
    }

    /**
     * Shows the message with a fixed secondary line, then restarts the 2000 ms hide timer.
     * Removing the pending hide first means a second message at 1.5 s keeps the notification up
     * until 3.5 s.
     */
    private val recordStateObserver = Observer<String> { message ->
        notification.findViewById<TextView>(R.id.stb_notification_message)
            .setText(message)
        notification.findViewById<TextView>(R.id.stb_notification_secondary_message)
            .setText(getString(R.string.stb_programme_added))
        notification.visibility = View.VISIBLE
        notification.removeCallbacks(hideNotificationRunnable)
        notification.postDelayed(hideNotificationRunnable, notificationDelay)
    }

    /**
     * A null list is ignored. A non-empty list enables the search button and does a full reload
     * for the model's category, channel and search, keeping selection data. An empty list detaches
     * the search click and shows the empty state.
     */
    private val categoryObserver = Observer<List<TvCategory>?> { updatedData ->
        if (updatedData != null) {
            categoryAdapter.setItems(updatedData)
            if (updatedData.isNotEmpty()) {
                searchViewBtn.setOnClickListener(searchBtnClickListener)
                val selectedCategory = viewModel.getModel().selectedCategory
                invalidateEpgItems(
                    viewModel.getModel().selectedChannelItem, true,
                    selectedCategory,
                    viewModel.getModel().searchString,
                    isNeedClearSelectionData = false, validatingKey = 0
                )
            } else {
                searchViewBtn.setOnClickListener(null)
                setNoContentState()
            }
        }
    }

    private val epgItemsUpdateObserver = Observer<Triple<Int, List<EpgItem>, Int>> { updatedData ->
        if (updatedData != null) {
            // Passes the three parts to updatePageItems in order; a null update is ignored.
            listAdapter?.updatePageItems(updatedData.first, updatedData.second, updatedData.third)
        }
    }

    /**
     * A full list replaces the grid contents. The grid scrolls to the top, and the adapter gets a
     * pager callback, the selected channel's position and the page size.
     */
    private val epgItemsObserver = Observer<List<EpgItem>?> { updatedData ->
        if (updatedData != null) {
            verticalGridView.scrollToPosition(0)
            listAdapter?.submitList(
                updatedData,
                object : SimplePagingEventListener {
                    // The pager asks for a page. getStartPagePositionSubStyled turns it into a
                    // start position, which goes to invalidateEpgItems with no channel, so that
                    // start is used as given.
                    override fun doLoad(page: Int, validatingKey: Int) {
                        val startPageSubStyled = getStartPagePositionSubStyled(
                            page,
                            viewModel.getModel().tvPageSize
                        )
                        // A partial load that keeps selection data and echoes the pager's
                        // validatingKey.
                        invalidateEpgItems(
                            null,
                            false,
                            viewModel.getModel().selectedCategory,
                            viewModel.getModel().searchString,
                            startPageSubStyled,
                            false,
                            validatingKey
                        )
                    }
                }, viewModel.getChannelItemPosition(viewModel.getModel().selectedChannelItem),
                viewModel.getModel().tvPageSize
            )

            // An empty list shows the empty state, and the grid stays as submitted.
            if (updatedData.isEmpty()) {
                setNoContentState()
            } else {
                progressBar.visibility = View.GONE
                noChannelsView.visibility = View.GONE
                verticalGridView.visibility = View.VISIBLE
                mainLayout.visibility = View.VISIBLE

                // Posted so the scroll runs after the grid has laid out the new list.
                verticalGridView.post {
                    scrollToSelectedChannel()
                }
                // Example: switchCategory sets the flag false, the next list skips the focus
                // request and sets it true again, so later page lists focus the grid once more.
                // The flag is also reset, without a focus grab, when the navigation bar has focus.
                if (router?.isNavBarFocused() == true || !isNeedFocusSelection) {
                    isNeedFocusSelection = true
                } else {
                    verticalGridView.post {
                        verticalGridView.requestFocus()
                    }
                }
            }
        }
    }

    /**
     * Each timer tick redraws the current time in mainLayout.
     */
    private val timerObserver = Observer<GlobalTimer.TimeEvent> {
        SPlog.d("TIMER", " epg time refresh ")
        mainLayout.refreshCurrentTime()
    }

    /**
     * INVISIBLE keeps the grid's layout space. The message depends on the model's search string:
     * null or empty gives no_content with its icon, and any text gives no_results.
     */
    private fun setNoContentState() {
        progressBar.visibility = View.GONE
        mainLayout.visibility = View.INVISIBLE
        verticalGridView.visibility = View.INVISIBLE
        if (viewModel.getModel().searchString.isNullOrEmpty()) {
            noChannelsView.setText(getString(R.string.no_content))
            noChannelsView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_icon_ndvr_no_content),
                null,
                null
            )
        } else {
            noChannelsView.setText(getString(R.string.no_results))
            noChannelsView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_icon_search_no_content),
                null,
                null
            )
        }
        noChannelsView.visibility = View.VISIBLE
        // Focus moves to the search button unless the navigation bar or the category strip holds
        // it, so the D-pad still has a target while the grid is hidden.
        if (!(router?.isNavBarFocused() == true || categoriesRecycler.hasFocus())) {
            searchViewBtn.requestFocus()
        }
    }

    /**
     * Scrolls only when the selected item wraps a channel; the position comes from the view model.
     */
    private fun scrollToSelectedChannel() {
        if (viewModel.getModel().selectedChannelItem?.channel != null) {
            val selectedPos =
                viewModel.getChannelItemPosition(viewModel.getModel().selectedChannelItem)
            verticalGridView.scrollToPosition(selectedPos)
        }
    }

    /**
     * The button and the text share one click listener and one key listener. Focus on the button
     * marks the text as selected. A search string already in the model brings the search view
     * back.
     */
    private fun configureSearch(view: View) {

        val search_button_selector =
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_search_button_selector)
        searchText = view.findViewById(R.id.stb_tv_top_tv_menu_search_text)
        viewFabric.getStbBaseViewPainter().paintTextColorFocusInButtonsUnfocusSecondary(searchText)
        searchViewBtn = view.findViewById(R.id.stb_tv_top_tv_menu_search_btn)
        searchViewBtn.setOnKeyListener(categoryKeyListener)
        searchViewBtn.setOnFocusChangeListener { _, hasFocus ->
            searchText.isSelected = hasFocus
        }
        searchViewBtn.setOnClickListener(searchBtnClickListener)
        searchViewBtn.setImageDrawable(search_button_selector)
        searchText.setOnClickListener(searchBtnClickListener)
        searchText.setOnKeyListener(categoryKeyListener)
        setUpBigKeyboardListener()

        if (!viewModel.getModel().searchString.isNullOrEmpty()) {
            showSearch()
        }
    }

    /**
     * Clears only when the button itself is clicked while text is present. Clicking the text, or
     * the button with no text, opens the keyboard prefilled with the model's search string. A
     * clear drops the grid data and fully reloads allCategory with no search and cleared
     * selection.
     */
    private val searchBtnClickListener = View.OnClickListener { view: View ->
        if (searchText.text.isNullOrEmpty().not() && view.id == searchViewBtn.id) {
            clearSearch()
            listAdapter?.clearData()
            invalidateEpgItems(
                null, true, viewModel.getModel().allCategory,
                null, isNeedClearSelectionData = true, validatingKey = 0
            )
        } else {
            keyboardControl?.showKeyboard(
                onBigKeyboardListener,
                viewModel.getModel().searchString ?: "",
                CustomKeyboard.KeyBoardStyle.NORMAL,
                true,
                getContext()?.getString(R.string.search_header) ?: "",
                false
            )
        }
    }

    /**
     * Only resets the search widgets; the reload that follows sends the empty search.
     */
    private fun clearSearch() {
        val ic_search_button_selector =
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_search_button_selector)
        searchText.text = ""
        searchText.visibility = View.GONE
        searchViewBtn.setImageDrawable(ic_search_button_selector)
    }

    private fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            // An empty submit clears the search. A non-empty one shows it. Both reset the highlight
            // to the all category and reload from the all category with selection cleared.
            // isNeedFocusSelection is set false so the loaded list does not take focus from
            // searchText.
            override fun onBigKeyboardSubmit(string: String) {
                if (string.isEmpty()) {
                    SPlog.d("Search", " EMPTY ")
                    resetSelectionToAllCategory()
                    clearSearch()
                } else {
                    showSearch()
                }
                // The grid is hidden until epgItemsObserver delivers the search result.
                verticalGridView.visibility = View.INVISIBLE
                listAdapter?.clearData()
                // Set for both branches, so an empty submit leaves the cleared field blank.
                searchText.text = string
                invalidateEpgItems(
                    null, true, viewModel.getModel().allCategory,
                    string, isNeedClearSelectionData = true, validatingKey = 0
                )
                isNeedFocusSelection = false
                searchText.requestFocus()
                keyboardControl?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                keyboardControl?.hideKeyboard()
            }
        }
    }

    /**
     * Shows the search view: the highlight moves to allCategory and the button switches to the
     * clear icon.
     */
    private fun showSearch() {
        resetSelectionToAllCategory()
        val ic_clear_button_selector =
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_clear_button_selector)
        searchViewBtn.setImageDrawable(ic_clear_button_selector)
        searchText.visibility = View.VISIBLE
    }

    /**
     * Only redraws the highlight; it sends no reload.
     */
    fun resetSelectionToAllCategory() {
        categorySelection(viewModel.getModel().allCategory)
    }

    private fun configureCategoryView() {
        categoriesRecycler.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        createCategoryAdapter()
    }

    /**
     * The library flag is read once, when the adapter is built, and featureChecker!! throws if it
     * is absent. The grid has one column, and its topFocusableView is categoriesRecycler, so that
     * view must be found first.
     */
    private fun configureGridView() {
        listAdapter =
            AtbEpgListAdapter(
                libraryUiUtilsForEpg,
                featureChecker!!.isLibraryEnable(),
                isItemEnable
            )
        listAdapter?.epgProgrammesViewPainter = viewFabric.getEpgProgrammeViewPainter()
        listAdapter?.baseStbViewPainter = viewFabric.getStbBaseViewPainter()
        verticalGridView.setHasFixedSize(true)
        verticalGridView.setNumColumns(1)
        verticalGridView.setAdapter(listAdapter)
        verticalGridView.topFocusableView = categoriesRecycler
    }

    /**
     * Hides the notification; hideNotificationRunnable wraps it.
     */
    private val notificationRunnable: () -> Unit = {
        notification.visibility = View.GONE
    }

    /**
     * Kept as one Runnable instance so removeCallbacks can cancel the pending hide; a new wrapper
     * on each call would never match.
     */
    private val hideNotificationRunnable = Runnable { notificationRunnable() }

    /**
     * Milliseconds the record notification stays visible.
     */
    private val notificationDelay = 2000L

    /**
     * Handles only ACTION_UP. BACK passes through when the category strip has focus or a grid item
     * is expanded. Otherwise it moves focus to the search button and is consumed, unless that
     * button already has focus, in which case it passes through.
     */
    private val epgKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            val keyCode = event.keyCode
            val action = event.action

            if (action != KeyEvent.ACTION_UP) {
                return false
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (categoriesRecycler.hasFocus()) {
                    return false
                }
                if (verticalGridView.hasFocus() && verticalGridView.isAnyItemExpanded()) {
                    return false
                }
                if (!searchViewBtn.isFocused) {
                    searchViewBtn.requestFocus()
                    return true
                }
            }

            return false
        }
    }

    /**
     * Adapter callback that asks featureChecker about the hash with a null PIN.
     */
    private val isItemEnable: (Int) -> Boolean = { hash ->
        featureChecker!!.isLockedChannelEnableWithThisPin(null, hash)
    }

    /**
     * Shared by category items, the search button and the search text. UP on key-down with focus
     * shows the navigation bar and is consumed. DOWN is consumed in both key phases while
     * mainLayout is INVISIBLE, so focus cannot reach the hidden grid. RIGHT is consumed when there
     * are no categories.
     */
    private val categoryKeyListener = View.OnKeyListener { view, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN && view.hasFocus()) {
            router?.showNavigationBar()
            return@OnKeyListener true
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (mainLayout.visibility == View.INVISIBLE) {
                return@OnKeyListener true
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (categoryAdapter.itemCount == 0) {
                return@OnKeyListener true
            }
        }
        false
    }

    /**
     * Only holders that are currently laid out are redrawn, since off-screen positions yield null.
     * Rows that scroll in later are styled by setUpSelectedHolder. The old holder is compared with
     * the new selection, so it stays selected only if both are the same category.
     */
    private fun drawCategorySelection(
        lastChannelItem: TvCategory,
        newSelectedChannelItem: TvCategory
    ) {
        val previousCategoryPos = categoryAdapter.getPositionByItem(lastChannelItem)
        val previousCategoryHolder: StbEpgCategoryViewHolder? = if (previousCategoryPos != -1) {
            getViewHolderForCategory(categoriesRecycler, previousCategoryPos)
        } else {
            null
        }
        previousCategoryHolder?.let { setUpSelectedUnselectedHolder(it, lastChannelItem, newSelectedChannelItem, null) }

        val newSelectedCategoryPos = categoryAdapter.getPositionByItem(newSelectedChannelItem)
        val newSelectedCategoryHolder: StbEpgCategoryViewHolder? = if (newSelectedCategoryPos != -1) {
            getViewHolderForCategory(categoriesRecycler, newSelectedCategoryPos)
        } else {
            null
        }
        newSelectedCategoryHolder?.let { setUpCategorySelected(it, newSelectedChannelItem, 0) }
    }

    /**
     * Draws nothing while the model has no selected category.
     */
    private fun categorySelection(tvCategory: TvCategory) {
        val lastChannelItem = viewModel.getModel().selectedCategory
        if (lastChannelItem != null) {
            drawCategorySelection(lastChannelItem, tvCategory)
        }
    }

    /**
     * Order of steps: redraw the highlight, suppress the next focus grab, clear the search widgets
     * and grid data, show progress, then request a full reload of this category with no search and
     * cleared selection.
     */
    private fun switchCategory(tvCategory: TvCategory) {
        categorySelection(tvCategory)
        isNeedFocusSelection = false
        clearSearch()
        listAdapter!!.clearData()
        mainLayout.visibility = View.INVISIBLE
        noChannelsView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        invalidateEpgItems(
            null,
            true,
            tvCategory,
            null, isNeedClearSelectionData = true, validatingKey = 0
        )

    }

    /**
     * The adapter receives categoryKeyListener for its items. The listener routes switch to
     * switchCategory, and restyles holders whose categoryId is not -1.
     */
    private fun createCategoryAdapter() {
        categoryAdapter = StbEpgCategoryAdapter(categoryKeyListener)
        categoriesRecycler.adapter = categoryAdapter
        categoryAdapter.listener = (object : StbEpgCategoryAdapter.CategoryEventListener {
            override fun switch(tvCategory: TvCategory) {
                this@StbEpgFragment.switchCategory(tvCategory)
            }

            override fun setUpUnSelectedHolder(holder: StbEpgCategoryViewHolder) {
                if (holder.categoryId != -1)
                    setUpCategoryUnSelected(
                        holder,
                        categoryAdapter.getItemById(holder.categoryId)
                    )
            }

            // A holder is drawn as selected when its category id matches the model's selected
            // category.
            override fun setUpSelectedHolder(holder: StbEpgCategoryViewHolder) {
                if (holder.categoryId != -1) {
                    setUpSelectedUnselectedHolder(
                        holder,
                        categoryAdapter.getItemById(holder.categoryId),
                        viewModel.getModel().selectedCategory,
                        0
                    )
                }
            }
        })
    }

    /**
     * The cast keeps null, which is the result when the position has no laid-out holder.
     */
    private fun getViewHolderForCategory(
        categoryRecycler: RecyclerView,
        position: Int
    ): StbEpgCategoryViewHolder? {
        return categoryRecycler.findViewHolderForAdapterPosition(position) as StbEpgCategoryViewHolder?
    }

    /**
     * Example: with the selected id 5, a holder with id 5 is drawn selected and a holder with id 7
     * unselected. A null category leaves the holder untouched.
     */
    fun setUpSelectedUnselectedHolder(
        holder: StbEpgCategoryViewHolder,
        category: TvCategory?,
        selectedCategory: TvCategory?,
        totalElements: Int?
    ) {
        if (selectedCategory?.id == holder.categoryId) {
            category?.let {setUpCategorySelected(holder, it, totalElements) }
        } else {
            category?.let { setUpCategoryUnSelected(holder, it) }
        }
    }

    /**
     * isSelected drives the label's selected state. Equal stb_15px_dp start and end padding widens
     * the item, and showedName picks the label using the all, others and featured captions.
     */
    private fun setUpCategorySelected(
        holder: StbEpgCategoryViewHolder,
        category: TvCategory,
        totalElements: Int?
    ) {
        holder.categoryNameView.isSelected = true
        holder.itemView.setPadding(
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_15px_dp),
            0,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_15px_dp),
            0
        )
        holder.categoryNameView.text = category.showedName(
            null,
            holder.categoryNameView.context.getString(R.string.all_category_caption),
            holder.categoryNameView.context.getString(R.string.others_category_caption),
            holder.categoryNameView.context.getString(R.string.featured_carousel_tv_channels_caption)
        )
    }

    /**
     * Resets to zero padding. A null category sets the label text to null.
     */
    private fun setUpCategoryUnSelected(holder: StbEpgCategoryViewHolder, category: TvCategory?) {
        holder.categoryNameView.isSelected = false
        holder.itemView.setPadding(0, 0, 0, 0)
        holder.categoryNameView.text =
            category?.showedName(
                null,
                holder.categoryNameView.context.getString(R.string.all_category_caption),
                holder.categoryNameView.context.getString(R.string.others_category_caption),
                holder.categoryNameView.context.getString(R.string.featured_carousel_tv_channels_caption)
            )
    }

    /**
     * Releases the EPG component taken from AppTordanor in onCreate, after base-class teardown has
     * run.
     */
    override fun onDestroy() {
        super.onDestroy()
        ((activity?.application as AppTordanor).getSubComponents()
            .releaseEpgComponent())
    }

    override fun onDestroyView() {
        // Observers are detached while viewLifecycleOwner is still available, before base
        // teardown.
        removeObservers()
        super.onDestroyView()
    }
}
