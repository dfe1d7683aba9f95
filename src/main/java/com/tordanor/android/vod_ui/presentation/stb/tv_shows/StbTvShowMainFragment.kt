/*
 * Builds the TV box TV-show home screen: a horizontal featured carousel above a vertical list of
 * category rows. After wiring the views, it registers a UI event listener and calls
 * doInitialAction. A RefreshModelEvent requests the categories and starts observing two LiveData
 * streams, the category list and the main-page content keyed by category id, and the featured
 * carousel is filled from the latter. Card buttons, category clicks and back all become
 * TvShowAction messages. onStart and onStop switch the view model between its default and stub
 * strategies.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows

import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.TV_SHOW_GROUP
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.vod_core.showedName
import com.tordanor.android.vod_core.tv_show.TvShowModel.GlobalTvShowModelState
import com.tordanor.android.vod_core.tv_show.entity.FEATURED_CAROUSELS_TV_SHOW_CATEGORY_ID
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.rows.StbTvShowFeatureRowPresenter
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

/**
 * STB TV shows main page: the featured carousel on top (play or preview a show) and the TV-show
 * categories below; a category opens its subcategories, or its list when it has none. The TV box
 * twin of MobileTvShowMainFragment.
 */
class StbTvShowMainFragment : StbBaseMvvmFragment<StbTvShowViewModel>() {

    private var progressBar: ProgressBar? = null
    private var noContentView: TextView? = null
    private var featuredGrid: HorizontalGridView? = null
    private var categoriesView: RecyclerView? = null
    private var featuredAdapter: ArrayObjectAdapter? = null
    /**
     * Backs categoriesAdapter. Each list emission replaces it wholesale, and it never holds the
     * featured carousel category.
     */
    private var categories: List<TvShowCategory> = emptyList()

