package com.tordanor.android.mainscreen_ui.presenter

import android.view.View

import androidx.viewpager.widget.ViewPager

class AtbBannerPageTransformation : ViewPager.PageTransformer {

    private val MIN_ALPHA = 0.2f

    override fun transformPage(page: View, position: Float) {
        when {
            position < -1f -> { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.alpha = 0f
            }
            position <= 1f -> { // [-1,1]

                // Alpha falls linearly with distance from centre: 0 gives 1.2, ±0.5 gives 0.7, ±1
                // gives MIN_ALPHA (0.2). Pages beyond ±1 are fully hidden.
                if (position > 0) {
                    // It is +1==0.x then will be lower & lower visible
                    page.alpha = MIN_ALPHA + 1 - position
                } else {
                    // It is -1==0.x then will be more-more visible
                    page.alpha = MIN_ALPHA + 1 + position
                }
            }
            else -> {   // (1,+Infinity]
                // This page is way off-screen to the right.
                page.alpha = 0f
            }
        }
    }
}
