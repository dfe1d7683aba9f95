/*
 * Shows movie categories as a vertical list of rows, each row holding its own horizontally paged
 * content, and turns taps in those rows into navigation actions on the view model. On view
 * creation the fragment shows a progress bar, registers a UI event listener and asks the view
 * model for its initial action. A RefreshModelEvent requests the categories and starts two
 * observers. The category list builds the row adapter, and each content page fills rows that are
 * still empty and marks the page loaded. When the page holding the remembered row arrives, the
 * outer and inner lists scroll back to the earlier selection, and the progress bar, list and
 * no-content message are switched accordingly.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.MOVIE_GROUP
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.vod_core.entity.EmptyVodObject
import com.tordanor.android.vod_core.movies.MoviesModel.GlobalMoviesModelState.CATEGORY_CONTENT
import com.tordanor.android.vod_core.movies.MoviesModel.GlobalMoviesModelState.LIST
import com.tordanor.android.vod_core.movies.MoviesModel.GlobalMoviesModelState.MAIN_PAGE
import com.tordanor.android.vod_core.movies.MoviesModel.GlobalMoviesModelState.PREVIEW
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodFragment
import com.tordanor.android.vod_ui.presentation.mobile.common.VodEventListener
import com.tordanor.android.vod_ui.presentation.mobile.common.adapters.MobileVodParentPagingAdapter
import com.tordanor.android.vod_ui.presentation.mobile.common.adapters.MobileVodParentPagingAdapter.ViewHolder
import com.tordanor.android.vod_ui.presentation.mobile.common.entity.MobileVodParentModel
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

/**
 * The view model comes from provideViewModel, and the base class exposes it as viewModel.
 */
class MobileMoviesMainFragment : MobileBaseMvvmFragment<MobileMoviesViewModel>() {

    /**
     * These three views are looked up in initViews and stay null until then, so every access goes
     * through a safe call.
     */
    private var parentMovieRecycler: RecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var noContentView: AppCompatTextView? = null

    /**
     * Receives clicks from inside the rows and resolves each click to the parent row model and,
     * for chooseVod, the child item at the clicked position.
     */
    private var gridEventListener: VodEventListener = object : VodEventListener {
        override fun chooseVod(view: View) {
            // The tapped item sits two levels below a view inside a parent row item, so its
            // grandparent is used to find the outer holder.
            val parentViewHolder = view.parent.parent
            val recyclerView = parentMovieRecycler
            val holder = recyclerView?.findContainingViewHolder(parentViewHolder as View)
            val vodViewHolder = holder as ViewHolder

            // The position inside the row's inner RecyclerView indexes the row's children, and the
            // outer holder's adapterPosition indexes the parent models.
            val vodItemPosition = vodViewHolder.recyclerView.getChildAdapterPosition(view)
            val parentModelItem = parentMovieAdapter?.parents?.run { get(vodViewHolder.adapterPosition) }
            val vod = parentModelItem?.children?.get(vodItemPosition)

            // An unblocked Movie opens PREVIEW with the row's category as both main and sub
            // category, and a blocked one only shows the content-blocked dialog.
            if (vod is Movie) {
                if (!vod.isBlockedByAcl) {

                    viewModel.onAction(MovieAction.UpdateModelState(state = PREVIEW(SourceDataType.DefaultType, resources.getString(R.string.more_like_this), resources.getString(R.string.no_more_like_this)),
                        mainCategory = parentModelItem!!.category as MovieCategory,
                        subCategory = parentModelItem.category as MovieCategory,
                        movie = vod,
                        null,
                        newGlobalMovieStackItem = NavigationItems.VOD,
                        true,
                        false))
                } else {
                    DialogFactory.showContentBlocked(vod.name, requireContext(), layoutInflater, true)
                }

            } else if (vod is MovieCategory) {

                // A MovieCategory child opens LIST with the row category as main category and the
                // tapped child as sub category.
                viewModel.onAction(MovieAction.UpdateModelState(state = LIST(SourceDataType.DefaultType, resources.getString(R.string.more_like_this), resources.getString(R.string.no_more_like_this)),
                    mainCategory = parentModelItem!!.category as MovieCategory,
                    subCategory = vod,
                    null,
                    null,
                    newGlobalMovieStackItem = NavigationItems.VOD,
                    true,
                    false))
            }
        }

        // The "see all" view lies directly inside a parent row item, so the outer holder is found
        // from the view itself. A missing holder or model ends the call.
        override fun seeAllEvent(view: View) {
            val holder = parentMovieRecycler?.findContainingViewHolder(view)
            if (holder == null) return

            val parentModelItem = parentMovieAdapter?.parents?.run { get(holder.adapterPosition) }
            if (parentModelItem == null) return

            val subCategories = (parentModelItem.category as MovieCategory).subCategories
            // A row category without sub-categories (null or empty) opens a flat LIST, and one
            // that has them opens CATEGORY_CONTENT. Both pass the row category as main and sub
            // category.
            if (subCategories == null || subCategories.isEmpty()) {

                viewModel.onAction(MovieAction.UpdateModelState(state = LIST(SourceDataType.DefaultType, resources.getString(R.string.more_like_this), resources.getString(R.string.no_more_like_this)),
                    mainCategory = parentModelItem.category as MovieCategory,
                    subCategory = parentModelItem.category as MovieCategory,
                    null,
                    null,
                    newGlobalMovieStackItem = NavigationItems.VOD,
                    true,
                    false))
            } else {
                viewModel.onAction(MovieAction.UpdateModelState(state = CATEGORY_CONTENT,
                    mainCategory = parentModelItem.category as MovieCategory,
                    subCategory = parentModelItem.category as MovieCategory,
                    null,
                    null,
                    newGlobalMovieStackItem = NavigationItems.VOD,
                    true,
                    false))
            }
        }
    }

