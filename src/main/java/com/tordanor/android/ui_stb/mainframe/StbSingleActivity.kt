package com.tordanor.android.ui_stb.mainframe

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.finger_print.FingerPrint
import com.tordanor.android.base_core.domain.finger_print.FingerPrintListener
import com.tordanor.android.base_core.domain.maintenance.MaintenanceEngine
import com.tordanor.android.base_core.domain.maintenance.MaintenanceListener
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.domain.push.PushDirection
import com.tordanor.android.base_core.domain.udp.UdpDirection
import com.tordanor.android.base_core.domain.udp.UdpMessage
import com.tordanor.android.base_ui.FingerPrintCommonEngine
import com.tordanor.android.base_ui.ThemeObservable
import com.tordanor.android.base_ui.common.AppConfigProvider
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.main_frame.MainFramePresenterOwner
import com.tordanor.android.base_ui.notification.StbNotificationView
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.KeyboardControl
import com.tordanor.android.base_ui.stb.NavigationItemSelectListener
import com.tordanor.android.base_ui.stb.NotificationListenerManager
import com.tordanor.android.base_ui.stb.ScreenDataRefresher
import com.tordanor.android.base_ui.stb.SplashScreenOwner
import com.tordanor.android.base_ui.stb.StbMediaFragmentProvider
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.base_ui.stb.custom_views.FingerPrintLightView
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.ui_stb.base.StbBaseActivity
import javax.inject.Inject

class StbSingleActivity : StbBaseActivity(), StbRouter, StbMediaFragmentProvider, StatisticGatherHolder, FeatureEnableChecker,
        SplashScreenOwner, AbsAnnouncementsDialog.ReloginListener, KeyboardControl,
        OutSideLoginListener, AnnouncementsDialog.StbPainterHolder, MainFramePresenterOwner, AppConfigProvider,
        NotificationListenerManager {

    private val NAVIGATION_MENU_ANIMATION_DURATION_DEFAULT = 500L
    private val defaultSplashScreenTime = 1500L

    internal var isColdStart = false
    /**
     * Starts at the 500 ms default.
     */
    private var navigationMenuAnimationDuration = NAVIGATION_MENU_ANIMATION_DURATION_DEFAULT

    @Inject
    lateinit var fingerPrintCommonEngine: FingerPrintCommonEngine

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    var navMenu: View? = null
    var viewFabric: ViewsFabric? = null

    /**
     * The cast runs on first access, not at construction, and throws ClassCastException if the
     * application is not AppTordanor.
     */
    val themeObservable: ThemeObservable by lazy {
        (applicationContext as AppTordanor).themeObservable
    }

    val UdpServerPORT = 4445

    private var bottomLogoView: AppCompatImageView? = null
    private var deviceInfoBlock: ConstraintLayout? = null
    private var deviceMemoryTV: AppCompatTextView? = null
    private var deviceNetworkQuality: AppCompatTextView? = null
    private var directionAfterPush: PushDirection? = null
    private var exitDialog: Dialog? = null
    private var fingerPrintView: FingerPrintLightView? = null
    private var keyboardView: BigKeyboardView? = null
    private var mSplashScreen: SplashScreenDialog? = null
    private var mainContainer: ViewGroup? = null
    private var mainFrameNetworkDiagnosticManager: MainFrameNetworkDiagnosticManager? = null
    private var memoryStatusImage: AppCompatImageView? = null
    private var navController: NavController? = null
    private var notificationView: StbNotificationView? = null
    internal var outSideEventManager: OutSideEventManager? = null
    private var screenDataRefresher: ScreenDataRefresher? = null
    private var stbBgReloginProgress: View? = null

    /**
     * Confirming exit closes this activity with finish().
     */
    private val exitOkClickListener = View.OnClickListener {
        finish()
    }

    private val navigationItemSelectListener = object : NavigationItemSelectListener {
        override fun onItemSelect(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
            stbActivityViewModel.moveToNavigationItem(navigationItem, isCheckErrorOrLoginIsCurrentState)
        }
    }

    /**
     * True only in the IN_PROGRESS state; every other maintenance state counts as not in progress.
     */
    override fun isMaintenanceInProgress(): Boolean = stbActivityViewModel.maintenanceState == MaintenanceEngine.MaintenanceState.IN_PROGRESS

    /**
     * lateinit: isMaintenanceInProgress, the navigation listener and maintenanceListener.onStart
     * all read this, so calling any of them before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var stbActivityViewModel: StbMainFrameViewModel

    private var lastFingerPrint: FingerPrint? = null
    private var fingerPrintListener: FingerPrintListener? = null

    /**
     * Kept separate from fingerPrintListener so hide events are always recorded in
     * lastFingerPrint, even with no external listener.
     */
    private var activityFingerprintListener = object : FingerPrintListener {
        override fun onShow(fingerPrint: FingerPrint) {
            // Show events pass null as the second argument, unlike hide events, which are
            // forwarded to fingerPrintListener directly.
            onShowFingerPrint(fingerPrint, null)
        }

        // Remember the hidden fingerprint before hiding the view, then forward the event; with no
        // external listener set, the forward is a no-op.
        override fun onHide(fingerPrint: FingerPrint) {
            lastFingerPrint = fingerPrint
            fingerPrintView?.hideFp()
            fingerPrintListener?.onHide(fingerPrint)
        }
    }

    private var udpMessage: UdpMessage? = null
    private var udpServerThread: UdpServerThread? = null
    private var directionAfterUdp: UdpDirection? = null
    var udpDialog: Dialog? = null

    private var maintenanceListener = object : MaintenanceListener {
        override fun onFinished() {
            // Does nothing when outSideEventManager has not been set.
            outSideEventManager?.onMaintenanceFinished()
        }

        override fun onStart() {
            stbActivityViewModel.crutchFuncForTemporaryUpdateDataForSdmc()
        }

        // postValue may be called off the main thread; if several failures are posted before the
        // main thread runs, observers see only the last one.
        override fun onFailed(dataResult: DataResult<out Any>) {
            (application as AppTordanor).errorObserver.errorDataForPost.postValue(dataResult)
        }
    }


    private var isMainFrameBuild = false
    internal var isNavigationAnimationExecuting = false
    private var isRestored = false
    internal var yTranslationNavigationMenuExecutingAnimator: Animator? = null


    companion object {
        /**
         * If context is not an Activity, Android requires the intent to carry
         * FLAG_ACTIVITY_NEW_TASK; the intent is started unchanged.
         */
        fun startInit(context: Context, intent: Intent) {
            context.startActivity(intent)
        }
    }
}
