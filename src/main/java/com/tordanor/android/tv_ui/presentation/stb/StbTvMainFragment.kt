/*
 * Shows the live TV channel categories on a TV box as a vertical list of focusable text rows.
 * Clicking a row asks StbTvViewModel to open that category's LIST state, and the search button
 * opens SEARCH with viewModel.model.allCategory. The list comes from the view model's LiveData, is
 * redrawn in full on each change, and focus then moves to the first row. Events from the view
 * model either route to another screen or re-attach the observer. The view model's strategy is set
 * to default on start and to the stub on stop when leaving the feature.
 */
package com.tordanor.android.tv_ui.presentation.stb

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.showedName
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presenter.di.TvSubComponent

import javax.inject.Inject

/**
 * STB live TV main screen: the channel categories, each opening its channel list, and a search
 * button. The TV box twin of MobileTvMainFragment's category rows.
 */
class StbTvMainFragment : StbBaseMvvmFragment<StbTvViewModel>() {

    @Inject
    lateinit var globalTimer: GlobalTimer

    private lateinit var categoriesView: RecyclerView
    /**
     * Backing list of categoriesAdapter; categoriesObserver replaces it whole, and it stays empty
     * until the first value arrives.
     */
    private var categories: List<TvCategory> = emptyList()

    /**
     * Requires the application to be an AppTordanor and its TV component a TvSubComponent, or the
     * cast throws; injection runs before super.onCreate, so the injected fields are set before the
     * base class's onCreate starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ((activity?.application as AppTordanor).subComponents.getTvComponent() as TvSubComponent)
            .provideStbComponent()
            .inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * The provider is scoped to this fragment, so the same StbTvViewModel instance survives
     * configuration changes.
     */
    override fun provideViewModel(): StbTvViewModel = ViewModelProvider(this, viewModelFactory).get(StbTvViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.stb_tv_main_fragment

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.TV_MAIN_SCREEN

    /**
     * Back is turned into TvAction.OnBackAction and always reported as handled (true); the end of
     * maintenance reruns doInitialAction, which was skipped while maintenance ran.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()

            override fun onMaintenanceFinished() {
                doInitialAction()
            }

            override fun onResetLastSelectionLogic() {
            }

            override fun onBackPressed(): Boolean {
                viewModel.onAction(TvAction.OnBackAction)
                return true
            }
        }
        // With a null router the manager is created but never registered.
        outSideEventManager?.let { router?.setOutSideEventListener(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        categoriesView = view.findViewById(R.id.stb_tv_main_fragment_categories)
        categoriesView.layoutManager = LinearLayoutManager(view.context)
        categoriesView.adapter = categoriesAdapter
        view.findViewById<View>(R.id.stb_tv_main_fragment_search_btn).setOnClickListener {
            openState(TvModel.GlobalTvModelState.SEARCH, viewModel.model.allCategory)
        }

        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                // isGoingAnotherFeature is cleared before moving, so with the flag false onStop
                // does not switch to the stub strategy.
                if (event is TvEvent.RefreshScreenEvent && event.value != getFragmentNavigationItemIdentification()) {
                    isGoingAnotherFeature = false
                    router?.moveTo(event.value, false)
                } else if (event is TvEvent.RefreshModelEvent && this@StbTvMainFragment.view != null) {
                    startObserve()
                }
            }
        })
        // Loading is requested first, then the LiveData is observed; a value it already holds is
        // delivered once the view lifecycle is at least started.
        doInitialAction()
        startObserve()
    }

    /** Nothing loads while the data update runs; onMaintenanceFinished calls this again. */
    private fun doInitialAction() {
        // Comparing with false also skips loading when router is null.
        if (router?.isMaintenanceInProgress() == false) {
            // On a cold start the view model is told to begin at MAIN_SCREEN; otherwise null is
            // passed and the state is left to the view model.
            viewModel.doInitialAction(if (router?.isColdStart() == true) TvModel.GlobalTvModelState.MAIN_SCREEN else null, true)
        }
    }

    private fun openState(state: TvModel.GlobalTvModelState, category: TvCategory) {
        // Passes the target state and category together with this screen's navigation item and
        // fixed flags.
        viewModel.onAction(TvAction.UpdateModelAction(state, category, null, null, getFragmentNavigationItemIdentification(), true, false, false))
    }

    /**
     * A null list shows as empty. The focus request is posted so it runs after the new layout;
     * with no rows getChildAt(0) is null and nothing takes focus.
     */
    private val categoriesObserver = Observer<List<TvCategory>?> { list ->
        categories = list.orEmpty()
        categoriesAdapter.notifyDataSetChanged()
        categoriesView.post { categoriesView.getChildAt(0)?.requestFocus() }
    }

    private fun startObserve() {
        // LiveData ignores a second observe with the same observer and owner, so repeated
        // RefreshModelEvents do not duplicate delivery.
        viewModel.linkCategoryListLiveData().observe(viewLifecycleOwner, categoriesObserver)
    }

    private val categoriesAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Rows are built in code: full width, focusable, with the STB button selector as
            // background so D-pad focus shows the highlight; padding is in raw pixels (24
            // horizontal, 16 vertical), not dp.
            val item = AppCompatTextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                gravity = Gravity.CENTER_VERTICAL
                isFocusable = true
                setPadding(24, 16, 24, 16)
                setBackgroundResource(R.drawable.stb_tv_button_selector)
                setTextColor(0xFFFFFFFF.toInt())
            }
            return object : RecyclerView.ViewHolder(item) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val category = categories[position]
            val context = holder.itemView.context
            (holder.itemView as AppCompatTextView).text = category.showedName(null,
                context.getString(R.string.all_category_caption),
                context.getString(R.string.others_category_caption),
                context.getString(R.string.featured_carousel_tv_channels_caption))
            // Set on every bind, so a recycled row opens the category it now shows.
            holder.itemView.setOnClickListener { openState(TvModel.GlobalTvModelState.LIST, category) }
        }

        override fun getItemCount(): Int = categories.size
    }

    override fun onStart() {
        // The default strategy is set before super.onStart runs.
        viewModel.setDefaultStrategy()
        super.onStart()
    }

    override fun onStop() {
        // The stub strategy is set only when leaving for another feature; any other stop keeps the
        // default.
        if (isGoingAnotherFeature) viewModel.setStubStrategy()
        super.onStop()
    }

    override fun onDestroyView() {
        // Detaches every observer registered with this view's lifecycle owner before super tears
        // the view down.
        viewModel.linkCategoryListLiveData().removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }
}
