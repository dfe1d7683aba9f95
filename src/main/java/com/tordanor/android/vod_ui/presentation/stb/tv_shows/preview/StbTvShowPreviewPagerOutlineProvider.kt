package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.tordanor.android.vod_ui.R

/** Rounded-corner outline that the TV-show preview pages are clipped to. */
class StbTvShowPreviewPagerOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, view.resources.getDimension(R.dimen.radius_card_buttons_rows_10px_10dp))
    }
}
