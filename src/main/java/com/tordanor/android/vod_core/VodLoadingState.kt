/*
 * Four VOD loading states, with empty kept apart from done and error.
 */
package com.tordanor.android.vod_core

enum class VodLoadingState {
    DONE, LOADING, ERROR, EMPTY
}
