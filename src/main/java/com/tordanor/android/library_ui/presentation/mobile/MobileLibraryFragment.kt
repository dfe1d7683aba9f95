/*
 * Shows the mobile library screen: a paged list of library records with search, one status filter
 * or sort at a time, and an edit mode where rows are collected into a delete pool and removed
 * together. onViewCreated binds the views, sets the view model's state to LIST/NORMAL, and then
 * either resets search and filters or keeps them, depending on which screen came before. The view
 * model reports mode changes through a UI event listener, and the fragment answers by rebuilding
 * its ConstraintSet. Search, filter and delete actions share one path: set the view model
 * parameter, show the progress bar, and invalidate the paged data source. Boundary and
 * list-changed callbacks then hide the progress bar and show either the list or an empty message.
 */
package com.tordanor.android.library_ui.presentation.mobile

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.transition.TransitionManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.CustomSearchV2
import com.tordanor.android.base_ui.common.CustomSearchView
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.library_ui.presentation.mobile.di.MobileLibraryFragmentSubComponent
import com.tordanor.android.library_ui.presenter.di.LibrarySubComponent
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.LibraryUiUtils
import com.tordanor.android.library_ui.presentation.mobile.list.MobileLibraryRecordsHolder
import com.tordanor.android.library_ui.presentation.mobile.list.MobileRecordsAdapter

/**
 * The fragment instance can outlive its view, so the nullable libraryUiUtils and recordsAdapter
 * fields are kept across view recreation. The lateinit view fields are looked up again in each
 * onViewCreated.
 */
class MobileLibraryFragment : MobileBaseMvvmFragment<MobileLibraryViewModel>() {

    /**
     * Created once per fragment instance and handed to the adapter and to the retry path. When the
     * view is recreated, the existing instance is invalidated instead of being replaced.
     */
    private var libraryUiUtils: LibraryUiUtils? = null

    /**
     * Built only once, in setUpRecordsRecycleView. It holds the delete pool used by edit mode and
     * the list submitted from the view model's LiveData.
     */
    private var recordsAdapter: MobileRecordsAdapter? = null

    private lateinit var progressBar: ProgressBar
    private lateinit var noItems: AppCompatTextView
    private lateinit var topShapeView: View

    private lateinit var editButton: AppCompatTextView
    private lateinit var cancelButton: AppCompatTextView
    private lateinit var removePoolButton: AppCompatTextView
    private lateinit var selectAll: AppCompatTextView

    private lateinit var searchView: CustomSearchV2

    private lateinit var statusFilter: AppCompatTextView
    private lateinit var nameFilter: AppCompatTextView
    private lateinit var dateFilter: AppCompatTextView

    private lateinit var selectedFilter: AppCompatTextView

    private lateinit var statusFilterListContainer: ConstraintLayout
    private lateinit var dateFilterListContainer: ConstraintLayout
    private lateinit var nameFilterListContainer: ConstraintLayout

    private lateinit var recordsRecyclerView: RecyclerView
    /**
     * Wait, in milliseconds (3000 = 3 s), between sending a pool delete request and invalidating
     * the data source.
     */
    private val delayTime: Long = 3000

