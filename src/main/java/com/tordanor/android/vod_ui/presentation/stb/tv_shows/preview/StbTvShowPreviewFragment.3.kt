package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.get
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

class StbTvShowPreviewFragment : StbBaseMvvmFragment<StbTvShowViewModel>() {
    private var episodesInvalidated = false
    private var seasonsInvalidated = false

    private var pager: ViewPager2? = null
    private var motionDetails: MotionLayout? = null

    // Pager item holder remembered when the navigation menu opens, to restore focus after it hides
    private var prevHolder: RecyclerView.ViewHolder? = null

    override fun provideViewModel(): StbTvShowViewModel =
            ViewModelProvider(this, getViewModelFactory()).get(StbTvShowViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.stb_tv_show_preview_fragment

    override fun provideOutSideEventManager() {
        setOutSideEventManager(object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun onBackPressed(): Boolean {
                // Back always counts as handled here, and the view model performs the navigation.
                onBack()
                return true
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onNavigationMenuShow() {
                val motionLayoutBase = view as? MotionLayout
                // Only remembers the holder while the screen rests at the start of pager_state,
                // with progress 0, so no details panel is open. The pager's first child is its
                // internal RecyclerView, and the holder is null if the current item isn't laid
                // out.
                if (motionLayoutBase?.currentState == R.id.pager_state && motionLayoutBase.progress == 0f) {
                    prevHolder = pager?.let { pager ->
                        val selected = pager.currentItem
                        (this@StbTvShowPreviewFragment.pager?.get(0) as? RecyclerView)
                                ?.findViewHolderForAdapterPosition(selected)
                    }
                }
            }

            override fun onNavigationMenuIsHided() {
                super.onNavigationMenuIsHided()
                val motionLayoutBase = view as? MotionLayout
                if (motionLayoutBase?.currentState == R.id.pager_state && motionLayoutBase.progress == 0f) {
                    (prevHolder as? ShowPagerViewHolder)?.getPlayTvShowButton()?.requestFocus()
                }
            }
        })
        getRouter()?.setOutSideEventListener(getOutSideEventManager())
    }

    private fun onBack() {
        getViewModel().onAction(TvShowAction.OnBackAction(null))
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.TV_SHOW_PREVIEW

    var windowHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).getSubComponents().getVodComponent() as VodSubcomponent).provideStbComponent() as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        windowHeight = initVariables()
        initViews()

        setUpTopGrid()

        setUpSeasonsGridView()
        setUpEpisodeGrid()

        setUpRecommendedGrid()



        getViewModel().setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) {
                when (event) {
                    is TvShowEvent.RefreshScreenEvent -> {
                        // Only reacts when the event points to another screen. The listener is
                        // cleared before moving, so later events don't reach this fragment.
                        if (event.value != getFragmentNavigationItemIdentification()) {
                            setGoingAnotherFeature(false)
                            getViewModel().setUiActionChangeListener(null)
                            getRouter()?.moveTo(event.value, false)
                        }
                    }
                    is TvShowEvent.RefreshModelEvent -> {
                        val selectedTvShow = getViewModel().getTvSHowModel().getSelectedTvShowItem()
                        // An ACL-blocked show marks both the episode and season lists as
                        // invalidated.
                        if (selectedTvShow != null && selectedTvShow.isBlockedByAcl()) {
                            episodesInvalidated = true
                            seasonsInvalidated = true
                        }

                        // Shows with seasons expand into season_state, and everything else into
                        // episodes_state, including a null selection.
                        if (selectedTvShow?.isWithSeason() == true) {
                            motionDetails?.setTransition(R.id.pager_state, R.id.season_state)
                        } else {
                            motionDetails?.setTransition(R.id.pager_state, R.id.episodes_state)
                        }
                        // Goes back to pager_state, so a new model always starts collapsed.
                        motionDetails?.transitionToStart()
                        // The event can arrive when the fragment has no view, so binding is
                        // skipped then.
                        if (this@StbTvShowPreviewFragment.getView() != null) {
                            linkData()
                        }

                    }
                }
            }
        })
        doInitialize()
    }

    private fun doInitialize() {
        getRouter()?.let {
            // No initial load during maintenance or without a router.
            if (!it.isMaintenanceInProgress()) {
                getViewModel().doInitialAction(
                    firstInit = true,
                    tvShowModelState = if (getRouter()?.isColdStart() == true) {
                        TvShowModel.GlobalTvShowModelState.PREVIEW(SourceDataType.DefaultType)
                    } else null
                )
            }
        }
    }

}
