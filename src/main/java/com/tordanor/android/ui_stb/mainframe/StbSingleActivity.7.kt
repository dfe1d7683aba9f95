package com.tordanor.android.ui_stb.mainframe

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.finger_print.FingerPrintListener
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.domain.media.StatisticGather
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.domain.push.PushDirection
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.AppConfigProvider
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.base_ui.main_frame.MainFramePresenterOwner
import com.tordanor.android.base_ui.picture_cache.PictureCacheManager
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.KeyboardControl
import com.tordanor.android.base_ui.stb.NavigationItemSelectListener
import com.tordanor.android.base_ui.stb.NotificationListenerManager
import com.tordanor.android.base_ui.stb.ScreenDataRefresher
import com.tordanor.android.base_ui.stb.SplashScreenOwner
import com.tordanor.android.base_ui.stb.StbMediaFragmentProvider
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.ui_stb.base.StbBaseActivity
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StbSingleActivity : StbBaseActivity(),
        StbRouter,
        StbMediaFragmentProvider,
        StatisticGatherHolder,
        FeatureEnableChecker,
        SplashScreenOwner,
        AbsAnnouncementsDialog.ReloginListener,
        KeyboardControl,
        OutSideLoginListener,
        AnnouncementsDialog.StbPainterHolder,
        MainFramePresenterOwner,
        AppConfigProvider,
        NotificationListenerManager {

    private lateinit var stbActivityViewModel: StbMainFrameViewModel
    private var viewFabric: ViewsFabric? = null // null before init on stbBaseViewPainter
    private var screenDataRefresher: ScreenDataRefresher? = null

    private var mSplashScreen: SplashScreenDialog? = null

    private var navMenu: View? = null

    private var mainContainer: ViewGroup? = null

    private var isMainFrameBuild = false
    private var isNavigationAnimationExecuting = false
    var outSideEventManager: OutSideEventManager? = null

    private var keyboardView: BigKeyboardView? = null

    private var mainFrameNetworkDiagnosticManager: MainFrameNetworkDiagnosticManager? = null

    private var directionAfterPush: PushDirection? = null

    private var activityFingerprintListener: FingerPrintListener? = null
    private var fingerPrintListener: FingerPrintListener? = null

    private var exitDialog: Dialog? = null

    // Sends the app to the background, then finishes the exit work off the main thread
    private val exitOkClickListener = View.OnClickListener {
        moveTaskToBack(true)
        lifecycleScope.launch(Dispatchers.IO) {
            stbActivityViewModel.onAppExit()
        }
    }

    private fun refreshScreenData() {
        // Screens are notified before the refresh starts, so they can react before new data
        // arrives.
        notifyScreenAboutRefreshScreenData()
        screenDataRefresher?.refreshDataScreen()
    }

    private fun notifyScreenAboutRefreshScreenData() {
        screenDataRefresher?.onRefreshScreenData()
    }

    private fun enableExitDialog() {
        // Needs viewFabric to be set. Calling this before the painter is initialised throws.
        exitDialog = DialogFactory.createExitDialog(
            context = this,
            layoutInflater = layoutInflater,
            okListener = exitOkClickListener,
            painter = viewFabric!!.stbBaseViewPainter
        )
        exitDialog?.show()
    }

    override fun showExitDialog() {
        SPlog.d("BackPress", " showExitDialog ")
        // The dialog is shown indirectly through the view model rather than directly here.
        stbActivityViewModel.showExitDialog()
    }

    /**
     * When onDispatchKey consumes the key, super is skipped, so the focused views never receive
     * the event.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (onDispatchKey(event)) {
            SPlog.d("BaseStbActivity", " DISPATCHED dispatchKeyEvent +  event= $event\n activity name $localClassName")
            true
        } else {
            SPlog.d("BaseStbActivity", " dispatchKeyEvent +  event= $event\n activity name $localClassName")
            super.dispatchKeyEvent(event)
        }
    }

    // Returns true when the key is consumed; keys are swallowed while logging in or animating the navigation, except F4
    fun onDispatchKey(event: KeyEvent): Boolean {
        // Precedence reads as (not logging in AND not animating) OR F4, so F4 always reaches the
        // diagnostic manager, even during login or animation.
        if (!stbActivityViewModel.isLogining() && !isNavigationAnimationExecuting || KeyEvent.KEYCODE_F4 == event.keyCode) {
            // With no diagnostic manager the result is null, which is not RETURN_TRUE, so the key
            // goes on to normal dispatch.
            val result = mainFrameNetworkDiagnosticManager?.processOnDispatchKey(event) { showExitDialog() }
            if (result == MainFrameNetworkDiagnosticManager.ProcessOnDispatchKeyResult.RETURN_TRUE) {
                return true
            }
            return false
        }
        return true
    }

    fun rebuildStbActivityUI(mainFrame: MainFrameModel) {
        SPlog.d("StbSingleActivity", "rebuildStbActivityUI")
        // The background resource id is also the cache key, so a cache hit skips decoding and
        // blurring.
        val cachedBackground = PictureCacheManager.get(getActivityBgResourceId())
        if (cachedBackground != null) {
            ViewCompat.setBackground(window.decorView, cachedBackground)
            mainFrameNetworkDiagnosticManager?.changeNetworkDetailsBG(cachedBackground)
            mSplashScreen?.let { ViewCompat.setBackground(it, cachedBackground) }
        } else {
            // Decodes a sampled bitmap at 960x540 before blurring, which keeps the blur cheap
            // compared with the full-size image.
            GlideApp.with(this)
                .load(decodeSampledBitmapFromResource(resources, getActivityBgResourceId(), 960, 540))
                .apply(RequestOptions.bitmapTransform(BlurTransformation(50, 3)))
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        ViewCompat.setBackground(window.decorView, resource)
                        mainFrameNetworkDiagnosticManager?.changeNetworkDetailsBG(resource)
                        mSplashScreen?.let { ViewCompat.setBackground(it, resource) }
                    }

                    // The background is left in place when the load is cleared, so no placeholder
                    // replaces it.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
        // Height is read from the old menu before it is removed, because the new menu is not laid
        // out yet and would report 0.
        var navMenuHeight = 0
        if (navMenu != null) {
            navMenuHeight = navMenu?.height ?: 0
            SPlog.d("Navigation", "rebuildStbActivityUI 1 navMenu?.isVisible = ${navMenu?.isVisible}")
            // Throws if mainContainer has not been assigned before the first rebuild.
            mainContainer!!.removeView(navMenu)
        }
        navMenu = buildNavigationMenu(mainFrame.navigationItems, mainFrame.newNavigationBarItem)
        mainContainer!!.addView(navMenu)
        if (mainFrame.isNavigationBarVisible) {
            navMenu?.visibility = View.VISIBLE
            navMenu?.translationY = 0f
        } else {
            navMenu?.visibility = View.INVISIBLE
            // Moves the hidden menu up by its own height so it can slide in later. On the first
            // build there is no old menu, so the offset is 0.
            navMenu?.translationY = -navMenuHeight.toFloat()
        }
        SPlog.d("Navigation", "rebuildStbActivityUI 2 navMenu?.isVisible = ${navMenu?.isVisible}")
        // Set only after the new menu has been added and its visibility applied.
        isMainFrameBuild = true
        mainFrameNetworkDiagnosticManager?.paintConnectScreenButtons(viewFabric)
    }

    override fun getStatisticGather(): StatisticGather? {
        return stbActivityViewModel.getStatisticGather()
    }

    fun getNavigationItemSelectListener(): NavigationItemSelectListener {
        return navigationItemSelectListener
    }

    override fun getFirstNavigationItem(): NavigationItems {
        // A direction only exists after a push. Without one, the start screen is always HOME and
        // no toast is shown.
        if (directionAfterPush != null) {
            if (isTvEnable()) {
                val isTvChannelsLoaded = !stbActivityViewModel.isTvChannelsRepositoryEmpty()
                // TV_PLAYER is chosen only when TV is enabled and channels are already loaded.
                // Otherwise the push falls back to HOME with an error toast.
                if (isTvChannelsLoaded) {
                    return NavigationItems.TV_PLAYER
                }
            }
            showPushErrorMessageToast()
        }
        return NavigationItems.HOME
    }

    override fun isFeaturedEnabled(): Boolean {
        return stbActivityViewModel.isFeaturedEnabled()
    }

    override fun isTvEnable(): Boolean {
        return stbActivityViewModel.isTvEnable()
    }

    override fun isTvshowEnable(): Boolean {
        return stbActivityViewModel.isTvshowEnable()
    }

    override fun isMoviesEnable(): Boolean {
        return stbActivityViewModel.isMoviesEnable()
    }

    override fun isLibraryEnable(): Boolean {
        return stbActivityViewModel.isLibraryEnable()
    }

    override fun isCatchupEnable(): Boolean {
        return stbActivityViewModel.isCatchupEnable()
    }

    override fun isEpgEnable(): Boolean {
        return stbActivityViewModel.isEpgEnable()
    }

    override fun isLockedChannelEnableWithThisPin(value: String?, packageType: Int): Boolean {
        return stbActivityViewModel.isLockedChannelEnableWithThisPid(value, packageType)
    }

    override fun setDefaultLockedValue() {
        stbActivityViewModel.setDefaultLockedValue()
    }

    override fun setOutSideEventListener(outSideEventManager: OutSideEventManager?) {
        this.outSideEventManager = outSideEventManager
        stbActivityViewModel.onReceiveOutSideEventListener(outSideEventManager)
    }

    override fun setFingerPrintListener(fingerPrintListener: FingerPrintListener?) {
        this.fingerPrintListener = fingerPrintListener
        stbActivityViewModel.onReceiveFingerPrintListener(activityFingerprintListener)
    }

    override fun onRelogin() {
        stbActivityViewModel.simpleLogin(this)
    }

    override fun showSplashScreen() {
        // Returns early only when a diagnostic manager exists and network checking is off. With no
        // manager, the splash is still shown.
        mainFrameNetworkDiagnosticManager?.let {
            if (!it.isNetworkCheckingStateIsEnabled()) return
        }
        mSplashScreen?.apply {
            showSplashScreen(getSplashScreenTime())
            // Brings the splash in front of views added after it, such as a rebuilt navigation
            // menu.
            bringToFront()
        }
    }

    override fun hideSplashScreen() {
        SPlog.d("SplashScreenDialog", "hideSplashScreen()")
        mSplashScreen?.tryCloseOutside(getSplashScreenTime())
    }

    override fun showKeyboard(
            keyEventListener: BigKeyboardView.BigKeyboardKeyEventListener,
            defaultValue: String,
            keyboardType: CustomKeyboard.KeyBoardStyle,
            isNeedShowSpacebar: Boolean,
            title: String,
            isPasswordType: Boolean,
            hint: String,
            maxLength: Int?
    ) {
        // Does nothing when keyboardView is null, and keyEventListener is then never registered.
        keyboardView?.let {
            it.prepareKeyboard(
                keyEventListener, defaultValue, keyboardType,
                isNeedShowSpacebar,
                title, isPasswordType,
                hint, maxLength
            )
            // Made visible before requesting focus, because a view that is not visible cannot take
            // focus.
            it.visibility = View.VISIBLE
            it.requestFocus()
        }
    }

    override fun hideKeyboard() {
        // GONE rather than INVISIBLE, so the keyboard also gives up its layout space.
        keyboardView?.visibility = View.GONE
    }

    override fun onDestroy() {
        SPlog.d("Session_state", "onDestroy")
        QAUtils.CrashLoggerUtils.log("--> stb activity on destroy")
        super.onDestroy()
        SPlog.d("StbSingleActivity", "onDestroy() ApplicationTordanor-" + application)
    }

    override fun getBaseStbViewPainter(): ViewsFabric.BaseStbViewPainter? {
        return viewFabric?.stbBaseViewPainter
    }

    override fun getStbTextViewPainter(): ViewsFabric.StbTextViewPainter? {
        return viewFabric?.stbTextViewPainter
    }
}
