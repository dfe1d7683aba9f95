/*
 * Drives a set-top-box library screen: a top menu with a search button, status, date-added and
 * name selectors and a reset button, above a paged vertical grid of recordings. onViewCreated
 * binds the views, builds the three filter lists and the grid fragment, and subscribes to the view
 * model's LiveData and boundary callbacks. Each filter or search change clears the paged adapter,
 * shows the progress bar and passes the new value to the view model. The view model then reports
 * back through onBoundaryCallbAck when items arrive, or through onBoundaryCallbackZeroItems when
 * there are none. The top menu switches between its default, single-filter and search layouts by
 * cloning and reapplying a ConstraintSet. D-pad key listeners move focus between the grid, the top
 * menu and the navigation bar.
 */
package com.tordanor.android.library_ui.presentation.stb

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.LibraryUiUtils
import com.tordanor.android.library_ui.presentation.stb.di.StbLibraryFragmentSubComponent
import com.tordanor.android.library_ui.presentation.stb.filters.LibraryFilterAdapter
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryArrayPagingAdapter
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryGridItemPresenter
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryRecordWrapper
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryVerticalGridFragment
import com.tordanor.android.library_ui.presenter.di.LibrarySubComponent

/**
 * Views are lateinit and bound in onViewCreated. Adapters and libraryUiUtils are nullable fields
 * that survive view recreation, so the setUp* methods reuse them instead of rebuilding them.
 */
class StbLibraryFragment : StbBaseMvvmFragment<StbLibraryViewModel>() {

    private var searchButonState: SearchState = SearchState.SEARCH
    /**
     * Assigned by setUpBigKeyboardListener during onViewCreated. onSearchClickListener
     * dereferences it with !!, so the search button only works after the view has been created.
     */
    private var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener? = null
    private var painter: ViewsFabric.StbBaseCategoryViewPainter? = null

    /**
     * Created on the first view creation and invalidated on later ones. It must exist before
     * setUpGridFragment runs, because the grid presenter takes it non-null.
     */
    private var libraryUiUtils: LibraryUiUtils? = null

    /**
     * Backing adapter of the grid. It is cleared before every reload so rows from the previous
     * query do not stay visible while the new results load.
     */
    private var pagingLibraryAdapter: StbLibraryArrayPagingAdapter? = null
    private var gridFragment: StbLibraryVerticalGridFragment? = null

    /**
     * Holds the grid. The boundary callbacks make it VISIBLE or INVISIBLE, and topItemKeyListener
     * consumes DPAD_DOWN while it is GONE.
     */
    private var fragmentContainer: FrameLayout? = null

    private lateinit var topMenuContainer: ConstraintLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var noNdvrView: TextView
    private lateinit var notification: ViewGroup
    private lateinit var resetButton: TextView

    private lateinit var nameRecyclerView: RecyclerView
    private lateinit var addedRecyclerView: RecyclerView
    private lateinit var statusRecyclerView: RecyclerView

    /**
     * Caption prefixes read from string resources. Each selected-value label shows "<header>
     * <paramHeader>" built from the current model value.
     */
    private lateinit var scheduledDateHeader: String
    private lateinit var statusHeader: String
    private lateinit var sortNameHeader: String

    private lateinit var searchBtn: AppCompatImageButton
    private lateinit var searchText: AppCompatTextView
    /**
     * Loaded in onViewCreated; they are the two images the search button switches between.
     */
    private var searchDrawable: Drawable? = null
    private var clearDrawable: Drawable? = null

    /**
     * Each adapter is created once and filled with every value of its filter enum.
     */
    private var addedFilterAdapter: LibraryFilterAdapter? = null
    private var statusFilterAdapter: LibraryFilterAdapter? = null
    private var nameFilterAdapter: LibraryFilterAdapter? = null

    private lateinit var selectedAddedFilterValue: TextView
    private lateinit var selectedNameFilterValue: TextView
    private lateinit var selectedStatusFilterValue: TextView

    /**
     * The search button acts as a toggle. If no search text is shown, it opens the big keyboard
     * prefilled with the model's current search string. Otherwise it clears the search: it blanks
     * the search parameter, restores the default top menu, empties the grid and asks for a reload
     * with an empty search value.
     */
    private val onSearchClickListener = View.OnClickListener {
        if (searchText.text == null || searchText.text?.isEmpty() == true) {
            keyboardControl?.let {
                // A null model string or a null context both fall back to "" for the prefill and
                // the keyboard header.
                it.showKeyboard(onBigKeyboardListener!!, viewModel.model.searchString ?: "", CustomKeyboard.KeyBoardStyle.NORMAL, true, context?.getString(R.string.search_header)
                        ?: "", false)
            }
        } else {
            viewModel.setSearchParamValue("")
            setUpSearchEmpty()
            searchBtn.setImageDrawable(searchDrawable)
            pagingLibraryAdapter?.clearData()
            viewModel.switchSearchFilterValue("")
        }
    }

