/*
 * Kinds of playable media. Incoming type codes are matched against their ordinals, so their order
 * matters.
 */
package com.tordanor.android.base_core.domain.udp

enum class PlayerType {
    TV, MOVIE, CATCHUP, TV_SHOW
}
