/*
 * A full-screen overlay view that shows a logo and hides itself only after its minimum display
 * time has passed and tryCloseOutside has been called, in either order. A generation counter makes
 * delayed callbacks left over from an earlier show do nothing.
 */
package com.tordanor.android.ui_stb.mainframe

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.ui_stb.R

class SplashScreenDialog @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    private val TAG = "SplashScreenDialog"
    private var mTimeToClosed = false
    private var mCloseFromOutside = false
    /**
     * Incremented on every show. Each delayed close captures the current value and returns early
     * if a newer show started in the meantime.
     */
    private var mShowGeneration = 0
    private var stbSplashScreenLogo: ImageView? = null

    init {
        inflate(context, R.layout.dialog_splash_screen, this)
        stbSplashScreenLogo = findViewById(R.id.stb_splash_screen_logo)
    }

    fun refreshLogo(url: String?, appLogoId: Int) {
        AppPainter.refreshLogo(url, stbSplashScreenLogo, appLogoId)
    }

    fun showSplashScreen(splashScreenTime: Long) {
        mCloseFromOutside = false
        mTimeToClosed = false
        mShowGeneration++
        visibility = View.VISIBLE
        SPlog.d(TAG, "showSplashScreen()")
        postClose(splashScreenTime)
    }

    private fun postClose(splashScreenTime: Long) {
        val generation = mShowGeneration
        postDelayed({
            if (generation != mShowGeneration) return@postDelayed
            mTimeToClosed = true
            SPlog.d(TAG, "Handler() postDelay mCloseFromOutside = $mCloseFromOutside")
            if (mCloseFromOutside) {
                try {
                    visibility = View.GONE
                } catch (e: IllegalStateException) {
                    SPlog.d(TAG, "Exception : $e")
                }
            }
        }, splashScreenTime)
    }

    /**
     * Example: the view is shown with 3000 ms and closed from outside at 1000 ms, so the first
     * callback at 3000 ms finds the flag set and hides the view. If the outside close comes at
     * 4000 ms instead, the view hides at once.
     */
    fun tryCloseOutside(splashScreenTime: Long) {
        if (mTimeToClosed) {
            SPlog.d(TAG, "true")
            visibility = View.GONE
        } else {
            SPlog.d(TAG, "false")
            mCloseFromOutside = true
            postClose(splashScreenTime)
        }
    }
}
