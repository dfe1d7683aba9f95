/*
 * Shows the mobile programme guide: a horizontal category strip, a search field, a paged channel
 * list and, for the selected channel, a date strip with that day's programmes. Channel data
 * arrives through the view model's LiveData. The observers fill the channel adapter and may pick a
 * selection. The view model then reports selection changes through uiEventListener, which drives
 * setUpSelectedEpgItem to group the programmes by day and fill the date and programme lists. On
 * narrow screens uiState switches between CHANNELS and PROGRAMMS, with the programme pane
 * replacing the channel list; wider screens use ALL_CONTENT and show both side by side.
 * onViewCreated must build the views and choose the layout mode before initialAction starts
 * observing, because the observers read both; selectedDate and isDialogCanShow are fragment state
 * shared by all these paths.
 */
package com.tordanor.android.epg_ui.presentation.mobile

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.PinCodeLockedUtils
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.createProgrammesListWithNoProgrammeItemsInsteadTimeHole
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.CustomSearchV2
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_core.EpgProgrammesState
import com.tordanor.android.epg_core.entity.EpgAction
import com.tordanor.android.epg_core.entity.EpgEvent
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.R
import com.tordanor.android.epg_ui.presentation.mobile.category.MobileEpgCategoryAdapter
import com.tordanor.android.epg_ui.presentation.mobile.category.MobileEpgCategoryViewHolder
import com.tordanor.android.epg_ui.presentation.mobile.channels.MobileEpgChannelsAdapter
import com.tordanor.android.epg_ui.presentation.mobile.dates.MobileEpgDateAdapter
import com.tordanor.android.epg_ui.presentation.mobile.dates.MobileEpgDateViewHolder
import com.tordanor.android.epg_ui.presentation.mobile.di.MobileEpgFragmentSubComponent
import com.tordanor.android.epg_ui.presentation.mobile.programmes.MobileEpgProgrammAdapter
import com.tordanor.android.epg_ui.presentation.mobile.programmes.MobileEpgProgrammeViewHolder
import com.tordanor.android.epg_ui.presentation.stb.grid.LibraryUiUtilsForEpg
import com.tordanor.android.epg_ui.presenter.epg.EpgSubComponent
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import javax.inject.Inject

/**
 * Relies on the base fragment for viewModel, router, featureChecker, outSideEventManager and the
 * view fabric; the overrides below supply the view model, navigation id, layout and injection.
 */
class MobileEpgFragment : MobileBaseMvvmFragment<MobileEpgViewModel>() {

    /**
     * Assigned in onViewCreated before initViews, because the adapters and the back button icon
     * created there paint with it.
     */
    private lateinit var painter: ViewsFabric.BaseMobViewPainter
    /**
     * Starts as CHANNELS, but onViewCreated overwrites it from the screen-width resource; CHANNELS
     * and PROGRAMMS are the two phone panes, and ALL_CONTENT is the side-by-side layout.
     */
    private var uiState: UI_STATE = UI_STATE.CHANNELS
    /**
     * Set to true only by a tap on a channel, and reset to false on every list reload and view
     * creation, so the no-data, loading and locked dialogs open only in answer to a tap, not after
     * an automatic selection.
     */
    private var isDialogCanShow = false

    /**
     * Filled by injectComponents; each tick of its LiveData re-binds the programme rows while
     * programmes are on screen.
     */
    @Inject
    lateinit var globalTimer: GlobalTimer

