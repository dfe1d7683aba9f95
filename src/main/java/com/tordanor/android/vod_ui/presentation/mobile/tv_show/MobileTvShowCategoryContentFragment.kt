/*
 * Shows a TV show main category and its subcategories as vertical rows, where each row holds a
 * horizontal, paged list of shows. onViewCreated wires the back key, looks up the views, registers
 * a UI event listener and then asks the view model to initialize. A RefreshModelEvent rebuilds the
 * row adapter in setUpGrid and attaches the page LiveData observer. That observer fills each row's
 * children by category id, marks the page loaded and scrolls to the target row and the selected
 * show. The back button, the back key and the router's outside-event manager all send the same
 * OnBackAction.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.vod_core.entity.EmptyVodObject
import com.tordanor.android.vod_core.showedName
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.common.VodEventListener
import com.tordanor.android.vod_ui.presentation.mobile.common.adapters.MobileVodParentPagingAdapter
import com.tordanor.android.vod_ui.presentation.mobile.common.entity.MobileVodParentModel
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

class MobileTvShowCategoryContentFragment : MobileBaseMvvmFragment<MobileTvShowViewModel>() {

    /**
     * Row adapter for the vertical list; setUpGrid replaces it on every RefreshModelEvent, and the
     * page observer and click listeners read its current parents.
     */
    private var parentAdapter: MobileVodParentPagingAdapter? = null

    /**
     * Views below are looked up in initViews and stay null until the fragment's view exists.
     */
    private var parentRecycler: RecyclerView? = null

    private var backButton: AppCompatTextView? = null

    private var pageTitle: AppCompatTextView? = null

    private var noContentView: AppCompatTextView? = null

    private var progressBar: ProgressBar? = null

    private val onBackClickListener = View.OnClickListener {
        onBackPressed()
    }

    /**
     * The Triple's first value is a page number, compared with the page of the target row. The
     * second maps category ids to their shows. The third is passed unchanged as the last argument
     * of updatePageState.
     */
    private val categoryPageContentObserver =
        Observer<Triple<Int, Map<Int, List<Vod>>, Int>> {
            if (it != null) {
                val application = activity?.application
                // Reads the "NoItems" text from the app dictionary; the cast assumes the
                // application is AppTordanor.
                val appDictionary = (application as AppTordanor).appDictionaryProvider
                val noItemsMessage = appDictionary.getStringFromRes("NoItems")
                if (!it.second.isNullOrEmpty()) {
                    it.second.forEach { categoryEntity ->
                        var pos: Int = -1
                        if (parentAdapter != null && parentAdapter!!.parents != null) {
                            parentAdapter?.parents?.forEachIndexed { index, mobileVodParentModel ->
                                if (pos == -1 && (categoryEntity.key == mobileVodParentModel.category.id)) pos = index
                            }
                        }
                        // Only rows whose children are still null are filled, so a later delivery
                        // never overwrites a row that is already set.
                        if (pos != -1 && parentAdapter?.parents!![pos]?.children == null) {
                            if (categoryEntity.value.isNotEmpty()) {
                                parentAdapter?.parents!![pos]?.children = categoryEntity.value
                            } else {
                                parentAdapter?.parents!![pos]?.children =
                                    listOf(EmptyVodObject())
                            }
                            parentAdapter?.notifyItemChanged(pos)
                        }
                    }
                }

                // The page is marked LOADED even when its map is empty, so the adapter does not
                // treat it as still loading.
                parentAdapter?.updatePageState(
                    it.first,
                    PageState.LOADED,
                    it.third
                )

                // targetPosition is the row to restore (0 if there is no adapter);
                // getPageByPosition with SIZE gives the page that row belongs to.
                var itemPosition: Int = parentAdapter?.targetPosition ?: 0
                val page = getPageByPosition(itemPosition, SIZE)
                // Scrolling and hiding the progress bar happen only when the delivered page is the
                // target row's page; other pages only fill rows.
                if (page == it.first) {
                    parentRecycler?.scrollToPosition(itemPosition)
                    // Stays 0 when this page's map has no entry for the selected subcategory;
                    // otherwise it is the index of the selected show in that list.
                    var selectedTvShow = 0
                    it.second[viewModel.tvSHowModel.selectedSubCategory.id]?.let { tvShows ->
                        selectedTvShow = tvShows.indexOfFirst { tvShow ->
                            val tvShowModel = viewModel.tvSHowModel.selectedTvShowItem
                            tvShowModel != null && tvShowModel.id == tvShow.id
                        }
                    }
                    // Posted so the outer scroll has been laid out before the row's holder is
                    // looked up; if the row is not bound yet, the cast yields null and the inner
                    // scroll is skipped.
                    parentRecycler?.post {
                        val holder = parentRecycler?.findViewHolderForAdapterPosition(itemPosition)
                                as? MobileVodParentPagingAdapter.ViewHolder
                        holder?.recyclerView?.scrollToPosition(selectedTvShow)
                        setUpNoContentIfNeeded()
                    }
                }
            }
        }

    /**
     * Handles clicks from the rows: "see all" opens the LIST state for a row, and a tile click
     * opens PREVIEW for a show.
     */
    private val gridEventListener = object : VodEventListener {
        override fun seeAllEvent(view: View) {
            val viewHolder: RecyclerView.ViewHolder? =
                parentRecycler?.findContainingViewHolder(view)
            if (viewHolder != null) {
                // The holder's adapterPosition indexes parents, so the rows must match the
                // adapter's current list.
                val item = parentAdapter?.parents?.get(viewHolder.adapterPosition)

                // The row's category is passed in both of the last two slots of the action, as its
                // main and sub category.
                if (item != null) viewModel.onAction(
                    TvShowAction.UpdateModelAction(
                        TvShowModel.GlobalTvShowModelState.LIST(
                            SourceDataType.DefaultType
                        ),
                        null,
                        null,
                        null,
                        false,
                        null,
                        NavigationItems.TV_SHOW_CATEGORY_CONTENT,
                        false,
                        item.category as TvShowCategory,
                        item.category as TvShowCategory
                    )
                )
            }
        }

        override fun chooseVod(view: View) {
            // Two parents up from the clicked tile is taken as the view that sits inside the row's
            // holder.
            val parentRecyclerView = view.parent.parent as View
            val viewHolder = parentRecycler?.findContainingViewHolder(
                parentRecyclerView
            ) as MobileVodParentPagingAdapter.ViewHolder
            val childPosition = viewHolder.recyclerView.getChildAdapterPosition(view)
            val item = parentAdapter?.parents?.get(viewHolder.adapterPosition)
            // childPosition indexes the row's children, which can be the EmptyVodObject
            // placeholder.
            val vod = item?.children?.get(childPosition)

            // A show blocked by ACL opens only the blocked-content dialog; items that are not a
            // TvShow trigger nothing.
            if (vod is TvShow && vod.isBlockedByAcl) {
                DialogFactory.showContentBlocked(vod.name, requireContext(), layoutInflater, true)
            } else if (vod is TvShow) {
                viewModel.onAction(
                    TvShowAction.UpdateModelAction(
                        TvShowModel.GlobalTvShowModelState.PREVIEW(
                            SourceDataType.DefaultType
                        ),
                        null,
                        vod,
                        null,
                        false,
                        null,
                        NavigationItems.TV_SHOW_CATEGORY_CONTENT,
                        false,
                        viewModel.tvSHowModel.selectedMainCategory,
                        item?.category as TvShowCategory
                    )
                )
            }
        }
    }

    /**
     * Installed on the root layout so hardware keys reach the fragment.
     */
    private val onHandlerKeyListener = object :
        HandlerKeyByConstraintLayout.OnDispatchKeyListener {

        override fun onDispatchKey(event: KeyEvent): Boolean {
            // BACK is consumed on both down and up, but the action runs only on ACTION_UP, so one
            // press sends one back action; other keys return false and are not consumed.
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    onBackPressed()
                }
                return true
            }
            return false
        }
    }

    override fun provideViewModel(): MobileTvShowViewModel = ViewModelProvider(
        this,
        viewModelFactory
    )[MobileTvShowViewModel::class.java]

    /**
     * Injects this fragment (including viewModelFactory) from the VOD subcomponent; it must run
     * before provideViewModel uses the factory.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor)
            .subComponents
            .vodComponent) as VodSubcomponent)
            .provideMobileComponent().inject(this)
    }

    /**
     * Lets the router send back presses here; returning true reports them as handled.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onBackPressed(): Boolean {
                this@MobileTvShowCategoryContentFragment.onBackPressed()
                return true
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun provideLayoutId(): Int = R.layout.mobile_tv_show_category_content_fragment

    override fun getFragmentNavigationItemIdentification(): NavigationItems =
        NavigationItems.TV_SHOW_CATEGORY_CONTENT

    /**
     * initViews must run before the title is set, because pageTitle is null until then.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<HandlerKeyByConstraintLayout>(R.id.mobile_tv_show_category_content_main_container)
            .apply {
                setGlobalDispatchKeyListener(onHandlerKeyListener)
                requestFocus()
            }

        initViews()

        pageTitle?.text = viewModel.tvSHowModel.selectedSubCategory.name
        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                // A RefreshScreenEvent for another navigation item detaches the listener before
                // navigating, so this fragment gets no more events.
                if (event is TvShowEvent.RefreshScreenEvent) {
                    if (event.value != getFragmentNavigationItemIdentification()) {
                        viewModel.setUiActionChangeListener(null)
                        goingAnotherFeature = false
                        router?.moveTo(event.value, true)
                    }
                } else if (event is TvShowEvent.RefreshModelEvent) {
                    // The grid is rebuilt before observing, so the observer fills the new
                    // adapter's rows.
                    setUpGrid()
                    pageTitle?.let {
                        it.text = viewModel.tvSHowModel.selectedSubCategory.showedName(
                            allCategoryName = it.context.getString(R.string.all_tv_shows_header),
                            lastAddedCategoryName = it.context.getString(R.string.last_added_caption),
                            featuredCarouselMoviesName = it.context.getString(R.string.carousel_featured_tv_shows_header)
                        )
                    }
                    // viewLifecycleOwner throws while there is no view, so the observer is
                    // attached only while the view exists. Registering the same observer with the
                    // same owner again does not add a second subscription.
                    if (this@MobileTvShowCategoryContentFragment.view != null) startObserve()
                }
            }
        })
        // Runs after the listener is registered, so events raised during initialization are
        // received.
        doInitialize()
    }

    /**
     * Sends CATEGORY_CONTENT as the initial state only on a cold start; otherwise it sends null.
     */
    private fun doInitialize() {
        var initialFeature: TvShowModel.GlobalTvShowModelState? =
            TvShowModel.GlobalTvShowModelState.CATEGORY_CONTENT
        if (router?.isColdStart != null && router?.isColdStart == true) {
            initialFeature = TvShowModel.GlobalTvShowModelState.CATEGORY_CONTENT
        } else {
            initialFeature = null
        }
        viewModel.doInitialAction(true, initialFeature)
    }

    /**
     * The progress bar is shown and the list is hidden until setUpNoContentIfNeeded decides what
     * to show.
     */
    private fun initViews() {
        view?.apply {
            backButton = findViewById(R.id.mobile_tv_show_category_content_fragment_back_button)
            pageTitle = findViewById(R.id.mobile_tv_show_category_content_fragment_page_title)

            parentRecycler = findViewById(R.id.mobile_tv_show_category_content_recycler)
            noContentView =
                findViewById(R.id.mobile_tv_show_category_content_no_content)
            progressBar =
                findViewById<ProgressBar>(R.id.mobile_tv_show_category_content_progress_bar_view)?.apply { isVisible = true }
            parentRecycler?.isVisible = false
            setUpButtons()
        }
    }

    private fun setUpButtons() {
        // context!! holds here because this runs from onViewCreated, while the fragment is
        // attached.
        val chevronIcon: Drawable? = context!!.getDrawable(
            R.drawable.ic_chevron_left_white_24dp
        )
        if (chevronIcon != null) backButton?.setCompoundDrawablesWithIntrinsicBounds(
            chevronIcon,
            null,
            null,
            null
        )

        backButton?.setOnClickListener(onBackClickListener)
    }

    private fun startObserve() {
        viewModel.linkTvShowSubCategoryPageLiveData().observe(
            viewLifecycleOwner,
            categoryPageContentObserver
        )
    }

    /**
     * The rows are the main category's subcategories in their order, followed by the main category
     * itself as the last row.
     */
    private fun setUpGrid() {
        val data = viewModel.tvSHowModel.selectedMainCategory
        val displayMetrics = DisplayMetrics()
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
            displayMetrics
        )
        // The screen size in pixels is passed to the adapter.
        val height = displayMetrics.heightPixels
        val categories = arrayListOf<TvShowCategory>()
        val selectedMainCategory = data.also { it1 -> it1.subCategories?.let { sub -> categories.addAll(sub) } }
        categories.add(selectedMainCategory)
        if (categories!!.isEmpty()) {
            setUpNoContent()
        }
        // Row of the previously shown adapter that matches the selected category
        val positionShift: Int? =
            if (router?.previousNavItem == NavigationItems.TV_SHOW) {
                0
            } else {
                if (viewModel.tvSHowModel.selectedSubCategory.id == viewModel.tvSHowModel.selectedMainCategory.id) {
                    parentAdapter?.parents?.indexOfFirst { parent ->
                        parent.category.id == viewModel.tvSHowModel.selectedMainCategory.id
                    }
                } else {
                    parentAdapter?.parents?.indexOfFirst { parent ->
                        parent.category.id == viewModel.tvSHowModel.selectedSubCategory.id
                    } ?: 0
                }
            }
        parentAdapter = MobileVodParentPagingAdapter(
            categories.map { MobileVodParentModel(category = it) },
            gridEventListener,
            height,
            displayMetrics.widthPixels,
            object : SimplePagingEventListener {
                // The adapter's page index is converted to a start page with SIZE, and
                // validatingKey is sent with the request so it can return with the result.
                override fun doLoad(page: Int, validatingKey: Int) {
                    val startPage = getStartPagePositionSubStyled(page, SIZE)
                    viewModel.onAction(
                        TvShowAction.RequestContentForCategories(
                            startPage,
                            true,
                            false,
                            validatingKey
                        )
                    )
                }
            },
            positionShift ?: 0,
            SIZE
        )
        parentRecycler?.apply {
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = parentAdapter
            // Tells the RecyclerView that adapter changes do not change its own size.
            setHasFixedSize(true)
        }
    }

    /**
     * Posted so that pending adapter updates have been applied before itemCount is read.
     */
    private fun setUpNoContentIfNeeded() {
        parentRecycler?.post {
            // The elvis binds before ==, so a missing adapter counts as zero rows and shows the
            // no-content view.
            if (parentAdapter?.itemCount ?: 0 == 0) {
                setUpNoContent()
            } else {
                progressBar?.isVisible = false
                noContentView?.isVisible = false
                parentRecycler?.isVisible = true
            }
        }
    }

    /**
     * Hides the progress bar and the list, and shows only the "no content" text.
     */
    private fun setUpNoContent() {
        progressBar?.isVisible = false
        parentRecycler?.isVisible = false
        noContentView?.isVisible = true
    }

    /**
     * Runs only when the adapter has as many rows as the map has entries. It then drops rows whose
     * children are null or empty; for example, three rows with one empty keep two. The list is
     * redrawn only if at least one row remains.
     */
    private fun validateContent(data: Map<Int, List<Vod>>) {
        if (parentAdapter != null && parentAdapter!!.itemCount == data.size) {
            val list = parentAdapter?.parents
                ?.filter { it.children?.isNotEmpty() == true }

            parentAdapter?.parents = list ?: emptyList()
            if (list?.isNotEmpty() == true) parentAdapter?.notifyDataSetChanged()

            setUpNoContentIfNeeded()
        }
    }

    override fun onDestroyView() {
        // Removed before super so viewLifecycleOwner is still available; this stops the observer
        // from touching views after they are gone.
        viewModel.linkTvShowSubCategoryPageLiveData().removeObservers(this.viewLifecycleOwner)
        super.onDestroyView()
    }

    /**
     * All three back routes end here; the view model decides where to go.
     */
    private fun onBackPressed() {
        viewModel.onAction(TvShowAction.OnBackAction(null))
    }

    companion object {
        /**
         * Page size used for page-to-position conversion in the observer and doLoad, and passed to
         * the adapter.
         */
        const val SIZE: Int = 5
    }
}
