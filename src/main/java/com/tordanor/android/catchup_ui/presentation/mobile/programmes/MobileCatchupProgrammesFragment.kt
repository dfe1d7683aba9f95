/*
 * Shows the mobile catch-up screen for one selected channel: a horizontal strip of available dates
 * above a grid of that date's programmes. On view creation it registers the view model's refresh
 * listener, builds both adapters, asks the view model for its initial action and then observes
 * three LiveData streams (dates, programmes, record-state refreshes), which onDestroyView removes
 * again. User input goes back to the view model as CatchupAction objects passed to onAction: date
 * taps, play taps, recording taps and back. Selection state lives in viewModel.model, and the date
 * highlight and both scroll positions are derived from it.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.programmes

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpScheduleType
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_core.entity.CatchupAction
import com.tordanor.android.catchup_core.entity.CatchupEvent
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.mobile.MobileCatchupViewModel
import com.tordanor.android.catchup_ui.presentation.mobile.di.MobileCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presentation.stb.LibraryUiUtilsForCatchup
import com.tordanor.android.catchup_ui.presenter.di.CatchupSubComponent

class MobileCatchupProgrammesFragment : MobileBaseMvvmFragment<MobileCatchupViewModel>() {

    /**
     * One grid column on phones and two on tablets; onViewCreated picks between them from a
     * resource flag.
     */
    private val mobileSpanCount: Int = 1
    private val tabletSpanCount: Int = 2

    /**
     * Must be set before initViews runs, because setUpProgrammeRecycle reads it once to build the
     * GridLayoutManager; a later change does not reach the grid.
     */
    private var spanCount: Int = mobileSpanCount

    private var dateAdapter: MobileCatchupDateAdapter? = null
    private var programmeAdapter: MobileCatchupProgrammAdapter? = null

    private lateinit var painter: ViewsFabric.BaseMobViewPainter
    private lateinit var channelInfoContainer: View
    private lateinit var backButton: TextView
    private lateinit var daysForCatchup: AppCompatTextView
    private lateinit var dateRecycle: RecyclerView

    private lateinit var noItems: AppCompatTextView
    private lateinit var progressBar: ProgressBar
    private lateinit var channelName: TextView
    private lateinit var channelLogo: AppCompatImageView
    private lateinit var programmeRecycle: RecyclerView
    private lateinit var libraryUiUtilsForCatchup: LibraryUiUtilsForCatchup

    /**
     * Built in onViewCreated before initViews, which uses it for the channel logo; reading it any
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var requestOptions: RequestOptions

    /**
     * Reacts only to RefreshScreenEvent for a navigation item other than this fragment's
     * CATCH_UP_CONTENT, so an event naming this screen does nothing. It unregisters itself from
     * the view model before calling moveTo, so this fragment is no longer the listener once
     * navigation starts.
     */
    private val uiEventRefreshListener = object : OnUiEventRefreshListener {
        override fun onUiEventReceived(event: Event) {
            if (event is CatchupEvent.RefreshScreenEvent) {
                if (event.value != getFragmentNavigationItemIdentification()) {
                    setGoingAnotherFeature(false)
                    viewModel.setUiEventRefreshListener(null)
                    router?.moveTo(event.value, true)
                }
            }
        }
    }

    override fun provideViewModel(): MobileCatchupViewModel = ViewModelProvider(this, viewModelFactory).get(
            MobileCatchupViewModel::class.java)

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.CATCH_UP_CONTENT

    override fun provideLayoutId(): Int {
        return R.layout.mobile_catchup_programmes_fragment
    }

    override fun provideOutSideEventManager() {}

    /**
     * Requires the application to be AppTordanor with a catch-up component registered; a null
     * component throws at the !! before injection happens.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.getCatchupComponent()!! as CatchupSubComponent)
                .provideMobileComponent() as MobileCatchupFragmentSubComponent).inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered before doInitialize so that refresh events raised by the initial action can
        // already reach the listener.
        viewModel.setUiEventRefreshListener(uiEventRefreshListener)

        painter = viewFabric.mobBaseViewPainter
        libraryUiUtilsForCatchup = LibraryUiUtilsForCatchup(requireContext())
        // The !! throws if the fragment has no context, which is not expected once onViewCreated
        // runs.
        requestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterInsideTransforamtion(context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!))
        spanCount = if (view.context.resources.getBoolean(R.bool.is_phone_less_then_600dp)) mobileSpanCount else tabletSpanCount

        initViews(view)

        // If the root layout is not a HandlerKeyByConstraintLayout, this is null and both the
        // back-key handling and the focus request are skipped.
        val handlerKeyByConstraintLayout: HandlerKeyByConstraintLayout? = view as? HandlerKeyByConstraintLayout

        handlerKeyByConstraintLayout?.setGlobalDispatchKeyListener(object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                // Back is consumed on both key down and key up but acted on only on up, so one
                // press calls onBackPressed once.
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        onBackPressed()
                    }
                    return true
                }
                return false
            }
        })

        handlerKeyByConstraintLayout?.requestFocus()

        doInitialize()
    }

    private fun doInitialize() {
        // On a cold start the view model is given the CONTENT state; otherwise it gets null.
        viewModel.doInitialAction(if (router?.isColdStart == true) CatchupModel.GlobalCatchupModelState.CONTENT else null, true)
        // Observing uses viewLifecycleOwner, which throws when there is no view, so observation
        // starts only while one exists.
        if (view != null)
            startObserve()
    }

    private fun initViews(view: View) {
        progressBar = view.findViewById(R.id.mobile_catchup_programms_progress_bar)
        noItems = view.findViewById(R.id.mobile_catchup_programms_no_items)
        channelInfoContainer = view.findViewById(R.id.mobile_catchup_programmes_fragment_channel_info)
        backButton = view.findViewById(R.id.mobile_catchup_programmes_fragment_back_button)
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_chevron_left_white_24dp)?.apply {
            backButton.setCompoundDrawablesWithIntrinsicBounds(this, null, null, null)
        }
        backButton.setOnClickListener { onBackPressed() }

        dateRecycle = view.findViewById(R.id.mobile_catchup_programmes_fragment_date_recycle)
        daysForCatchup = view.findViewById(R.id.mobile_catchup_programmes_fragment_date_duration)
        programmeRecycle = view.findViewById(R.id.mobile_catchup_programmes_fragment_programme_recycle)
        channelLogo = view.findViewById(R.id.mobile_catchup_programmes_fragment_channel_logo)
        channelName = view.findViewById(R.id.mobile_catchup_programmes_fragment_channel_name)

        // The logo URL may be null; in that case the loader gets the placeholder resource resolved
        // from the theme attribute.
        GlideHelper.loadImage(DrawableImageViewTarget(channelLogo),
                viewModel.model.selectedCatchup?.catchupChannel?.logoUrl,
                false,
                requestOptions,
                getResIdFromAttribute(channelLogo.context, R.attr.custom_theme_no_tv_logo_v2),
                null,
                "170x100",
                "53x31",
                null)

        channelName.text = viewModel.model.selectedCatchup?.catchupChannel?.name

        setUpDateRecycle()
        setUpProgrammeRecycle()
    }

    /**
     * Every observer is bound to the view lifecycle, so LiveData delivers nothing after the view
     * is destroyed.
     */
    private fun startObserve() {
        viewModel.linkCatchupDateLiveData().observe(viewLifecycleOwner, dateObserver)
        viewModel.linkCatchupProgrammesLiveData().observe(viewLifecycleOwner, programsObserver)
        viewModel.linkCatchupProgrammeRecordStateRefreshingLiveData().observe(viewLifecycleOwner, recordUpdatedObserver)
    }

    /**
     * removeObservers clears every observer that viewLifecycleOwner has on these streams, not only
     * the three added in startObserve.
     */
    private fun removeObserver() {
        viewModel.linkCatchupDateLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkCatchupProgrammesLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkCatchupProgrammeRecordStateRefreshingLiveData().removeObservers(viewLifecycleOwner)
    }

    override fun onStart() {
        super.onStart()
        // For a locked channel the pin check runs with a null pin and the selected item's channel
        // id, or -1 if that id is missing. A false result, or a missing featureChecker, sends the
        // user back to the CATCH_UP screen.
        if (viewModel.model.selectedCatchup?.catchupChannel?.locked == true) {
            val isValidPinFunc = featureChecker?.isLockedChannelEnableWithThisPin(
                    null,
                    viewModel.model.selectedCatchupItem?.catchup?.catchupChannel?.id ?: -1
            ) ?: false
            if (!isValidPinFunc) {
                router?.moveTo(NavigationItems.CATCH_UP, true)
            }
        }
    }

    //UI SETUP

    // DATES
    private var dateObserver: Observer<List<Long>> = Observer {
        // A null list is ignored and leaves the current dates shown.
        if (it != null) setUpDatesData(it)
    }

    private fun setUpDateRecycle() {
        dateAdapter = MobileCatchupDateAdapter(painter)
        dateAdapter?.setListener(object : MobileCatchupDateAdapter.CatchupDateEventListener {

            // Tapping the date that is already selected does nothing. Otherwise the old holder is
            // cleared and the new one highlighted, but only if they are laid out, because
            // findViewHolderForAdapterPosition returns null for off-screen rows. Those rows get
            // their state when bound, through the two callbacks below.
            override fun switchDate(view: View) {
                val selectedDate = viewModel.model.selectedDateForCurrentCatchup
                val swithcedPosition = dateRecycle.getChildAdapterPosition(view)
                val newSwitchedDate = dateAdapter!!.getItemByPosition(swithcedPosition)

                if (selectedDate == null || newSwitchedDate != selectedDate) {
                    if (selectedDate != null) {
                        getViewHolderForDate(dateRecycle, dateAdapter!!.getItemPosition(selectedDate))?.apply {
                            setUpDateUnSelected(this)
                        }
                    }
                    getViewHolderForDate(dateRecycle, swithcedPosition)?.apply {
                        dateNumberView?.isSelected = true
                    }
                    viewModel.onAction(CatchupAction.SelectCatchupDateAction(newSwitchedDate))
                }
            }

            // Both callbacks do the same comparison against the model's selected date. The
            // NO_POSITION guard skips holders that are no longer bound to an adapter item.
            override fun setUpUnSelectedHolder(holder: MobileCatchupDateViewHolder) {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    setUpSelectedUnselectedHolder(holder, dateAdapter!!.getItemByPosition(holder.adapterPosition), viewModel.model.selectedDateForCurrentCatchup)
                }
            }

            override fun setUpSelectedHolder(holder: MobileCatchupDateViewHolder) {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    setUpSelectedUnselectedHolder(holder, dateAdapter!!.getItemByPosition(holder.adapterPosition), viewModel.model.selectedDateForCurrentCatchup)
                }
            }

        })
        dateRecycle.setHasFixedSize(true)
        dateRecycle.adapter = dateAdapter
        dateRecycle.layoutManager = LinearLayoutManager(activity?.baseContext, RecyclerView.HORIZONTAL, false)
    }

    /**
     * The count text uses the list size. The adapter gets the list sorted ascending, so the newest
     * date comes last.
     */
    private fun setUpDatesData(data: List<Long>) {
        daysForCatchup.text = context?.getString(R.string.mob_catchup_programmes, data.size)
        dateAdapter?.setItems(data.sorted())
        if (dateAdapter!!.itemCount > 0) {
            daysForCatchup.visibility = View.VISIBLE
            // Scrolls to the selected date if one exists, otherwise to the last item. Example:
            // dates [d3, d1, d2] with no selection are sorted to [d1, d2, d3], and the strip
            // scrolls to index 2.
            viewModel.model.selectedDateForCurrentCatchup?.apply {
                dateRecycle.scrollToPosition(dateAdapter!!.getItemPosition(this))
            } ?: dateRecycle.scrollToPosition(dateAdapter!!.itemCount - 1)

        } else {
            // With no dates there is nothing to load programmes for, so the spinner is hidden here
            // and the empty message is shown.
            progressBar.visibility = View.GONE
            daysForCatchup.visibility = View.GONE
            programmeRecycle.visibility = View.INVISIBLE
            noItems.visibility = View.VISIBLE
        }
    }

    // PROGRAMMES
    private fun setUpProgrammeRecycle() {
        // True only for the EPG schedule type; the adapter receives it through
        // setIsEpgScheduleType.
        var isNPVR = viewModel.model.selectedCatchup?.scheduleType == CatchUpScheduleType.EPG
        // The item click listener is empty, so a row click does nothing; play and recording taps
        // use the two listeners below.
        programmeAdapter = MobileCatchupProgrammAdapter(
                painter,
                View.OnClickListener { },
                libraryUiUtilsForCatchup,
                programmePlayListener,
                programmeNpvrClickListener
        )
        programmeAdapter?.setIsEpgScheduleType(isNPVR)
        // The !! requires featureChecker to be injected before the view is created.
        programmeAdapter?.setIsLibraryEnable(featureChecker!!.isLibraryEnable)
        programmeRecycle.setHasFixedSize(true)
        programmeRecycle.adapter = programmeAdapter
        programmeRecycle.layoutManager = GridLayoutManager(activity?.baseContext, spanCount)
    }

    private var programsObserver: Observer<List<CatchupProgramme>> = Observer {
        if (it != null) setUpProgramData(it)
    }

    /**
     * The spinner is hidden for any non-null result, including an empty one. INVISIBLE keeps the
     * grid's layout space while the empty message shows.
     */
    private fun setUpProgramData(data: List<CatchupProgramme>) {
        progressBar.visibility = View.GONE
        programmeAdapter?.setItems(data)
        if (data.isEmpty()) {
            programmeRecycle.visibility = View.INVISIBLE
            noItems.visibility = View.VISIBLE
        } else {
            noItems.visibility = View.GONE
            programmeRecycle.visibility = View.VISIBLE
            // Scrolls back to the previously selected programme if the model has one, otherwise to
            // the top.
            viewModel.model.selectedProgramme?.apply {
                programmeRecycle.scrollToPosition(programmeAdapter!!.getItemPosition(this))
            } ?: programmeRecycle.scrollToPosition(0)
        }
    }

    private fun getViewHolderForDate(dateRecycle: RecyclerView, position: Int): MobileCatchupDateViewHolder? {
        // Returns null when the position is not currently laid out; callers handle that with
        // ?.apply.
        return dateRecycle.findViewHolderForAdapterPosition(position) as MobileCatchupDateViewHolder?
    }

    /**
     * Dates are compared as nullable Longs, so a null selection marks every non-null date as
     * unselected.
     */
    internal fun setUpSelectedUnselectedHolder(holder: MobileCatchupDateViewHolder, date: Long?, selectedDate: Long?) {
        if (selectedDate != date)
            setUpDateUnSelected(holder)
        else {
            setUpDateSelected(holder)
        }
    }

    private fun setUpDateSelected(holder: MobileCatchupDateViewHolder) {
        holder.dateNumberView?.isSelected = true
    }

    private fun setUpDateUnSelected(holder: MobileCatchupDateViewHolder) {
        holder.dateNumberView?.isSelected = false
    }

    /**
     * Rebinds only the row of the programme whose recording state changed, so the rest of the grid
     * is not rebound.
     */
    private var recordUpdatedObserver: Observer<CatchupProgramme> = Observer {
        if (it != null) {
            val itemPosition = programmeAdapter!!.getItemPosition(it)
            programmeAdapter!!.notifyItemChanged(itemPosition)
        }
    }

    // PROGRAM LISTENERS
    private val programmePlayListener = View.OnClickListener {
        // The !! assumes the clicked view is inside a programme row.
        val holder = programmeRecycle.findContainingViewHolder(it)
        val selectedProgramme = programmeAdapter!!.getItemByPosition(holder!!.adapterPosition)

        if (selectedProgramme != null) {
            setGoingAnotherFeature(false)
            // Switches the model to the PLAYER state and carries the current item, the tapped
            // programme and the selected date.
            viewModel.onAction(CatchupAction.UpdateModelAction(CatchupModel.GlobalCatchupModelState.PLAYER, viewModel.model.selectedCatchupItem, selectedProgramme, viewModel.model.selectedDateForCurrentCatchup))
        }
    }

    private val programmeNpvrClickListener = View.OnClickListener {
        val mobileCatchupProgrammeViewHolder = programmeRecycle.findContainingViewHolder(it) as MobileCatchupProgrammeViewHolder
        val selectedProgramme = programmeAdapter!!.getItemByPosition(mobileCatchupProgrammeViewHolder.adapterPosition)
        if (selectedProgramme != null) {
            // Programmes already READY ignore the tap. Others are marked PENDING locally and their
            // button is restyled immediately, before the view model handles the record request;
            // the final state arrives later through recordUpdatedObserver.
            if (selectedProgramme.internalRecordStatus !is InternalRecordStatus.READY) {
                selectedProgramme.internalRecordStatus = InternalRecordStatus.PENDING(null)
                libraryUiUtilsForCatchup.configureMobileDvrButtonForRecordedState(mobileCatchupProgrammeViewHolder.programmeNpvr)
                viewModel.onAction(CatchupAction.UpdateCatchupProgramRecordStateAction(selectedProgramme))
            }
        }
    }

    private fun onBackPressed() {
        // Returns to the LIST state and passes null for the programme and the date.
        viewModel.onAction(CatchupAction.UpdateModelAction(CatchupModel.GlobalCatchupModelState.LIST, viewModel.model.selectedCatchupItem, null, null))
    }

    override fun onDestroyView() {
        // Observers are removed while viewLifecycleOwner is still valid, which is before super
        // tears down the view.
        removeObserver()
        super.onDestroyView()
    }
}
