/*
 * Application class that builds the Dagger application graph, injects its own provider fields from
 * it and hands them to the rest of the app through the AppTordanor and AppCertificateProvider
 * getters. onCreate sets the order. Firebase is initialized first. Then the lazy component is
 * built and injected, and the subcomponent holder is wrapped around it. Only after that are device
 * data, config values, the login flag, background images and the UDP service set up. The getters
 * return state that onCreate fills, so most of them fail on an uninitialized lateinit field if
 * called before it has run.
 */
package com.tordanor.android

import android.app.Application
import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.ConfigValues
import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.DictionaryProvider
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.finger_print.FingerPrintManager
import com.tordanor.android.base_core.domain.push.PushProvider
import com.tordanor.android.base_core.domain.udp.UdpManager
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.ThemeObservable
import com.tordanor.android.base_ui.di.AppComponentsHolder
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.di.ApplicationComponent
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.di.AnnouncementsModule
import com.tordanor.android.di.ApplicationComponentImpl
import com.tordanor.android.di.DaggerApplicationComponentImpl
import com.tordanor.android.di.DbModule
import com.tordanor.android.di.DictionaryModule
import com.tordanor.android.di.ErrorModule
import com.tordanor.android.di.FingerPrintModule
import com.tordanor.android.di.MarlinModule
import com.tordanor.android.di.PushModule
import com.tordanor.android.di.RepositoryModule
import com.tordanor.android.di.SystemModule
import com.tordanor.android.di.TimerModule
import com.tordanor.android.di.UdpModule
import com.tordanor.android.utils.SystemProviderImpl
import com.tordanor.android.utils.device.getNavigationMethodConfiguration
import com.tordanor.android.utils.device.getHardwareInfo
import com.tordanor.android.utils.device.getAndroidId
import com.tordanor.android.utils.device.isDeviseTVBox
import java.io.InputStream
import javax.inject.Inject
import kotlin.LazyThreadSafetyMode

class ApplicationTordanor : Application(), AppTordanor, AppCertificateProvider {

    @Inject
    lateinit var errorProcessing: ErrorProcessing

    /**
     * Typed as the concrete AppConfigImpl, though getAppConfig returns it as AppConfig; the theme
     * observable reads the selected theme from it.
     */
    @Inject
    internal lateinit var appConfig: AppConfigImpl

    @Inject
    lateinit var systemProvider: SystemProvider
    @Inject
    lateinit var pushProvider: PushProvider
    @Inject
    lateinit var dictionaryProvider: DictionaryProvider
    @Inject
    lateinit var announcementsProcessing: AnnouncementsProcessing
    @Inject
    lateinit var udpManager: UdpManager
    @Inject
    lateinit var fingerPrintManager: FingerPrintManager

    /**
     * Built on first access, which is injectApplication in onCreate. NONE skips locking, so that
     * first access must come from a single thread, here the main thread running onCreate. The
     * modules receive this application or its context, and RepositoryModule also gets the server
     * URL from getServerUrl.
     */
    private val applicationComponentImpl: ApplicationComponentImpl by lazy(LazyThreadSafetyMode.NONE) {
        DaggerApplicationComponentImpl.builder()
                .applicationContext(applicationContext)
                .addAnnouncementModule(AnnouncementsModule())
                .addPushModule(PushModule(this))
                .addRepositoryModule(RepositoryModule(this, getServerUrl()))
                .addSystemModule(SystemModule(this))
                .addErrorModule(ErrorModule())
                .addGlobalTimer(TimerModule())
                .addDictionaryModule(DictionaryModule(this))
                .addDbModule(DbModule(applicationContext))
                .addFingerPrintModule(FingerPrintModule())
                .addMerlinModule(MarlinModule(this))
                .addUdpModule(UdpModule())
                .build()
    }
    /**
     * Assigned in onCreate right after injection; getSubComponents throws
     * UninitializedPropertyAccessException if called before that.
     */
    private lateinit var appComponentsHolder: AppComponentsHolder
    /**
     * Created on the first getThemeObservable call, using the theme selected at that moment;
     * appConfig must already be injected, so this cannot be read before onCreate.
     */
    private val themeDataObservable: ThemeObservable by lazy { ThemeObservable(appConfig.getSelectedAppTheme()) }

