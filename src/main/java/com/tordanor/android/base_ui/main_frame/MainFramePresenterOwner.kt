/*
 * Lets a component hand out its MainFramePresenter to others that need it.
 */
package com.tordanor.android.base_ui.main_frame

interface MainFramePresenterOwner {

    fun getMainFramePresenter(): MainFramePresenter
}
