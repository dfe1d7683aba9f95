package com.tordanor.android.epg_ui.presentation.stb.grid

/**
 * Where the EPG grid's time window should move (null: stay) and whether it jumps there without
 * animation.
 */
data class StbEpgAnimationDTO(val toTime: Long?, val noAnimation: Boolean)
