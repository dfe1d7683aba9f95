/*
 * Resolves a playback URL for the selected show from the use case's model, either the trailer or a
 * specific episode. It returns a DataResult in every case, because any Exception raised inside is
 * logged and converted into an ERROR result.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl

internal suspend fun loadTvShowUrl(tsuc: TvShowUseCase, isTrailer: Boolean): DataResult<TvShowUrl> {
    try {

        var dataResult: DataResult<TvShowUrl>
        val tvShow = tsuc.model.selectedTvShowItem

        // An ACL-blocked show gets a success result with a null URL and the geo-block error code,
        // and the repository is not called.
        if (tvShow != null && tvShow.isBlockedByAcl) {
            dataResult = DataResult.success(
                TvShowUrl(
                    null,
                    tvShow.id,
                    errorCode = InternalErrorResult.GEO_BLOCK_CONTENT_ERROR
                )
            )

        } else {
            // When no show is selected, this branch is reached and the non-null assertion throws,
            // which the catch below turns into an ERROR result.
            if (isTrailer) {
                dataResult = tsuc.repository.getTvShowTrailerUrl(tsuc.model.selectedTvShowItem!!.id)
            } else {
                // An episode URL requires a selected episode, while the season is optional and
                // passed as null when absent.
                dataResult = tsuc.repository.getTvShowEpisodeUrl(
                    tsuc.model.selectedTvShowItem!!.id,
                    tsuc.model.selectedEpisodeItem!!.id,
                    tsuc.model.selectedSeasonItem?.id
                )
            }
        }
        return dataResult
    } catch (exc: Exception) {
        QAUtils.CrashLoggerUtils.log(exc)
        exc.printStackTrace()
        // The message falls back to an empty string when the exception has none.
        return DataResult(requestStatus = RequestStatus.ERROR(exc.message ?: "", exc), data = null)
    }
}