    override fun onCreate() {
        super.onCreate()
        // FirebaseInitProvider starts Firebase on a device; a host that installs no content providers
        // (Robolectric) leaves it to this call, which returns the provider's app when there is one.
        FirebaseApp.initializeApp(this)

        SPlog.d("ApplicationTordanor", "onCreate()  " + "\n" + this)

        // Must run before any use of the @Inject fields; systemProvider is read on the following
        // lines.
        injectApplication()
        appComponentsHolder = ApplicationComponentsHolder(applicationComponentImpl)

        val drmInfo = systemProvider.getDrmInfo(this)
        // Only the SystemProviderImpl implementation offers login system data. With any other
        // SystemProvider the cast yields null, and the whole hardware and Crashlytics block is
        // skipped, while drmInfo is still logged below.
        val systemData = (systemProvider as? SystemProviderImpl)?.getLoginSystemData()

        systemData?.let {
            val androidId = getAndroidId(this)
            // The MAC address from the login data feeds both the hardware info and the QA key, and
            // is attached to crash reports together with the serial number.
            val hardwareInfoData = getHardwareInfo(androidId, it.macAddress)
            val navigationMethodConfiguration = getNavigationMethodConfiguration(this)
            val isDeviseTVBox = isDeviseTVBox(this)
            val platformDescription = "3"
            QAUtils.addHWDataToKey(
                hardwareInfoData,
                navigationMethodConfiguration,
                isDeviseTVBox,
                platformDescription,
                it.macAddress,
                it.serialNumber,
                it.macAddressType,
                it.serialNumberType,
                it.versionSerialNumberType,
                drmInfo
            )
            setFirebaseCrashlyticsData(it.macAddress,  it.serialNumber)
        }

        // Copies the EPG day ranges from integer resources into the global ConfigValues fields,
        // where other code reads them.
        initConfigValues()

        // Set on every process start, so each new process begins in the needs-login state.
        systemProvider.setNeedLogin((true))

        SPlog.d("ApplicationTordanor", "onCreate()  " + systemProvider.isNeedLogin() + " \n" + this)
        SPlog.i("DRM", " Available DRM engines: $drmInfo")

        preloadBGImages(this, resources)

        // The UDP service is set up here only when systemProvider does not report a TV box; on TV
        // boxes StartActivity starts UDPPingService itself.
        if (!systemProvider.isDeviceTVBox()) udpManager.initUdpService(applicationContext)
    }

    private fun injectApplication() {
        applicationComponentImpl.inject(this)
    }

    override fun getApplicationComponent(): ApplicationComponent {
        return applicationComponentImpl
    }

    override fun getSubComponents(): AppComponentsHolder {
        return appComponentsHolder
    }

    /**
     * Opens a new stream over the bundled raw certificate on each call; the caller owns it and has
     * to close it.
     */
    override fun getCertificate(): InputStream {
        return applicationContext.resources.openRawResource(R.raw.lets_encrypt_x3_cross_signed)
    }

    override fun getErrorObserver(): ErrorProcessing {
        return errorProcessing
    }

    override fun getThemeObservable(): ThemeObservable {
        return themeDataObservable
    }

    override fun getAppSystemProvider(): SystemProvider {
        return systemProvider
    }

    override fun getAppDictionaryProvider(): DictionaryProvider {
        return dictionaryProvider
    }

    override fun getAnnouncementObserver(): AnnouncementsProcessing {
        return announcementsProcessing
    }

    override fun getAppConfig(): AppConfig {
        return appConfig
    }

    /**
     * Only records the event in the crash log and debug log; no memory is released here.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        QAUtils.CrashLoggerUtils.log(" -->  onLowMemory() ")
        SPlog.d("ApplicationTordanor", "onLowMemory  $this")
    }

    /**
     * Logs the trim level to the crash log and nothing more; no caches are dropped whatever the
     * level.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        QAUtils.CrashLoggerUtils.log(" -->  onTrimMemory($level)")
        SPlog.d("ApplicationTordanor", "onTrimMemory  " + "\n" + this)
    }

    /**
     * Android calls onTerminate only in emulated process environments, never on production
     * devices, so this log line is not a reliable shutdown signal.
     */
    override fun onTerminate() {
        super.onTerminate()
        QAUtils.CrashLoggerUtils.log(" -->  onTerminate() ")
        SPlog.d("ApplicationTordanor", "onTerminate() $this")
    }

    /**
     * Runs before onCreate, so no injected field or component is available here; it only logs.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        SPlog.d("ApplicationTordanor", "attachBaseContext  " + "\n" + this)
    }

    private fun initConfigValues() {
        ConfigValues.EPG_RANGE_BEFORE_DAYS = applicationContext.resources.getInteger(R.integer.EPG_RANGE_BEFORE_IN_DAYS)
        ConfigValues.EPG_RANGE_AFTER_DAYS = applicationContext.resources.getInteger(R.integer.EPG_RANGE_AFTER_IN_DAYS)
    }

    /**
     * Adds the MAC address and serial number as Crashlytics custom keys and uses the serial number
     * as the user id, so crash reports from one device are grouped under its serial number.
     */
    private fun setFirebaseCrashlyticsData(macAddress: String,  serialNumber: String) {
        FirebaseCrashlytics.getInstance().setCustomKey("mac_address", macAddress)
        FirebaseCrashlytics.getInstance().setCustomKey("serieal_number", serialNumber)
        FirebaseCrashlytics.getInstance().setUserId(serialNumber)
    }
}
