package com.tordanor.android.base_core.domain.media

/**
 * This is the shared string for a track option that is switched off.
 */
const val OffValue: String = "OFF"
