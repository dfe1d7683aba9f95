package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.tv_core.entity.TvEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class TvUseCase() {

    suspend fun updateTvContent(isNeedUpdateChannels: Boolean, category: TvCategory?, searchString: String?,
                                startPosition: Int, validatingKey: Int, pageSize: Int) {
        coroutineScope {
            if (isNeedUpdateChannels) {
                val result2 = tVRepository.getTvChannels(category, searchString)
                val selectedItem = model.selectedChannelItem

                // A null or empty search string counts as no search, so the channel list is sent
                // as main-source items.
                if (searchString?.isEmpty() != false) {
                    if (selectedItem == null) {
                        // A recent channel is preferred over the first loaded one; with no recent
                        // channel and no channels, null is passed to selectChannel.
                        val item = getRecentlyChannel() ?: result2?.data?.let {
                            if (!it.isEmpty()) {
                                it.first()
                            } else {
                                null
                            }
                        }
                        selectChannel(item)
                    }
                    refreshEvent(TvEvent.RefreshChannelItemsFromMainSourceTypeEvent(result2?.data ?: emptyList()),
                            Dispatchers.Main)
                } else {
                    if (selectedItem == null) {
                        val data = result2?.data
                        if (data != null && !data.isEmpty()) {
                            selectChannel(data.first())
                        }
                    }

                    refreshEvent(TvEvent.RefreshChannelItemsFromOtherSourceTypeEvent(result2?.data ?: emptyList()),
                            Dispatchers.Main)
                }
            }


            // The page, records and catchup loads run concurrently; if one fails, coroutineScope
            // cancels the others.
            val pageResultDef = async { pageResult(category, startPosition, pageSize, searchString) }
            val recordsDef = async { recordsResult(category, startPosition, pageSize, searchString) }
            val ca = async { catchupList() }

            // This runs only after all three loads finish.
            strategy.manageEpgForChannelITemResult(pageResultDef.await(), ca.await(), startPosition, recordsDef.await(), category, validatingKey)
        }
    }
}
