/*
 * Hosts the video-on-demand section: three tab labels (movies, TV shows, search) and a container
 * that shows one child fragment at a time. A tab click runs a moveTo method, which creates that
 * tab's fragment if needed, highlights the tab and asks the view model to switch state. The view
 * model answers with a RefreshModelEvent through the listener from setupUiListener, and
 * changeScreen then swaps the child fragment in. Per-tab cold-start flags decide whether the shown
 * child is told to clear its data. Listener setup waits until any maintenance reported by the
 * router has finished.
 */
package com.tordanor.android.vod_ui.presentation.mobile

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.tordanor.android.VodModel
import com.tordanor.android.VodModel.GlobalVodModelState
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getColorIdFromAttr
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesMainFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowMainFragment
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

class MobileVodFragment : MobileBaseMvvmFragment<MobileVodViewModel>() {

    private var tvShowTabView: AppCompatTextView? = null
    private var moviesTabView: AppCompatTextView? = null
    private var searchTabView: AppCompatTextView? = null

    private var appLogo: View? = null
    private var fragmentContainer: FrameLayout? = null
    private var currentTabView: AppCompatTextView? = null

    private var selectorDrawable: Drawable? = null

    private var moviesFragment: MobileMoviesMainFragment? = null
    private var tvShowFragment: MobileTvShowMainFragment? = null
    private var searchFragment: MobileVodSearchFragment? = null

    /**
     * True means the next time that tab is shown, the data-clearing flag is set to true. Example:
     * movies is shown (flag true, so clear; then false), then TV shows (movies reset to true), so
     * going back to movies clears again.
     */
    private var isColdStartForMovies = true
    private var isColdStartForTvShow = true
    private var isColdStartForSearch = true

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.VOD

    /**
     * Registers a callback with the router so it can ask which navigation item this is, report
     * logo changes and report the end of maintenance.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return this@MobileVodFragment.getFragmentNavigationItemIdentification()
            }

            override fun onOutsideLogoChanged() {
                refreshLogoPlaceholder()
            }

            // Runs the listener and tab setup that onViewCreated skipped while maintenance was in
            // progress.
            override fun onMaintenanceFinished() {
                setUpGlobalListener()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun provideViewModel(): MobileVodViewModel = ViewModelProvider(this, viewModelFactory).get(MobileVodViewModel::class.java)

    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent)
                .provideMobileComponent() as MobileVodFragmentSubcomponent)
                .inject(this)
    }

    override fun provideLayoutId() = R.layout.mobile_vod_main_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing featureChecker counts as both features disabled.
        viewModel.initMainData(featureChecker?.isMoviesEnable() == true, featureChecker?.isTvshowEnable() == true)
        // A cold start from the router sets the clearing flag and all three tab flags to true; a
        // null router counts as a warm start.
        if (router?.isColdStart == true) {
            viewModel.setIsNeedClearingData(true)
            setUpColdStart(true)
        } else {
            viewModel.setIsNeedClearingData(false)
            setUpColdStart(false)
        }
        selectorDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.mob_vod_tab_selector)
        viewFabric.getMobBaseViewPainter()
        initViews(view)
        // Must run after initViews, because setupTabState recolours the tab views found there.
        if (router?.isMaintenanceInProgress != true) {
            setUpGlobalListener()
        }
    }

    private fun setUpColdStart(isColdStart: Boolean) {
        isColdStartForMovies = isColdStart
        isColdStartForSearch = isColdStart
        isColdStartForTvShow = isColdStart
    }

    private fun initViews(view: View) {
        appLogo = view.findViewById(R.id.movie_app_logo_placeholder_view)
        refreshLogoPlaceholder()

        searchTabView = view.findViewById<AppCompatTextView>(R.id.mob_vod_search_tab)
        searchTabView?.setOnClickListener(searchTabClickListener)

        moviesTabView = view.findViewById<AppCompatTextView>(R.id.mob_vod_movies_tab)
        moviesTabView?.setOnClickListener(moviesTabClickListener)
        // A disabled feature hides its tab but leaves its click listener attached.
        moviesTabView?.apply { visibility = if (featureChecker?.isMoviesEnable() == true) View.VISIBLE else View.GONE }

        tvShowTabView = view.findViewById<AppCompatTextView>(R.id.mob_vod_tv_show_tab)
        tvShowTabView?.setOnClickListener(tvShowTabClickListener)
        tvShowTabView?.apply { visibility = if (featureChecker?.isTvshowEnable() == true) View.VISIBLE else View.GONE }

        fragmentContainer = view.findViewById<FrameLayout>(R.id.mob_main_vod_fragment_container)
    }

    /**
     * Sets the placeholder height to element 1 of the router's logo location, so a location of [x,
     * 120] gives a height of 120. A missing location gives a height of 0.
     */
    private fun refreshLogoPlaceholder() {
        appLogo?.let { placeholder ->
            val location = router?.getLogoLocation(false)
            val params = appLogo?.layoutParams as? ConstraintLayout.LayoutParams
            params?.height = location?.get(1) ?: 0
            placeholder.layoutParams = params
        }
    }

