/*
 * Base activity for the set-top screens that keeps the window in sticky immersive mode with the
 * navigation bar hidden.
 */
package com.tordanor.android.ui_stb.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tordanor.android.base_core.qa.SPlog

open class StbBaseActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setFullScreenDecorView()
    }

    fun setFullScreenDecorView() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        SPlog.d("FundStbActivity", localClassName + "onWindowFocusChanged +  hasFocus= " + hasFocus)
        super.onWindowFocusChanged(hasFocus)
        // The flags are reapplied each time the window regains focus, so the navigation bar hides
        // again after another window, such as a dialog, held focus.
        if (hasFocus) setFullScreenDecorView()
    }
}
