/*
 * Shows catchup channels in a grid and turns a tap into a switch of the view model to its CONTENT
 * state. onViewCreated registers a refresh listener, picks one or two columns from a resource
 * flag, builds the views and adapter, then calls doInitialize, which asks the view model for its
 * initial state and starts observing the catchup LiveData. The observer hides the progress bar,
 * fills the adapter and either shows the empty text or fades the grid in. Taps find the item
 * through its view holder and check the channel lock and ACL block before navigating.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.channels

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.alphaAnimation
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_core.entity.CatchupAction
import com.tordanor.android.catchup_core.entity.CatchupEvent
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.mobile.MobileCatchupViewModel
import com.tordanor.android.catchup_ui.presentation.mobile.di.MobileCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presenter.di.CatchupSubComponent

class MobileCatchupFragment : MobileBaseMvvmFragment<MobileCatchupViewModel>() {
    private val mobileSpanCount = 1
    private val tabletSpanCount = 2

    /**
     * Only refresh events naming another navigation item act here. The listener detaches itself
     * from the view model before the router moves, and events naming CATCH_UP are ignored.
     */
    private val uiEventRefreshListener = object : OnUiEventRefreshListener {
        override fun onUiEventReceived(event: Event) {
            if (event is CatchupEvent.RefreshScreenEvent) {
                if (event.value != getFragmentNavigationItemIdentification()) {
                    goingAnotherFeature = false
                    viewModel.setUiEventRefreshListener(null)
                    router?.moveTo(event.value, true)
                }
            }
        }
    }

    override fun provideViewModel(): MobileCatchupViewModel =
            ViewModelProvider(this, viewModelFactory)[MobileCatchupViewModel::class.java]

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.CATCH_UP

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()

            // Reruns doInitialize, which is the only path that starts observation if maintenance
            // was in progress when the view was created.
            override fun onMaintenanceFinished() {
                doInitialize()
            }

            override fun onOutsideLogoChanged() {
                refreshLogoPlaceholder()
            }
        }

        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Replaced in onViewCreated before initViews runs, because initCatchupChannelsRecycle reads it
     * to build the GridLayoutManager.
     */
    private var spanCount: Int = mobileSpanCount

    private var catchupChannelsRecycle: RecyclerView? = null
    private var appLogo: View? = null
    private var mobileCatchupChannelsAdapter: MobileCatchupChannelsAdapter? = null
    /**
     * Assigned in onViewCreated before initViews, which passes it to the adapter; swapping that
     * order would throw UninitializedPropertyAccessException.
     */
    private lateinit var mobileCatchupPainter: ViewsFabric.BaseMobViewPainter

    private lateinit var progressBar: ProgressBar
    private lateinit var noItems: AppCompatTextView

    /**
     * An empty list keeps the grid transparent and shows the "no items" text. A non-empty list
     * fades in, after scrolling to the selected catchup when the model has one.
     */
    private val catchupObserver = Observer<List<Catchup>> {
        it?.let {
            progressBar.visibility = View.GONE
            mobileCatchupChannelsAdapter?.setItems(it)

            if (it.isEmpty()) {
                catchupChannelsRecycle?.alpha = 0F
                noItems.visibility = View.VISIBLE
            } else {
                noItems.visibility = View.GONE
                val selectedCatchup = viewModel.model.selectedCatchup
                if (selectedCatchup != null) {
                    // The !! relies on the adapter being created in initViews, which always runs
                    // before doInitialize starts observing.
                    catchupChannelsRecycle?.scrollToPosition(mobileCatchupChannelsAdapter!!.getItemPosition(selectedCatchup))
                }
                // fade the list in once it has been laid out at the selected position
                catchupChannelsRecycle?.post {
                    // Animates only while the grid is still transparent, so repeated emissions do
                    // not fade it in again. An empty list resets alpha to 0, so the next non-empty
                    // list fades in once more.
                    if (catchupChannelsRecycle?.alpha == 0f) {
                        catchupChannelsRecycle?.let { it.alphaAnimation() }
                    }
                }
            }
        }
    }

    private val catchupClickListener = View.OnClickListener {
        // The adapter position comes from the holder containing the tapped view. If no holder
        // contains it, catchup is null and the tap does nothing.
        val catchup = catchupChannelsRecycle!!.findContainingViewHolder(it)?.let { holder ->
            val position = holder.adapterPosition
            mobileCatchupChannelsAdapter?.getItemByAdapterPosition(position)
        }
        // Unlocked channels navigate directly. Locked ones navigate only if featureChecker accepts
        // with a null pin. A false result, or null when featureChecker is null, falls through to
        // the PIN dialog.
        if (catchup != null) {
            if (catchup.catchupChannel.locked) {
                val check = featureChecker?.isLockedChannelEnableWithThisPin(null, catchup.catchupChannel.id)
                if (check == true) {
                    moveToCatchUpContent(catchup)
                    return@OnClickListener
                }
            } else {
                moveToCatchUpContent(catchup)
                return@OnClickListener
            }
            showLockedChannelDialog(catchup)
        }
    }

    override fun provideLayoutId(): Int = R.layout.mobile_catchup_fragment

    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.catchupComponent as CatchupSubComponent)
                .provideMobileComponent() as MobileCatchupFragmentSubComponent).inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.setUiEventRefreshListener(uiEventRefreshListener)
        mobileCatchupPainter = getViewFabric().mobBaseViewPainter

        // A true resource flag gives 1 column and false gives 2.
        spanCount = if (view.context.resources.getBoolean(R.bool.is_phone_less_then_600dp)) mobileSpanCount
        else tabletSpanCount

        initViews(view)
        doInitialize()
    }

    private fun initViews(view: View) {
        appLogo = view.findViewById(R.id.app_logo_catchup_placeholder_view)
        refreshLogoPlaceholder()
        progressBar = view.findViewById(R.id.mobile_catchup_channels_progress_bar)
        noItems = view.findViewById(R.id.mobile_catchup_channels_no_items)
        catchupChannelsRecycle = view.findViewById(R.id.mobile_catchup_channel_recycle)
        catchupChannelsRecycle?.alpha = 0F
        noItems.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        initCatchupChannelsRecycle()
    }

    private fun refreshLogoPlaceholder() {
        if (appLogo != null) {
            val location = router?.getLogoLocation(false)
            // Height is element 1 of the router's logo location array, or 0 when there is no
            // router or no location.
            appLogo?.layoutParams?.height = if (location != null) location[1] else 0
            appLogo?.requestLayout()
        }
    }

    private fun doInitialize() {
        // Nothing is initialized while maintenance runs or when router is null. Cold start
        // requests the LIST state, otherwise null is passed.
        if (router?.isMaintenanceInProgress == false) {
            viewModel.doInitialAction(if (router?.isColdStart == true) CatchupModel.GlobalCatchupModelState.LIST else null, true)

            // onMaintenanceFinished can arrive when there is no view; observing with
            // viewLifecycleOwner then would throw.
            if (view != null) {
                startObserve()
            }
        }
    }

    private fun initCatchupChannelsRecycle() {
        mobileCatchupChannelsAdapter = MobileCatchupChannelsAdapter(catchupClickListener)
        mobileCatchupChannelsAdapter?.setPainter(mobileCatchupPainter)
        catchupChannelsRecycle?.setHasFixedSize(true)
        catchupChannelsRecycle?.layoutManager = GridLayoutManager(activity?.baseContext, spanCount)
        catchupChannelsRecycle?.adapter = mobileCatchupChannelsAdapter
    }

    private fun startObserve() {
        // doInitialize may call this again after maintenance. LiveData ignores a second observe
        // with the same observer and owner.
        viewModel.linkCathupsLivedata().observe(viewLifecycleOwner, catchupObserver)
    }

    private fun removeObserver() {
        viewModel.linkCathupsLivedata().removeObservers(viewLifecycleOwner)
    }

    override fun onDestroyView() {
        // Observers are removed while viewLifecycleOwner is still available, before super tears
        // the view down.
        removeObserver()
        super.onDestroyView()
    }

    private fun showLockedChannelDialog(catchup: Catchup) {
        DialogFactory.createLockedChannelDialog(requireContext(), layoutInflater, catchup.catchupChannel.name,
                featureChecker, {
            // After the dialog accepts, the item is redrawn so its lock state updates. Navigation
            // then proceeds, still subject to the ACL check.
            val position = mobileCatchupChannelsAdapter?.getItemPosition(catchup)
            if (position != null) catchupChannelsRecycle?.adapter?.notifyItemChanged(position)
            moveToCatchUpContent(catchup)
        }, catchup.catchupChannel.id).show()
    }

    private fun moveToCatchUpContent(catchup: Catchup) {
        // ACL-blocked channels get the blocked dialog instead, with a null name shown as an empty
        // string.
        if (!catchup.catchupChannel.isBlockedByAcl) {
            goingAnotherFeature = false
            viewModel.clearProgrammesAndDateLiveData()
            // Programme and date data are cleared before the model switches to CONTENT with the
            // catchup item looked up by channel id.
            viewModel.onAction(CatchupAction.UpdateModelAction(CatchupModel.GlobalCatchupModelState.CONTENT, viewModel.getCatchupItemByChannelId(catchup.catchupChannel.id), null, null))
            return
        }
        DialogFactory.showContentBlocked(catchup.catchupChannel.name ?: "", requireContext(), layoutInflater, true)
    }
}
