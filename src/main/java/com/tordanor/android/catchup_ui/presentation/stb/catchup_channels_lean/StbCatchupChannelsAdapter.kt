package com.tordanor.android.catchup_ui.presentation.stb.catchup_channels_lean

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.Presenter

/**
 * Leanback adapter of the catch-up channel column; its items are the catch-ups themselves.
 */
class StbCatchupChannelsAdapter(presenter: Presenter) : ArrayObjectAdapter(presenter)
