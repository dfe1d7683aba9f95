package com.tordanor.android.vod_ui.presentation.stb

import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.movie.Vod

/**
 * Events from the pages of the STB movie and TV-show preview pagers to their fragment. The scroll
 * and zoom callbacks do nothing unless a fragment needs them.
 */
interface VodPagerEventListener {
    fun playButtonKeyEvent(v: View, keyCode: Int, event: KeyEvent): Boolean
    fun playButtonClickEvent(view: View)
    fun trailerButtonClickEvent(view: View)
    fun addFavoriteClickEvent(view: View)
    fun backButtonClickEvent(view: View)
    fun parentOnKeyEvent(v: View, keyCode: Int, event: KeyEvent): Boolean
    fun formBackStageImageView(layoutParams: AppCompatImageView?)
    fun formFakeViewForAnim(item: Vod?, holder: RecyclerView.ViewHolder?)
    fun updateUI()
    fun onSmoothScrollIsFinished() {}
    fun onSmoothScrollStartedSingleEvent(initialEventType: ViewPagerInitialEventType) {}
    fun onSmoothScrollEventListener(initialEventType: ViewPagerInitialEventType) {}
    fun onChangeViewAlpha(alpha: Float) {}
    fun onZoomStarted(rotate: Boolean) {}
    fun onZoomFinished() {}
    fun onPlayPauseOnClicked(focus: Boolean) {}
    fun onMotionLayoutFinished() {}
}

/** Direction of the page switch that a smooth scroll was started for. */
enum class ViewPagerInitialEventType {
    SMOOTH_TYPE_RIGHT,
    SMOOTH_TYPE_LEFT
}