    /**
     * Rebuilt by initRecycler on every category list emission. Until the first one, the click
     * handlers find no parent model and do nothing.
     */
    private var parentMovieAdapter: MobileVodParentPagingAdapter? = null

    /**
     * Scoped to this fragment, so the model lives as long as the fragment and not the activity.
     */
    override fun provideViewModel(): MobileMoviesViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileMoviesViewModel::class.java)
    }

    override fun injectComponents() {
        val tordanorAppComponent = activity?.application as AppTordanor
        // Both casts throw if the application or the VOD component is of another type.
        val component = (tordanorAppComponent.subComponents.vodComponent as VodSubcomponent).provideMobileComponent() as MobileVodFragmentSubcomponent
        component.inject(this)
    }

    override fun provideOutSideEventManager() {
        // Reports this fragment's navigation identity and forwards logo changes to the parent, but
        // only when the parent is a MobileVodFragment.
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onOutsideLogoChanged() {
                val mobileVodFragment = parentFragment as? MobileVodFragment
                mobileVodFragment?.onLogoChanged()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_movies_main_fragment
    }

    /**
     * The RefreshScreenEvent check compares against this value, so any other navigation item in
     * such an event moves the router away.
     */
    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.NO_NAVIGATION

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is registered before doInitialize, so it is in place for events that follow
        // the initial action.
        initViews()
        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is MovieEvent.RefreshScreenEvent) {
                    // Before moving, the listener is detached, so no further events reach this
                    // fragment while the router switches features.
                    if (event.value != getFragmentNavigationItemIdentification()) {
                        viewModel.setUiActionChangeListener(null)
                        isGoingAnotherFeature = false
                        router?.moveTo(event.value, true)
                    }
                } else if (event is MovieEvent.RefreshModelEvent) {
                    viewModel.onAction(MovieAction.RequestCategoriesAction(isNeedLastAddedCategory = true))

                    // Observing starts only while the fragment has a view, because the observers
                    // are bound to viewLifecycleOwner.
                    if (this@MobileMoviesMainFragment.view != null) startObserve()
                }
            }
        })

        doInitialize()
    }

    /**
     * Decides whether the view model starts from MAIN_PAGE. For example, needClearData true gives
     * false, resets the parent's flag and passes MAIN_PAGE. With no MobileVodFragment parent,
     * needClearData is null and only MOVIE_GROUP membership of the previous item counts.
     */
    private fun doInitialize() {
        val mobileVodFragment = parentFragment as? MobileVodFragment
        val needClearData = mobileVodFragment?.isNeedClearingData()
        val isPreviousFeatureEqualsMovie = if (needClearData == true) {
            false
        } else {
            MOVIE_GROUP.contains(router?.previousNavItem)
        }

        if (!isPreviousFeatureEqualsMovie) {
            mobileVodFragment?.setIsNeedClearingData(false)
        }

        // When returning from a movie feature, takeIf yields null instead of MAIN_PAGE.
        viewModel.doInitialAction(MAIN_PAGE.takeIf { !isPreviousFeatureEqualsMovie }, isRequestDataEnable = true)
    }

    private fun initViews() {
        parentMovieRecycler = view?.findViewById(R.id.mobile_movies_main_recycler)
        noContentView = view?.findViewById(R.id.mobile_movies_main_no_content)
        progressBar = view?.findViewById(R.id.mobile_movies_main_progress_bar_view)
        // The progress bar stays visible and the list hidden until content or the no-content state
        // replaces them.
        progressBar?.visibility = VISIBLE
        parentMovieRecycler?.visibility = GONE
    }

    /**
     * Builds a new adapter over one parent model per category and gives it the screen size for
     * laying out rows.
     */
    private fun initRecycler(movieCategories: List<MovieCategory>) {
        val metrics = DisplayMetrics()
        val windowService = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowService.defaultDisplay.getMetrics(metrics)

        val height = metrics.heightPixels
        // When coming back from a movie feature, the row of the selected main category becomes the
        // target. If that id is absent, indexOfFirst gives -1, which is passed on as the target
        // unchanged.
        val needScrollToPosition = if (MOVIE_GROUP.contains(router?.previousNavItem)) {
            movieCategories.indexOfFirst { viewModel.model.selectedMainCategory.id == it.id }
        } else {
            0
        }

        val categories = movieCategories.map { MobileVodParentModel(category = it) }
        parentMovieAdapter = MobileVodParentPagingAdapter(
            parents = categories,
            eventListener = gridEventListener,
            windowsHeight = height,
            windowsWidth = metrics.widthPixels,
            pagingEventListener = object : SimplePagingEventListener {
                // The adapter asks for pages by number, and getStartPagePositionSubStyled turns
                // the page number into a start position using the same rowPageSize the adapter
                // got. validatingKey is passed through to the request unchanged.
                override fun doLoad(page: Int, validatingKey: Int) {
                    val scrollPosition = getStartPagePositionSubStyled(page, viewModel.model.rowPageSize)

                    viewModel.onAction(
                        MovieAction.RequestPageContentForCategories(
                            startPosition = scrollPosition,
                            isNeedSeeAllButton = true,
                            isMainCategories = true,
                            validatingKey = validatingKey
                        )
                    )
                }
            },
            targetPosition = needScrollToPosition,
            pageSize = viewModel.model.rowPageSize,
            isFCEnable = featureChecker?.isFeaturedEnabled ?: false,
        )
        // Setting the adapter here replaces any adapter built by an earlier emission.
        parentMovieRecycler?.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = parentMovieAdapter
        }
    }

    private fun startObserve() {
        // A null list is ignored. An empty list still installs an empty adapter and then shows the
        // no-content message.
        viewModel.linkCategoryListLiveData().observe(viewLifecycleOwner) {
            if (it != null) {
                initRecycler(it)

                if (it.isEmpty()) {
                    setUpNoContent()
                }
            }
        }
        // first is the page number, second maps category ids to their content for that page, and
        // third goes back into updatePageState together with the page.
        viewModel.linkMoviesMainPageLiveData().observe(viewLifecycleOwner) { triple ->
            if (triple != null) {
                var needShowContent = true

                // On page 0 an empty list for allCategory's id clears the adapter and shows no
                // content. A missing key gives a null size and falls through to normal handling.
                if (triple.first.toInt() == 0) {
                    val subCategory = triple.second[viewModel.model.allCategory.id]
                    val listSubCategoryContent = subCategory?.size
                    if (listSubCategoryContent != null && listSubCategoryContent == 0) {
                        parentMovieAdapter?.clearData()

                        setUpNoContent()
                        needShowContent = false
                    }
                }

                if (needShowContent) {

                    // Entries whose id matches no row are skipped.
                    triple.second.forEach { entry ->
                        val indexOfCategory = parentMovieAdapter?.parents?.indexOfFirst {
                            entry.key == it.category.id
                        } ?: -1

                        if (indexOfCategory == -1) return@forEach

                        val categoryModel = parentMovieAdapter?.parents?.get(indexOfCategory)
                        // Only rows whose children are still null get filled, so later emissions
                        // never overwrite a filled row. An empty list becomes a single
                        // EmptyVodObject, which keeps the row from staying null.
                        if (categoryModel?.children == null) {
                            if (entry.value.isNotEmpty()) {
                                categoryModel?.children = entry.value
                            } else {
                                categoryModel?.children = listOf(EmptyVodObject())
                            }
                            parentMovieAdapter?.notifyItemChanged(indexOfCategory)
                        }
                    }

                    // Marks this page loaded so the adapter will not ask for it again.
                    parentMovieAdapter?.updatePageState(triple.first.toInt(), PageState.LOADED, triple.third.toInt())

                    val targetPosition = parentMovieAdapter?.targetPosition ?: 0

                    // Restoring the scroll position waits for the page that contains the target
                    // row, so the row's content is already set when the list scrolls.
                    if (getPageByPosition(targetPosition, viewModel.model.rowPageSize) == triple.first.toInt()) {
                        parentMovieRecycler?.scrollToPosition(targetPosition)

                        val selectedCategory = viewModel.model.selectedMainCategory
                        val selectedSubCategory = viewModel.model.selectedSubCategory
                        val needScrollPosition = if (MOVIE_GROUP.contains(router?.previousNavItem)) {
                            val needFindId: Int?
                            val indexOfItem = if (selectedCategory.id != selectedSubCategory.id) {
                                needFindId = selectedSubCategory.id
                                triple.second[viewModel.model.selectedMainCategory.id]?.indexOfFirst {
                                    it.id == needFindId
                                }
                            } else {
                                val selectedMovie = viewModel.model.selectedMovie
                                needFindId = selectedMovie?.id
                                triple.second[viewModel.model.selectedMainCategory.id]?.indexOfFirst {
                                    it.id == needFindId
                                }
                            }

                            // The elvis only covers a missing main-category entry. An id that is
                            // not found still gives -1 from indexOfFirst.
                            indexOfItem ?: 0
                        } else {
                            0
                        }
                        // Posted because the target row's holder exists only after the outer
                        // scroll has been laid out. If it is still not bound, the safe cast yields
                        // null and the inner list does not scroll.
                        parentMovieRecycler?.post {
                            val viewHolder = parentMovieRecycler?.findViewHolderForAdapterPosition(targetPosition)
                            (viewHolder as? ViewHolder)?.recyclerView?.scrollToPosition(needScrollPosition)
                        }

                        // Reached only on the page that holds the target row, so that page decides
                        // whether the list or the no-content message is shown.
                        setUpNoContentIfNeeded()
                    }
                }
            }
        }

    }

    /**
     * Posted so the item count is read after pending adapter updates. Zero items shows the
     * message, and any other count shows the list and hides both the progress bar and the message.
     */
    private fun setUpNoContentIfNeeded() {
        parentMovieRecycler?.post {
            val itemCount = parentMovieAdapter?.itemCount ?: 0
            if (itemCount == 0) {
                setUpNoContent()
            } else {
                progressBar?.visibility = GONE
                noContentView?.visibility = GONE
                parentMovieRecycler?.visibility = VISIBLE
            }
        }
    }

    /**
     * Hides both the progress bar and the list, leaving only the message.
     */
    private fun setUpNoContent() {
        progressBar?.visibility = GONE
        parentMovieRecycler?.visibility = GONE
        noContentView?.visibility = VISIBLE
    }

    /**
     * Removes the observers of both LiveData objects for this view's owner before the base class
     * tears the view down.
     */
    override fun onDestroyView() {
        viewModel.linkCategoryListLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkMoviesMainPageLiveData().removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }
}
