/*
 * Base for STB screens that pair a layout with a StbBaseViewModel and re-create their views when
 * the app theme changes. onAttach takes the theme source from the application. onCreateView builds
 * the view model and registers the screen for data refresh when it has a navigation item.
 * onViewCreated snapshots the current theme, builds a ViewsFabric with it and starts observing. A
 * theme change, or refreshDataScreen, detaches the fragment and then either re-attaches it
 * directly or asks the router to re-attach it, while start and stop are reported to the host found
 * by casting the context.
 */
package com.tordanor.android.base_ui.stb.base_controls

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer

import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.ThemeObservable
import com.tordanor.android.base_ui.common.AppConfigProvider
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.KeyboardControl
import com.tordanor.android.base_ui.stb.NotificationListenerManager
import com.tordanor.android.base_ui.stb.ScreenDataRefresher
import com.tordanor.android.base_ui.stb.StbMediaFragmentProvider
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

abstract class StbBaseMvvmFragment<VM : StbBaseViewModel> : StbBaseFragment(), ScreenDataRefresher {

    private var inflater: LayoutInflater? = null
    /**
     * Assigned in onCreateView from provideViewModel; reading it before then throws an
     * uninitialized-property error.
     */
    @get:JvmName("viewModel") lateinit var viewModel: VM
        protected set

    /**
     * Copied from the router in onViewCreated; it stays false when the context is not a StbRouter.
     */
    @get:JvmName("isActivityRestoredValue") protected var isActivityRestored: Boolean = false
    /**
     * Reset to true on every onViewCreated, so a value set through the setters lasts only until
     * the view is next created.
     */
    protected var isGoingAnotherFeature: Boolean = true
        @JvmName("isGoingAnotherFeatureSet") set

    /**
     * Rebuilt in each onViewCreated with the theme current at that moment, so a re-created view
     * gets a fabric for the new theme.
     */
    @get:JvmName("viewFabric") protected lateinit var viewFabric: ViewsFabric
    @get:JvmName("outSideEventManager") @set:JvmName("outSideEventManagerSet")
    protected var outSideEventManager: OutSideEventManager? = null

    @get:JvmName("themeObservable") protected var themeObservable: ThemeObservable? = null
    private lateinit var currentTheme: AppTheme

