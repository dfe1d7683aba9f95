package com.tordanor.android.ui_stb.mainframe

import android.animation.Animator
import android.animation.ObjectAnimator
import android.util.Log
import android.view.KeyEvent
import android.view.View
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.CATCH_UP_GROUP
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.TV_GROUP
import com.tordanor.android.base_core.domain.main_frame.MainFrameDomainModel
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.AppConfigProvider
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.base_ui.main_frame.MainFramePresenterOwner
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.KeyboardControl
import com.tordanor.android.base_ui.stb.NotificationListenerManager
import com.tordanor.android.base_ui.stb.SplashScreenOwner
import com.tordanor.android.base_ui.stb.StbMediaFragmentProvider
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.ui_stb.base.StbBaseActivity
import com.tordanor.android.ui_stb.mainframe.navigation.getNavigationItemView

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

    private var viewFabric: ViewsFabric? = null

    private var keyboardView: BigKeyboardView? = null

    private var navMenu: View? = null

    private var mainFrameNetworkDiagnosticManager: MainFrameNetworkDiagnosticManager? = null

    /**
     * Set true when the F1, F2 or TV remote shortcut jumps to a section.
     */
    private var isColdStart: Boolean = false

    private var isMainFrameBuild: Boolean = false

    internal var outSideEventManager: OutSideEventManager? = null

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        SPlog.d(
            "StbSingleActivity",
            "onKeyUp keyCode $keyCode \nPreviousNavItem ${getPreviousNavItem()}"
        )

        val navItemBeforeKey = outSideEventManager?.getCurrentNavItemFromFragment()
        // Sync the view model with the screen the fragment actually shows, so the BACK branches
        // below decide from the real current item rather than a stale one.
        if (navItemBeforeKey != null && navItemBeforeKey != stbActivityViewModel.mainFrameModel.value?.navigationItem) {
            stbActivityViewModel.setNavigationItemDirectly(navItemBeforeKey)
        }

        // These keys leave or close the current screen, so the big keyboard is dismissed first.
        // The key is still handled below.
        if (keyboardView != null &&
            keyboardView?.visibility == View.VISIBLE &&
            (keyCode == KeyEvent.KEYCODE_F1 ||
                keyCode == KeyEvent.KEYCODE_F2 ||
                keyCode == KeyEvent.KEYCODE_F6 ||
                keyCode == KeyEvent.KEYCODE_TV ||
                keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_MENU)
        ) {
            hideKeyboard()
        }

        when (keyCode) {
            KeyEvent.KEYCODE_F2 -> {
                if (stbActivityViewModel.isEpgEnable) {
                    // Only the F1, F2 and TV shortcuts set isColdStart; F6 does not.
                    isColdStart = true
                    stbActivityViewModel.moveToNavigationItem(NavigationItems.EPG, true)
                }
                // The key is consumed even when the feature is disabled, so it never reaches
                // super.onKeyUp.
                return true
            }
            KeyEvent.KEYCODE_F1 -> {
                if (stbActivityViewModel.isMoviesEnable) {
                    isColdStart = true
                    stbActivityViewModel.moveToNavigationItem(NavigationItems.MOVIE_MAIN, true)
                }
                return true
            }

            KeyEvent.KEYCODE_TV -> {
                if (stbActivityViewModel.isTvEnable) {
                    isColdStart = true
                    stbActivityViewModel.moveToNavigationItem(NavigationItems.TV_PLAYER, true)
                }
                return true
            }

            KeyEvent.KEYCODE_F6 -> {
                stbActivityViewModel.moveToNavigationItem(NavigationItems.SETTINGS, true)
                return true
            }

            KeyEvent.KEYCODE_MENU -> {
                // Toggles from the view's actual visibility, not from the model's flag.
                if (navMenu != null && navMenu?.visibility == View.VISIBLE) {
                    stbActivityViewModel.hideNavigationMenu()
                } else {
                    stbActivityViewModel.showNavigationMenu()
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // On HOME with focus in the bar, DOWN is forwarded to the fragment, which needs a
                // non-null event. Everywhere else DOWN hides the bar. Either way the key is
                // consumed.
                if (outSideEventManager?.getCurrentNavItemFromFragment() == NavigationItems.HOME && navMenu != null && navMenu!!.hasFocus()) {
                    outSideEventManager?.onKeyEvent(event!!, keyCode)
                } else {
                    stbActivityViewModel.hideNavigationMenu()
                }
                return true
            }

            KeyEvent.KEYCODE_F4 -> {
                showWifiSettings()
                return true
            }

            // Dispatches on the view model's item, which may just have been synced from the
            // fragment above.
            KeyEvent.KEYCODE_BACK -> {
                Log.d("BackPress", " KeyEvent.KEYCODE_BACK ")
                when (stbActivityViewModel.mainFrameModel.value?.navigationItem) {
                    NavigationItems.SEARCH -> {
                        if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        }
                        // Returning false when there is no outSideEventManager reports the key as
                        // unhandled.
                        return outSideEventManager?.onBackPressed() ?: false
                    }

                    NavigationItems.VOD_SEARCH -> {
                        if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        }
                        return outSideEventManager?.onBackPressed() ?: false
                    }

                    NavigationItems.NOW_LIVE -> {
                        Log.d("BackPress", " backPress ")
                        stbActivityViewModel.backPress()
                        return true
                    }

                    NavigationItems.TV_PLAYER -> {
                        return if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        } else {
                            // Back from the TV player returns to HOME or CATCH_UP if that came
                            // just before. Otherwise it uses the feature stack, and falls back to
                            // CATCH_UP when the stack yields nothing.
                            if (stbActivityViewModel.getPreviousNavigationItem() != null && stbActivityViewModel.getPreviousNavigationItem() == NavigationItems.HOME) {
                                moveTo(NavigationItems.HOME, false)
                            } else if (stbActivityViewModel.getPreviousNavigationItem() != null && stbActivityViewModel.getPreviousNavigationItem() == NavigationItems.CATCH_UP) {
                                moveTo(NavigationItems.CATCH_UP, false)
                            } else {
                                var previousNavItem: NavigationItems? = null
                                if (outSideEventManager != null) {
                                    previousNavItem = outSideEventManager!!.getPreviousNavItemFromFeatureStack()
                                }
                                if (previousNavItem != null) {
                                    moveTo(previousNavItem, false)
                                } else {
                                    moveTo(NavigationItems.CATCH_UP, false)
                                }
                            }
                            return true
                        }
                    }

                    NavigationItems.MOVIE_PLAYER -> {
                        return if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        } else {
                            return outSideEventManager?.onBackPressed() ?: false
                        }
                    }

                    NavigationItems.EPISODE_PLAYER -> {
                        return if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        } else {
                            return outSideEventManager?.onBackPressed() ?: false
                        }
                    }

                    NavigationItems.TRAILER_PLAYER -> {
                        return if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        } else {
                            return outSideEventManager?.onBackPressed() ?: false
                        }
                    }

                    NavigationItems.CATCH_UP_PLAYER -> {
                        return if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        } else {
                            return outSideEventManager?.onBackPressed() ?: false
                        }
                    }

                    // EPG ignores nav-bar focus: it goes to HOME only when HOME came just before,
                    // otherwise always to LIBRARY.
                    NavigationItems.EPG -> {
                        if (stbActivityViewModel.getPreviousNavigationItem() != null && stbActivityViewModel.getPreviousNavigationItem() == NavigationItems.HOME) {
                            moveTo(NavigationItems.HOME, false)
                            return true
                        }

                        moveTo(NavigationItems.LIBRARY, false)
                        return true
                    }

                    NavigationItems.TV_MAIN_SCREEN,
                    NavigationItems.MOVIE_MAIN_VIEW,
                    NavigationItems.MOVIE_VIEW,
                    NavigationItems.TV_SERIES_VIEW,
                    NavigationItems.EPISODE_VIEW,
                    NavigationItems.TV_SERIES_VIEW_5_STYLE,
                    NavigationItems.MOVIE_MAIN,
                    NavigationItems.CATCH_UP_DETAIL,
                    NavigationItems.TRAILER_VIEW -> {
                        // Here the exit dialog path falls through to return true.
                        if (isNavBarFocused()) {
                            showExitDialog()
                        } else {
                            return outSideEventManager?.onBackPressed() ?: false
                        }
                        return true
                    }

                    NavigationItems.LIBRARY -> {
                        return if (isNavBarFocused()) {
                            showExitDialog()
                            true
                        } else {
                            outSideEventManager?.onBackPressed() ?: false
                        }
                    }

                    NavigationItems.TV_SERIES_VIEW_SCROLL_STYLE,
                    NavigationItems.SETTINGS,
                    NavigationItems.ANNOUNCEMENTS,
                    NavigationItems.HELP,
                    NavigationItems.TEST_CASE,
                    NavigationItems.MAIN_FRAME,
                    NavigationItems.HOME,
                    NavigationItems.CATCH_UP -> {
                        if (isNavBarFocused()) {
                            showExitDialog()
                            return true
                        } else {
                            return outSideEventManager?.onBackPressed() ?: false
                        }
                    }

                    else -> {
                        Log.d("BackPress", " backPress ")
                        stbActivityViewModel.backPress()
                        return true
                    }
                }
            }

            else -> return super.onKeyUp(keyCode, event)
        }
    }

    /**
     * Clears the remembered selection for TV screens other than the TV main screen, and for any
     * catch-up screen.
     */
    fun resetFragmentValuesIfNeeded() {
        val navigationItems = stbActivityViewModel.mainFrameModel.value?.navigationItem
        if ((navigationItems in TV_GROUP && navigationItems != NavigationItems.TV_MAIN_SCREEN) || navigationItems in CATCH_UP_GROUP) {
            outSideEventManager?.onResetLastSelectionLogic()
        }
    }

    private var navigationMenuAnimationDuration: Long = 0

    /**
     * The slide currently running, kept so the next show or hide can cancel it.
     */
    private var yTranslationNavigationMenuExecutingAnimator: Animator? = null

    /**
     * True while a show or hide slide of the bar is running.
     */
    internal var isNavigationAnimationExecuting: Boolean = false

    /**
     * Applies one MainFrameModel. The preloader and view factory are refreshed on every call, then
     * the bar is synced and the action is run.
     */
    private fun buildStbActivityUI(mainFrame: MainFrameModel) {
        SPlog.d("StbSingleActivity",
            "${mainFrame.mainFrameAction.name} ${mainFrame.newAppTheme}\n ${mainFrame.oldNavigationBarItem} ${mainFrame.newNavigationBarItem}")

        if (mainFrame.isReloginProgressVisible) showReloginPreloader() else hideReloginPreloader()
        // Recreated on each model so views built below use the model's current theme.
        viewFabric = ViewsFabric(applicationContext, mainFrame.newAppTheme)

        // Builds the frame on the first model even when its action would not rebuild.
        if (!isMainFrameBuild) {
            rebuildStbActivityUI(mainFrame)
        }

        // Show/hide actions animate the bar themselves; other actions only sync its visibility and focus
        if (mainFrame.mainFrameAction != MainFrameDomainModel.MainFrameChange.HIDE_NAVIGATION_BAR &&
            mainFrame.mainFrameAction != MainFrameDomainModel.MainFrameChange.SHOW_NAVIGATION_BAR
        ) {
            if (mainFrame.isNavigationBarVisible) {
                // Bar already shown: only move focus to the selected item. Bar hidden: show it
                // without animation and without moving focus.
                if (navMenu != null && navMenu?.visibility == View.VISIBLE) {
                    val item = getNavigationItemView(
                        this,
                        mainFrame.navigationItems,
                        mainFrame.newNavigationBarItem
                    )
                    item?.requestFocus()
                } else {
                    navMenu?.visibility = View.VISIBLE
                }
            } else {
                navMenu?.visibility = View.INVISIBLE
            }
        }

        when (mainFrame.mainFrameAction) {
            MainFrameDomainModel.MainFrameChange.EXIT -> {
                enableExitDialog()
            }
            MainFrameDomainModel.MainFrameChange.REDRAWING -> {
                rebuildStbActivityUI(mainFrame)
            }
            MainFrameDomainModel.MainFrameChange.REDRAW_THEME_DEPENDENT_VIEWS -> {
                // The keyboard and the waiting-connect screen are redrawn with the new factory
                // before the rest of the frame is rebuilt.
                redrawKeyboard()
                mainFrameNetworkDiagnosticManager?.reDrawWaitingConnectScreen(viewFabric)
                rebuildStbActivityUI(mainFrame)
            }
            MainFrameDomainModel.MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM -> {
                // Navigate first, then rebuild, then focus the new bar item, but only while the
                // bar is visible.
                moveToNavigationItem(mainFrame.navigationItem)
                rebuildStbActivityUI(mainFrame)
                if (mainFrame.isNavigationBarVisible) {
                    val item = getNavigationItemView(
                        this,
                        mainFrame.navigationItems,
                        mainFrame.newNavigationBarItem
                    )
                    item?.requestFocus()
                }
            }

            MainFrameDomainModel.MainFrameChange.REFRESH_DATA_ITEM -> {
                refreshScreenData()
            }

            MainFrameDomainModel.MainFrameChange.HIDE_NAVIGATION_BAR -> {
                // Deferred by posting to the bar's queue, so the height is read when the runnable
                // runs. Focus is cleared at that time too.
                navMenu?.post(
                    Runnable { // app works in main thread
                        if (yTranslationNavigationMenuExecutingAnimator != null) {
                            // Cancel any running slide so two animators never drive translationY
                            // at once.
                            yTranslationNavigationMenuExecutingAnimator!!.cancel()
                        }
                        // Slides the bar up by its own height, e.g. height 120 gives -120, fully
                        // above its resting spot. A null bar gives 0.
                        val translationY: Float = 0f - (navMenu?.height ?: 0)
                        val yTranslationAnimator =
                            ObjectAnimator.ofFloat(
                                navMenu!!,
                                "translationY",
                                translationY
                            )
                        yTranslationAnimator.setDuration(navigationMenuAnimationDuration)
                        isNavigationAnimationExecuting = true
                        // start() reports onAnimationStart before the listener below is attached,
                        // so the flag is set explicitly just above instead of from the callback.
                        yTranslationAnimator.start()
                        yTranslationNavigationMenuExecutingAnimator = yTranslationAnimator
                        yTranslationAnimator.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                isNavigationAnimationExecuting = true
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                isNavigationAnimationExecuting = false
                                // Identity check: an older animator finishing late must not clear
                                // the field once it holds a newer one.
                                if (yTranslationNavigationMenuExecutingAnimator === animation) {
                                    yTranslationNavigationMenuExecutingAnimator = null
                                }
                                // Hide the bar once it has fully slid out of view
                                if (navMenu?.translationY == translationY) {
                                    navMenu?.visibility = View.INVISIBLE
                                }
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                                isNavigationAnimationExecuting = false
                                // Cancelling an animator calls onAnimationCancel and then
                                // onAnimationEnd. Removing the listener here skips that
                                // onAnimationEnd, so an interrupted hide never sets the bar
                                // INVISIBLE after a show has taken over.
                                animation?.removeListener(this)
                                if (yTranslationNavigationMenuExecutingAnimator === animation) {
                                    yTranslationNavigationMenuExecutingAnimator = null
                                }
                            }

                            override fun onAnimationRepeat(animation: Animator) {
                                isNavigationAnimationExecuting = true
                            }
                        })
                        navMenu?.clearFocus()
                    }
                )
            }

            MainFrameDomainModel.MainFrameChange.SHOW_NAVIGATION_BAR -> {
                // The fragment is told before focus moves to the bar.
                outSideEventManager?.onNavigationMenuShow()

                val item = getNavigationItemView(this, mainFrame.navigationItems, mainFrame.newNavigationBarItem)
                item?.requestFocus()

                if (yTranslationNavigationMenuExecutingAnimator != null) yTranslationNavigationMenuExecutingAnimator?.cancel()
                // Made visible before sliding back to 0, so the bar can be seen while it slides
                // in.
                navMenu?.setVisibility(View.VISIBLE)
                val yTranslationAnimator = ObjectAnimator.ofFloat(navMenu!!, "translationY", 0f)
                yTranslationAnimator.duration = navigationMenuAnimationDuration
                isNavigationAnimationExecuting = true
                yTranslationAnimator.start()

                yTranslationNavigationMenuExecutingAnimator = yTranslationAnimator

                yTranslationAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        isNavigationAnimationExecuting = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        isNavigationAnimationExecuting = false
                        if (yTranslationNavigationMenuExecutingAnimator === animation) {
                            yTranslationNavigationMenuExecutingAnimator = null
                        }
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        isNavigationAnimationExecuting = false
                        animation?.removeListener(this)
                        if (yTranslationNavigationMenuExecutingAnimator === animation) {
                            yTranslationNavigationMenuExecutingAnimator = null
                        }
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                        isNavigationAnimationExecuting = true
                    }
                })
            }
            // Changes screen only: no rebuild and no focus change.
            MainFrameDomainModel.MainFrameChange.NAVIGATE_ONLY -> moveToNavigationItem(mainFrame.navigationItem)
            MainFrameDomainModel.MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM_FROM_LOGIN -> {
                // Unlike CHANGE_NAVIGATION_BAR_ITEM, focus is requested whether or not the bar is
                // visible.
                moveToNavigationItem(mainFrame.navigationItem)
                rebuildStbActivityUI(mainFrame)
                val item = getNavigationItemView(
                    this,
                    mainFrame.navigationItems,
                    mainFrame.newNavigationBarItem
                )
                item?.requestFocus()
            }
            else -> {}
        }
    }

}
