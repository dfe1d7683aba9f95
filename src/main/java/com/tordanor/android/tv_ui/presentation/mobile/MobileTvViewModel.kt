/*
 * Thin view model over LivePresenterUI: every member forwards to the presenter, so state lives in
 * the presenter and its TvModel, not here. The fragment sends actions through onAction, reads
 * model directly and observes the LiveData returned by the link functions. doInitialAction alone
 * adds something, supplying viewModelScope so the presenter's work is cancelled when this view
 * model is cleared.
 */
package com.tordanor.android.tv_ui.presentation.mobile

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.push.PushDirection
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.presenter.LivePresenterUI

import javax.inject.Inject

import kotlin.Unit

class MobileTvViewModel @Inject constructor(
    private val presenter: LivePresenterUI,
) : MobileBaseViewModel() {

    override fun onAction(action: Action) = presenter.onAction(action)

    override fun setDefaultStrategy() = presenter.setDefaultStrategy()

    override fun setStubStrategy() = presenter.setStubStrategy()

    /**
     * The last presenter argument is always null here, and pushDirection defaults to null.
     */
    fun doInitialAction(state: TvModel.GlobalTvModelState?, isRequestDataEnable: Boolean, pushDirection: PushDirection? = null) =
        presenter.doInitialAction(viewModelScope, state, isRequestDataEnable, pushDirection, null)

    /**
     * Each read asks the presenter again, so callers get its current model, not a copy held here.
     */
    val model: TvModel get() = presenter.getTvModel()

    fun getCurrentMediaCondition() = presenter.getCurrentMediaCondition()

    fun getLiveMediaCondition() = presenter.getLiveMediaCondition()

    fun linkTVUrlLiveData(): LiveData<MediaUrl> = presenter.getTVUrlLiveData()

    fun linkCatchUpProgrammeListLiveData(): LiveData<List<SmartCatchUpProgrammeItem>> = presenter.linkProgrammeLiveData()

    fun linkLiveMainScreenContentLiveData() = presenter.linkLiveMainScreenContentLiveData()

    fun linkChannelPageResultLiveData() = presenter.linkChannelPageResultLiveData()

    fun linkTvChannelsLiveData(): LiveData<List<ChannelItem>> = presenter.linkTvChannelsLiveData()

    fun linkCategoryListLiveData(): LiveData<List<TvCategory>> = presenter.linkTvCategoryLiveData()

    fun linkTotalItemCountsInCategoryLiveData(): LiveData<Int> = presenter.linkTotalItemsInCategoryLiveData()

    fun linkUpdaterIndicator(): SingleLiveData<Unit> = presenter.linkUpdaterLiveData()

    fun linkChannelsOtherSourceType(): SingleLiveData<List<ChannelItem>> = presenter.linkTvChannelsOtherSourceTypeLiveData()

    /**
     * The presenter keeps the listener; the fragment sets it again in each onViewCreated.
     */
    fun setUiActionChangeListener(listener: OnUiEventRefreshListener) = presenter.setUiActionChangeListener(listener)

    fun clearAll() = presenter.clearAll()

    /**
     * These three back the fragment's next and previous wrapping.
     */
    fun getCategorySize(category: TvCategory) = presenter.getCategorySize(category)

    fun getChannelItemPosition(channel: ChannelItem?) = presenter.getChannelItemPosition(channel)

    fun getChannelByPosition(position: Int) = presenter.getChannelByPosition(position)
}