    /**
     * LiveData hands its latest value to a newly registered observer, so the first call usually
     * repeats currentTheme and is skipped; only a different theme triggers re-creation.
     */
    private val themeObserver: Observer<AppTheme?> = Observer {
        SPlog.d("StbBaseMvvmFragment", "theme observe $it")
        if (currentTheme != it) {
            recreatingFragmentsViews()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewModel = provideViewModel()
        // Only screens with a navigation item take part in router data refresh; NO_NAVIGATION
        // screens are never registered.
        if (getFragmentNavigationItemIdentification() != NavigationItems.NO_NAVIGATION) {
            (context as? StbRouter)?.addScreenDataRefresher(this)
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(provideLayoutId(), container, false)
    }

    abstract fun provideLayoutId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Taken here, before any view exists, because onViewCreated dereferences it with !!; an
        // application that is not AppTordanor throws a ClassCastException.
        themeObservable = (context.applicationContext as AppTordanor).themeObservable
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclass hook, run before the theme setup; the outSideEventManager it may assign is
        // nulled again in onDestroyView.
        provideOutSideEventManager()
        isActivityRestored = getRouter()?.isActivityRestored() ?: false
        SPlog.d("StbBaseMvvmFr", "fragment $this\nonViewCreated")
        viewModel.setDefaultStrategy()
        isGoingAnotherFeature = true

        // Both !! throw if the theme source is missing or holds no value yet, so a theme must be
        // published before any screen view is created.
        currentTheme = themeObservable!!.themeDataForObserve.value!!
        viewFabric = ViewsFabric(view.context.applicationContext, currentTheme)

        // Bound to viewLifecycleOwner, so the observation ends with this view and each re-created
        // view registers again here.
        themeObservable!!.themeDataForObserve.observe(viewLifecycleOwner, themeObserver)
    }

    /**
     * Для обновления UI при смене темы.
     */
    private fun recreatingFragmentsViews() {
        reattachNavigationItemsForRecreatingFragmentsViews()
    }

    /**
     * Переподключает фрагмент, чтобы пересоздать его view.
     */
    private fun reattachNavigationItemsForRecreatingFragmentsViews() {
        // Navigation screens are only detached here and the router re-attaches them by item; other
        // screens are detached and attached in one transaction, which destroys and rebuilds the
        // view.
        if (getFragmentNavigationItemIdentification() != NavigationItems.NO_NAVIGATION) {
            SPlog.d("StbBaseFragment", "getFragmentNavigationItemIdentification() ${getFragmentNavigationItemIdentification()}" )
            // commitNow runs synchronously, so the detach has finished before the router is asked
            // to re-attach.
            parentFragmentManager.beginTransaction()
                .detach(this)
                .commitNow()
            getRouter()?.reAttaching(getFragmentNavigationItemIdentification())
        } else {
            parentFragmentManager.beginTransaction()
                .detach(this)
                .attach(this)
                .commitNow()
        }
    }

    override fun onStop() {
        super.onStop()
        onStopScreen()
    }

    override fun onStart() {
        super.onStart()
        onStartScreen()
    }

    override fun onResume() {
        super.onResume()
        Log.i("app", " onResume ${javaClass.name} ")
    }

    fun onStartScreen() {
        val needToCheckLatestRefreshSessionTime = isNeedToCheckLatestRefreshSessionTime()
        getRouter()?.onStartScreen(
            this,
            getFragmentNavigationItemIdentification(),
            isNeedRefreshSessionWhenScreenOnStarting(),
            needToCheckLatestRefreshSessionTime
        )
    }

    /**
     * Both flags default to true and are passed to the router on every start; subclasses override
     * them to opt out.
     */
    open fun isNeedRefreshSessionWhenScreenOnStarting(): Boolean = true

    protected open fun isNeedToCheckLatestRefreshSessionTime(): Boolean = true

    fun onStopScreen() {
        getRouter()?.onStopScreen(
            this,
            getFragmentNavigationItemIdentification()
        )
    }

    /**
     * Each lookup is a safe cast, returning null when the fragment has no context or the host
     * lacks that interface; the media provider alone casts the activity.
     */
    fun getRouter(): StbRouter? = context as? StbRouter
    fun getFingerPrintManager(): NotificationListenerManager? = context as? NotificationListenerManager
    fun getAppConfigProvider(): AppConfigProvider? = context as? AppConfigProvider
    fun getFeatureChecker(): FeatureEnableChecker? = context as? FeatureEnableChecker
    fun getKeyboardControl(): KeyboardControl? = context as? KeyboardControl
    fun getMediaFragmentProvider(): StbMediaFragmentProvider? = this.activity as? StbMediaFragmentProvider

    // The same lookups and members in property form, as most screens read them.
    val router: StbRouter? @JvmName("router") get() = getRouter()
    val fingerPrintManager: NotificationListenerManager? @JvmName("fingerPrintManager") get() = getFingerPrintManager()
    val appConfigProvider: AppConfigProvider? @JvmName("appConfigProvider") get() = getAppConfigProvider()
    val featureChecker: FeatureEnableChecker? @JvmName("featureChecker") get() = getFeatureChecker()
    val keyboardControl: KeyboardControl? @JvmName("keyboardControl") get() = getKeyboardControl()
    val mediaFragmentProvider: StbMediaFragmentProvider? @JvmName("mediaFragmentProvider") get() = getMediaFragmentProvider()
    fun getViewModel(): VM = viewModel
    fun getViewFabric(): ViewsFabric = viewFabric
    fun getOutSideEventManager(): OutSideEventManager? = outSideEventManager
    fun setOutSideEventManager(manager: OutSideEventManager?) { outSideEventManager = manager }
    fun getThemeObservable(): ThemeObservable? = themeObservable
    fun setGoingAnotherFeature(isGoing: Boolean) { isGoingAnotherFeature = isGoing }
    var goingAnotherFeature: Boolean
        @JvmName("goingAnotherFeature") get() = isGoingAnotherFeature
        @JvmName("goingAnotherFeatureSet") set(value) { isGoingAnotherFeature = value }
    fun isActivityRestored(): Boolean = isActivityRestored
    val fragmentNavigationItemIdentification: NavigationItems
        @JvmName("fragmentNavigationItemIdentification") get() = getFragmentNavigationItemIdentification()

    /**
     * Empty default; unlike refreshDataScreen it leaves the views untouched.
     */
    override fun onRefreshScreenData() { }

    /**
     * Обновление или создание нового view.
     */
    override fun refreshDataScreen() {
        // Takes the same path as a theme change, so a refresh always rebuilds the view.
        reattachNavigationItemsForRecreatingFragmentsViews()
    }

    abstract fun provideOutSideEventManager()

    override fun onDestroyView() {
        // Cleared so a re-created view has no manager until provideOutSideEventManager runs again.
        outSideEventManager = null
        (context as? StbRouter)?.removeScreenDataRefresher()
        super.onDestroyView()
    }

    /**
     * Chooses both refresh registration and the re-attach path; NO_NAVIGATION opts the screen out
     * of both.
     */
    abstract fun getFragmentNavigationItemIdentification(): NavigationItems

    abstract fun provideViewModel(): VM
}
