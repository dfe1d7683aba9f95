/*
 * Shows the tv show main screen as a vertical list of category rows, each with a nested child list
 * of shows or sub-categories. It loads them page by page, with 5 categories to a page.
 * onViewCreated shows the progress bar, registers a UI event listener on the view model and picks
 * the initial model state. A RefreshModelEvent then requests categories and starts two observers:
 * the category list builds the adapter, and each loaded page fills rows and may restore the
 * previous scroll positions. Taps and "see all" clicks become UpdateModelAction calls on the view
 * model, and onDestroyView removes both observers.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.TV_SHOW_GROUP
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.vod_core.entity.EmptyVodObject
import com.tordanor.android.vod_core.entity.VodCategory
import com.tordanor.android.vod_core.tv_show.ALL_TV_SHOW_CATEGORY
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodFragment
import com.tordanor.android.vod_ui.presentation.mobile.common.VodEventListener
import com.tordanor.android.vod_ui.presentation.mobile.common.adapters.MobileVodParentPagingAdapter
import com.tordanor.android.vod_ui.presentation.mobile.common.entity.MobileVodParentModel
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

class MobileTvShowMainFragment : MobileBaseMvvmFragment<MobileTvShowViewModel>() {

    /**
     * Views are looked up in initViews and stay null until then, so every access goes through safe
     * calls.
     */
    private var parentRecycler: RecyclerView? = null
    private var noContentView: AppCompatTextView? = null
    private var progressBar: ProgressBar? = null

    /**
     * Rebuilt on every category list emission; the click listener and the page observer both read
     * its parents list by adapter position.
     */
    private var parentAdapter: MobileVodParentPagingAdapter? = null

    /**
     * Scoped to this fragment, so the view model lives as long as the fragment instance, not just
     * its view.
     */
    override fun provideViewModel(): MobileTvShowViewModel = ViewModelProvider(this, viewModelFactory).get(MobileTvShowViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.mobile_tv_show_main_fragment

    /**
     * Compared against RefreshScreenEvent values below: any other navigation item sends the router
     * to that feature.
     */
    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.NO_NAVIGATION

    /**
     * Requires the activity's application to be AppTordanor with a vod subcomponent of type
     * VodSubcomponent; the casts throw otherwise.
     */
    override fun injectComponents() {
        ((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent)
            .provideMobileComponent().inject(this)
    }

    override fun provideOutSideEventManager() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be bound before the listener and initial action run, so that later callbacks
        // find the progress bar and recycler.
        initViews()
        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is TvShowEvent.RefreshScreenEvent) {
                    val eventFeatureItem = event.value
                    if (eventFeatureItem != fragmentNavigationItemIdentification) {
                        // Detaching first stops further events from reaching this fragment while
                        // it is being replaced.
                        viewModel.setUiActionChangeListener(null)
                        goingAnotherFeature = false
                        router?.moveTo(eventFeatureItem, true)
                    }
                } else if (event is TvShowEvent.RefreshModelEvent) {
                    // Categories are requested before observing, and observing only starts if the
                    // view still exists, since viewLifecycleOwner needs a live view.
                    viewModel.onAction(TvShowAction.RequestCategoriesAction(true))
                    if (this@MobileTvShowMainFragment.view != null) {
                        startObserve()
                    }
                }
            }
        })
        doInitialize()
    }

    /**
     * A full reset to MAIN happens when the parent VodFragment asks for clearing or when the
     * previous screen is outside TV_SHOW_GROUP. For example, arriving from another feature gives
     * MAIN, while returning from a show preview inside the group with no clear flag passes null
     * and keeps the current model state.
     */
    private fun doInitialize() {
        val parent = parentFragment
        var needRefresh = (parent as? MobileVodFragment)?.isNeedClearingData() ?: false
        needRefresh = if (needRefresh) {
            true
        } else {
            TV_SHOW_GROUP.contains(router?.previousNavItem).not()
        }

        if (needRefresh) {
            (parent as? MobileVodFragment)?.setIsNeedClearingData(false)
            viewModel.doInitialAction(false, TvShowModel.GlobalTvShowModelState.MAIN)
        } else {
            // Coming back from another tv show screen: keep the current state
            viewModel.doInitialAction(false, null)
        }
    }

    private fun initViews() {
        parentRecycler = view?.findViewById(R.id.mobile_tv_show_main_recycler)
        noContentView = view?.findViewById(R.id.mobile_tv_show_main_no_content)
        progressBar = view?.findViewById(R.id.mobile_tv_show_main_progress_bar_view)
        progressBar?.visibility = View.VISIBLE
        // INVISIBLE keeps the recycler in layout while hidden; setUpNoContentIfNeeded or
        // setUpNoContent later decides what is shown.
        parentRecycler?.visibility = View.INVISIBLE
    }

    private fun initRecycler(categoryList: List<VodCategory>) {
        val metrics = DisplayMetrics()
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
        // The full display height is handed to the adapter as the height of a main category row.
        val mainCategoryHeight = metrics.heightPixels

        val needRestore = TV_SHOW_GROUP.contains(router?.previousNavItem)
        var selectedMainCategoryPos = 0
        if (needRestore) {
            // Restores the previously selected main category when coming back from a tv show
            // screen; if that id is not in the list, indexOfFirst gives -1 and that value is
            // passed on as the target position.
            selectedMainCategoryPos = categoryList.indexOfFirst { it.id == viewModel.tvSHowModel.selectedMainCategory.id }
        }

        val vodConverted = ArrayList<MobileVodParentModel>()
        // Each row starts with null children; the page observer fills them once, when a page
        // carrying that category id arrives.
        categoryList.forEach { vodConverted.add(MobileVodParentModel(category = it)) }

        val pagingEventListener = object : SimplePagingEventListener {
            override fun doLoad(page: Int, validatingKey: Int) {
                // The page number is turned into a start position for pages of 5 categories;
                // validatingKey is passed through unchanged to the request.
                val startTargetPage = getStartPagePositionSubStyled(page, 5)
                viewModel.onAction(TvShowAction.RequestContentForCategories(startTargetPage,
                    true,
                    true,
                    validatingKey))
            }
        }

        // With no feature checker the top margin is off.
        val isNeedTopMargin = featureChecker?.isFeaturedEnabled() ?: false
        // The 5 passed positionally is the page size, matching the 5 used in doLoad and in the
        // getPageByPosition check of the page observer.
        parentAdapter = MobileVodParentPagingAdapter(
            vodConverted,
            gridEventListener,
            mainCategoryHeight,
            metrics.widthPixels,
            pagingEventListener,
            targetPosition = selectedMainCategoryPos,
            5,
            isNeedTopMargin
        )
        parentRecycler?.apply {
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
            // Row heights change as children arrive, so the size is not fixed.
            setHasFixedSize(false)
            adapter = parentAdapter
        }
    }

    /**
     * Created when the fragment is constructed, so it already exists when initRecycler passes it
     * to the adapter.
     */
    private val gridEventListener = object : VodEventListener {
        override fun chooseVod(view: View) {
            // The tapped item's grandparent view is taken as lying inside a parent row; the item's
            // position in that row's child list indexes the row's children.
            val parentViewHolder = parentRecycler?.findContainingViewHolder(view.parent.parent as View) as MobileVodParentPagingAdapter.ViewHolder
            val currentVodPosition = parentViewHolder.recyclerView.getChildAdapterPosition(view)
            val parentCategoryVodModel = parentAdapter?.parents?.get(parentViewHolder.adapterPosition)
            val vodContent = parentCategoryVodModel?.children?.get(currentVodPosition)
            when (vodContent) {
                is TvShow -> {
                    // Shows blocked by ACL open a blocked-content dialog instead of changing the
                    // model state.
                    if (!vodContent.isBlockedByAcl) {
                        // -2 is the id of the featured category
                        val nextState = TvShowModel.GlobalTvShowModelState.PREVIEW((if (parentCategoryVodModel!!.category.id == -2) SourceDataType.FeaturedTvShowType else SourceDataType.DefaultType))
                        // Opens PREVIEW for the tapped show, passing the row's category in both of
                        // the last two slots.
                        viewModel.onAction(TvShowAction.UpdateModelAction(
                            nextState,
                            null,
                            vodContent,
                            null,
                            true,
                            null,
                            NavigationItems.VOD,
                            false,
                            parentCategoryVodModel.category as TvShowCategory,
                            parentCategoryVodModel.category as TvShowCategory))
                    } else {
                        DialogFactory.showContentBlocked(vodContent.name, requireContext(), layoutInflater, true)
                    }
                }
                is TvShowCategory -> {
                    // A category tile opens LIST, passing the row's category as the first of the
                    // last two arguments and the tapped category as the second.
                    val nextState = TvShowModel.GlobalTvShowModelState.LIST((if (parentCategoryVodModel!!.category.id == -2) SourceDataType.FeaturedTvShowType else SourceDataType.DefaultType))
                    viewModel.onAction(TvShowAction.UpdateModelAction(
                        nextState,
                        null,
                        null,
                        null,
                        true,
                        null,
                        NavigationItems.VOD,
                        false,
                        parentCategoryVodModel.category as TvShowCategory,
                        vodContent))
                }
            }
        }

        // Here the clicked view itself is looked up in the parent recycler; rows that are not
        // found, or whose category is not a TvShowCategory, are ignored.
        override fun seeAllEvent(view: View) {
            val parentViewHolder = parentRecycler?.findContainingViewHolder(view)
            val parentCategoryVodModel = parentViewHolder?.let { parentAdapter?.parents?.get(it.adapterPosition) }
            if (parentCategoryVodModel != null && parentCategoryVodModel.category is TvShowCategory) {
                // Categories without sub-categories go straight to LIST; those with sub-categories
                // go to CATEGORY_CONTENT.
                if ((parentCategoryVodModel.category as TvShowCategory).subCategories.isNullOrEmpty()) {
                    val nextState = TvShowModel.GlobalTvShowModelState.LIST((if (parentCategoryVodModel.category.id == -2) SourceDataType.FeaturedTvShowType else SourceDataType.DefaultType))
                    viewModel.onAction(TvShowAction.UpdateModelAction(
                        nextState,
                        null,
                        null,
                        null,
                        true,
                        null,
                        NavigationItems.VOD,
                        false,
                        parentCategoryVodModel.category as TvShowCategory,
                        parentCategoryVodModel.category as TvShowCategory))
                } else {
                    val nextState = TvShowModel.GlobalTvShowModelState.CATEGORY_CONTENT
                    viewModel.onAction(TvShowAction.UpdateModelAction(
                        nextState,
                        null,
                        null,
                        null,
                        true,
                        null,
                        NavigationItems.VOD,
                        false,
                        parentCategoryVodModel.category as TvShowCategory,
                        parentCategoryVodModel.category as TvShowCategory))
                }
            }
        }
    }

    private fun startObserve() {
        viewModel.linkCategoryListLiveData().observe(viewLifecycleOwner) { items ->
            if (items == null) return@observe
            // Each emission builds a new adapter, so children loaded for earlier rows are dropped
            // and refilled by later pages.
            initRecycler(items)
            if (items.isEmpty()) setUpNoContent()
        }

        // Each emission holds a page index, a map from category id to items, and a third value
        // handed to updatePageState.
        viewModel.linkTvShowMainPageLiveData().observe(viewLifecycleOwner) {
            if (it == null) return@observe

            // Only page 0 is checked for emptiness: an empty list for the ALL category clears the
            // adapter and shows no content. A missing entry gives a null size, which is not 0, so
            // it counts as loaded.
            val isContentLoaded = if (it.first == 0) {
                val allContent = it.second[ALL_TV_SHOW_CATEGORY.id]
                if (allContent?.size == 0) {
                    parentAdapter?.clearData()
                    setUpNoContent()
                    false
                } else true
            } else {
                true
            }

            if (!isContentLoaded) return@observe
            it.second.forEach { map ->
                val pos = parentAdapter?.parents?.indexOfFirst { it1 -> it1.category.id == map.key } ?: -1
                if (pos != -1) {
                    val parentItem = parentAdapter?.parents?.get(pos)
                    if (parentItem?.children == null) {
                        // An empty list becomes a single EmptyVodObject, so the row is no longer
                        // null and is not filled again. Ids not found among the parents are
                        // skipped.
                        parentItem?.children = if (map.value.isNotEmpty()) map.value else listOf(EmptyVodObject())
                        parentAdapter?.notifyItemChanged(pos)
                    }
                }
            }
            parentAdapter?.updatePageState(it.first, PageState.LOADED, it.third)

            val targetPos = parentAdapter?.targetPosition ?: 0
            // Scroll restoration runs only when the page that contains the target row arrives.
            if (getPageByPosition(targetPos, 5) == it.first) {
                parentRecycler?.scrollToPosition(targetPos)
                val mainTargetCategory = viewModel.tvSHowModel.selectedMainCategory
                val subCategory = viewModel.tvSHowModel.selectedSubCategory
                val needChange = TV_SHOW_GROUP.contains(router?.previousNavItem)

                // Defaults to the first child. If a sub-category was selected, the child scroll
                // index is that sub-category's index in the main category's items; otherwise it is
                // the index of the selected show. Either lookup yields -1 when not found.
                var needScrollChildPos = 0
                if (needChange) {
                    if (mainTargetCategory.id != subCategory.id) {
                        val children = it.second[viewModel.tvSHowModel.selectedMainCategory.id]
                        children?.let {
                            needScrollChildPos = children.indexOfFirst { it.id == subCategory.id }
                        }
                    } else {
                        val children = it.second[viewModel.tvSHowModel.selectedMainCategory.id]
                        children?.let {
                            needScrollChildPos = children.indexOfFirst { viewModel.tvSHowModel.selectedTvShowItem?.id == it.id }
                        }
                    }
                }
                // Posted so the row scrolled to above has been laid out and bound; if its holder
                // is still missing, the child scroll is skipped.
                parentRecycler?.post {
                    val holder = parentRecycler?.findViewHolderForAdapterPosition(targetPos) as? MobileVodParentPagingAdapter.ViewHolder
                    holder?.recyclerView?.scrollToPosition(needScrollChildPos)
                    setUpNoContentIfNeeded()
                }
            }
        }
    }

    private fun setUpNoContentIfNeeded() {
        // Posted again so the item count is read after pending adapter updates; a null adapter
        // counts as zero items and shows no content.
        parentRecycler?.post {
            if (parentAdapter?.itemCount ?: 0 == 0)
                setUpNoContent()
            else {
                progressBar?.visibility = View.GONE
                noContentView?.visibility = View.GONE
                parentRecycler?.visibility = View.VISIBLE
            }
        }
    }

    private fun setUpNoContent() {
        progressBar?.visibility = View.GONE
        parentRecycler?.visibility = View.GONE
        noContentView?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        // Observers are removed while viewLifecycleOwner is still valid, before super tears the
        // view down.
        viewModel.linkCategoryListLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkTvShowMainPageLiveData().removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }
}
