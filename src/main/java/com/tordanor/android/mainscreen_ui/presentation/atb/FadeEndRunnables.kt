package com.tordanor.android.mainscreen_ui.presentation.atb

import java.lang.ref.WeakReference

/**
 * Run once the active banner has faded out and been repopulated: fades it back in. The carousel is
 * held weakly, so a pending post does not keep a closed screen alive.
 */
class FadeOutEndRunnable(weakSelf: CustomCarousel<*>) : Runnable {
    private val carousel = WeakReference(weakSelf)

    override fun run() {
        carousel.get()?.getActiveView()?.doFadeIN()
    }
}

/**
 * Run once the active banner has faded in: lets it take focus if asked, reports the new index and
 * accepts the next carousel action.
 */
class FadeInEndRunnable(weakSelf: CustomCarousel<*>) : Runnable {
    private val carousel = WeakReference(weakSelf)

    override fun run() {
        val self = carousel.get() ?: return
        self.getActiveView()?.additionalSetup(self.isRequestFocusNeed)
        self.mAdapter?.onNewItem(self.activeItemIndex)
        self.isNextActionEnable = true
    }
}
