/*
 * Shows the TV channels of the selected category as a grid. The user can switch it between card
 * and image layouts. onViewCreated sets column counts from the screen size, binds views and the
 * adapter, and registers a view model event listener, then requests the first data. The LiveData
 * observers are attached only after the view model sends a RefreshModelEvent. Channel lists go to
 * the paging adapter, whose doLoad callback asks the view model for further pages, and page
 * results mark those pages as loaded. onStart and onStop switch the view model's strategy, and
 * onDestroyView detaches the observers.
 */
package com.tordanor.android.tv_ui.presentation.mobile

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.showedName
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.mobile.di.MobileTvFragmentSubComponent
import com.tordanor.android.tv_ui.presentation.mobile.list.ItemDecorationAlbumColumns
import com.tordanor.android.tv_ui.presentation.mobile.list.MobileTvListChannelAdapter
import com.tordanor.android.tv_ui.presenter.di.TvSubComponent

import javax.inject.Inject

class MobileTvListFragment : MobileBaseMvvmFragment<MobileTvViewModel>() {

    @Inject
    lateinit var globalTimer: GlobalTimer
    /**
     * The cast chain needs the fragment to be attached to an activity whose application is
     * AppTordanor and whose TV component is a TvSubComponent. The injected fields, such as
     * globalTimer, are only usable after this runs.
     */
    override fun injectComponents() {
        (((((activity?.application) as AppTordanor).getSubComponents().getTvComponent()) as TvSubComponent)
                .provideMobileComponent() as MobileTvFragmentSubComponent).inject(this)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.TV_LIST

    /**
     * The back press is passed to the view model as OnBackAction, and returning true reports it as
     * consumed. If router is null, the manager is built but never registered.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems = fragmentNavigationItemIdentification

            override fun onResetLastSelectionLogic() {
            }

            override fun onBackPressed(): Boolean {
                viewModel.onAction(TvAction.OnBackAction)
                return true
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun provideViewModel(): MobileTvViewModel = ViewModelProvider(this, viewModelFactory).get(MobileTvViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.mobile_tv_list_fragment

    private lateinit var itemDecor: ItemDecorationAlbumColumns
    private lateinit var channelsRecyclerView: RecyclerView
    private lateinit var noItems: AppCompatTextView

    private var progressBar: ProgressBar? = null
    private var topMenuContainer: ConstraintLayout? = null
    private var pageTitle: AppCompatTextView? = null
    private var backButton: AppCompatTextView? = null
    private lateinit var cardTypeButton: AppCompatImageView
    private lateinit var imageTypeButton: AppCompatImageView

    private var channelsAdapter: MobileTvListChannelAdapter? = null
    /**
     * Column counts for the two layouts: a card grid uses 1 column on phones and 3 on tablets, an
     * image grid uses 3 and 8. The phone values stay in effect until onViewCreated checks the
     * screen.
     */
    private val mobileSpanCountCard = 1
    private val tabletSpanCountCard = 3
    private val mobileSpanCountImage = 3
    private val tabletSpanCountImage = 8
    private var spanCountCard = mobileSpanCountCard
    private var spanCountImage = mobileSpanCountImage

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val painter: ViewsFabric.BaseMobViewPainter = viewFabric.getMobBaseViewPainter()
        // A resource boolean chooses phone or tablet counts. They must be set before
        // setUpChannelsRecycle, which reads them for the first layout manager.
        if (view.context.resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            spanCountCard = mobileSpanCountCard
            spanCountImage = mobileSpanCountImage
        } else {
            spanCountCard = tabletSpanCountCard
            spanCountImage = tabletSpanCountImage
        }
        initViews(view)
        setUpViews()

        // If no category is selected, the safe call yields null and the title is left without
        // text.
        pageTitle?.text = viewModel.model.selectedCategory?.showedName(
                null,
                view.context.getString(R.string.all_category_caption),
                view.context.getString(R.string.others_category_caption),
                view.context.getString(R.string.featured_carousel_tv_channels_caption))

        setUpChannelsRecycle(painter)

        // The spinner stays visible until the first channel list arrives in
        // defaultSourceChannelsObserver, which hides it in both the empty and the non-empty case.
        progressBar?.visibility = View.VISIBLE

        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                // A screen event that names this fragment's own item is ignored. For any other
                // item, the flag is cleared before navigating, so onStop does not switch the view
                // model to the stub strategy.
                if (event is TvEvent.RefreshScreenEvent) {
                    if (event.value != fragmentNavigationItemIdentification) {
                        isGoingAnotherFeature = false
                        router?.moveTo(event.value, true)
                    }
                } else if (event is TvEvent.RefreshModelEvent) {
                    // viewLifecycleOwner is only valid while the view exists, so observing is
                    // skipped after the view is gone. Observing the same observer again with the
                    // same owner is accepted by LiveData.
                    if (this@MobileTvListFragment.view != null) {
                        startObserve()
                    }
                }
            }
        })
        doInitialize()
    }

    /**
     * Nothing is requested when router is null or maintenance is in progress. On a cold start the
     * LIST state is passed; otherwise the state is null.
     */
    private fun doInitialize() {
        router?.let {
            if (!it.isMaintenanceInProgress()) {
                viewModel.doInitialAction(
                        if (router != null && router?.isColdStart() == true) TvModel.GlobalTvModelState.LIST else null,
                        true)
            }
        }
    }

    private fun setUpChannelsRecycle(painter: ViewsFabric.BaseMobViewPainter) {
        // The full display width in pixels is handed to the adapter, which can use it to size
        // items.
        val displayMetrics = DisplayMetrics()
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels

        channelsAdapter = MobileTvListChannelAdapter(channelsItemClick, width)

        channelsAdapter?.setPainter(painter)

        itemDecor = ItemDecorationAlbumColumns(0)
        channelsRecyclerView = requireView().findViewById(R.id.mobile_tv_channels_recycle)
        channelsRecyclerView.adapter = channelsAdapter
        channelsRecyclerView.setHasFixedSize(true)

        // The adapter's initial uiType decides which column count and layout manager the grid
        // starts with.
        if (channelsAdapter?.uiType == MobileTvListChannelAdapter.UI_TYPE.CARD) {
            itemDecor.setSpanCount(spanCountCard)
            setUpRecycleTypeCard()
        } else {
            itemDecor.setSpanCount(spanCountImage)
            setUpRecycleTypeImage()
        }
    }

    /**
     * The button highlight, the adapter's item type and the GridLayoutManager column count are
     * updated together, so they always match.
     */
    private fun setUpRecycleTypeCard() {
        imageTypeButton.isSelected = false
        cardTypeButton.isSelected = true
        channelsAdapter?.setUITypeCard()
        channelsRecyclerView.layoutManager = androidx.recyclerview.widget.GridLayoutManager(activity?.baseContext, spanCountCard)
    }

    private fun setUpRecycleTypeImage() {
        cardTypeButton.isSelected = false
        imageTypeButton.isSelected = true
        channelsAdapter?.setUITypeImage()
        channelsRecyclerView.layoutManager = androidx.recyclerview.widget.GridLayoutManager(activity?.baseContext, spanCountImage)
    }

    /**
     * The clicked view is mapped back to its holder. NO_POSITION, which a holder can report during
     * layout changes, is ignored. A channel blocked by ACL shows a dialog; any other channel asks
     * the view model to switch to the live player for that item in the current category.
     */
    private val channelsItemClick: View.OnClickListener = View.OnClickListener { view ->
        val holder: RecyclerView.ViewHolder? = findHolderForChannelItem(view)
        if (holder != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
            val item: ChannelItem? = channelsAdapter?.items?.get(holder.adapterPosition)
            item?.let {
                if (!item.channel.isBlockedByAcl) {
                    viewModel.onAction(TvAction.UpdateModelAction(
                            TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE, SourceDataType.DefaultType),
                            viewModel.model.selectedCategory,
                            item,
                            null,
                            fragmentNavigationItemIdentification,
                            true, false, false))
                } else {
                    // A channel with no name shows the dialog with an empty string.
                    DialogFactory.showContentBlocked(item.name ?: "", requireContext(), layoutInflater, true)
                }
            }
        }
    }

    private val cardTypeClick = View.OnClickListener {
        // A tap on the already active type does nothing. The first fully visible position is
        // saved, the adapter is detached and reattached around the layout swap, and the view pool
        // is cleared so holders of the old type are not reused. The list is then scrolled back.
        // For example, item 12 at the top of a 3-column image grid becomes the top row of the
        // 1-column card grid.
        if (channelsAdapter!!.uiType != MobileTvListChannelAdapter.UI_TYPE.CARD) {
            val layoutManager = channelsRecyclerView.layoutManager as androidx.recyclerview.widget.GridLayoutManager
            val position = layoutManager.findFirstCompletelyVisibleItemPosition()
            channelsAdapter?.onDetachedFromRecyclerView(channelsRecyclerView)
            setUpRecycleTypeCard()
            channelsRecyclerView.recycledViewPool.clear()
            channelsAdapter?.onAttachedToRecyclerView(channelsRecyclerView)
            channelsRecyclerView.invalidate()
            channelsRecyclerView.scrollToPosition(position)
        }
    }

    /**
     * Same sequence as cardTypeClick, switching to the image layout with its own column count.
     */
    private val imageTypeClick = View.OnClickListener {
        if (channelsAdapter!!.uiType != MobileTvListChannelAdapter.UI_TYPE.IMAGE) {
            val layoutManager = channelsRecyclerView.layoutManager as androidx.recyclerview.widget.GridLayoutManager
            val position = layoutManager.findFirstCompletelyVisibleItemPosition()
            channelsAdapter?.onDetachedFromRecyclerView(channelsRecyclerView)
            setUpRecycleTypeImage()
            channelsRecyclerView.recycledViewPool.clear()
            channelsAdapter?.onAttachedToRecyclerView(channelsRecyclerView)
            channelsRecyclerView.invalidate()
            channelsRecyclerView.scrollToPosition(position)
        }
    }


    private fun findHolderForChannelItem(view: View): RecyclerView.ViewHolder? {
        return channelsRecyclerView.findContainingViewHolder(view)
    }

    private fun initViews(view: View) {
        progressBar = view.findViewById(R.id.mobile_tv_progress_bar)
        noItems = view.findViewById(R.id.mobile_tv_no_items)
        pageTitle = view.findViewById(R.id.mobile_tv_list_fragment_page_title)
        backButton = view.findViewById(R.id.mobile_tv_list_fragment_back_button)
        topMenuContainer = view.findViewById(R.id.mobile_tv_top_menu_container_main)
        cardTypeButton = view.findViewById(R.id.mobile_tv_grid_type_cards)
        imageTypeButton = view.findViewById(R.id.mobile_tv_grid_type_image)
    }

    private fun setUpViews() {
        requireContext().getDrawable(R.drawable.ic_chevron_left_white_24dp)?.let {
            backButton?.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }
        backButton?.setOnClickListener(onBackClickListener)
        cardTypeButton.setOnClickListener(cardTypeClick)
        imageTypeButton.setOnClickListener(imageTypeClick)
    }

    /**
     * The back button and the system back press both send the same OnBackAction.
     */
    private val onBackClickListener = View.OnClickListener {
        viewModel.onAction(TvAction.OnBackAction)
    }

    /**
     * Only the first and third values of the triple are passed on, marking that page as LOADED.
     * The list in the middle is not used here.
     */
    private val pageObserver = Observer<Triple<Int, List<ChannelItem>, Int>> { pageContext ->
        channelsAdapter?.updatePageState(pageContext.first, PageState.LOADED, pageContext.third)
    }

    /**
     * Each emitted list replaces the adapter's contents and installs a paging listener, starting
     * at page 0 with the model's tvPageSize.
     */
    private val defaultSourceChannelsObserver = Observer<List<ChannelItem>> { channels ->
        channels?.let { list ->
            channelsAdapter?.submitList(list, object : SimplePagingEventListener {
                override fun doLoad(pagePosition: Int, positionId: Int) {
                    // getStartPagePositionSubStyled turns the adapter's page index and the page
                    // size into the start position that the view model's page request expects.
                    val pageStartPosition = getStartPagePositionSubStyled(pagePosition, viewModel.model.tvPageSize)
                    viewModel.onAction(TvAction.RequestPageContentForCategories(pageStartPosition, false, positionId, false, SourceDataType.DefaultType))
                }
            }, 0, viewModel.model.tvPageSize)

            if (list.isEmpty()) {
                progressBar?.visibility = View.GONE
                channelsRecyclerView.visibility = View.GONE

                val searchString = viewModel.model.searchString
                val resultText: String
                // A null or empty search string means the category has no channels, so a
                // no-content icon and text are shown. Otherwise the search found nothing, and the
                // no-results icon and text are shown.
                if (searchString == null || searchString.isEmpty()) {
                    noItems.setCompoundDrawablesWithIntrinsicBounds(null, requireContext().getDrawable(R.drawable.ic_icon_no_tv), null, null)
                    resultText = getString(R.string.no_content)
                } else {
                    noItems.setCompoundDrawablesWithIntrinsicBounds(null, requireContext().getDrawable(R.drawable.no_search_result), null, null)
                    resultText = getString(R.string.no_results)
                }
                noItems.text = resultText
                noItems.bringToFront()
                noItems.requestLayout()
                noItems.visibility = View.VISIBLE

            } else {
                progressBar?.visibility = View.GONE
                noItems.visibility = View.GONE

                // If a channel was selected earlier and is still in the list, the grid scrolls to
                // it before being shown. Otherwise the scroll position is left unchanged.
                var position: Int = RecyclerView.NO_POSITION
                viewModel.model.selectedChannelItem?.let {
                    position = channelsAdapter?.getItemPositionById(it.id) ?: RecyclerView.NO_POSITION
                }

                if (position != RecyclerView.NO_POSITION) {
                    channelsRecyclerView.scrollToPosition(position)
                }
                channelsRecyclerView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each timer tick rebinds every item. Nothing about the data changes here; the rebind only
     * refreshes what each bound view displays.
     */
    private val timeObserver = Observer<GlobalTimer.TimeEvent> {
        SPlog.d("NOTIFY", " epg time refresh ")
        val count = channelsAdapter?.itemCount ?: 0
        channelsAdapter?.notifyItemRangeChanged(0, count)
    }

    /**
     * All three observers are tied to viewLifecycleOwner, so LiveData stops delivering to them
     * when the view is destroyed.
     */
    private fun startObserve() {
        viewModel.linkTvChannelsLiveData().observe(viewLifecycleOwner, defaultSourceChannelsObserver)
        viewModel.linkChannelPageResultLiveData()?.observe(viewLifecycleOwner, pageObserver)
        globalTimer.provideTimerObserver().observe(viewLifecycleOwner, timeObserver)
    }

    /**
     * removeObservers(owner) drops every observer this view lifecycle has registered on each
     * LiveData, not only the observers declared in this fragment.
     */
    private fun removeObservers() {
        viewModel.linkTvChannelsLiveData().removeObservers(viewLifecycleOwner)
        globalTimer.timerLiveData.removeObservers(viewLifecycleOwner)
        viewModel.linkChannelPageResultLiveData()?.removeObservers(viewLifecycleOwner)
    }

    /**
     * The default strategy is set before super.onStart, so it is already active when the lifecycle
     * moves to started.
     */
    override fun onStart() {
        viewModel.setDefaultStrategy()
        super.onStart()
    }

    override fun onStop() {
        // The stub strategy is set only when isGoingAnotherFeature is still true at stop. The
        // screen-change handler in onViewCreated clears it before navigating away.
        if (isGoingAnotherFeature) {
            viewModel.setStubStrategy()
        }
        super.onStop()
    }

    override fun onDestroyView() {
        removeObservers()
        super.onDestroyView()
    }
}
