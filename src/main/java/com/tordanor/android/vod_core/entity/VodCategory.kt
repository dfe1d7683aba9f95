/*
 * Category contract: fixed id and name, plus a mutable loading state.
 */
package com.tordanor.android.vod_core.entity

import com.tordanor.android.vod_core.VodLoadingState

interface VodCategory {
    val id: Int
    val name: String
    var state: VodLoadingState
}