    /**
     * Restores the tab that matches the model's current state, so the view model's saved state
     * picks the tab again after the view is recreated.
     */
    private fun setUpGlobalListener() {
        setupUiListener()
        when (viewModel.vodModel.state) {
            GlobalVodModelState.MOVIES -> {
                moveToMovies()
            }
            GlobalVodModelState.TV_SHOW -> {
                moveToTvShow()
            }
            GlobalVodModelState.SEARCH -> {
                moveToSearch()
            }
        }
    }

    /**
     * Runs when the view model confirms a state change. It passes the tab's cold-start flag on as
     * the clearing flag, then clears that flag. Movies and TV shows re-arm each other's flag,
     * while search is re-armed only by setUpColdStart.
     */
    private fun changeScreen(state: GlobalVodModelState) {
        when (state) {
            GlobalVodModelState.MOVIES -> {
                setIsNeedClearingData(isColdStartForMovies)
                isColdStartForTvShow = true
                isColdStartForMovies = false

                // No transaction runs if the fragment is null. The moveTo methods create it before
                // asking the view model for the state.
                if (moviesFragment != null) setFragmentInContainer(fragmentContainer, moviesFragment as MobileMoviesMainFragment)
            }
            GlobalVodModelState.TV_SHOW -> {
                setIsNeedClearingData(isColdStartForTvShow)
                isColdStartForMovies = true
                isColdStartForTvShow = false

                if (tvShowFragment != null) setFragmentInContainer(fragmentContainer, tvShowFragment as MobileTvShowMainFragment)
            }
            GlobalVodModelState.SEARCH -> {
                setIsNeedClearingData(isColdStartForSearch)
                isColdStartForSearch = false

                if (searchFragment != null) setFragmentInContainer(fragmentContainer, searchFragment as MobileVodSearchFragment)
            }
        }
    }

    /**
     * Replaces whatever child is in the container with the given fragment only when the container
     * view exists. commit schedules the transaction asynchronously instead of running it
     * immediately.
     */
    private fun setFragmentInContainer(fragmentContainer: FrameLayout?, fragment: MobileBaseMvvmFragment<*>) {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentContainer?.let {
            fragmentTransaction.replace(R.id.mob_main_vod_fragment_container, fragment as Fragment)
            fragmentTransaction.commit()
        }
    }

    /**
     * Passes only RefreshModelEvent on to changeScreen, using the model state carried by the
     * event; any other event is ignored.
     */
    private fun setupUiListener() {
        viewModel.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                when (event) {
                    is VodModel.VodEvent.RefreshModelEvent -> {
                        changeScreen(event.model.state)
                    }
                }
            }
        })
    }

    /**
     * Creates the fragment only once, so later switches back to search reuse the same instance.
     * The same applies to the movies and TV show methods below.
     */
    private fun moveToSearch() {
        if (searchFragment == null) searchFragment = MobileVodSearchFragment()
        setupTabState(GlobalVodModelState.SEARCH)
        viewModel.moveToScreenState(GlobalVodModelState.SEARCH)
    }

    private fun moveToMovies() {
        if (moviesFragment == null) moviesFragment = MobileMoviesMainFragment()
        setupTabState(GlobalVodModelState.MOVIES)
        viewModel.moveToScreenState(GlobalVodModelState.MOVIES)
    }

    private fun moveToTvShow() {
        if (tvShowFragment == null) tvShowFragment = MobileTvShowMainFragment()
        setupTabState(GlobalVodModelState.TV_SHOW)
        viewModel.moveToScreenState(GlobalVodModelState.TV_SHOW)
    }

    /**
     * Returns the previous tab to the body text colour with no drawable, then gives the new tab
     * the accent colour and the selector drawable as its bottom compound drawable. On the first
     * call currentTabView is null, so only the new tab is styled. The !! throws if the theme
     * attribute lookup returns null.
     */
    private fun setupTabState(tvShowState: GlobalVodModelState) {
        setupUiListener()
        currentTabView?.setTextColor(ContextCompat.getColor(requireContext(), context?.getColorIdFromAttr(R.attr.custom_theme_body_text_color)!!))
        currentTabView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        when (tvShowState) {
            GlobalVodModelState.TV_SHOW -> {
                currentTabView = tvShowTabView
            }
            GlobalVodModelState.MOVIES -> {
                currentTabView = moviesTabView
            }
            GlobalVodModelState.SEARCH -> {
                currentTabView = searchTabView
            }
        }
        currentTabView?.setTextColor(ContextCompat.getColor(requireContext(), context?.getColorIdFromAttr(R.attr.custom_theme_accent_color)!!))
        currentTabView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, selectorDrawable)
    }

    private val searchTabClickListener = View.OnClickListener { moveToSearch() }
    private val moviesTabClickListener = View.OnClickListener { moveToMovies() }
    private val tvShowTabClickListener = View.OnClickListener { moveToTvShow() }


    /**
     * Reads the flag that changeScreen last set for the tab now being shown.
     */
    fun isNeedClearingData() = viewModel.vodModel.isNeedClearingData

    fun setIsNeedClearingData(value: Boolean) {
        viewModel.setIsNeedClearingData(value)
    }

    fun onLogoChanged() {
        refreshLogoPlaceholder()
    }
}