    /**
     * Scoped to this fragment, so the view model and its model outlive the fragment's view.
     */
    override fun provideViewModel(): MobileEpgViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileEpgViewModel::class.java)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.EPG
    }

    override fun provideLayoutId() = R.layout.mobile_epg_fragment

    /**
     * Lets events from outside this screen reach it: when maintenance ends, initialAction runs
     * again, because it skips all loading while maintenance is in progress; a logo change re-sizes
     * the placeholder.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return this@MobileEpgFragment.getFragmentNavigationItemIdentification()
            }

            override fun onMaintenanceFinished() {
                initialAction()
            }

            override fun onOutsideLogoChanged() {
                refreshLogoPlaceholder()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Takes the EPG sub-component from the application's registry and injects this fragment, which
     * fills globalTimer; the cast throws if the application is not AppTordanor.
     */
    override fun injectComponents() {
        ((activity?.application as AppTordanor).getSubComponents().getEpgComponent() as EpgSubComponent)
            .provideMobileComponent().let { (it as MobileEpgFragmentSubComponent).inject(this) }
    }

    /**
     * Registered with the view model in onViewCreated. A selection refresh redraws the programme
     * pane. A screen refresh first detaches this listener, so no further events reach the
     * fragment, and then routes to the given target.
     */
    private val uiEventListener = object : OnUiEventRefreshListener {
        override fun onUiEventReceived(event: Event) {
            when (event) {
                is EpgEvent.RefreshSelectEpgItemEvent -> event.value?.let { setUpSelectedEpgItem(it) }
                is TvEvent.RefreshScreenEvent -> {
                    // Cleared before moveTo so later events are not handled by a screen that is
                    // being left.
                    viewModel.setUiActionChangeListener(null)
                    router?.moveTo(event.value, true)
                }
            }
        }
    }

    /**
     * Start-of-day millis of the date whose programmes are shown, or null to let
     * formProgramsWithDatesForSelectedItem choose today or the latest day; epgChannelClick clears
     * it, so every newly tapped channel opens on its own default day.
     */
    private var selectedDate: Long? = null

    private lateinit var progressBar: ProgressBar
    private lateinit var noItems: AppCompatTextView
    private lateinit var daysForEpg: AppCompatTextView
    /**
     * Fallback text, replaced by the localized string in onViewCreated; used in the no-programme
     * panel and as the title of the no-data dialog.
     */
    private var textNoProgramme: String = "No EPG Data"

    private lateinit var progressBarProgramms: ProgressBar
    private lateinit var noItemsProgramms: AppCompatTextView

    private lateinit var programmsContainer: ViewGroup

    private lateinit var backButton: TextView
    private lateinit var categoriesRecycler: RecyclerView
    private var channelsRecycle: RecyclerView? = null
    private var programmeRecycle: RecyclerView? = null
    private var dateRecycle: RecyclerView? = null

    private lateinit var channelLogo: AppCompatImageView
    private lateinit var channelName: TextView

    private var channelsAdapter: MobileEpgChannelsAdapter? = null
    private var programmeAdapter: MobileEpgProgrammAdapter? = null
    private var dateAdapter: MobileEpgDateAdapter? = null

    private lateinit var libuiUtils: LibraryUiUtilsForEpg

    private lateinit var categoryAdapter: MobileEpgCategoryAdapter

    private lateinit var channelInfoContainer: View
    private var appLogo: View? = null
    private lateinit var topMenuContainer: ConstraintLayout

    private lateinit var searchView: CustomSearchV2

    /**
     * Built in onViewCreated with a rounded, center-inside transform and passed to GlideHelper for
     * the channel logo.
     */
    lateinit var requestOptions: RequestOptions

    /**
     * Handles a full channel list. On the side-by-side layout with nothing selected yet, the first
     * item becomes the selection, so the programme pane is filled whenever channels exist. The
     * adapter receives a paging listener, the position of the model's selected channel item and
     * the page size.
     */
    private val epgItemsObserver: Observer<List<EpgItem>> = Observer { list ->
        if (list != null) {
            var epgItem: EpgItem? = viewModel.getEpgModel().selectedEpgItem
            // Only ALL_CONTENT selects automatically; on a phone the user must tap a channel
            // before any programmes are shown.
            if (list.isNotEmpty() && viewModel.getEpgModel()
                    .selectedEpgItem == null && uiState == UI_STATE.ALL_CONTENT
            ) {
                epgItem = list.first()
                // Tells the view model as well, which in turn sends a selection refresh to
                // uiEventListener.
                viewModel.onAction(EpgAction.SelectEpgItemAction(list.first()))
            }

            channelsRecycle?.visibility = View.VISIBLE

            // The paging listener holds this fragment so the adapter can ask for further pages
            // while the list scrolls.
            channelsAdapter?.submitList(
                list,
                EpgItemsPagingListener(this@MobileEpgFragment),
                viewModel.getChannelItemPosition(viewModel.getModel().selectedChannelItem),
                viewModel.getModel().tvPageSize
            )

            // The spinner is hidden in both cases: an empty list shows the no-content message, and
            // a non-empty list with a selected item scrolls to that item.
            progressBar.visibility = View.GONE
            if (list.isEmpty()) {
                setNoContentState()
            } else if (epgItem != null) {
                setItemsNotEmpty(epgItem)
            }
        }
    }

    /**
     * Receives one page of a paged load; the first and third values of the Triple and the page
     * items are handed unchanged to updatePageItems.
     */
    private val epgItemsUpdateObserver: Observer<Triple<Int, List<EpgItem>, Int>> =
        Observer { triple ->
            if (triple != null) {
                val from = triple.second
                channelsAdapter?.updatePageItems(triple.first, from, triple.third)
                channelsRecycle?.visibility = View.VISIBLE
            }
        }

    /**
     * Removes the two observers that are registered as named fields; every observer is tied to
     * viewLifecycleOwner, so LiveData also drops them when the view is destroyed.
     */
    private fun removeObservers() {
        viewModel.linkChannelLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkEpgItemsUpdateResult().removeObservers(viewLifecycleOwner)
    }

    /**
     * Registers all view model and timer observers on the view's lifecycle; initialAction calls it
     * only while the view exists, because viewLifecycleOwner is unavailable without a view.
     */
    private fun startObserve() {
        viewModel.linkEpgCategoryLiveData().observe(viewLifecycleOwner, { tvCategory ->
            if (tvCategory != null) {

                // A non-empty category list restores the search view from the model and reloads
                // channels for the model's current category, channel and search, so a returning
                // user sees the same filter and position.
                if (tvCategory.isNotEmpty()) {
                    val selectedCategory = viewModel.getModel().selectedCategory
                    val searchString = viewModel.getModel().searchString
                    restoreSearchViewState()
                    // Categories are set before the reload so that the chips exist when the count
                    // observer looks up the selected one.
                    categoryAdapter.setItems(tvCategory)
                    invalidateEpgItems(
                        viewModel.getModel().selectedChannelItem,
                        true,
                        selectedCategory,
                        searchString,
                        isNeedClearSelectionData = false,
                        validatingKey = 0
                    )
                } else {
                    setNoContentState()
                }
            }
        })

        viewModel.linkChannelLiveData()
            .observe(viewLifecycleOwner, epgItemsObserver)

        viewModel.linkEpgItemsUpdateResult().observe(
            viewLifecycleOwner,
            epgItemsUpdateObserver
        )

        // Re-styles the selected category chip when the channel count for the category arrives; a
        // chip whose holder is not laid out is skipped. The model's category is passed as both
        // item and selection, so the chip is always marked selected.
        viewModel.linkChannelsInCategoryLivedata().observe(viewLifecycleOwner, { totalItems ->
            val selectedCategory = viewModel.getModel().selectedCategory
            var viewHolder = getViewHolderForCategory(
                categoriesRecycler,
                categoryAdapter.getPositionByItem(selectedCategory)
            )
            if (viewHolder != null) {
                setUpSelectedUnselectedHolder(
                    viewHolder,
                    selectedCategory,
                    viewModel.getModel().selectedCategory,
                    totalItems
                )
            }
        })

        // Each tick re-binds every programme row while programmes are visible; in CHANNELS mode
        // the programme adapter has been cleared, so the redraw is skipped.
        globalTimer.provideTimerObserver().observe(viewLifecycleOwner, {
            SPlog.d("NOTIFY", " epg time refresh ")
            if (uiState == UI_STATE.PROGRAMMS || uiState == UI_STATE.ALL_CONTENT)
                programmeAdapter?.notifyDataSetChanged()
        })
    }

    /**
     * Redraws the programme pane for a selected item. The date map is built from the model's
     * selected item, while the argument's state chooses the branch and supplies the channel id for
     * the PIN check. The channel header is refreshed last, whatever the branch.
     */
    private fun setUpSelectedEpgItem(epgItem: EpgItem) {
        // Built before the branch so that selectedDate receives its default even when the data
        // ends up not being shown.
        val data = formProgramsWithDatesForSelectedItem()
        when (epgItem.state) {
            EpgProgrammesState.LOADED -> setupLoadedProgrammesChannelState(data, isDialogCanShow)
            EpgProgrammesState.LOADING -> setUpProgramsInProgressState(isDialogCanShow)
            EpgProgrammesState.LOCKED -> {
                // the channel is locked, but the correct pin may already have been entered for it
                if (featureChecker?.isLockedChannelEnableWithThisPin(
                        null, epgItem.tvChannel.id
                    ) == true
                ) {
                    // Once the PIN has been accepted, the channel's load state decides: loaded
                    // shows programmes, empty shows the no-data state, and anything else shows the
                    // loading state.
                    when (epgItem.channelItemState) {
                        is LoadingState.LOADED ->
                            setupLoadedProgrammesChannelState(data, isDialogCanShow)
                        is LoadingState.EMPTY -> setUpNoProgramsForChannel(isDialogCanShow)
                        else -> setUpProgramsInProgressState(isDialogCanShow)
                    }
                } else
                    setUpLockedForChannel(isDialogCanShow, epgItem)
            }
            // Both kinds of missing data share the same panel and dialog.
            EpgProgrammesState.NO_PROGRAMM,
            EpgProgrammesState.NO_EPG -> setUpNoProgramsForChannel(isDialogCanShow)
        }
        setUpCurrentProgramInfoData()
    }

    /**
     * Shows the date strip and the programmes of selectedDate. The start and end of that day are
     * passed as bounds to the programme list builder. If the map has no dates, the channel is
     * treated as having no programmes.
     */
    private fun setupLoadedProgrammesChannelState(
        data: Map<Long, List<BaseEpgProgramme>>,
        isDialogCanShow: Boolean
    ) {
        // The keys are start-of-day millis, so a plain sort puts the dates in calendar order.
        val dates = data.keys.toList().sorted()
        if (dates.isNotEmpty()) {
            if (uiState != UI_STATE.ALL_CONTENT) { // phone mode
                showPrograms()
            }
            setUpDatesForSelectedItem(dates)
            // If selectedDate is not a key, programmes is null and the programme list keeps its
            // previous rows.
            val programmes = data[selectedDate]
            setUpProgrammesForSelectedEpgItem(
                programmes,
                selectedDate?.let { DateFormatUtils.formatMillisToMillisOfStartDay(it) },
                selectedDate?.let { DateFormatUtils.formatMillisToMillisOfEndDay(it) }
            )

            setUpProgramsNotEmpty()
        } else {
            setUpNoProgramsForChannel(isDialogCanShow)
        }
    }

    /**
     * Hides the channel list with INVISIBLE, which keeps its place in the layout, and shows the
     * empty message. A non-empty search string switches the icon and text to the no-results
     * version.
     */
    private fun setNoContentState() {
        progressBar.visibility = View.GONE
        channelsRecycle?.visibility = View.INVISIBLE

        // The programme pane exists on screen only in the side-by-side layout, so only there is it
        // hidden together with the list.
        if (uiState == UI_STATE.ALL_CONTENT) {
            programmsContainer.visibility = View.GONE
        }
        val noDataText: String
        if (viewModel.getModel().searchString.isNullOrEmpty()) {
            noItems.setCompoundDrawablesWithIntrinsicBounds(
                null, ContextCompat.getDrawable(
                    requireContext(), R.drawable.ic_video_slash_mob
                ), null, null
            )
            noDataText = getString(R.string.no_content)
        } else {
            noItems.setCompoundDrawablesWithIntrinsicBounds(
                null, ContextCompat.getDrawable(
                    requireContext(), R.drawable.no_search_result
                ), null, null
            )
            noDataText = getString(R.string.no_results)
        }
        noItems.text = noDataText
        noItems.visibility = View.VISIBLE
    }

    /**
     * Given to the programme adapter as a function, so the adapter reads the model's current value
     * each time it calls it rather than once at construction.
     */
    private val checkForChannelScheduleType: () -> Boolean = fun(): Boolean {
        return viewModel.getModel().isScheduledTypeForRecordDialogDefaultStateVisible()
    }

    private val onBackButtonListener = View.OnClickListener { hidePrograms() }

    /**
     * While the phone programme pane is open, back is consumed on key down and acted on at key up,
     * so one press closes the pane once. In every other state the key is passed on to the normal
     * handling.
     */
    private val onBackPressedListener =
        object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                if (uiState == UI_STATE.PROGRAMMS && event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP)
                        hidePrograms()
                    return true
                } else
                    return false
            }
        }

    private val epgChannelClickListener = View.OnClickListener { view -> epgChannelClick(view) }

    private val programmeNpvrClickListener =
        View.OnClickListener { view -> programmeNpvrClick(view) }

    /**
     * The listener forwards the widget's expand, collapse, clear and search events to the category
     * and list logic below.
     */
    private fun setUpSearchView() {
        searchView = requireView().findViewById<CustomSearchV2>(R.id.mobile_epg_top_menu_search_view)
            .apply {
                this.setEventListener(searchEventListenerV2)
            }
    }

    private val searchEventListenerV2 = object : CustomSearchV2.CustoMSearchViewEventListener {
        // Search always runs over the all category, so the chip selection moves there before the
        // strip is hidden.
        override fun expandEvent() {
            resetSelectionToAllCategory()
            onSearchExpand()
        }

        // Collapsing runs an empty search, which reloads the full list of the all category.
        override fun collapseEvent() {
            onSearchCollapse()
            resetSelectionToAllCategory()
            submitSearch("")
        }

        override fun clearEvent() {
            channelsRecycle?.requestFocus()
        }

        override fun serchEvent(value: String) {
            submitSearch(value)
        }
    }

    /**
     * Hides the category strip and stretches the search view to the parent's end: width 0 with the
     * spread default fills the space up to the end constraint, and bias 0 keeps the view at the
     * start. The view's own layout width is changed too.
     */
    private fun onSearchExpand() {
        categoriesRecycler.visibility = View.GONE
        ConstraintSet()
            .apply {
                clone(topMenuContainer)
                constrainWidth(searchView.id, 0)
                setHorizontalBias(searchView.id, 0.0f)
                connect(searchView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                constrainDefaultWidth(searchView.id, ConstraintSet.MATCH_CONSTRAINT_SPREAD)
            }
            .applyTo(topMenuContainer)

        val params = searchView.layoutParams
        params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        searchView.layoutParams = params
    }

    /**
     * Reverses onSearchExpand: the end constraint is dropped, the width wraps its content, and
     * then the width is fixed to the collapsed dimension.
     */
    private fun onSearchCollapse() {
        categoriesRecycler.visibility = View.VISIBLE
        val constraintSet = ConstraintSet()
        constraintSet.clone(topMenuContainer)
        constraintSet.clear(searchView.id, ConstraintSet.END)
        constraintSet.constrainWidth(searchView.id, ConstraintSet.MATCH_CONSTRAINT)
        constraintSet.constrainDefaultWidth(searchView.id, ConstraintSet.MATCH_CONSTRAINT_WRAP)
        constraintSet.applyTo(topMenuContainer)
        val params = searchView.layoutParams
        params.width = resources.getDimensionPixelSize(R.dimen.mobile_search_collapsed_width)
        searchView.layoutParams = params
    }

    /**
     * Empties the current list and shows the spinner before asking for a fresh first page. The
     * channel argument is null, so invalidateEpgItems starts at position 0, and the selection data
     * is kept.
     */
    private fun submitSearch(value: String?) {
        if (uiState == UI_STATE.ALL_CONTENT) {
            channelInfoContainer.visibility = View.GONE
            programmsContainer.visibility = View.GONE
        }
        channelsRecycle?.visibility = View.INVISIBLE
        // Scrolls to the top before clearing so the new results start at the first row.
        channelsRecycle?.scrollToPosition(0)
        channelsRecycle?.requestFocus()
        channelsAdapter?.clearData()
        noItems.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        invalidateEpgItems(
            null,
            true,
            viewModel.getModel().allCategory,
            value,
            isNeedClearSelectionData = false,
            validatingKey = 0
        )
    }

    private fun resetSelectionToAllCategory() {
        val allCategory = viewModel.getModel().allCategory
        categorySelection(allCategory)
    }

    /**
     * Moves the selected look from the model's selected category chip to the targetCategory chip.
     * The old chip is compared with the target, so it stays selected only if it is the target.
     * Holders that are not laid out are skipped. The model's selected category is not changed
     * here.
     */
    private fun categorySelection(targetCategory: TvCategory) {
        val selectedCategory = viewModel.getModel().selectedCategory
        var viewHolder = getViewHolderForCategory(
            categoriesRecycler,
            categoryAdapter.getPositionByItem(selectedCategory)
        )
        if (viewHolder != null) {
            setUpSelectedUnselectedHolder(
                viewHolder,
                selectedCategory,
                targetCategory,
                null
            )
        }

        viewHolder = getViewHolderForCategory(
            categoriesRecycler,
            categoryAdapter.getPositionByItem(targetCategory)
        )
        if (viewHolder != null) {
            setUpCategorySelected(
                viewHolder,
                targetCategory,
                0
            )
        }
    }

    /**
     * Asks the view model to reload channel items. The start position is the channel's position in
     * the model when a channel is given and found, otherwise startPosition; for example, a channel
     * at position 42 starts the load at 42, and a null channel with the default starts at 0. A
     * null category becomes the all category and a null search becomes an empty string.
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
        val position = if (channelItem != null)
            viewModel.getChannelItemPosition(channelItem)
        else -1

        // -1 stands for no channel or a channel that was not found.
        val startPos = if (position == -1) startPosition else position
        // Reset so that a selection caused by this reload opens no dialog.
        isDialogCanShow = false

        viewModel.onAction(
            EpgAction.UpdateEpgItemsAction(
                category ?: viewModel.getModel().allCategory,
                startPos,
                search ?: "",
                viewModel.getModel().tvPageSize,
                isNeedFullInvalidate,
                isNeedClearSelectionData,
                validatingKey
            )
        )
    }

    /**
     * Runs each time the fragment starts, after onViewCreated has set searchView, so the search
     * layout matches the model's search string when the user comes back to this screen.
     */
    override fun onStart() {
        restoreSearchViewState()
        super.onStart()
    }

    /**
     * A null or empty string collapses the view and shows the categories; any other string is put
     * back into the view, and the expanded layout hides the categories.
     */
    private fun restoreSearchViewState() {
        val searchText = viewModel.getModel().searchString
        if (searchText.isNullOrEmpty()) {
            onSearchCollapse()
            searchView.collapseSearchView()

        } else {
            searchView.restoreTextValue(searchText)
            onSearchExpand()
        }
    }

    /**
     * Callers pass only PROGRAMMS or CHANNELS; ALL_CONTENT is set once in onViewCreated. The app
     * logo is hidden while the programme pane fills the phone screen.
     */
    private fun refreshUiState(uiStateToMoveTo: UI_STATE) {
        when (uiStateToMoveTo) {
            UI_STATE.PROGRAMMS -> {
                uiState = UI_STATE.PROGRAMMS
                router?.hideAppLogo()
                setUpProgramsState()
            }
            UI_STATE.CHANNELS -> {
                uiState = UI_STATE.CHANNELS
                router?.showAppLogo()
                setUpChannelsState()
            }
            else -> {
                // NO-OP
            }
        }
    }

    /**
     * Returns to the channel list and empties the programme and date adapters, so the next channel
     * opens without the previous channel's rows.
     */
    private fun setUpChannelsState() {
        programmsContainer.visibility = View.GONE
        noItems.visibility = View.GONE
        progressBar.visibility = View.GONE

        topMenuContainer.visibility = View.VISIBLE
        channelsRecycle?.visibility = View.VISIBLE
        programmeAdapter?.clearData()
        dateAdapter?.clearData()
    }

    /**
     * Hides the top menu and channel list so the programme pane fills the screen. Its spinner and
     * empty text are reset here, and the state call that follows shows whichever applies.
     */
    private fun setUpProgramsState() {
        progressBarProgramms.visibility = View.GONE
        noItemsProgramms.visibility = View.GONE

        topMenuContainer.visibility = View.GONE
        channelsRecycle?.visibility = View.GONE
        programmsContainer.visibility = View.VISIBLE
    }

    /**
     * The adapter calls back here on taps and when it binds holders, so the chip highlight follows
     * the model's selected category even after holders are recycled.
     */
    private fun setUpCategoryRecycle() {
        categoryAdapter = MobileEpgCategoryAdapter(getViewFabric())
        categoryAdapter.setListener(object : MobileEpgCategoryAdapter.CategoryEventListener {
            // Handles a chip tap: the old chip is unmarked and the tapped one marked, the panes
            // are hidden and the list emptied, and then the first page of the new category is
            // requested with no search and with the selection data cleared.
            override fun switch(view: View) {
                val selectedCategory = viewModel.getModel().selectedCategory
                var viewHolder = getViewHolderForCategory(
                    categoriesRecycler,
                    categoryAdapter.getPositionByItem(selectedCategory)
                )
                if (viewHolder != null) {
                    setUpUnSelectedHolder(
                        viewHolder
                    )
                }

                // If the tapped view is not inside a holder, targetCategory stays null and nothing
                // is reloaded.
                val holder = categoriesRecycler
                    .findContainingViewHolder(view) as MobileEpgCategoryViewHolder?
                val targetCategory = holder?.adapterPosition?.let {
                    categoryAdapter.getItemByPosition(it)
                }

                if (targetCategory != null) {
                    if (holder != null) {
                        setUpCategorySelected(
                            holder,
                            targetCategory,
                            0
                        )
                    }
                    if (uiState == UI_STATE.ALL_CONTENT) {
                        channelInfoContainer.visibility = View.GONE
                        programmsContainer.visibility = View.GONE
                    }
                    noItems.visibility = View.GONE
                    channelsRecycle?.visibility = View.INVISIBLE
                    progressBar.visibility = View.VISIBLE
                    setUpChannelsRecycleForWithNewData()
                    invalidateEpgItems(
                        null,
                        true,
                        targetCategory,
                        null,
                        isNeedClearSelectionData = true,
                        validatingKey = 0
                    )
                }
            }

            // The bind callbacks skip holders that have no adapter position yet.
            override fun setUpUnSelectedHolder(holder: MobileEpgCategoryViewHolder) {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    setUpCategoryUnSelected(
                        holder,
                        categoryAdapter.getItemByPosition(holder.adapterPosition)
                    )
                }
            }

            // A holder is marked selected when its category has the same id as the model's
            // selected category, and unmarked otherwise.
            override fun setUpSelectedHolder(holder: MobileEpgCategoryViewHolder) {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    setUpSelectedUnselectedHolder(
                        holder,
                        categoryAdapter.getItemByPosition(holder.adapterPosition),
                        viewModel.getModel().selectedCategory,
                        0
                    )
                }
            }
        })
        categoriesRecycler.adapter = categoryAdapter
        categoriesRecycler.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Returns null when no holder is laid out at the position, for example a chip scrolled off
     * screen or position -1.
     */
    private fun getViewHolderForCategory(
        categoryRecycler: RecyclerView,
        position: Int
    ): MobileEpgCategoryViewHolder? {
        return categoryRecycler.findViewHolderForAdapterPosition(position) as MobileEpgCategoryViewHolder?
    }

    /**
     * A null item leaves the holder unchanged; categories are matched by id, not by identity.
     */
    private fun setUpSelectedUnselectedHolder(
        holder: MobileEpgCategoryViewHolder,
        item: TvCategory?,
        selectedItem: TvCategory,
        totalElements: Int?
    ) {
        if (item != null && item.id == selectedItem.id) {
            setUpCategorySelected(holder, item, totalElements)
        } else {
            if (item != null)
                setUpCategoryUnSelected(holder, item)
        }
    }

    /**
     * Only the item view's selected flag is set.
     */
    private fun setUpCategorySelected(
        holder: MobileEpgCategoryViewHolder,
        item: TvCategory?,
        totalElements: Int?
    ) {
        holder.itemView.isSelected = true
    }

    private fun setUpCategoryUnSelected(holder: MobileEpgCategoryViewHolder, item: TvCategory?) {
        holder.itemView.isSelected = false
    }

    /**
     * The lambda lets the adapter ask for each row whether its channel id is the model's selected
     * one, so the row highlight follows the view model rather than adapter state.
     */
    private fun setUpChannelRecycle() {
        channelsAdapter = MobileEpgChannelsAdapter(
            epgChannelClickListener,
            { channelId: Int ->
                viewModel.getEpgModel().selectedEpgItem?.tvChannel?.id == channelId
            },
            uiState
        )
        channelsAdapter?.setPainter(painter)
        channelsRecycle?.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(
            activity?.baseContext, LinearLayoutManager.VERTICAL, false
        )
        channelsRecycle?.layoutManager = layoutManager
        channelsRecycle?.adapter = channelsAdapter
    }

    /**
     * Scrolls to the given item's channel and, in the side-by-side layout, makes sure that
     * something is selected. If the channel is found in the adapter, the adapter's copy replaces
     * the argument. The scroll is posted so it runs after the newly submitted list has been laid
     * out.
     */
    private fun setItemsNotEmpty(epgItem: EpgItem) {
        var item = epgItem
        channelsAdapter?.let {
            val selectedPosition: Int = it.getPositionByChannelId(item.tvChannel.id)
            if (selectedPosition != -1) {
                item = it.getItemByAdapterPosition(selectedPosition)
                channelsRecycle?.post { channelsRecycle?.scrollToPosition(selectedPosition) }
            }
        }

        if (uiState == UI_STATE.ALL_CONTENT) {
            // With no selection yet, the row is highlighted if its holder is laid out and the view
            // model is told; otherwise only the channel header needs refreshing.
            if (viewModel.getEpgModel().selectedEpgItem == null) {
                channelsAdapter?.let {
                    val holder = channelsRecycle!!.findViewHolderForAdapterPosition(
                        it.getPositionByChannelId(item.tvChannel.id)
                    )
                    holder?.itemView?.isSelected = true
                }
                viewModel.onAction(EpgAction.SelectEpgItemAction(item))
            } else {
                setUpCurrentProgramInfoData()
            }
        }

        progressBar.visibility = View.GONE
        noItems.visibility = View.GONE
        channelsRecycle?.visibility = View.VISIBLE

        if (uiState == UI_STATE.ALL_CONTENT) {
            programmsContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Draws the channel header from the model's selected item. The third argument to GlideHelper
     * is true when the channel is locked and its PIN has not been accepted; the placeholder
     * attribute and the two size strings are passed through unchanged.
     */
    private fun setUpCurrentProgramInfoData() {
        viewModel.getEpgModel().selectedEpgItem?.let { epgItem ->
            GlideHelper.loadImage(
                DrawableImageViewTarget(channelLogo),
                epgItem.tvChannel.logoUrl,
                epgItem.tvChannel.locked && !PinCodeLockedUtils.isLockedChannelEnable(epgItem.tvChannel.id),
                requestOptions,
                channelLogo.context.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo),
                null,
                "170x100",
                "53x31",
                null
            )
            painter.paintTextItemPrimary(channelName)

            channelName.text = epgItem.tvChannel.name
        }
    }

    /**
     * A tap switches to the tapped view's date. The bind callbacks compare each date with
     * selectedDate and set the look, so recycled holders stay correct.
     */
    private fun setUpDatesRecycleView() {
        dateAdapter = MobileEpgDateAdapter(painter)
        dateAdapter?.setListener(object : MobileEpgDateAdapter.EpgDateEventListener {
            override fun switchDate(view: View) {
                var position = dateRecycle?.getChildAdapterPosition(view)
                val targetDate = dateAdapter!!.getItemByPosition(position!!)
                switchDate(targetDate, position)
            }

            override fun setUpUnSelectedHolder(holder: MobileEpgDateViewHolder) {

                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    setUpSelectedUnselectedDateHolder(
                        holder,
                        dateAdapter!!.getItemByPosition(holder.adapterPosition),
                        selectedDate
                    )
                }
            }

            override fun setUpSelectedHolder(holder: MobileEpgDateViewHolder) {

                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    setUpSelectedUnselectedDateHolder(
                        holder,
                        dateAdapter!!.getItemByPosition(holder.adapterPosition),
                        selectedDate
                    )
                }
            }

        })
        dateRecycle?.setHasFixedSize(true)
        dateRecycle?.adapter = dateAdapter
        dateRecycle?.layoutManager = LinearLayoutManager(
            activity?.baseContext, LinearLayoutManager.HORIZONTAL, false
        )
    }

    /**
     * Does nothing when targetDate is already selected. Otherwise it stores the new date first,
     * unmarks the old date's holder and marks the new one (each only if laid out), and shows that
     * day's programmes between its start and end. Rebuilding the map cannot override the choice,
     * because the builder assigns selectedDate only while it is null.
     */
    private fun switchDate(targetDate: Long, position: Int) {
        if (selectedDate == null || targetDate != selectedDate) {
            val dateToSet = targetDate

            val prevSelectedDate = this.selectedDate
            this.selectedDate = targetDate

            if (prevSelectedDate != null) {
                var viewHolder =
                    getViewHolderForDate(
                        dateRecycle!!,
                        dateAdapter!!.getItemPosition(prevSelectedDate)
                    )
                if (viewHolder != null) {
                    setUpDateUnSelected(viewHolder)
                }
            }
            var newViewHolder = getViewHolderForDate(dateRecycle!!, position)
            if (newViewHolder != null) {
                newViewHolder.dateNumberView?.isSelected = true
            }
            val data = formProgramsWithDatesForSelectedItem()
            setUpProgrammesForSelectedEpgItem(
                data[dateToSet],
                DateFormatUtils.formatMillisToMillisOfStartDay(dateToSet),
                DateFormatUtils.formatMillisToMillisOfEndDay(dateToSet)
            )

        }
    }

    /**
     * Groups the selected item's programmes by the start-of-day millis of their start time,
     * keeping the list order within each day. While selectedDate is null it also chooses a
     * default: today if any programme starts today, otherwise the latest day. For example, with
     * programmes on days D-1 and D+1 and today D, it picks D+1. An empty or missing list returns
     * an empty map and leaves selectedDate null.
     */
    private fun formProgramsWithDatesForSelectedItem(): Map<Long, MutableList<BaseEpgProgramme>> {
        val selectedItem = viewModel.getEpgModel().selectedEpgItem
        val data = mutableMapOf<Long, MutableList<BaseEpgProgramme>>()
        val thisDayStartMillis =
            DateFormatUtils.formatMillisToMillisOfStartDay(System.currentTimeMillis())
        selectedItem?.epgProgrammeList?.forEach { epgProgramme ->
            val programmDayStartMillis =
                DateFormatUtils.formatMillisToMillisOfStartDay(epgProgramme.startMillis)
            if (data.containsKey(programmDayStartMillis)) {
                val listInMap: MutableList<BaseEpgProgramme>? = data[programmDayStartMillis]
                listInMap?.add(epgProgramme)
            } else {
                if (programmDayStartMillis == thisDayStartMillis && selectedDate == null) {
                    selectedDate = programmDayStartMillis
                }
                data[programmDayStartMillis] = mutableListOf()
                data[programmDayStartMillis]?.add(epgProgramme)
            }
        }
        // toSortedMap orders the keys ascending, so lastKey is the latest day.
        if (selectedDate == null && data.isNotEmpty()) {
            selectedDate = data.toSortedMap().lastKey()
        }
        return data
    }

    private fun getViewHolderForDate(
        dateRecycle: RecyclerView,
        position: Int
    ): MobileEpgDateViewHolder? {
        return dateRecycle.findViewHolderForAdapterPosition(position) as MobileEpgDateViewHolder?
    }

    /**
     * Two null values also count as equal and mark the holder selected.
     */
    fun setUpSelectedUnselectedDateHolder(
        holder: MobileEpgDateViewHolder,
        date: Long?,
        selectedDate: Long?
    ) {
        if (selectedDate != date) {
            setUpDateUnSelected(holder)
        } else {
            setUpDateSelected(holder)
        }
    }

    private fun setUpDateSelected(holder: MobileEpgDateViewHolder) {
        holder.dateNumberView?.isSelected = true
    }

    private fun setUpDateUnSelected(holder: MobileEpgDateViewHolder) {
        holder.dateNumberView?.isSelected = false
    }

    /**
     * Shows the day count and the dates. With no date selected it picks today if present,
     * otherwise the first date, through switchDate so the programmes follow. When called from
     * setupLoadedProgrammesChannelState, the map builder has already set selectedDate whenever
     * dates exist, so the scroll branch runs.
     */
    private fun setUpDatesForSelectedItem(dateList: List<Long>) {
        daysForEpg.text = context?.getString(R.string.mob_epg_days, dateList.size)

        dateAdapter?.setItems(dateList)

        if (selectedDate == null) {
            if (dateList.isNotEmpty()) {
                val currentStartDateMillis =
                    DateFormatUtils.formatMillisToMillisOfStartDay(System.currentTimeMillis())
                val (index, targetDate) = if (currentStartDateMillis in dateList) {
                    Pair(dateList.indexOf(currentStartDateMillis), currentStartDateMillis)
                } else {
                    Pair(0, dateList.first())
                }
                switchDate(targetDate, index)
            }
        } else {
            dateAdapter?.findItemPosition(selectedDate!!)
                ?.let { dateRecycle?.scrollToPosition(it) }
        }
    }

    /**
     * The adapter receives uiState as a lambda, so it reads the current mode when it needs it. Its
     * info callback opens a dialog with the selected channel's name, the programme's time range
     * and, for BaseEpgProgramme items, the description; the background colour is applied after
     * show().
     */
    private fun setUpProgramsRecycleView() {
        var libUiUtilsForEpg = LibraryUiUtilsForEpg(requireContext())
        programmeAdapter = MobileEpgProgrammAdapter(
            painter,
            libUiUtilsForEpg,
            checkForChannelScheduleType,
            programmeNpvrClickListener,
            { uiState },
            {
                programme ->
                DialogFactory.createEpgProgramInfoDialog(
                    requireContext(),
                    layoutInflater,
                    viewModel.getEpgModel().selectedEpgItem?.tvChannel?.name
                        ?: "",
                    programme.title,
                    DateFormatUtils.formProgrammeTimeString(
                        requireContext(),
                        programme.startMillis,
                        programme.stopMillis
                    ),
                    (programme as? BaseEpgProgramme)?.description,
                    getString(R.string.add_to_library_),
                    null,
                    InfoDialogAddToLibraryListener(this@MobileEpgFragment)
                ).also { dialog ->
                    dialog.show()
                    dialog.window?.setBackgroundDrawable(
                        ColorDrawable(
                            dialog.context.getColorFromAttr(R.attr.custom_theme_background_color)
                        )
                    )
                }
            }
        ).also {
            // featureChecker must already be set here, since it is dereferenced with !!.
            it.setIsLibEnable(featureChecker!!.isLibraryEnable())
        }

        programmeRecycle?.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(
            activity?.baseContext, LinearLayoutManager.VERTICAL, false
        )
        programmeRecycle?.layoutManager = layoutManager
        programmeRecycle?.adapter = programmeAdapter
    }

    /**
     * The panel changes apply only in the side-by-side layout; on a phone the programme pane stays
     * hidden, and only the dialog, when allowed, reports the missing data.
     */
    private fun setUpNoProgramsForChannel(isDialogCanShow: Boolean) {
        if (uiState == UI_STATE.ALL_CONTENT) {
            programmeRecycle?.visibility = View.GONE
            progressBarProgramms.visibility = View.GONE
            channelInfoContainer.visibility = View.GONE

            noItemsProgramms.text = textNoProgramme
            noItemsProgramms.setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.ic_history, 0, 0
            )
            noItemsProgramms.visibility = View.VISIBLE
            dateRecycle?.visibility = View.GONE
            daysForEpg.text = ""
        }
        if (isDialogCanShow) {
            showProgrammeInfoDialog()
        }
    }

    /**
     * Switches the TV model to live playback of the selected channel, keeping the current category
     * and search; the source type is SearchType whenever a search string is set. A channel blocked
     * by ACL opens the blocked-content dialog instead. With no selection, isBlockedByAcl != true
     * holds, so the playback branch runs with a null channel item.
     */
    fun moveToChannelPlay() {
        if (viewModel.getEpgModel().selectedEpgItem?.tvChannel?.isBlockedByAcl != true) {
            viewModel.onAction(
                TvAction.UpdateModelAction(
                    TvModel.GlobalTvModelState.PLAYER(
                        TvModel.PlayerModState.LIVE,
                        if (viewModel.getModel().searchString.isNullOrEmpty())
                            SourceDataType.DefaultType
                        else
                            SourceDataType.SearchType
                    ),
                    viewModel.getModel().selectedCategory,
                    viewModel.getEpgModel().selectedEpgItem?.tvChannel?.id?.let { id ->
                        viewModel.getChannelItemById(id)
                    },
                    viewModel.getModel().searchString,
                    getFragmentNavigationItemIdentification(),
                    true,
                    true,
                    false
                )
            )
        } else {
            viewModel.getEpgModel().selectedEpgItem?.tvChannel?.let {
                DialogFactory.showContentBlocked(
                    it.name ?: "",
                    requireContext(),
                    layoutInflater,
                    true
                )
            }
        }
    }

    /**
     * Same layout as the no-data case, but with the locked text and icon; the dialog lets the user
     * enter a PIN for this item.
     */
    private fun setUpLockedForChannel(isDialogCanShow: Boolean, item: EpgItem) {
        val lockText = getString(R.string.epg_guide_locked_const)
        if (uiState == UI_STATE.ALL_CONTENT) {
            programmeRecycle?.visibility = View.GONE
            progressBarProgramms.visibility = View.GONE

            noItemsProgramms.text = lockText
            noItemsProgramms.setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.ic_icon_blocked_east, 0, 0
            )
            noItemsProgramms.visibility = View.VISIBLE
            dateRecycle?.visibility = View.GONE
            daysForEpg.text = ""
        }
        if (isDialogCanShow) {
            showLockedChannelDialog(item)
        }
    }

    /**
     * Undoes the hiding done by the no-data, locked and loading states in the side-by-side layout.
     */
    private fun setUpProgramsNotEmpty() {
        if (uiState == UI_STATE.ALL_CONTENT) {
            progressBarProgramms.visibility = View.GONE
            noItemsProgramms.visibility = View.GONE

            channelInfoContainer.visibility = View.VISIBLE

            dateRecycle?.visibility = View.VISIBLE
            programmeRecycle?.visibility = View.VISIBLE
        }
    }

    /**
     * Only a spinner is shown in the side-by-side pane; on a phone nothing changes on screen apart
     * from the optional dialog.
     */
    private fun setUpProgramsInProgressState(isDialogCanShow: Boolean) {
        if (uiState == UI_STATE.ALL_CONTENT) {
            noItemsProgramms.visibility = View.GONE
            dateRecycle?.visibility = View.GONE
            channelInfoContainer.visibility = View.GONE

            programmeRecycle?.visibility = View.GONE
            progressBarProgramms.visibility = View.VISIBLE
        }

        if (isDialogCanShow) {
            showProgrammeInfoDialog()
        }
    }

    /**
     * Sorts with ProgrammeComparator, then passes the list, index 0, the localized title and the
     * day bounds to the list builder. A null list leaves the adapter's current rows.
     */
    private fun setUpProgrammesForSelectedEpgItem(
        list: List<BaseEpgProgramme>?,
        startEpgTime: Long?,
        endEpgTime: Long?
    ) {
        if (list != null) {
            programmeAdapter?.setItems(
                createProgrammesListWithNoProgrammeItemsInsteadTimeHole(
                        list.sortedWith(ProgrammeComparator()),
                        0,
                        getString(R.string.mobile_no_programme_item_title),
                        startEpgTime,
                        endEpgTime
                    )
            )
        }
    }

    private fun hidePrograms() {
        refreshUiState(UI_STATE.CHANNELS)
    }

    private fun showPrograms() {
        refreshUiState(UI_STATE.PROGRAMMS)
    }

    /**
     * Handles a channel tap. It clears selectedDate so the new channel opens on its default day
     * and unmarks the previously selected row. If the tapped channel differs, it resets the PIN
     * state and re-binds the old row. isDialogCanShow is set here, just before the selection
     * action, so the refresh that follows may open a dialog.
     */
    private fun epgChannelClick(view: View) {
        val prevSelectedEpgItem = viewModel.getEpgModel().selectedEpgItem
        selectedDate = null
        var viewHolderForSelectedChannel: RecyclerView.ViewHolder? =
            if (prevSelectedEpgItem == null) null
            else channelsRecycle!!.findViewHolderForAdapterPosition(
                channelsAdapter!!.getPositionByChannelId(
                    prevSelectedEpgItem.tvChannel.id
                )
            )

        viewHolderForSelectedChannel?.itemView?.isSelected = false
        // A view outside any channel holder ends the handling after the old row has been unmarked.
        val holder = channelsRecycle!!.findContainingViewHolder(view)
        if (holder != null) {

            val selectedEpgItem: EpgItem? = holder
                .adapterPosition
                .let { channelsAdapter?.getItemByAdapterPosition(it) }

            // Tapping the same channel again keeps the PIN state but still selects it again, with
            // dialogs allowed.
            if (prevSelectedEpgItem?.tvChannel?.id != selectedEpgItem?.tvChannel?.id) {
                featureChecker?.setDefaultLockedValue()
                // update previous selected channels color
                if (viewHolderForSelectedChannel != null) {
                    channelsRecycle?.adapter?.notifyItemChanged(
                        viewHolderForSelectedChannel.adapterPosition
                    )
                }
            }

            if (uiState == UI_STATE.ALL_CONTENT) {
                holder.itemView.isSelected = true
            }

            if (selectedEpgItem != null) {
                isDialogCanShow = true
                viewModel.onAction(EpgAction.SelectEpgItemAction(selectedEpgItem))
            }
        }
    }

    /**
     * Marks a programme with no recording for recording at once: a programme whose stop time is
     * still ahead becomes SCHEDULED until that stop time, and one that has ended becomes READY.
     * The button image is updated immediately and the view model is told. For example, a
     * stopMillis one hour ahead gives SCHEDULED(stopMillis, null). A programme with any other
     * status is left as it is.
     */
    private fun programmeNpvrClick(view: View) {
        val viewHolder = (programmeRecycle?.findContainingViewHolder(view)
                as MobileEpgProgrammeViewHolder)
        if (viewHolder.adapterPosition != RecyclerView.NO_POSITION) {
            val programme: BaseEpgProgramme? = viewHolder.adapterPosition
                .let { programmeAdapter!!.getItemByPosition(it) as? BaseEpgProgramme }

            if (programme != null && programme.recordStatus == InternalRecordStatus.ABSENT) {
                if (programme.stopMillis > System.currentTimeMillis()) {
                    programme.recordStatus = InternalRecordStatus.SCHEDULED(programme.stopMillis, null)
                } else {
                    programme.recordStatus = InternalRecordStatus.READY(null)
                }
                libuiUtils.configureDvrButtonImage(
                    programme.recordStatus,
                    viewHolder.programmeNpvr
                )
                viewModel.onAction(
                    EpgAction.UpdateProgrammesRecordStateAction(
                        viewModel.getEpgModel().selectedEpgItem!!.tvChannel.id,
                        programme
                    )
                )
            }
        }
    }

    /**
     * Reuses the programme-info dialog with the no-data text and an empty description; its action
     * ignores its argument and starts live playback of the selected channel.
     */
    private fun showProgrammeInfoDialog() {
        DialogFactory.createEpgProgramInfoDialog(
            requireContext(),
            layoutInflater,
            viewModel.getEpgModel().selectedEpgItem?.tvChannel?.name ?: "",
            textNoProgramme,
            getString(R.string.mob_epg_no_program_time_data),
            "",
            getString(R.string.add_to_library_),
            null,
            { _ -> moveToChannelPlay() }
        ).also { dialog ->
            dialog.show()
            dialog.window?.setBackgroundDrawable(
                ColorDrawable(
                    dialog.context.getColorFromAttr(R.attr.custom_theme_background_color)
                )
            )
        }
    }

    /**
     * After the dialog's callback, all channel rows are re-bound and the same item is drawn again,
     * which goes back through the PIN check in setUpSelectedEpgItem.
     */
    private fun showLockedChannelDialog(item: EpgItem) {
        DialogFactory.createLockedChannelDialog(
            requireContext(),
            layoutInflater,
            item.tvChannel.name,
            featureChecker,
            {
                channelsRecycle?.adapter?.notifyDataSetChanged()
                setUpSelectedEpgItem(item)
            },
            item.tvChannel.id
        ).show()
    }

    /**
     * Places the programme pane to the right of the channel list and below the top menu, and hides
     * the back button and channel header. Percent widths apply only with MATCH_CONSTRAINT width,
     * so both widths are set to it first, giving a 35/65 split of the parent.
     */
    private fun setUpTabletMode() {
        backButton.visibility = View.GONE
        channelInfoContainer.visibility = View.GONE

        val marginOfContStartScreen = resources.getDimension(R.dimen.padding_15dp)
        val paddingForProgramContHor =
            resources.getDimension(R.dimen.margin_top_container_11dp)
        programmsContainer.setPadding(
            paddingForProgramContHor.toInt(),
            marginOfContStartScreen.toInt(),
            0,
            0
        )

        val constraintSet = ConstraintSet()
        // The root must be a HandlerKeyByConstraintLayout; the cast throws otherwise.
        val constraintLayout = requireView() as HandlerKeyByConstraintLayout
        constraintSet.clone(constraintLayout)

        constraintSet.connect(
            programmsContainer.id,
            ConstraintSet.START,
            channelsRecycle!!.id,
            ConstraintSet.END
        )
        constraintSet.constrainHeight(
            programmsContainer.id,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        )
        constraintSet.constrainDefaultHeight(
            programmsContainer.id,
            ConstraintSet.MATCH_CONSTRAINT_SPREAD
        )

        constraintSet.connect(
            programmsContainer.id,
            ConstraintSet.TOP,
            topMenuContainer.id,
            ConstraintSet.BOTTOM
        )
        constraintSet.connect(
            programmsContainer.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )

        constraintSet.constrainWidth(
            channelsRecycle!!.id, ConstraintSet.MATCH_CONSTRAINT
        )
        constraintSet.constrainWidth(
            programmsContainer.id, ConstraintSet.MATCH_CONSTRAINT
        )

        constraintSet.constrainPercentWidth(channelsRecycle!!.id, 0.35f)
        constraintSet.constrainPercentWidth(programmsContainer.id, 0.65f)


        constraintSet.setVisibility(programmsContainer.id, View.VISIBLE)
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * Stacks the programme pane under the channel header at full width and hides it, so only the
     * channel list shows until a tap opens the programmes.
     */
    private fun setUpMobileMode() {
        programmsContainer.setPadding(0, 0, 0, 0)
        channelInfoContainer.visibility = View.VISIBLE

        val constraintSet = ConstraintSet()
        val constraintLayout = requireView() as HandlerKeyByConstraintLayout
        constraintSet.clone(constraintLayout)

        constraintSet.connect(
            programmsContainer.id,
            ConstraintSet.START,
            ConstraintSet.PARENT_ID,
            ConstraintSet.START
        )
        constraintSet.setVisibility(backButton.id, View.VISIBLE)

        constraintSet.constrainWidth(
            channelsRecycle!!.id, ViewGroup.LayoutParams.MATCH_PARENT
        )
        constraintSet.constrainWidth(
            programmsContainer.id, ViewGroup.LayoutParams.MATCH_PARENT
        )

        constraintSet.connect(
            programmsContainer.id,
            ConstraintSet.TOP,
            channelInfoContainer.id,
            ConstraintSet.BOTTOM
        )

        constraintSet.setVisibility(channelsRecycle!!.id, View.VISIBLE)
        constraintSet.setVisibility(programmsContainer.id, View.GONE)

        constraintSet.applyTo(constraintLayout)
    }

    /**
     * Scrolls to the top and empties the list before a new category loads, so the old rows do not
     * stay visible.
     */
    private fun setUpChannelsRecycleForWithNewData() {
        channelsRecycle!!.scrollToPosition(0)
        channelsAdapter!!.clearData()
    }

    /**
     * Order matters here: the event listener is registered before data can arrive, painter and
     * requestOptions exist before initViews builds the adapters, and the layout mode is chosen
     * before initialAction so that the observers see the final uiState.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isDialogCanShow = false
        viewModel.setUiActionChangeListener(uiEventListener)
        painter = getViewFabric().getMobBaseViewPainter()
        textNoProgramme = getString(R.string.no_program_data_mob_epg)

        // Throws if the fragment has no context; the radius rounds the channel logo corners.
        val radius = context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!
        requestOptions = RequestOptions.bitmapTransform(
            GlideHelper.getMultipleCenterInsideTransforamtion(radius)
        )
        libuiUtils = LibraryUiUtilsForEpg(requireContext())
        initViews(view)
        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(onBackPressedListener)
        // Focus on the root lets key events pass through it, so back presses reach
        // onBackPressedListener.
        view.requestFocus()

        // The boolean resource varies with the configuration and chooses the phone or the
        // side-by-side layout.
        if (view.context.resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            uiState = UI_STATE.CHANNELS
            setUpMobileMode()
        } else {
            uiState = UI_STATE.ALL_CONTENT
            setUpTabletMode()
        }
        initialAction()
    }

    /**
     * Skipped while maintenance is in progress; onMaintenanceFinished calls it again. The
     * cold-start flag is false when there is no router.
     */
    private fun initialAction() {
        if (router?.isMaintenanceInProgress() == false) {
            viewModel.doInitialAction(router?.isColdStart() ?: false)
            if (view != null) {
                startObserve()
            }
        }
    }

    /**
     * All views are looked up before any setup call, because the adapters, the back button and the
     * search view read these fields.
     */
    private fun initViews(view: View) {
        programmsContainer = view.findViewById(R.id.mobile_epg_programms_container)

        appLogo = view.findViewById(R.id.app_logo_epg_placeholder_view)
        refreshLogoPlaceholder()

        channelInfoContainer =
            programmsContainer.findViewById(R.id.mobile_epg_programmes_fragment_channel_info)
        channelLogo =
            programmsContainer.findViewById(R.id.mobile_epg_programmes_fragment_channel_logo)
        channelName =
            programmsContainer.findViewById(R.id.mobile_epg_programmes_fragment_channel_name)
        daysForEpg =
            programmsContainer.findViewById(R.id.mobile_epg_programmes_fragment_date_duration)
        categoriesRecycler = view.findViewById(R.id.mobile_epg_main_categories)
        channelsRecycle = view.findViewById(R.id.mobile_epg_channel_recycle)
        programmeRecycle =
            programmsContainer.findViewById(R.id.mobile_epg_programmes_fragment_programme_recycle)
        dateRecycle =
            programmsContainer.findViewById(R.id.mobile_epg_programmes_fragment_date_recycle)

        progressBar = view.findViewById(R.id.mobile_epg_progress_bar)
        noItems = view.findViewById(R.id.mobile_epg_no_items)

        progressBarProgramms =
            programmsContainer.findViewById(R.id.mobile_epg_programms_progress_bar)
        noItemsProgramms = programmsContainer.findViewById(R.id.mobile_epg_programms_no_items)

        topMenuContainer = view.findViewById(R.id.mobile_epg_top_menu_container)

        setUpCategoryRecycle()
        setUpChannelRecycle()
        setUpDatesRecycleView()
        setUpProgramsRecycleView()
        setUpControls()
        setUpSearchView()
    }

    /**
     * Sets the placeholder's height to the second value of the router's logo location, or 0 when
     * there is none.
     */
    private fun refreshLogoPlaceholder() {
        if (appLogo != null) {
            val position = router?.getLogoLocation(false)
            val params = appLogo?.layoutParams
            params?.height = position?.get(1) ?: 0
        }
    }

    /**
     * The chevron icon is tinted by the painter before it is attached; the back button is present
     * only inside the programme pane.
     */
    private fun setUpControls() {
        backButton =
            programmsContainer.findViewById(R.id.mobile_epg_programmes_fragment_back_button)
        var icon =
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_chevron_left_white_24dp)
        if (icon != null) {
            painter.paintDrawable(icon, requireContext())

            backButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
        backButton.setOnClickListener(onBackButtonListener)
    }

    /**
     * Observers are removed before the base class tears down the view, while viewLifecycleOwner is
     * still available.
     */
    override fun onDestroyView() {
        removeObservers()
        super.onDestroyView()
    }
}
