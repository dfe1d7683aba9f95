/*
 * Lists the kinds of media that a statistics record can be tagged with.
 */
package com.tordanor.android.base_core.domain.media

enum class MediaStatisticsType {
    TV, VOD, RADIO, CATCHUP
}