    /**
     * Attached to the three selected-value labels. Only a DPAD_UP key-down on a focused label is
     * consumed, and it opens the navigation bar. The matching key-up and every other key return
     * false and go to the default handling.
     */
    private val categoryKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP &&
                event.action == KeyEvent.ACTION_DOWN &&
                v.hasFocus()) {
            router?.showNavigationBar()
            return@OnKeyListener true
        }
        return@OnKeyListener false
    }

    /**
     * The cast to StatusFilterParamValue holds because this adapter was filled only with
     * StatusFilterParamValue.values(). Picking a status also blanks the search parameter and puts
     * the search icon back.
     */
    private val statusFilterClickListener = View.OnClickListener { v ->
        val position = statusRecyclerView.getChildAdapterPosition(v)
        val paramObj = statusFilterAdapter!!.getItemByPosition(position)

        viewModel.setSearchParamValue("")
        searchBtn.setImageDrawable(searchDrawable)
        pagingLibraryAdapter!!.clearData()
        noNdvrView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        viewModel.switchStatusFilterValue(paramObj as StatusFilterParamValue)
        // The label is read back from the model after the switch, so it shows the value the view
        // model actually holds.
        selectedStatusFilterValue.text = "$statusHeader ${viewModel.model.statusFilterParam.paramHeader}"

        configureResetButtonFocusability()
    }

    /**
     * Date-sort selection. The cast matches DateSortParamValue.values() submitted in
     * setUpAddedFilter.
     */
    private val dateSortClickListener = View.OnClickListener { v ->
        val position = addedRecyclerView.getChildAdapterPosition(v)
        val posObj = addedFilterAdapter!!.getItemByPosition(position)

        pagingLibraryAdapter!!.clearData()
        noNdvrView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        viewModel.switchDateSortValue(posObj as DateSortParamValue)
        // Both sort labels are rewritten from the model after the switch, so each label shows
        // whatever the view model now holds for its sort.
        selectedAddedFilterValue.text = "$scheduledDateHeader ${viewModel.model.dateSortParamValue.paramHeader}"
        selectedNameFilterValue.text = "$sortNameHeader ${viewModel.model.nameSortParamValue.paramHeader}"

        configureResetButtonFocusability()
    }

    /**
     * Name-sort selection; it mirrors dateSortClickListener with NameSortParamValue. The bare cast
     * statement smart-casts posObj for the call below.
     */
    private val nameSortClickListener = View.OnClickListener { v ->
        val position = nameRecyclerView.getChildAdapterPosition(v)
        val posObj = nameFilterAdapter!!.getItemByPosition(position)
        posObj as NameSortParamValue
        pagingLibraryAdapter!!.clearData()
        noNdvrView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        viewModel.switchNameFilterValue(posObj)

        selectedNameFilterValue.text = "$sortNameHeader ${viewModel.model.nameSortParamValue.paramHeader}"
        selectedAddedFilterValue.text = "$scheduledDateHeader ${viewModel.model.dateSortParamValue.paramHeader}"

        configureResetButtonFocusability()
    }

    private enum class SearchState {
        SEARCH, CLEAR
    }

    /**
     * The deletion notification stays on screen for 2000 ms before notificationRunnable hides it.
     */
    private val notificationDelay = 2000.toLong()
    private val notificationRunnable: () -> Unit = {
        notification.visibility = View.GONE
    }

    /**
     * Handles two item types. A StbLibraryRecordWrapper opens the delete dialog, but only if the
     * grid can resolve the holder's position. A plain LibraryRecord starts playback when READY, or
     * starts a retry when RETRY. Records in any other status are ignored.
     */
    private val libraryItemClickedListener: OnItemViewClickedListener =
            OnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
                if (item is StbLibraryRecordWrapper) {
                    val itemPosition = gridFragment!!.getHolderPosition(itemViewHolder.view)
                    if (itemPosition != null) {
                        showDeleteDialog(item.libraryRecord, itemPosition, itemViewHolder as StbLibraryGridItemPresenter.ViewHolder)
                    }
                } else {
                    item as LibraryRecord
                    if (item.status == LibraryRecordStatus.READY) {
                        viewModel.moveOnLibraryPlayer(item)
                    }
                    if (item.status == LibraryRecordStatus.RETRY) {
                        // The status is set to PENDING before the icon is repainted and the
                        // request is sent. A second click then no longer matches RETRY and does
                        // not send the retry again.
                        item.status = LibraryRecordStatus.PENDING
                        libraryUiUtils?.configureDvrButtonForPendingStateTv((itemViewHolder as StbLibraryGridItemPresenter.ViewHolder).statusImage)
                        viewModel.sendRequestToRetryRecord(item)
                    }
                }
            }

    /**
     * Called by the paging adapter with the index it needs. If that index is the adapter's last
     * slot (size - 1) and totalElemets is known and non-zero, it first requests loadedCount - 1 of
     * the current PagedList. That value must not be null here because of the !!. For example, with
     * size 20 and needPage 19, it requests loadedCount - 1 and then 19. needNextPage(needPage)
     * runs on every call.
     */
    private val needNextPage = { needPage: Int ->
        if (pagingLibraryAdapter!!.size() - 1 == needPage && viewModel.model.totalElemets != null && viewModel.model.totalElemets != 0) {
            viewModel.needNextPage(viewModel.linkRecordsLiveData()?.value!!.loadedCount - 1)
        }
        viewModel.needNextPage(needPage)
    }

    /**
     * Handles key events on grid items. Only UP and LEFT get special handling; every other key
     * returns false.
     */
    private val libraryItemKeyListener = View.OnKeyListener { view, keycode, event ->
        if (keycode == KeyEvent.KEYCODE_DPAD_UP
                || keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Key-up events for UP and LEFT are consumed so they never reach the default focus
            // handling. All the real work happens on key-down.
            if (KeyEvent.ACTION_UP == event.action) {
                return@OnKeyListener true
            }
            // Leaving the top grid row goes to the top menu. In search mode only the search button
            // shows in that menu, so focus goes to the search button instead.
            if (keycode == KeyEvent.KEYCODE_DPAD_UP && gridFragment!!.needMoveToTopMenu()) {
                if (searchText.visibility != View.VISIBLE) {
                    topMenuContainer.requestFocus()
                } else {
                    searchBtn.requestFocus()
                }
                return@OnKeyListener true
            }
            // When the grid fragment reports that left movement must be blocked, the key-down is
            // consumed and focus stays where it is.
            if (keycode == KeyEvent.KEYCODE_DPAD_LEFT && gridFragment!!.needBlockLeftButton()) {
                return@OnKeyListener true
            }
        }

        return@OnKeyListener false
    }

    /**
     * Shared by the search button, the reset button, every filter list item and the root view. A
     * DPAD_UP key-down opens the navigation bar, and its key-up is consumed. DPAD_DOWN is consumed
     * while the grid container is GONE, so focus cannot move toward a grid that is not laid out.
     */
    private val topItemKeyListener = View.OnKeyListener { view, keycode, event ->
        if (keycode == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.action == KeyEvent.ACTION_UP) {
                return@OnKeyListener true
            }
            router?.showNavigationBar()
            return@OnKeyListener true
        } else if (keycode == KeyEvent.KEYCODE_DPAD_DOWN && fragmentContainer?.visibility == View.GONE) {
            return@OnKeyListener true
        }

        return@OnKeyListener false
    }

    /**
     * Both checks use equals. A record whose fields changed is therefore treated as a different
     * item rather than as the same item with new contents.
     */
    private val diffCallbackForRecordItem: DiffCallback<LibraryRecord> = object : DiffCallback<LibraryRecord>() {
        override fun areItemsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean {
            return oldItem == newItem
        }
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.LIBRARY
    }

    /**
     * Uses viewModelFactory, which is injected in onCreate, so this must run after injection.
     */
    override fun provideViewModel(): StbLibraryViewModel {
        return ViewModelProvider(this, viewModelFactory).get(StbLibraryViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_library_fragment
    }

    /**
     * Reports LIBRARY as the current item to the router and ignores forwarded key events.
     */
    override fun provideOutSideEventManager() {
        setOutSideEventManager(object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }
        })
        router?.setOutSideEventListener(getOutSideEventManager())
    }

    /**
     * Injection runs before super.onCreate, so injected members are ready when the base-class
     * creation code runs. The casts throw if the application or the library subcomponent is not of
     * the expected type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val libraryComponentBase = (activity?.application as AppTordanor).subComponents.libraryComponent as LibrarySubComponent
        val component = libraryComponentBase.provideStbComponent() as StbLibraryFragmentSubComponent
        component.inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Releases the library subcomponent that onCreate obtained and injected from.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity?.application as AppTordanor).subComponents.releaseLibraryComponent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        painter = viewFabric.stbBaseCategoryViewPainter

        // Boundary listeners are registered before initMainData and initPagination, so the results
        // of the first load can reach this fragment.
        viewModel.setBoundaryListeners(
                { epgItem -> onBoundaryCallbAck(epgItem) },
                { this.onBoundaryCallbackZeroItems() }
        )
        viewModel.initMainData()
        viewModel.setGlobalState(LibraryModel.GlobalLibraryModelState.LIST(LibraryModel.ListModState.NORMAL))
        // progressBar is bound here, ahead of the other views, because the branch below shows it.
        progressBar = view.findViewById(R.id.stb_library_progress_bar)
        val previousNavItem = router?.getPreviousNavItem()
        // Returning from the library player keeps the current filters and loaded data. Any other
        // entry resets the filters to their defaults, empties the grid and restarts pagination
        // with the spinner showing.
        if (previousNavItem != NavigationItems.LIBRARY_PLAYER) {
            progressBar.visibility = View.VISIBLE
            // On the first view creation the adapter does not exist yet, so this call does
            // nothing.
            pagingLibraryAdapter?.clearData()
            viewModel.resetFiltersToDefault()
            viewModel.initPagination()
        }

        noNdvrView = view.findViewById(R.id.stb_no_library_items)

        selectedAddedFilterValue = view.findViewById(R.id.stb_library_current_date_filter)
        notification = view.findViewById(R.id.stb_main_notification_container_for_records)
        selectedNameFilterValue = view.findViewById(R.id.stb_library_current_name_filter)
        selectedStatusFilterValue = view.findViewById(R.id.stb_library_current_status_filter)
        statusHeader = resources.getString(R.string.stb_library_spinner_caption_status)
        scheduledDateHeader = resources.getString(R.string.stb_library_spinner_caption_added)
        sortNameHeader = resources.getString(R.string.stb_library_spinner_caption_name)

        selectedAddedFilterValue.setOnKeyListener(categoryKeyListener)
        selectedNameFilterValue.setOnKeyListener(categoryKeyListener)
        selectedStatusFilterValue.setOnKeyListener(categoryKeyListener)

        viewFabric.stbBaseViewPainter.paintTextColorFocusUnfocusSelectedInButtonsAccentSecondaryText(selectedAddedFilterValue)
        viewFabric.stbBaseViewPainter.paintTextColorFocusUnfocusSelectedInButtonsAccentSecondaryText(selectedStatusFilterValue)
        viewFabric.stbBaseViewPainter.paintTextColorFocusUnfocusSelectedInButtonsAccentSecondaryText(selectedNameFilterValue)

        // Initial labels come from the model, so after a return from the player they show the kept
        // filters.
        selectedStatusFilterValue.text = "$statusHeader ${viewModel.model.statusFilterParam.paramHeader}"
        selectedNameFilterValue.text = "$sortNameHeader ${viewModel.model.nameSortParamValue.paramHeader}"
        selectedAddedFilterValue.text = "$scheduledDateHeader ${viewModel.model.dateSortParamValue.paramHeader}"

        setUpIcon(selectedAddedFilterValue, AppCompatResources.getDrawable(context!!, R.drawable.stb_ic_expand_more_selector))
        setUpIcon(selectedNameFilterValue, AppCompatResources.getDrawable(context!!, R.drawable.stb_ic_expand_more_selector))
        setUpIcon(selectedStatusFilterValue, AppCompatResources.getDrawable(context!!, R.drawable.stb_ic_expand_more_selector))

        searchDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_search_button_selector)
        clearDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_clear_button_selector)

        searchBtn = view.findViewById(R.id.stb_lib_top_menu_search_btn)

        searchBtn.setOnKeyListener(topItemKeyListener)
        searchBtn.setOnClickListener(onSearchClickListener)
        searchText = view.findViewById(R.id.stb_lib_top_menu_search_text)
        topMenuContainer = view.findViewById(R.id.stb_library_top_menu)
        fragmentContainer = view.findViewById(R.id.stb_library_grid_container)
        statusRecyclerView = view.findViewById(R.id.stb_library_status_filter_recycle)
        nameRecyclerView = view.findViewById(R.id.stb_library_name_filter_recycle)
        addedRecyclerView = view.findViewById(R.id.stb_library_date_filter_recycle)
        resetButton = view.findViewById(R.id.stb_library_reset_filter_button)
        // The reset button shares the top-row key behavior: UP opens the navigation bar.
        resetButton.setOnKeyListener(topItemKeyListener)
        resetButton.setOnClickListener(resetButtonClickListener)
        viewFabric.stbBaseViewPainter.paintTextColorFocusUnfocusSelectedInButtonsAccentSecondaryText(resetButton)

        // Restores search mode from the model. A non-empty stored search string brings back the
        // search layout with its text.
        val searchv = viewModel.model.searchString
        if (searchv.isNullOrEmpty()) {
            setUpSearchEmpty()
        } else {
            setUpSearchNotEmpty(searchv!!)
        }

        val drawable = AppCompatResources.getDrawable(context!!, R.drawable.stb_ic_redo_selector)
        setUpResetIcon(resetButton, drawable)

        // The filter lists are set up after all the views they touch are bound. Their click
        // listeners use the lateinit labels and recycler views.
        setUpStatusFilter()
        setUpAddedFilter()
        setUpNameFilter()
        // The object is kept across view recreation and invalidated instead of replaced. It must
        // be non-null before setUpGridFragment runs.
        if (libraryUiUtils == null) {
            libraryUiUtils = LibraryUiUtils()
        } else {
            libraryUiUtils!!.invalidate()
        }
        view.setOnKeyListener(topItemKeyListener)
        SPlog.d("Theme", "setUpGridFragment ")
        setUpGridFragment()

        setUpBigKeyboardListener()
        // When the model reports a state change, the fragment clears its going-to-another-feature
        // flag and routes to the nav item named by the new model state.
        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is LibraryModel.LibraryEvent.ModelChangeEvent) {
                    setGoingAnotherFeature(false)
                    router?.moveTo(event.model.libraryModelState.navItem, true)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Puts focus on the grid container each time the screen resumes.
        fragmentContainer?.requestFocus()
    }

    /**
     * Called when the view model reports loaded items. It hides the spinner and the empty message
     * and shows the grid.
     */
    private fun onBoundaryCallbAck(itemAtFront: LibraryRecord) {
        progressBar.visibility = View.GONE
        noNdvrView.visibility = View.GONE
        fragmentContainer?.visibility = View.VISIBLE
    }

    /**
     * Called when a load returns no items. The grid becomes INVISIBLE, so it keeps its layout
     * space. The message depends on the model: no search and status NONE shows the generic empty
     * text, a chosen status shows the empty-for-filter text, and any search string shows the
     * no-results text with the search icon.
     */
    private fun onBoundaryCallbackZeroItems() {
        progressBar.visibility = View.GONE
        fragmentContainer?.visibility = View.INVISIBLE
        val searchStr = viewModel.model.searchString
        if (searchStr.isNullOrEmpty()) {
            noNdvrView.text = if (viewModel.model.statusFilterParam == StatusFilterParamValue.NONE) getString(R.string.stb_no_nDvr) else getString(R.string.stb_no_nDvr_for_choosing_filter)
            noNdvrView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context?.getDrawable(R.drawable.ic_icon_ndvr_no_content), null, null)
        } else {
            noNdvrView.text = getString(R.string.no_results)
            noNdvrView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context?.getDrawable(R.drawable.ic_icon_search_no_content), null, null)
        }
        noNdvrView.visibility = View.VISIBLE
        // Focus moves to the search button because the grid has nothing to focus on. This is
        // skipped when focus is already somewhere in the top menu.
        if (!topMenuContainer.hasFocus()) {
            searchBtn.requestFocus()
        }
    }

    /**
     * An empty submit only clears the search UI and parameter and does not trigger a reload. A
     * non-empty submit refreshes the filter labels, empties the grid, switches to the search
     * layout and asks the view model to search. The keyboard is hidden on both paths.
     */
    fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            override fun onBigKeyboardSubmit(submittedString: String) {
                if (submittedString.isEmpty()) {
                    viewModel.setSearchParamValue("")
                    setUpSearchEmpty()
                } else {
                    resetUIFiltersValue()
                    pagingLibraryAdapter?.clearData()

                    setUpSearchNotEmpty(submittedString)
                    viewModel.switchSearchFilterValue(submittedString)
                }
                keyboardControl?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                keyboardControl?.hideKeyboard()
            }
        }
    }

    /**
     * Leaves search mode: hides the search text, shows the search icon and restores the default
     * top-menu layout.
     */
    private fun setUpSearchEmpty() {
        searchText.text = ""
        searchText.visibility = View.GONE
        searchBtn.setImageDrawable(context!!.getDrawable(R.drawable.ic_search_button_selector))
        topMenuContainer.visibility = View.VISIBLE
        setUpTopMenuViewsDefaultVisibility()
    }

    /**
     * Enters search mode. setUpTopMenuSearchViewsExpand hides every filter label, every filter
     * list and the reset button.
     */
    private fun setUpSearchNotEmpty(searchString: String) {
        topMenuContainer.visibility = View.VISIBLE
        searchText.text = searchString
        searchText.visibility = View.VISIBLE
        searchBtn.setImageDrawable(context!!.getDrawable(R.drawable.ic_clear_button_selector))
        setUpTopMenuSearchViewsExpand()
    }

    /**
     * Puts the drawable at the end of the text; passing null removes it.
     */
    private fun setUpIcon(view: TextView, drawable: Drawable?) {
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    /**
     * Puts the drawable at the start of the text, which is where the reset button's icon goes.
     */
    private fun setUpResetIcon(view: TextView, drawable: Drawable?) {
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * The adapter is built only once, but the recycler view is new on every view creation, so the
     * layout manager and adapter are reattached each time. Clicking the label toggles the list
     * open or closed.
     */
    private fun setUpStatusFilter() {
        if (statusFilterAdapter == null) {
            statusFilterAdapter = LibraryFilterAdapter(viewFabric, statusFilterClickListener, topItemKeyListener)
            statusFilterAdapter!!.submitList(StatusFilterParamValue.values())
        }
        statusRecyclerView.setHasFixedSize(true)
        statusRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        statusRecyclerView.adapter = statusFilterAdapter
        selectedStatusFilterValue.setOnClickListener(statusSelectedValueClick)
    }

    private fun setUpAddedFilter() {
        if (addedFilterAdapter == null) {
            addedFilterAdapter = LibraryFilterAdapter(viewFabric, dateSortClickListener, topItemKeyListener)
            addedFilterAdapter!!.submitList(DateSortParamValue.values())
        }
        addedRecyclerView.setHasFixedSize(true)
        addedRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        addedRecyclerView.adapter = addedFilterAdapter
        selectedAddedFilterValue.setOnClickListener(addedSelectedValueClick)
    }

    private fun setUpNameFilter() {
        if (nameFilterAdapter == null) {
            nameFilterAdapter = LibraryFilterAdapter(viewFabric, nameSortClickListener, topItemKeyListener)
            nameFilterAdapter!!.submitList(NameSortParamValue.values())
        }
        nameRecyclerView.setHasFixedSize(true)
        nameRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        nameRecyclerView.adapter = nameFilterAdapter
        selectedNameFilterValue.setOnClickListener(nameSelectedValueClick)
    }

    /**
     * Makes the reset button focusable after any filter change; nothing in this class makes it
     * unfocusable again.
     */
    private fun configureResetButtonFocusability() {
        resetButton.isFocusable = true
    }

    private fun setUpGridFragment() {
        // Grid items get libraryItemKeyListener for key handling and share the same libraryUiUtils
        // instance.
        val gridItemPresenter = StbLibraryGridItemPresenter(libraryItemKeyListener, libraryUiUtils!!)

        // The empty LibraryRecord is passed to the adapter as a fixed value, and needNextPage is
        // its callback for fetching more pages.
        pagingLibraryAdapter = StbLibraryArrayPagingAdapter(gridItemPresenter,
                LibraryRecord(0, 0L, "", 0L, 0L, null, 0, LibraryRecordStatus.PENDING),
                needNextPage)

        pagingLibraryAdapter!!.presenter!!.painter = viewFabric.stbBaseViewPainter
        gridFragment = buildVerticalGridFragment(pagingLibraryAdapter!!, 0, libraryItemClickedListener)

        // The observer body is empty. Observing still keeps the paged LiveData active while the
        // view lifecycle is at least started.
        viewModel.linkRecordsLiveData()?.observe(viewLifecycleOwner, Observer { result: PagedList<LibraryRecord>? ->
        })

        // Shows the deleted record's text along with a fixed secondary message, then hides the
        // notification after notificationDelay.
        viewModel.linkRecordDeletedLiveData().observe(viewLifecycleOwner, Observer { result: String? ->
            notification.findViewById<TextView>(R.id.stb_notification_message).text = result
            notification.findViewById<TextView>(R.id.stb_notification_secondary_message).text = getString(R.string.stb_deleted_record)
            notification.visibility = View.VISIBLE
            notification.postDelayed(notificationRunnable, notificationDelay)
        })
        viewModel.linkNonRecordsLiveData().observe(viewLifecycleOwner, Observer { result: List<LibraryRecord>? ->
            if (result != null) {
                // If the adapter is empty but the current PagedList already holds items, the grid
                // is filled from a snapshot of that list. Otherwise it is filled from the emitted
                // list.
                if (viewModel.linkRecordsLiveData()?.value != null && !viewModel.linkRecordsLiveData()?.value!!.isEmpty() && pagingLibraryAdapter != null && pagingLibraryAdapter!!.size() == 0) {
                    pagingLibraryAdapter!!.setItems(viewModel.linkRecordsLiveData()?.value!!.toList(), diffCallbackForRecordItem)
                } else {
                    pagingLibraryAdapter!!.setItems(result, diffCallbackForRecordItem)
                }
                // Restores the selection that onStop saved, so returning to the screen puts focus
                // on the last record used.
                if (viewModel.model.lastSelectedRecord != null) {
                    val lastPosition = pagingLibraryAdapter!!.getAdapterPositionByItem(viewModel.model.lastSelectedRecord!!)
                    gridFragment!!.setSelectedPosition(lastPosition)
                }
            }
        })
    }

    /**
     * Shows the delete dialog. On confirmation, the item is removed from the adapter at the given
     * position before the view model is asked to delete it. If that leaves the adapter empty, the
     * request page is reset to 0 and the data source is invalidated, so pagination restarts from
     * the first page.
     */
    private fun showDeleteDialog(record: LibraryRecord, position: Int = 0, itemViewHolder: StbLibraryGridItemPresenter.ViewHolder) {
        DialogFactory.createDialog(
                view!!.context,
                layoutInflater,
                getString(R.string.npvr_remove_dialog_title),
                record.name,
                DateFormatUtils.formProgrammeTimeString(view!!.context, record.start, record.stop),
                R.string.npvr_remove_dialog_positive_btn_title,
                R.string.cancel_btn,
                { dialog ->
                    pagingLibraryAdapter?.removeItem(record, position)
                    viewModel.removeRecord(record)
                    if (pagingLibraryAdapter != null && pagingLibraryAdapter!!.size() == 0) {
                        viewModel.model.requestModel.page = 0
                        viewModel.linkRecordsLiveData()?.value?.dataSource?.invalidate()
                    }
                },
                { },
                viewFabric.stbBaseViewPainter,
                false).show()
    }

    /**
     * Only rewrites the three labels from the model; it does not change any filter value.
     */
    fun resetUIFiltersValue() {
        selectedStatusFilterValue.text = "$statusHeader ${viewModel.model.statusFilterParam.paramHeader}"
        selectedAddedFilterValue.text = "$scheduledDateHeader ${viewModel.model.dateSortParamValue.paramHeader}"
        selectedNameFilterValue.text = "$sortNameHeader ${viewModel.model.nameSortParamValue.paramHeader}"
    }

    private fun setDefaultPageValues() {
        noNdvrView.visibility = View.GONE
    }

    /**
     * Empties the grid, resets the model's filters to their defaults and shows the reset values in
     * the labels.
     */
    fun resetFilters() {
        pagingLibraryAdapter?.clearData()
        viewModel.resetFiltersToDefault()
        resetUIFiltersValue()
    }

    override fun onDestroyView() {
        // Boundary listeners are detached before the view is torn down, so later load results do
        // not call into this fragment's view code.
        viewModel.setBoundaryListeners(null, null)
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        // Hides the empty message and stores the grid's last selected record in the view model,
        // where the non-records observer uses it to restore focus.
        setDefaultPageValues()
        viewModel.setLastSelectedRecord(gridFragment?.lastSelectedRecord)
    }

    private val resetButtonClickListener = View.OnClickListener {
        resetFilters()
    }

    /**
     * Each label click toggles its own list: an open list collapses to the default layout, and a
     * closed one expands. Toggle clicks on the added and name labels below work the same way.
     */
    private val statusSelectedValueClick = View.OnClickListener {
        if (statusRecyclerView.visibility == View.VISIBLE) {
            setUpTopMenuViewsDefaultVisibility()
        } else {
            setUpTopMenuStatusViewsExpand()
        }
    }

    private val addedSelectedValueClick = View.OnClickListener {
        if (addedRecyclerView.visibility == View.VISIBLE) {
            setUpTopMenuViewsDefaultVisibility()
        } else {
            setUpTopMenuAddedViewsExpand()
        }
    }

    private val nameSelectedValueClick = View.OnClickListener {
        if (nameRecyclerView.visibility == View.VISIBLE) {
            setUpTopMenuViewsDefaultVisibility()
        } else {
            setUpTopMenuNameViewsExpand()
        }
    }

    /**
     * Only the status label keeps an icon, the close icon. The other labels and the reset button
     * are hidden, the status label is pinned to the parent's start, and the status list is shown.
     * isSelected drives the label's selected-state colors.
     */
    private fun setUpTopMenuStatusViewsExpand() {
        val drawable = AppCompatResources.getDrawable(context!!, R.drawable.stb_ic_close_selector)
        setUpIcon(selectedAddedFilterValue, null)
        setUpIcon(selectedNameFilterValue, null)
        setUpIcon(selectedStatusFilterValue, drawable)
        setUpIcon(resetButton, null)

        val constraintSet = ConstraintSet()
        constraintSet.clone(topMenuContainer)
        constraintSet.setVisibility(selectedNameFilterValue.id, ConstraintSet.GONE)
        constraintSet.setVisibility(selectedAddedFilterValue.id, ConstraintSet.GONE)
        constraintSet.setVisibility(resetButton.id, ConstraintSet.GONE)
        constraintSet.connect(selectedStatusFilterValue.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.setVisibility(statusRecyclerView.id, ConstraintSet.VISIBLE)
        constraintSet.applyTo(topMenuContainer)
        selectedStatusFilterValue.isSelected = true
    }

    /**
     * Hides every filter label, every filter list and the reset button, leaving only the search
     * controls in the top menu.
     */
    private fun setUpTopMenuSearchViewsExpand() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(topMenuContainer)
        constraintSet.setVisibility(selectedNameFilterValue.id, ConstraintSet.GONE)
        constraintSet.setVisibility(selectedAddedFilterValue.id, ConstraintSet.GONE)
        constraintSet.setVisibility(selectedStatusFilterValue.id, ConstraintSet.GONE)
        constraintSet.setVisibility(resetButton.id, ConstraintSet.GONE)
        constraintSet.setVisibility(statusRecyclerView.id, ConstraintSet.GONE)
        constraintSet.setVisibility(nameRecyclerView.id, ConstraintSet.GONE)
        constraintSet.setVisibility(addedRecyclerView.id, ConstraintSet.GONE)
        constraintSet.applyTo(topMenuContainer)
    }

    /**
     * Same layout as the status version, applied to the date-added label and its list.
     */
    private fun setUpTopMenuAddedViewsExpand() {
        val drawable = AppCompatResources.getDrawable(context!!, R.drawable.stb_ic_close_selector)
        setUpIcon(selectedAddedFilterValue, drawable)
        setUpIcon(selectedNameFilterValue, null)
        setUpIcon(selectedStatusFilterValue, null)
        setUpIcon(resetButton, null)

        val constraintSet = ConstraintSet()
        constraintSet.clone(topMenuContainer)
        constraintSet.setVisibility(selectedNameFilterValue.id, ConstraintSet.GONE)
        constraintSet.setVisibility(selectedStatusFilterValue.id, ConstraintSet.GONE)
        constraintSet.setVisibility(resetButton.id, ConstraintSet.GONE)
        constraintSet.connect(selectedAddedFilterValue.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.setVisibility(addedRecyclerView.id, ConstraintSet.VISIBLE)
        constraintSet.applyTo(topMenuContainer)
        selectedAddedFilterValue.isSelected = true
    }

    /**
     * Same layout as the status version, applied to the name label and its list.
     */
    private fun setUpTopMenuNameViewsExpand() {
        val drawable = AppCompatResources.getDrawable(context!!, R.drawable.stb_ic_close_selector)
        setUpIcon(selectedAddedFilterValue, null)
        setUpIcon(selectedNameFilterValue, drawable)
        setUpIcon(selectedStatusFilterValue, null)
        setUpIcon(resetButton, null)

        val constraintSet = ConstraintSet()
        constraintSet.clone(topMenuContainer)
        constraintSet.setVisibility(selectedStatusFilterValue.id, ConstraintSet.GONE)
        constraintSet.setVisibility(selectedAddedFilterValue.id, ConstraintSet.GONE)
        constraintSet.setVisibility(resetButton.id, ConstraintSet.GONE)
        constraintSet.connect(selectedNameFilterValue.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraintSet.setVisibility(nameRecyclerView.id, ConstraintSet.VISIBLE)
        constraintSet.applyTo(topMenuContainer)
        selectedNameFilterValue.isSelected = true
    }

    /**
     * Restores the default row: search button, status, added, name, reset, then the parent's end.
     * Each label and the reset button shows its collapsed icon, all lists are hidden and selection
     * is cleared. Each label gets its own Drawable object, because a Drawable instance keeps its
     * own bounds and state.
     */
    private fun setUpTopMenuViewsDefaultVisibility() {

        val drawable = AppCompatResources.getDrawable(context!!, R.drawable.stb_ic_redo_selector)
        setUpResetIcon(resetButton, drawable)

        val expandDrawable1 = AppCompatResources.getDrawable(context!!, R.drawable.stb_ic_expand_more_selector)
        setUpIcon(selectedAddedFilterValue, expandDrawable1)

        val expandDrawable2 = AppCompatResources.getDrawable(context!!, R.drawable.stb_ic_expand_more_selector)
        setUpIcon(selectedNameFilterValue, expandDrawable2)

        val expandDrawable3 = AppCompatResources.getDrawable(context!!, R.drawable.stb_ic_expand_more_selector)
        setUpIcon(selectedStatusFilterValue, expandDrawable3)

        val constraintSet = ConstraintSet()
        constraintSet.clone(topMenuContainer)
        constraintSet.connect(selectedStatusFilterValue.id, ConstraintSet.START, searchBtn.id, ConstraintSet.END)
        constraintSet.connect(selectedAddedFilterValue.id, ConstraintSet.START, selectedStatusFilterValue.id, ConstraintSet.END)
        constraintSet.connect(selectedNameFilterValue.id, ConstraintSet.START, selectedAddedFilterValue.id, ConstraintSet.END)
        constraintSet.connect(resetButton.id, ConstraintSet.START, selectedNameFilterValue.id, ConstraintSet.END)
        constraintSet.connect(resetButton.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

        constraintSet.setVisibility(selectedNameFilterValue.id, ConstraintSet.VISIBLE)
        constraintSet.setVisibility(selectedStatusFilterValue.id, ConstraintSet.VISIBLE)
        constraintSet.setVisibility(selectedAddedFilterValue.id, ConstraintSet.VISIBLE)
        constraintSet.setVisibility(resetButton.id, ConstraintSet.VISIBLE)
        constraintSet.setVisibility(statusRecyclerView.id, ConstraintSet.GONE)
        constraintSet.setVisibility(nameRecyclerView.id, ConstraintSet.GONE)
        constraintSet.setVisibility(addedRecyclerView.id, ConstraintSet.GONE)

        constraintSet.applyTo(topMenuContainer)
        selectedNameFilterValue.isSelected = false
        selectedAddedFilterValue.isSelected = false
        selectedStatusFilterValue.isSelected = false
    }

}
