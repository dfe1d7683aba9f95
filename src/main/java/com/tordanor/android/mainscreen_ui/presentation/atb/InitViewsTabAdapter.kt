/*
 * Supplies the views for a custom tab layout: each tab and the selected-tab indicator are created
 * fresh and initialised with the isNewHome flag given at construction, and position changes need
 * no handling.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb

import android.content.Context
import android.view.View
import com.tordanor.android.mainscreen_ui.presentation.atb.custom_tabs.CustomTabLayout
import com.tordanor.android.mainscreen_ui.presentation.atb.custom_tabs.StbMainScreenSelectedTab
import com.tordanor.android.mainscreen_ui.presentation.atb.custom_tabs.StbMainScreenTab

class InitViewsTabAdapter(private val isNewHome: Boolean) : CustomTabLayout.TabAdapter {

    override fun onNewTab(context: Context): View {
        return StbMainScreenTab(context).apply { init(isNewHome) }
    }

    override fun onNewTabIndicator(context: Context): View {
        return StbMainScreenSelectedTab(context).apply { init(isNewHome) }
    }

    override fun onNewPosition(): Unit =  Unit

}