    override fun provideViewModel(): MobileLibraryViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileLibraryViewModel::class.java)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.LIBRARY
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_library_fragment
    }

    override fun provideOutSideEventManager() {
    }

    /**
     * Walks the application's subcomponents down to the mobile library subcomponent and injects
     * this fragment through it. The application must be AppTordanor and the casts must hold, or
     * this throws.
     */
    override fun injectComponents() {
        (activity?.application as AppTordanor)
            .subComponents
            .libraryComponent.let { it as LibrarySubComponent }
            .provideMobileComponent().let { it as MobileLibraryFragmentSubComponent }
            .inject(this)
    }

    // Back key leaves the edit state of the list
    private val onHandlerKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        // Acts only on ACTION_UP, so one Back press is handled once and not on both down and up.
        // Returning true consumes the key only when the list is in EDIT mode. Otherwise false lets
        // normal Back handling go on.
        override fun onDispatchKey(event: KeyEvent): Boolean {
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (viewModel.model.libraryModelState is LibraryModel.GlobalLibraryModelState.LIST) {
                    if ((viewModel.model.libraryModelState as LibraryModel.GlobalLibraryModelState.LIST).listModState == LibraryModel.ListModState.EDIT) {
                        setUpNormalState()
                        return true
                    }
                }
            }
            return false
        }
    }

    /**
     * The order matters: control views are bound before any state change that touches them, and
     * the progress bar and empty-state view are found before the navigation branch uses them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reuses the utils kept from a previous view of this same fragment instance, and creates
        // them only the first time.
        val libraryUiUtils = this.libraryUiUtils
        if (libraryUiUtils == null) {
            this.libraryUiUtils = LibraryUiUtils()
        } else {
            libraryUiUtils.invalidate()
        }

        val mobBaseViewPainter: ViewsFabric.BaseMobViewPainter = viewFabric.mobBaseViewPainter

        setUpControlVies(mobBaseViewPainter)

        // Starts every new view in LIST/NORMAL, whatever mode the model held before.
        viewModel.setGlobalViewStateForLibrary(LibraryModel.GlobalLibraryModelState.LIST(LibraryModel.ListModState.NORMAL))
        // The boundary lambdas get the first page (or no items at all) and switch from progress
        // bar to list or empty message. They are cleared again in onDestroyView.
        viewModel.setBoundaryListeners(onBoundaryLambda, onBoundaryZeroLambda)

        progressBar = view.findViewById(R.id.mobile_library_progress_bar)
        noItems = view.findViewById(R.id.mobile_no_library_items)

        viewModel.setDefaultStrategy()
        viewModel.initMainData()

        val router = router
        val prevItem = router?.previousNavItem
        // Arriving from any screen other than the library player or the library itself starts
        // fresh: the empty message is hidden, the spinner is shown, search text and filters are
        // reset, and pagination starts over.
        if (prevItem != NavigationItems.LIBRARY_PLAYER && router!!.previousNavItem != NavigationItems.LIBRARY) {
            changeNoItemVisibility(false)
            progressBar.visibility = View.VISIBLE
            viewModel.setSearchParamValue("")
            viewModel.resetFiltersToDefault()
            viewModel.initPagination()
        } else {
            // Returning from the player or the library keeps the current search and filters.
            // Pagination is started again only when there is no LiveData yet, or its current list
            // is null or empty.
            if (viewModel.linkRecordsLiveData() != null) {
                val liveData = viewModel.linkRecordsLiveData()
                if (liveData!!.value.isNullOrEmpty()) {
                    viewModel.initPagination()
                }
            } else {
                viewModel.initPagination()
            }
        }

        topShapeView = view.findViewById(R.id.mobile_library_top_shape_view)
        mobBaseViewPainter.paintTopShapeViewForLibrary(topShapeView)

        setUpSearchView(mobBaseViewPainter)
        setUpFilters(mobBaseViewPainter)

        setUpRecordsRecycleView()

        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(onHandlerKeyListener)
        // Gives the root focus so that key events such as Back reach its dispatch listener.
        view.requestFocus()

        // The view model pushes model changes here. PLAYER navigates to the library player, and
        // LIST applies the edit or normal layout to match its listModState. Other events and
        // states are ignored.
        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is LibraryModel.LibraryEvent.ModelChangeEvent) {
                    when (event.model.libraryModelState) {
                        is LibraryModel.GlobalLibraryModelState.PLAYER -> {
                            // Called before moving to the player screen, with false as its
                            // argument.
                            setGoingAnotherFeature(false)
                            this@MobileLibraryFragment.router?.moveTo(NavigationItems.LIBRARY_PLAYER, true)
                        }
                        is LibraryModel.GlobalLibraryModelState.LIST -> {
                            if ((event.model.libraryModelState as LibraryModel.GlobalLibraryModelState.LIST).listModState == LibraryModel.ListModState.EDIT) {
                                setUpEditState()
                            } else if ((event.model.libraryModelState as LibraryModel.GlobalLibraryModelState.LIST).listModState == LibraryModel.ListModState.NORMAL) {
                                setUpNormalState()
                            }
                        }
                        else -> {
                            //do nothing
                        }
                    }
                }
            }
        })
    }

    override fun onStart() {
        // Puts the model's search text back into the search view before the fragment starts. A
        // null search string becomes an empty string.
        val searchDefValue = viewModel.model.searchString
        searchView.restoreTextValueForStableState(searchDefValue ?: "")
        super.onStart()
    }

    /**
     * Starts the search view in its STABLE state and routes its events to searchEventListenerV2.
     */
    private fun setUpSearchView(mobBaseViewPainter: ViewsFabric.BaseMobViewPainter) {
        searchView = view!!.findViewById(R.id.mobile_library_search)
        searchView.searchViewViewState = CustomSearchV2.SearchViewState.STABLE
        searchView.stableSearchView(true)
        searchView.setEventListener(searchEventListenerV2)
    }

    private val searchEventListenerV2 = object : CustomSearchV2.CustoMSearchViewEventListener {
        // Clearing the text only moves focus to the list and does not start a new search.
        override fun clearEvent() {
            recordsRecyclerView.requestFocus()
        }

        override fun expandEvent() {

        }

        // Collapsing the search view runs an empty search, which drops any query filter from the
        // list.
        override fun collapseEvent() {
            submitSearch("")
        }

        override fun serchEvent(value: String) {
            submitSearch(value)
        }
    }

    private val searchEventListener = object : CustomSearchView.MobileSearchViewEventListener {
        override fun onSubmitQuery(string: String) {
            setUpNormalState()
            viewModel.setSearchParamValue(string)
            progressBar.visibility = View.VISIBLE
            viewModel.linkRecordsLiveData()?.value?.dataSource!!.invalidate()
        }
    }

    /**
     * Empties and hides the list first, so rows from the old query are not shown while the new
     * page loads. The list reappears through isCurrentListChangedCallback or the boundary
     * callbacks. A null value is searched as an empty string.
     */
    private fun submitSearch(value: String?) {
        recordsRecyclerView.requestFocus()
        recordsRecyclerView.visibility = View.INVISIBLE
        recordsRecyclerView.scrollToPosition(0)
        recordsAdapter?.submitList(null)

        changeNoItemVisibility(false)
        // Leaves edit mode, which also clears the delete pool, because the rows it refers to are
        // about to be replaced.
        setUpNormalState()
        viewModel.setSearchParamValue(value ?: "")
        progressBar.visibility = View.VISIBLE
        // Invalidating the current paged list's data source makes the pager reload with the new
        // search parameter. Nothing reloads if the LiveData or its value is null.
        viewModel.linkRecordsLiveData()?.value?.dataSource?.invalidate()
    }

    /**
     * Binds the edit-mode controls: Edit, Cancel, Remove and the select-all toggle.
     */
    private fun setUpControlVies(mobBaseViewPainter: ViewsFabric.BaseMobViewPainter) {
        editButton = view!!.findViewById(R.id.mobile_library_edit_button)
        editButton.setOnClickListener(editViewClickListener)

        cancelButton = view!!.findViewById(R.id.mobile_library_cancel_button)
        cancelButton.setOnClickListener(cancelViewClickListener)

        removePoolButton = view!!.findViewById(R.id.mobile_library_remove_button)
        removePoolButton.setOnClickListener(removeViewClickListener)

        selectAll = view!!.findViewById(R.id.mobile_library_all_checkbox)
        selectAll.setOnClickListener(selectAllViewClickListener)
    }

    /**
     * Enters edit mode only when the adapter exists and has at least one row. An empty list keeps
     * the normal layout.
     */
    private val editViewClickListener = View.OnClickListener { view ->
        if (recordsAdapter != null && recordsAdapter!!.getItemCount() > 0) {
            viewModel.moveToListEditState()
        }
    }

    /**
     * Only asks the view model for NORMAL. The layout change itself arrives later through the UI
     * event listener.
     */
    private val cancelViewClickListener = View.OnClickListener { view ->
        viewModel.moveToListNormalState()
    }

    /**
     * Swaps Edit for Cancel, Remove and select-all, and re-anchors the list's top to the Cancel
     * button so the list sits below the controls that are now showing.
     */
    private fun setUpEditState() {
        val set = ConstraintSet()
        set.clone(view as ConstraintLayout)
        set.setVisibility(editButton.id, View.GONE)
        set.setVisibility(cancelButton.id, View.VISIBLE)
        set.setVisibility(removePoolButton.id, View.VISIBLE)
        set.setVisibility(selectAll.id, View.VISIBLE)
        set.connect(recordsRecyclerView.id, ConstraintSet.TOP, cancelButton.id, ConstraintSet.BOTTOM)
        set.applyTo(view as ConstraintLayout)
        val adapter = recordsRecyclerView.adapter
        // Rebinds every row, from 0 to the adapter's item count, so they are redrawn for edit
        // mode. This needs recordsAdapter to be non-null.
        adapter?.notifyItemRangeChanged(0, recordsAdapter!!.getItemCount())
    }

    /**
     * Puts both the model and the layout back in normal mode and clears the delete pool and
     * select-all mark. isEditVisible is false only for the zero-items case, where an Edit button
     * would have nothing to act on.
     */
    private fun setUpNormalState(isEditVisible: Boolean = true) {
        val set = ConstraintSet()
        // Writes NORMAL into the view model here as well, so the Back key and the search or filter
        // paths that call this method leave the model consistent with the layout.
        viewModel.setGlobalViewStateForLibrary(LibraryModel.GlobalLibraryModelState.LIST(LibraryModel.ListModState.NORMAL))
        selectAll.isSelected = false
        set.clone(view as ConstraintLayout)
        if (isEditVisible) {
            set.setVisibility(editButton.id, View.VISIBLE)
        } else {
            set.setVisibility(editButton.id, View.GONE)
        }
        set.setVisibility(cancelButton.id, View.GONE)
        set.setVisibility(removePoolButton.id, View.GONE)
        set.setVisibility(selectAll.id, View.GONE)
        // Anchors the list top to the Edit button again. When Edit is GONE, ConstraintLayout
        // collapses it, so the list moves up to where the button would be.
        set.connect(recordsRecyclerView.id, ConstraintSet.TOP, editButton.id, ConstraintSet.BOTTOM)
        set.applyTo(view as ConstraintLayout)
        recordsAdapter?.clearDeletePool()
        val adapter = recordsRecyclerView.adapter
        adapter?.notifyItemRangeChanged(0, recordsAdapter!!.getItemCount())
    }

    /**
     * Opens the confirmation dialog only when at least one record is in the delete pool.
     */
    private val removeViewClickListener = View.OnClickListener { view ->
        if (recordsAdapter != null && recordsAdapter!!.deletePool.size > 0) {
            showDeleteDialogForPoolRecords()
        }
    }

    /**
     * Runs after the dialog is confirmed. It sends the pooled records for deletion, leaves the
     * list hidden behind the spinner, and reloads after delayTime (3000 ms).
     */
    private fun deleteRecordsInPool() {
        // The pool is copied into a new list before anything else, because clearDeletePool runs
        // right after the request is sent.
        val list = mutableListOf<LibraryRecord>()
        list.addAll(recordsAdapter!!.deletePool)
        viewModel.sendRequestToDeletePoolRecords(list)
        recordsRecyclerView.requestFocus()
        recordsAdapter?.clearDeletePool()
        // Sets the adapter's items-deleted marker to true before the reload.
        recordsAdapter?.setItemsWasDeletedMarker(true)
        recordsRecyclerView.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE
        // The reload is posted on the RecyclerView, so it runs on the main thread after the delay,
        // not straight away.
        recordsRecyclerView.postDelayed({
            this.viewModel.linkRecordsLiveData()?.value?.dataSource?.invalidate()
        }, delayTime)
    }

    /**
     * Toggles between all and none. With 5 rows and 3 pooled it selects all 5 and marks the
     * toggle. With 5 of 5 pooled it clears the pool and unmarks the toggle. notifyDataSetChanged
     * then redraws every row.
     */
    private val selectAllViewClickListener = View.OnClickListener { view ->
        if (recordsAdapter!!.deletePool.size == recordsAdapter!!.getItemCount()) {
            recordsAdapter!!.clearDeletePool()
            view.isSelected = false
        } else {
            view.isSelected = true
            recordsAdapter!!.selectAll()
        }
        recordsAdapter!!.notifyDataSetChanged()
    }

    /**
     * Given to the adapter so it can set the select-all toggle's selected state from its side.
     */
    private val selectAllEventListener: (isSelected: Boolean) -> Unit =
        { selected ->
            selectAll.isSelected = selected
        }

    /**
     * Read by the adapter and by changeNoItemVisibility. It casts libraryModelState to LIST, so it
     * is only meaningful while the model is in a LIST state.
     */
    private val isEditState: () -> Boolean =
        { (viewModel.model.libraryModelState as LibraryModel.GlobalLibraryModelState.LIST).listModState == LibraryModel.ListModState.EDIT }

    /**
     * Binds the RecyclerView to the single adapter instance and subscribes to the records LiveData
     * with the view lifecycle. Re-creating the view rebinds the same adapter and does not build a
     * new one.
     */
    private fun setUpRecordsRecycleView() {
        if (recordsAdapter == null) {
            recordsAdapter = MobileRecordsAdapter(
                libraryUiUtils, deleteButtonClickListener, itemClickForMainPart,
                isEditState, findHolderLambda, selectAllEventListener
            )
        }
        recordsAdapter?.initData(viewFabric.mobBaseViewPainter)
        recordsRecyclerView = view!!.findViewById(R.id.mobile_library_records_recycle)
        recordsRecyclerView.layoutManager = LinearLayoutManager(activity?.baseContext, RecyclerView.VERTICAL, false)

        recordsAdapter?.currentListChangedCallback = isCurrentListChangedCallback
        recordsRecyclerView.adapter = recordsAdapter

        // Each new paged list is submitted to the adapter, and the list is scrolled to the last
        // selected record if it is present. Example: ids [a, b, c] with lastSelectedRecord b gives
        // index 1 and a scroll to row 1. No match gives -1 and no scroll.
        viewModel.linkRecordsLiveData()?.observe(viewLifecycleOwner, { list ->
            recordsAdapter!!.submitList(list)
            val index = viewModel.linkRecordsLiveData()?.value?.indexOfFirst { it?.id == viewModel.model.lastSelectedRecord?.id } ?: -1
            if (index != -1) recordsRecyclerView.scrollToPosition(index)
        })

        // Coming back from the player, the list is shown at once instead of waiting for a load
        // callback.
        if (router!!.previousNavItem == NavigationItems.LIBRARY_PLAYER) {
            recordsRecyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Invoked by the adapter when its current list changes. After 500 ms it hides the spinner and
     * shows the list, which undoes the hiding done by submitSearch and deleteRecordsInPool.
     */
    private var isCurrentListChangedCallback: (() -> Unit)? = {
        recordsRecyclerView.postDelayed({
            progressBar.visibility = View.GONE
            recordsRecyclerView.visibility = View.VISIBLE
        }, 500)
    }

    /**
     * Drops the adapter callback and the view model's boundary listeners, because both outlive
     * this view and would otherwise touch views of a destroyed layout.
     */
    override fun onDestroyView() {
        recordsAdapter?.currentListChangedCallback = null
        viewModel.setBoundaryListeners(null, null)
        super.onDestroyView()
    }

    /**
     * Lambdas wrap the two boundary handlers so they can be passed to the view model and later
     * replaced with null.
     */
    private val onBoundaryLambda: (LibraryRecord) -> Unit = { itemAtFront: LibraryRecord -> onBoundaryCallbAck(itemAtFront) }
    private val onBoundaryZeroLambda: () -> Unit = { onBoundaryCallbackZeroItems() }

    /**
     * Called with the first loaded item. It only switches the screen from spinner or empty message
     * to the list, and the item itself is not used.
     */
    private fun onBoundaryCallbAck(itemAtFront: LibraryRecord) {
        progressBar.visibility = View.GONE
        changeNoItemVisibility(false)
        recordsRecyclerView.visibility = View.VISIBLE
    }

    /**
     * Empty result: the layout goes to normal mode with Edit hidden, the list is hidden and the
     * message is shown. The text and icon depend on the cause: no search and default filters, no
     * search but a non-default filter, or a search with no results.
     */
    private fun onBoundaryCallbackZeroItems() {
        progressBar.visibility = View.GONE
        setUpNormalState(false)
        changeNoItemVisibility(true)
        noItems.visibility = View.VISIBLE
        recordsRecyclerView.visibility = View.INVISIBLE
        if (viewModel.model.searchString.isNullOrEmpty()) {

            if (viewModel.model.isFilterParamsDefault) {
                noItems.text = getString(R.string.mobile_no_nDvr)
            } else {
                noItems.text = getString(R.string.stb_no_nDvr_for_choosing_filter)
            }
            noItems.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context?.getDrawable(R.drawable.ic_video_slash_mob), null, null)
        } else {
            noItems.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context?.getDrawable(R.drawable.no_search_result), null, null)
            noItems.text = getString(R.string.no_results)
        }
    }

    /**
     * The row's delete button deletes only that row. A holder that is not found, or whose
     * adapterPosition is -1 (RecyclerView.NO_POSITION, as during a removal animation), is ignored.
     */
    private val deleteButtonClickListener = View.OnClickListener { view ->
        val holder = findHolderForItem(view)
        if (holder != null && holder.adapterPosition != -1) {
            val item = recordsAdapter?.currentList?.get(holder.adapterPosition)
            if (item != null) {
                deleteItem(item)
            }

            // Clicking Cancel programmatically sends the list back to normal mode through the same
            // path as a user tap.
            cancelButton.callOnClick()
        }
    }

    /**
     * Sends the removal to the view model, then invalidates the data source so the list reloads.
     */
    private fun deleteItem(item: LibraryRecord) {
        viewModel.removeRecord(item)
        viewModel.linkRecordsLiveData()?.value?.dataSource?.invalidate()
    }

    /**
     * The row body acts by record status. READY opens the player. RETRY is switched locally to
     * PENDING at once (hint hidden, pending button drawn) while the retry request is sent. Every
     * other status is ignored.
     */
    private val itemClickForMainPart = View.OnClickListener { view ->
        val holder = findHolderForItem(view)
        if (holder != null && holder.adapterPosition != -1) {
            val item = recordsAdapter?.currentList?.get(holder.adapterPosition)
            if (item != null) {
                if (item.status == LibraryRecordStatus.READY) {
                    viewModel.moveOnLibraryPlayer(item)
                } else if (item.status == LibraryRecordStatus.RETRY) {
                    item.status = LibraryRecordStatus.PENDING
                    holder.programmeTryAgainHint.visibility = View.GONE
                    if (libraryUiUtils != null) libraryUiUtils!!.configureDvrButtonForPendingState(holder.statusImage)
                    viewModel.sendRequestToRetryRecord(item)
                }
            }
        }
    }

    /**
     * Builds the three filter headers, the chip that shows the active filter, and the three
     * drop-down lists. The chip is set up before the lists so that setUpSelectedFilterViewData can
     * hide or show the headers.
     */
    private fun setUpFilters(mobBaseViewPainter: ViewsFabric.BaseMobViewPainter) {
        statusFilter = view!!.findViewById(R.id.library_status_filter)
        nameFilter = view!!.findViewById(R.id.library_name_filter)
        dateFilter = view!!.findViewById(R.id.library_date_filter)

        selectedFilter = view!!.findViewById(R.id.mobile_library_selected_item)
        // The close icon is tinted white and shown at the chip's end. Tapping the chip clears the
        // active filter.
        val drawable = view!!.context.getDrawable(R.drawable.ic_close_mob)?.apply {
            val colorValue = ContextCompat.getColor(context!!, R.color.white)
            this.setTint(colorValue)
        }

        selectedFilter.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
        mobBaseViewPainter.paintFullyRoundedBgView(selectedFilter)
        selectedFilter.setOnClickListener(selectedFilterItemClick)
        setUpSelectedFilterViewData()

        // Each header gets its own separately loaded up/down chevron pair, painted with primary
        // colours and tied to its selected state, instead of one pair shared by several views.
        val statusUpDrawable = view!!.context.getDrawable(R.drawable.ic_chevron_up_mob)!!
        val statusDownDrawable = view!!.context.getDrawable(R.drawable.ic_chewron_down_mob)!!
        mobBaseViewPainter.paintDrawableWithPrimaryColors(statusUpDrawable)
        mobBaseViewPainter.paintDrawableWithPrimaryColors(statusDownDrawable)
        mobBaseViewPainter.paintDrawableWithSelectedUnSelectedState(
            statusFilter,
            statusUpDrawable,
            statusDownDrawable
        )

        val dateUpDrawable = view!!.context.getDrawable(R.drawable.ic_chevron_up_mob)!!
        val dateDownDrawable = view!!.context.getDrawable(R.drawable.ic_chewron_down_mob)!!
        mobBaseViewPainter.paintDrawableWithPrimaryColors(dateUpDrawable)
        mobBaseViewPainter.paintDrawableWithPrimaryColors(dateDownDrawable)
        mobBaseViewPainter.paintDrawableWithSelectedUnSelectedState(
            dateFilter,
            dateUpDrawable,
            dateDownDrawable
        )

        val nameUpDrawable = view!!.context.getDrawable(R.drawable.ic_chevron_up_mob)!!
        val nameDownDrawable = view!!.context.getDrawable(R.drawable.ic_chewron_down_mob)!!
        mobBaseViewPainter.paintDrawableWithPrimaryColors(nameUpDrawable)
        mobBaseViewPainter.paintDrawableWithPrimaryColors(nameDownDrawable)
        mobBaseViewPainter.paintDrawableWithSelectedUnSelectedState(
            nameFilter,
            nameUpDrawable,
            nameDownDrawable
        )

        mobBaseViewPainter.paintTextItemPrimary(statusFilter)
        mobBaseViewPainter.paintTextItemPrimary(nameFilter)
        mobBaseViewPainter.paintTextItemPrimary(dateFilter)

        setUpStatusFilterList(mobBaseViewPainter)
        setUpDateFilterList(mobBaseViewPainter)
        setUpNameFilterList(mobBaseViewPainter)

    }

    /**
     * Shows a chip for the first non-default filter in the order status, name sort, date sort, and
     * hides the headers. With all three at NONE it hides the chip and shows the headers. Example:
     * status READY gives the status caption and READY's header joined by the
     * mob_library_with_space format.
     */
    private fun setUpSelectedFilterViewData() {
        if (viewModel.model.statusFilterParam != StatusFilterParamValue.NONE) {
            selectedFilter.text =
                context?.getString(
                    R.string.mob_library_with_space,
                    getString(R.string.stb_library_spinner_caption_status),
                    viewModel.model.statusFilterParam.paramHeader
                )
            hideFilters()
            selectedFilter.visibility = View.VISIBLE
        } else if (viewModel.model.nameSortParamValue != NameSortParamValue.NONE) {
            // Only ASCENDING and DESCENDING set chip text. The else branch leaves the text as it
            // was.
            when (viewModel.model.nameSortParamValue) {
                NameSortParamValue.ASCENDING -> {
                    selectedFilter.text =
                        context?.getString(
                            R.string.mob_library_with_space,
                            getString(R.string.stb_library_spinner_caption_name),
                            getString(R.string.mobile_library_spinner_value_name_asc_sort)
                        )
                }
                NameSortParamValue.DESCENDING -> {
                    selectedFilter.text =
                        context?.getString(
                            R.string.mob_library_with_space,
                            getString(R.string.stb_library_spinner_caption_name),
                            getString(R.string.mobile_library_spinner_value_name_desc_sort)
                        )
                }
                else -> {
                }
            }
            hideFilters()
            selectedFilter.visibility = View.VISIBLE
        } else if (viewModel.model.dateSortParamValue != DateSortParamValue.NONE) {
            selectedFilter.text =
                context?.getString(
                    R.string.mob_library_with_space,
                    getString(R.string.stb_library_spinner_caption_added),
                    viewModel.model.dateSortParamValue.paramHeader
                )
            hideFilters()
            selectedFilter.visibility = View.VISIBLE
        } else {
            selectedFilter.visibility = View.GONE
            showFilters()
        }
    }

    /**
     * Also deselects each header, so its chevron returns to the unselected drawable while hidden.
     */
    private fun hideFilters() {
        statusFilter.visibility = View.GONE
        nameFilter.visibility = View.GONE
        dateFilter.visibility = View.GONE
        statusFilter.isSelected = false
        nameFilter.isSelected = false
        dateFilter.isSelected = false
    }

    private fun showFilters() {
        statusFilter.visibility = View.VISIBLE
        nameFilter.visibility = View.VISIBLE
        dateFilter.visibility = View.VISIBLE
    }

    /**
     * Every child of the container is cast to AppCompatTextView, so the container may only hold
     * text views. Known ids get enum headers or the default label, and every child gets the same
     * painter and click listener.
     */
    private fun setUpStatusFilterList(mobBaseViewPainter: ViewsFabric.BaseMobViewPainter) {
        statusFilterListContainer = view!!.findViewById(R.id.mobile_library_filters_status_items)
        mobBaseViewPainter.mobLibPaintFiltersContainerShape(statusFilterListContainer)
        statusFilterListContainer.children.forEach { view ->
            when (view.id) {
                R.id.mobile_library_status_items_error -> {
                    (view as AppCompatTextView).text = StatusFilterParamValue.ERROR.paramHeader
                }
                R.id.mobile_library_status_items_pending -> {
                    (view as AppCompatTextView).text = StatusFilterParamValue.PENDING.paramHeader
                }
                R.id.mobile_library_status_items_scheduled -> {
                    (view as AppCompatTextView).text = StatusFilterParamValue.SCHEDULE.paramHeader
                }
                R.id.mobile_library_status_items_ready -> {
                    (view as AppCompatTextView).text = StatusFilterParamValue.READY.paramHeader
                }
                R.id.mobile_library_status_items_none -> {
                    (view as AppCompatTextView).text = getString(R.string.mobile_library_spinner_value_filter_default)
                }
            }

            mobBaseViewPainter.paintTextItemPrimaryWithSelected((view as AppCompatTextView))
            view.setOnClickListener(statusFilterItemOnClickListener)
        }

        statusFilter.setOnClickListener(statusFilterHeaderOnClickListener)
    }

    private fun setUpDateFilterList(mobBaseViewPainter: ViewsFabric.BaseMobViewPainter) {
        dateFilterListContainer = view!!.findViewById(R.id.mobile_library_filters_date_items)
        mobBaseViewPainter.mobLibPaintFiltersContainerShape(dateFilterListContainer)
        // Here the click listener is set before painting, the reverse of the other two lists. Each
        // child must still be an AppCompatTextView.
        dateFilterListContainer.children.forEach { view ->
            when (view.id) {
                R.id.mobile_library_date_items_oldest -> {
                    (view as AppCompatTextView).text = DateSortParamValue.OLDEST.paramHeader
                }
                R.id.mobile_library_date_items_none -> {
                    (view as AppCompatTextView).text = getString(R.string.mobile_library_spinner_value_filter_default)
                }
                R.id.mobile_library_date_items_recently -> {
                    (view as AppCompatTextView).text = DateSortParamValue.RECENTLY.paramHeader
                }

            }

            view.setOnClickListener(dateFilterItemOnClickListener)
            mobBaseViewPainter.paintTextItemPrimaryWithSelected((view as AppCompatTextView))
        }

        dateFilter.setOnClickListener(dateFilterHeaderOnClickListener)
    }

    private fun setUpNameFilterList(mobBaseViewPainter: ViewsFabric.BaseMobViewPainter) {
        nameFilterListContainer = view!!.findViewById(R.id.mobile_library_filters_name_items)
        mobBaseViewPainter.mobLibPaintFiltersContainerShape(nameFilterListContainer)
        nameFilterListContainer.children.forEach { view ->
            when (view.id) {
                R.id.mobile_library_name_items_none -> {
                    (view as AppCompatTextView).text = getString(R.string.mobile_library_spinner_value_filter_default)
                }
                R.id.mobile_library_name_items_asc -> {
                    (view as AppCompatTextView).text = getString(R.string.mobile_library_spinner_value_name_asc_sort)
                }
                R.id.mobile_library_name_items_desc -> {
                    (view as AppCompatTextView).text = getString(R.string.mobile_library_spinner_value_name_desc_sort)
                }
            }

            mobBaseViewPainter.paintTextItemPrimaryWithSelected((view as AppCompatTextView))
            view.setOnClickListener(nameFilterItemOnClickListener)
        }
        nameFilter.setOnClickListener(nameFilterHeaderOnClickListener)
    }

    /**
     * Closes the date or name list if it is open, then toggles the status list. After a header
     * click, at most one list is open.
     */
    private fun statusFilterHeaderOnClickListener(view: View) {
        if (dateFilterListContainer.visibility == View.VISIBLE) {
            setUpFilterHeaderSelectedUnselected(true, dateFilter, dateFilterListContainer)
        }

        if (nameFilterListContainer.visibility == View.VISIBLE) {
            setUpFilterHeaderSelectedUnselected(true, nameFilter, nameFilterListContainer)
        }

        setUpFilterHeaderSelectedUnselected(statusFilterListContainer.visibility == View.VISIBLE, view, statusFilterListContainer)
    }

    /**
     * Leaves edit mode, resets all filters without reloading, then sets the chosen status. Only
     * one filter stays active, and the chip shows it. The list is closed and the records reload
     * once, at the end.
     */
    private fun statusFilterItemOnClickListener(view: View) {
        setUpNormalState()
        clearSelectionFilters()
        when (view.id) {
            R.id.mobile_library_status_items_none -> {
                viewModel.switchStatusFilterValue(StatusFilterParamValue.NONE)
            }
            R.id.mobile_library_status_items_error -> {
                viewModel.switchStatusFilterValue(StatusFilterParamValue.ERROR)
            }
            R.id.mobile_library_status_items_pending -> {
                viewModel.switchStatusFilterValue(StatusFilterParamValue.PENDING)
            }
            R.id.mobile_library_status_items_ready -> {
                viewModel.switchStatusFilterValue(StatusFilterParamValue.READY)
            }
            R.id.mobile_library_status_items_scheduled -> {
                viewModel.switchStatusFilterValue(StatusFilterParamValue.SCHEDULE)
            }
        }
        progressBar.visibility = View.VISIBLE
        setUpFilterHeaderSelectedUnselected(statusFilterListContainer.visibility == View.VISIBLE, statusFilter, statusFilterListContainer)

        setUpSelectedFilterViewData()
        invalidateRecords()
    }

    private fun dateFilterHeaderOnClickListener(view: View) {
        if (statusFilterListContainer.visibility == View.VISIBLE) {
            setUpFilterHeaderSelectedUnselected(true, statusFilter, statusFilterListContainer)
        }

        if (nameFilterListContainer.visibility == View.VISIBLE) {
            setUpFilterHeaderSelectedUnselected(true, nameFilter, nameFilterListContainer)
        }

        setUpFilterHeaderSelectedUnselected(dateFilterListContainer.visibility == View.VISIBLE, view, dateFilterListContainer)
    }

    /**
     * isSelected means the list is currently visible. In that case it is hidden and its header
     * deselected. Otherwise it is shown and the header selected. Callers pass the current
     * visibility, so each call toggles the list, or closes it when true is passed. The change is
     * animated with a delayed transition on the root.
     */
    private fun setUpFilterHeaderSelectedUnselected(isSelected: Boolean, viewSelected: View, filterListContainer: ViewGroup) {
        val set = ConstraintSet()
        (view as? ConstraintLayout).let { const ->
            set.clone(const)
            TransitionManager.beginDelayedTransition(const)

            if (isSelected) {
                viewSelected.isSelected = false
                set.setVisibility(filterListContainer.id, View.GONE)
            } else {
                viewSelected.isSelected = true
                set.setVisibility(filterListContainer.id, View.VISIBLE)
            }
            set.applyTo(const)
        }
    }

    /**
     * Works like the status item handler but sets the date sort. The none item sets
     * DateSortParamValue.NONE, which brings back the three headers.
     */
    private fun dateFilterItemOnClickListener(view: View) {
        setUpNormalState()
        clearSelectionFilters()
        when (view.id) {
            R.id.mobile_library_date_items_none -> {
                viewModel.switchDateSortValue(DateSortParamValue.NONE)
            }
            R.id.mobile_library_date_items_oldest -> {
                viewModel.switchDateSortValue(DateSortParamValue.OLDEST)
            }
            R.id.mobile_library_date_items_recently -> {
                viewModel.switchDateSortValue(DateSortParamValue.RECENTLY)
            }
        }

        progressBar.visibility = View.VISIBLE
        setUpFilterHeaderSelectedUnselected(dateFilterListContainer.visibility == View.VISIBLE, dateFilter, dateFilterListContainer)

        setUpSelectedFilterViewData()
        invalidateRecords()
    }

    /**
     * Closes the status or date list if it is open, then toggles the name list.
     */
    private fun nameFilterHeaderOnClickListener(view: View) {
        if (statusFilterListContainer.visibility == View.VISIBLE) {
            setUpFilterHeaderSelectedUnselected(true, statusFilter, statusFilterListContainer)
        }

        if (dateFilterListContainer.visibility == View.VISIBLE) {
            setUpFilterHeaderSelectedUnselected(true, dateFilter, dateFilterListContainer)
        }
        setUpFilterHeaderSelectedUnselected(nameFilterListContainer.visibility == View.VISIBLE, view, nameFilterListContainer)
    }

    /**
     * Works like the status item handler but sets the name sort value.
     */
    private fun nameFilterItemOnClickListener(view: View) {
        setUpNormalState()
        clearSelectionFilters()
        when (view.id) {
            R.id.mobile_library_name_items_none -> {
                viewModel.switchNameFilterValue(NameSortParamValue.NONE)
            }
            R.id.mobile_library_name_items_asc -> {
                viewModel.switchNameFilterValue(NameSortParamValue.ASCENDING)
            }
            R.id.mobile_library_name_items_desc -> {
                viewModel.switchNameFilterValue(NameSortParamValue.DESCENDING)
            }
        }

        progressBar.visibility = View.VISIBLE
        setUpFilterHeaderSelectedUnselected(nameFilterListContainer.visibility == View.VISIBLE, nameFilter, nameFilterListContainer)

        setUpSelectedFilterViewData()
        invalidateRecords()
    }

    /**
     * Resets all filter and sort values in the view model without reloading. The caller
     * invalidates once after setting its own value.
     */
    private fun clearSelectionFilters() {
        viewModel.resetFiltersToDefaultWithoutInvalidate()
    }

    /**
     * The chip's close tap resets every filter, shows the headers again and reloads the list.
     */
    private val selectedFilterItemClick = View.OnClickListener { view ->
        clearSelectionFilters()
        setUpSelectedFilterViewData()
        invalidateRecords()
    }
    /**
     * Click-listener wrappers pass each view to the matching private method of the same name.
     */
    private val statusFilterHeaderOnClickListener = View.OnClickListener { view ->
        statusFilterHeaderOnClickListener(view)
    }

    private val statusFilterItemOnClickListener = View.OnClickListener { view ->
        statusFilterItemOnClickListener(view)
    }

    private val dateFilterHeaderOnClickListener = View.OnClickListener { view ->
        dateFilterHeaderOnClickListener(view)
    }

    private val dateFilterItemOnClickListener = View.OnClickListener { view ->
        dateFilterItemOnClickListener(view)
    }

    private val nameFilterHeaderOnClickListener = View.OnClickListener { view ->
        nameFilterHeaderOnClickListener(view)
    }

    private val nameFilterItemOnClickListener = View.OnClickListener { view ->
        nameFilterItemOnClickListener(view)
    }


    /**
     * Reloads through the current paged list's data source. Nothing happens while the LiveData or
     * its value is null.
     */
    private fun invalidateRecords() {
        viewModel.linkRecordsLiveData()?.value?.dataSource?.invalidate()
    }

    /**
     * Given to the adapter so it can find the holder for a view with the same lookup the fragment
     * uses.
     */
    private val findHolderLambda: (View) -> (MobileLibraryRecordsHolder?) = { view: View ->
        findHolderForItem(view)
    }

    /**
     * findContainingViewHolder walks up from a view inside a row to that row's holder. The result
     * is null when the view is not in the list or the holder is of another type.
     */
    private fun findHolderForItem(view: View): MobileLibraryRecordsHolder? {
        var holder = recordsRecyclerView.findContainingViewHolder(view)
        if (holder != null && holder is MobileLibraryRecordsHolder) {
            return holder
        }
        return null
    }

    /**
     * The positive button runs deleteRecordsInPool. The window background is set after show(),
     * from the theme's custom_theme_background_color attribute.
     */
    private fun showDeleteDialogForPoolRecords() {
        DialogFactory
            .createDeleteDialog(
                view!!.context,
                getString(R.string.npvr_remove_dialog_title),
                getString(R.string.npvr_remove_dialog_message),
                getString(R.string.npvr_remove_dialog_positive_btn_title),
                { _, _ -> deleteRecordsInPool() }).apply {
                show()
                val window = this.getWindow()
                if (window != null) {

                    val backGroundColor = this.context.getColorFromAttr(R.attr.custom_theme_background_color)
                    window.setBackgroundDrawable(ColorDrawable(backGroundColor))
                }
            }
    }

    /**
     * Keeps the Edit button and the empty message mutually exclusive. Showing the message hides
     * Edit and brings the message to the front. Hiding it brings Edit back only outside edit mode,
     * where Cancel takes Edit's place.
     */
    private fun changeNoItemVisibility(isVisible: Boolean) {
        if (isVisible) {
            editButton.visibility = View.GONE
            noItems.visibility = View.VISIBLE
            noItems.bringToFront()
            noItems.requestLayout()

        } else {
            if (!isEditState.invoke()) {
                editButton.visibility = View.VISIBLE
            }
            noItems.visibility = View.GONE
        }
    }
}