    override fun provideViewModel(): StbTvShowViewModel = ViewModelProvider(this, viewModelFactory).get(StbTvShowViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.stb_tv_show_main_fragment

    override fun getFragmentNavigationItemIdentification() = NavigationItems.TV_SHOW

    /**
     * Injection comes before super.onCreate so injected members exist when the base class's
     * onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent)
            .provideStbComponent() as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems = fragmentNavigationItemIdentification

            // The router's back key goes straight to the view model and is always reported as
            // consumed.
            override fun onBackPressed(): Boolean {
                viewModel.onAction(TvShowAction.OnBackAction(null))
                return true
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.stb_tv_show_main_progress_bar)
        noContentView = view.findViewById(R.id.stb_tv_show_main_no_content)
        featuredGrid = view.findViewById(R.id.stb_tv_show_main_featured)
        categoriesView = view.findViewById(R.id.stb_tv_show_main_categories)
        categoriesView?.layoutManager = LinearLayoutManager(view.context)
        // categoriesAdapter is a property created with the fragment, so it already exists when it
        // is attached here.
        categoriesView?.adapter = categoriesAdapter

        // The presenter gets two callbacks, one opening the player (play = true) and one opening
        // the preview. It also gets topKeyListener so that UP from a card can reach the navigation
        // bar.
        featuredAdapter = ArrayObjectAdapter(StbTvShowFeatureRowPresenter(viewFabric.stbBaseViewPainter,
            { openFeatured(it, true) }, { openFeatured(it, false) }, topKeyListener))
        featuredGrid?.adapter = ItemBridgeAdapter(featuredAdapter)

        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                if (event is TvShowEvent.RefreshScreenEvent) {
                    if (event.value != fragmentNavigationItemIdentification) {
                        viewModel.setUiActionChangeListener(null)
                        goingAnotherFeature = false
                        router?.moveTo(event.value, true)
                    }
                } else if (event is TvShowEvent.RefreshModelEvent) {
                    // Each model refresh asks for the categories again and, while a view exists,
                    // starts observing.
                    viewModel.onAction(TvShowAction.RequestCategoriesAction(true))
                    if (this@StbTvShowMainFragment.view != null) startObserve()
                }
            }
        })
        // The one-shot cold-start flag is taken here, as on the phone, so the screens opened from this one keep their state.
        val isColdStart = router?.isColdStart == true
        val isBackFromTvShows = TV_SHOW_GROUP.contains(router?.previousNavItem)
        // MAIN is requested on a cold start or when arriving from outside TV_SHOW_GROUP. Returning
        // from another TV-show screen without a cold start passes null.
        viewModel.doInitialAction(true, GlobalTvShowModelState.MAIN.takeIf { isColdStart || !isBackFromTvShows })
    }

    private fun startObserve() {
        viewModel.linkCategoryListLiveData().observe(viewLifecycleOwner) { list ->
            if (list == null) return@observe
            progressBar?.visibility = View.GONE
            categories = list.filter { it.id != FEATURED_CAROUSELS_TV_SHOW_CATEGORY_ID }
            categoriesAdapter.notifyDataSetChanged()
            // The check uses the unfiltered list, so a list holding only the featured category
            // hides the message yet shows no rows.
            noContentView?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            if (list.any { it.id == FEATURED_CAROUSELS_TV_SHOW_CATEGORY_ID }) {
                // Main-page content is requested only when the featured category exists, and it
                // feeds the observer below.
                viewModel.onAction(TvShowAction.RequestContentForCategories(0, false, true, 0))
            }
            // Posted so it runs once the rows are laid out. Focus is not taken while the
            // navigation bar holds it.
            categoriesView?.post { if (router?.isNavBarFocused != true) categoriesView?.getChildAt(0)?.requestFocus() }
        }
        viewModel.linkTvShowMainPageLiveData().observe(viewLifecycleOwner) { triple ->
            val featured = triple?.second?.get(FEATURED_CAROUSELS_TV_SHOW_CATEGORY_ID)?.filterIsInstance<TvShow>()
            // A missing or empty featured entry leaves the carousel as it was.
            if (featured.isNullOrEmpty()) return@observe
            // A null diff callback makes ArrayObjectAdapter replace all items.
            featuredAdapter?.setItems(featured, null)
            featuredGrid?.visibility = View.VISIBLE
        }
    }

    /** The clicked button's card gives the show. */
    private fun openFeatured(button: View, play: Boolean) {
        // Returns when the button is not inside a carousel card. featuredGrid!! holds after that,
        // because a null grid has already returned here.
        val card = featuredGrid?.findContainingItemView(button) ?: return
        val tvShow = featuredAdapter?.get(featuredGrid!!.getChildAdapterPosition(card)) as? TvShow ?: return
        // A show blocked by ACL only shows the blocked dialog and is not opened.
        if (tvShow.isBlockedByAcl) {
            DialogFactory.showContentBlocked(tvShow.name, requireContext(), layoutInflater, false, viewFabric.stbBaseViewPainter)
            return
        }
        val model = viewModel.tvSHowModel
        // The featured type pages the carousel's shows, so the clicked show is among them.
        val state = if (play) GlobalTvShowModelState.PLAYER(SourceDataType.FeaturedTvShowType) else GlobalTvShowModelState.PREVIEW(SourceDataType.FeaturedTvShowType)
        // Keeps the current main and sub categories, and names this screen as the origin.
        viewModel.onAction(TvShowAction.UpdateModelAction(state, null, tvShow, null, false, null,
            fragmentNavigationItemIdentification, false, model.selectedMainCategory, model.selectedSubCategory))
    }

    private fun openCategory(category: TvShowCategory) {
        // A category with null or empty subcategories opens its list directly; any other opens
        // CATEGORY_CONTENT. The category is passed as both main and sub category.
        val state = if (category.subCategories.isNullOrEmpty()) GlobalTvShowModelState.LIST(SourceDataType.DefaultType)
        else GlobalTvShowModelState.CATEGORY_CONTENT
        viewModel.onAction(TvShowAction.UpdateModelAction(state, null, null, null, false, null,
            fragmentNavigationItemIdentification, false, category, category))
    }

    /**
     * Rows are text views built in code. They are focusable, use a chevron background, are painted
     * by the shared painter and share topKeyListener. Padding is given in raw pixels.
     */
    private val categoriesAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val item = AppCompatTextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                gravity = Gravity.CENTER_VERTICAL
                isFocusable = true
                setPadding(24, 16, 24, 16)
                setBackgroundResource(R.drawable.stb_ic_chevron_right_selector)
                setOnKeyListener(topKeyListener)
            }
            viewFabric.stbBaseViewPainter.paintTextColorFocusInButtonsUnfocusSecondary(item)
            return object : RecyclerView.ViewHolder(item) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val category = categories[position]
            val context = holder.itemView.context
            (holder.itemView as AppCompatTextView).text = category.showedName(null,
                context.getString(R.string.last_added_tv_shows_header),
                context.getString(R.string.carousel_featured_tv_shows_header),
                context.getString(R.string.all_tv_shows_header))
            // The click listener is set on every bind, so a recycled row opens the category it
            // currently shows.
            holder.itemView.setOnClickListener { openCategory(category) }
        }

        override fun getItemCount(): Int = categories.size
    }

    /** UP from the carousel, or from the first category without a carousel, shows the navigation bar. */
    private val topKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
            val inCarousel = featuredGrid?.findContainingItemView(v) != null
            val firstCategory = categoriesView?.getChildAdapterPosition(v) == 0 && featuredGrid?.visibility != View.VISIBLE
            if (inCarousel || firstCategory) {
                router?.showNavigationBar()
                return@OnKeyListener true
            }
        }
        // Other keys, and UP from other rows, return false so default focus movement applies.
        false
    }

    override fun onStart() {
        // The default strategy is set before super.onStart. onStop switches to the stub strategy
        // only when goingAnotherFeature is true.
        viewModel.setDefaultStrategy()
        super.onStart()
    }

    override fun onStop() {
        if (goingAnotherFeature) viewModel.setStubStrategy()
        super.onStop()
    }
}
