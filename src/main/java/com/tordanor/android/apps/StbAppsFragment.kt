/*
 * Shows every installed app that has a launch intent, except this app itself, in a two-row
 * leanback grid, and starts the app the user picks. onCreateView injects dependencies before the
 * base fragment builds its view. onViewCreated builds the adapter and then fills it through
 * refreshData, which reads the package manager and resolves each app's label and icon. Pressing up
 * on any grid item opens the navigation bar through the router.
 */
package com.tordanor.android.apps

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.PackageManager.NameNotFoundException
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnKeyListener
import android.view.ViewGroup
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.apps.apps_lean.StbAppsSingleRowLayout
import com.tordanor.android.apps.di.AppsSubComponent
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import java.util.ArrayList

class StbAppsFragment : StbBaseMvvmFragment<StbAppsViewModel>() {
    private var appsGrid: StbAppsSingleRowLayout<ArrayObjectAdapter>? = null
    private var appsAdapter: ArrayObjectAdapter? = null
    /**
     * One listener is shared by every grid item view through the presenter, and it consumes only
     * the key-down of DPAD_UP.
     */
    private val topItemKeyListener = OnKeyListener { view, keyCode, event ->
        handleTopItemKey(view, keyCode, event)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.APPS
    }

    override fun provideViewModel(): StbAppsViewModel {
        return ViewModelProvider(this, viewModelFactory).get(StbAppsViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_apps_fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        ((activity?.application as AppTordanor).subComponents.appsComponent as AppsSubComponent)
                .provideStbComponent().inject(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return fragmentNavigationItemIdentification
            }

            // Key events routed here from outside the fragment are ignored.
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {

            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The grid must be set up first, because refreshData writes into appsAdapter and its
        // null-safe calls would silently do nothing without it.
        setUpAppsGrid()
        refreshData()
    }

    private fun setUpAppsGrid() {
        appsAdapter = ArrayObjectAdapter(StbAppsGridItemPresenter(topItemKeyListener))

        appsGrid = view!!.findViewById(R.id.stb_apps_screen_apps_list)
        appsGrid?.setupRows(appsAdapter!!, 0,
                (resources.getDimension(R.dimen.stb_90px_dp).toInt()))
        appsGrid?.appsListRowPresenter?.setNumRows(2)

        appsGrid?.appsListRowPresenter?.setListRowItemViewClickedListener(onITemClicked)

    }

    var onITemClicked = BaseOnItemViewClickedListener<Any> { holder, item, rowHolder, row ->
        handleItemClicked(holder, item, rowHolder, row)
    }

    private fun handleTopItemKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
            router?.showNavigationBar()
            true
        } else
            false
    }

    fun refreshData() {

        // Clearing first lets repeated calls rebuild the list rather than append duplicates.
        appsAdapter?.clear()

        val packageManager = context!!.packageManager

        val listOfNewData = ArrayList<Any>()

        val pm: PackageManager = packageManager
        val packages = pm.getInstalledApplications(PackageManager.GET_META_DATA)

        for (packageInfo in packages) {
            try {
                // Only launchable applications other than this one are listed
                if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                    if (context!!.applicationContext.packageName != packageInfo.packageName) {
                        var appItemData: AppItemData = AppItemData()
                        appItemData.applicationInfo = packageInfo
                        val resources: Resources
                        // If resolving resources, the name or the icon throws
                        // NameNotFoundException, the item is still added with whatever was set
                        // before the failure. For example, if createPackageContext fails, the name
                        // is kept and the icon stays null.
                        try {
                            resources = pm.getResourcesForApplication(packageInfo)
                            appItemData = setAppName(packageInfo, appItemData, resources)
                            appItemData = setAppIcon(resources, packageInfo, appItemData)
                        } catch (e: NameNotFoundException) {
                            e.printStackTrace()
                            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(e)
                        }

                        listOfNewData.add(appItemData)
                    }
                }
            } catch (t: Throwable) {
                (t as java.lang.Throwable).printStackTrace()
                QAUtils.CrashLoggerUtils.sendNonFatalThrowable(t)
            }

        }
        // The adapter was just cleared, so inserting at index 0 makes it hold exactly the freshly
        // built list.
        appsAdapter?.addAll(0, listOfNewData)
    }

    private fun setAppIcon(res: Resources, packageInfo: ApplicationInfo, appItemData: AppItemData): AppItemData {
        val i = res.configuration
        // The icon is requested at XXHIGH density on Lollipop and later, while older versions fall
        // back to the default-density getDrawable.
        i.densityDpi = DisplayMetrics.DENSITY_XXHIGH
        val packageContext = context!!.createPackageContext(packageInfo.packageName, 0)
        appItemData.icon = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            packageContext.resources.getDrawableForDensity(packageInfo.icon, i.densityDpi, null)
        } else {
            packageContext.resources.getDrawable(packageInfo.icon)
        }
        return appItemData
    }

    private fun setAppName(packageInfo: ApplicationInfo, appItemData: AppItemData, res: Resources): AppItemData {
        var stringId = packageInfo.labelRes
        // A labelRes of 0 means there is no label resource, so the non-localized label is used, or
        // an empty string if that is null too.
        appItemData.appName = if (stringId == 0) {
            if (packageInfo.nonLocalizedLabel != null) {
                packageInfo.nonLocalizedLabel.toString()
            } else ""
        } else {
            res.getString(stringId)
        }
        return appItemData
    }

    private fun handleItemClicked(holder: Presenter.ViewHolder?, item: Any?, rowHolder: RowPresenter.ViewHolder?, row: Any?) {
        // Any item that is not AppItemData makes this cast throw. The launch intent is looked up
        // again at click time, and if it is now null the click does nothing.
        val appItemData = item as AppItemData
        val pm = context!!.packageManager
        var launchIntent: Intent? = pm.getLaunchIntentForPackage(appItemData.applicationInfo!!.packageName)
        if (launchIntent != null) context!!.applicationContext.startActivity(launchIntent)
    }
}
