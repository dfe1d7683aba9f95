/*
 * Holds a mutable playback position and duration; the position defaults to zero and the duration
 * must be given.
 */
package com.tordanor.android.base_core.domain.media

class MediaDataCondition(
    var currentPosition: Long = 0,
    var duration: Long
)
