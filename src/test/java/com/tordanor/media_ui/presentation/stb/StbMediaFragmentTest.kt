/*
 * Checks StbMediaFragment's playback path with a media graph built by hand instead of by the app's
 * DI. App delegates AppTordanor to a dynamic proxy that hands out the companion's media
 * subcomponent. That subcomponent gives each StbMediaFragment a MediaDomain whose repository and
 * system-provider answers come from the shared `settings` map, which open() rewrites before
 * building each screen. PlayerScreen records every player-state callback in `states`; awaitState
 * pumps the main looper until a wanted state shows up. The tests cover ExoPlayer, the default
 * VideoView player, and which DRM scheme is chosen.
 */
package com.tordanor.media_ui.presentation.stb

import android.app.Application
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.VideoView
import androidx.fragment.app.FragmentActivity
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.DictionaryProvider
import com.tordanor.android.base_core.domain.DrmEntity
import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.finger_print.FingerPrintManager
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.udp.UdpManager
import com.tordanor.android.base_ui.FingerPrintCommonEngine
import com.tordanor.android.base_ui.ThemeObservable
import com.tordanor.android.base_ui.di.AppComponentsHolder
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactory
import com.tordanor.android.testing.AppSession
import com.tordanor.media_core.MediaDomain
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaModel.PlayerState
import com.tordanor.media_core.MediaRepository
import com.tordanor.media_ui.R
import com.tordanor.media_ui.presentation.MarlinProviderImpl
import com.tordanor.media_ui.presentation.PlayerType
import com.tordanor.media_ui.presentation.mobile.di.MobileMediaFragmentSubcomponent
import com.tordanor.media_ui.presentation.stb.di.StbMediaFragmentSubcomponent
import com.tordanor.media_ui.presenter.MediaPresenterImpl
import com.tordanor.media_ui.presenter.di.MediaSubcomponent
import com.tordanor.stubs.backend.BackendStub
import java.lang.reflect.Proxy
import java.time.Duration
import javax.inject.Provider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * A player screen is handed a MediaUrl of a channel the backend stand-in streams; the URL goes
 * StbBasePlayerFragment -> StbMediaFragment's controller (MediaPresenterImpl) -> MediaDomain ->
 * TordanorVideo -> the player, and the player's state comes back through MediaListener ->
 * StbMediaViewModel -> MediaDomain -> the screen's PlayerEventProvider.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StbMediaFragmentTest.App::class, shadows = [StbMediaFragmentTest.NoCrashlytics::class],
    instrumentedPackages = ["com.google.firebase.crashlytics"])
class StbMediaFragmentTest {
    @After
    fun close() = AppSession.close()


    /** The host app: the media graph as DaggerApplicationComponentImpl builds it, settings from [settings]. */
    class App : Application(), AppTordanor by fake<AppTordanor>({ name ->
        when (name) {
            "getSubComponents" -> fake<AppComponentsHolder> { if (it == "getMediaComponent") media else null }
            "getAppDictionaryProvider" -> fake<DictionaryProvider> { null }
            else -> null
        }
    }) {
        // Every other AppTordanor call goes to the proxy delegate. getSubComponents returns a
        // holder whose getMediaComponent is the companion's `media`, getAppDictionaryProvider
        // returns an all-default proxy, and the rest get false, 0 or null.
        private val theme by lazy { ThemeObservable(AppTheme.ATB_DARK_THEME) }
        // This override takes precedence over the delegate, so the theme is real and the same
        // instance on every call.
        override fun getThemeObservable() = theme
    }

    /** Crash reports, which the player writes to, go nowhere here. */
    @Implements(FirebaseCrashlytics::class)
    class NoCrashlytics {
        /**
         * Shadowed as no-ops, so the player's reports never reach the Crashlytics core.
         */
        @Implementation fun recordException(throwable: Throwable) {}
        @Implementation fun log(message: String) {}

        companion object {
            /**
             * Builds a FirebaseCrashlytics through its constructor, by reflection, with a null
             * core. The no-op methods above never read the core. The test's instrumentedPackages
             * setting lets Robolectric apply this shadow to the Crashlytics classes.
             */
            @JvmStatic @Implementation
            fun getInstance(): FirebaseCrashlytics =
                ReflectionHelpers.callConstructor(FirebaseCrashlytics::class.java, ClassParameter.from(CrashlyticsCore::class.java, null))
        }
    }

    /** The player screen of a channel, as the TV, movie and catch-up players are. */
    class PlayerScreen : StbBasePlayerFragment<PlayerScreen.Model>() {
        /**
         * A view model whose actions and strategies do nothing; the screen needs one of this base
         * type.
         */
        class Model : StbBaseViewModel() {
            override fun onAction(action: Action) {}
            override fun setDefaultStrategy() {}
            override fun setStubStrategy() {}
        }

        /**
         * Every player-state callback appends the model it receives here, in arrival order, before
         * passing it on to the base class.
         */
        val states = mutableListOf<MediaModel>()
        /**
         * Throws until the media fragment is attached and has created its video.
         */
        val player get() = mediaFragment!!.tordanorVideo!!

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // commitNow attaches the media fragment synchronously under its tag, so it is in place
            // before the state listener is activated.
            mediaFragment = StbMediaFragment().also {
                childFragmentManager.beginTransaction().add(R.id.tordanor_video_container, it, StbMediaFragment.FRAGMENT_TAG).commitNow()
            }
            activateMediaStateListener()
        }

        /**
         * Each callback records the model first, so awaitState sees it even if the base handling
         * throws.
         */
        override fun onPlayerIdle(newMediaModel: MediaModel) { states += newMediaModel; super.onPlayerIdle(newMediaModel) }
        override fun onPlayerPrepearing(newMediaModel: MediaModel) { states += newMediaModel; super.onPlayerPrepearing(newMediaModel) }
        override fun onPlayerPlaying(newMediaModel: MediaModel) { states += newMediaModel; super.onPlayerPlaying(newMediaModel) }
        override fun onPlayerStopped(newMediaModel: MediaModel) { states += newMediaModel; super.onPlayerStopped(newMediaModel) }
        override fun onPlayerError(newMediaModel: MediaModel) { states += newMediaModel; super.onPlayerError(newMediaModel) }
        override fun onPlayerEnded(newMediaModel: MediaModel) { states += newMediaModel; super.onPlayerEnded(newMediaModel) }

        override fun provideLayoutId() = R.layout.stb_media_fragment
        override fun provideViewModel() = Model()
        override fun getFragmentNavigationItemIdentification() = NavigationItems.NO_NAVIGATION
        override fun provideOutSideEventManager() {}
        override fun provideMediaButtons(view: View) {}
        override fun provideMediaControlDrawer(view: View) {}
        override fun getPlayerType() = PlayerType.TV
        /**
         * Channel 101, matching the id url() returns and the "media/live/101" stream the tests
         * play.
         */
        override fun getItemId() = 101
        override fun getMediaTitle() = "Tordanor News"
        /**
         * No resume position, so playback starts from the stream's own start.
         */
        override fun getLatestPosition(): Long? = null
        override fun isSelectItemExist() = true
        override fun requestUrl(isNewUrlNeed: Boolean) {}
        override fun updatePlayingPositionEvent(currentPosition: Long?, videoDuration: Long?, isVideoFinished: Boolean) {}
        override fun moveToNext() {}
        override fun moveToPrevious() {}
    }

    private fun open(defaultPlayer: Boolean, vararg drmEnabled: String): PlayerScreen {
        // `settings` lives in the companion and outlives each test, so it is cleared before each
        // screen. open(false, "Widevine") leaves exactly isDefaultPlayerUsed = false and
        // isUseWidevineDrm = true.
        settings.clear()
        settings["isDefaultPlayerUsed"] = defaultPlayer
        drmEnabled.forEach { settings["isUse${it}Drm"] = true }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java)
            .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat) }.setup().get()
        val screen = PlayerScreen()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        // Runs the work posted while the screens were added, so the player views exist when the
        // test hands over a URL.
        idle()
        return screen
    }

    /**
     * A MediaUrl for channel 101 with TV statistics and no error. Only the path and optional DRM
     * list vary.
     */
    private fun url(path: String, drm: DrmList? = null) = object : MediaUrl {
        override val playbackUrl: String? = path
        override val id = 101
        override val statisticsType: MediaStatisticsType? = MediaStatisticsType.TV
        override val drm: DrmList? = drm
        override val errorCode: InternalErrorResult? = null
    }

    /**
     * Runs every task already due on the main looper, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper (and the clock the player's thread reads) until [state] is reported, 20 s at most. */
    private fun awaitState(screen: PlayerScreen, state: PlayerState) {
        // Each round advances the looper's clock 20 ms and sleeps 10 ms of real time so the
        // player's own thread can progress. The failure message lists every state seen.
        val end = System.currentTimeMillis() + 20_000
        while (screen.states.none { it.playerState == state } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        assertTrue("${screen.states.map { it.playerState }}", screen.states.any { it.playerState == state })
    }

    @Test
    fun exoPlayerPreparesTheStreamAndReportsItsStateBack() {
        val stream = BackendStub.start() + "media/live/101.m3u8"
        val screen = open(defaultPlayer = false)
        // The URL goes in as the screen would pass it, starting the whole path down to the player.
        screen.urlHandler(url(stream), MediaStatisticsType.TV)
        awaitState(screen, PlayerState.PREPEARING)
        awaitState(screen, PlayerState.PLAYING)
        assertEquals(stream, screen.player.getUrl())
        // Releases the ExoPlayer so it does not keep running after the test.
        screen.player.releasePlayer()
    }

    @Test
    fun defaultPlayerPreparesTheStreamAndReportsItsStateBack() {
        val stream = BackendStub.start() + "media/live/101.m3u8"
        // Registers the stream with ShadowMediaPlayer so a MediaPlayer given this source can
        // prepare, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), ShadowMediaPlayer.MediaInfo(0, 0))
        val screen = open(defaultPlayer = true)
        screen.urlHandler(url(stream), MediaStatisticsType.TV)
        awaitState(screen, PlayerState.PREPEARING)
        // The VideoView's shadow exposes the URI it was given and the prepared listener it holds.
        val video = shadowOf(screen.player.findViewById<VideoView>(R.id.def_player_video_view))
        assertEquals(stream, video.videoURIString)
        // The box's media player has the live stream (no duration) ready.
        video.onPreparedListener.onPrepared(MediaPlayer().apply { setDataSource(stream); prepare() })
        awaitState(screen, PlayerState.PLAYING)
        assertEquals(stream, screen.player.getUrl())
    }

    @Test
    fun drmBranchPicksTheSchemeTheBoxSupports() {
        val stream = BackendStub.start() + "media/live/101.m3u8"
        val license = DrmEntity(licenseUrl = BackendStub.current().baseUrl + "license")
        val both = DrmList(mapOf("WIDEVINE" to license, "PLAYREADY" to license))
        // Each round enables one scheme only, while the URL offers both. The `enabled` name labels
        // the assertion that fails.
        for ((enabled, scheme) in listOf("Widevine" to C.WIDEVINE_UUID, "Playready" to C.PLAYREADY_UUID)) {
            val screen = open(false, enabled)
            screen.urlHandler(url(stream, both), MediaStatisticsType.TV)
            // The media item is read right after urlHandler, with no looper pumping, so the DRM
            // choice must already be made by then.
            val item = screen.player.findViewById<PlayerView>(R.id.player_view).player!!.currentMediaItem!!
            assertEquals(enabled, scheme, item.localConfiguration!!.drmConfiguration!!.scheme)
            // Released before the next round opens a new screen.
            screen.player.releasePlayer()
        }
        // A box with no DRM scheme refuses the protected stream with the DRM message.
        val screen = open(false)
        screen.urlHandler(url(stream, both), MediaStatisticsType.TV)
        awaitState(screen, PlayerState.ERROR)
        // The error message is the last model recorded, the one that carried the ERROR state.
        assertEquals(screen.getString(R.string.drm_not_supported_by_device), screen.states.last().errorMessage)
        // No media item is set when no scheme is enabled.
        assertNull(screen.player.findViewById<PlayerView>(R.id.player_view).player!!.currentMediaItem)
    }

    companion object {
        /** SystemProvider and MediaRepository answers by method name; the rest answer false/0/null. */
        val settings = mutableMapOf<String, Any?>()
        private val media = object : MediaSubcomponent {
            // Only the set-top-box UI is built here; asking for the phone component fails the
            // test.
            override fun provideMobileComponent(): MobileMediaFragmentSubcomponent = error("phone UI is not under test")
            override fun provideStbComponent() = object : StbMediaFragmentSubcomponent {
                override fun inject(fragment: StbMediaFragment) {
                    val app = fragment.requireActivity().application as AppTordanor
                    // The repository and system provider answer each method from `settings` by its
                    // name, falling back to defaults. MarlinProviderImpl is the real class, built
                    // on the app.
                    val domain = MediaDomain(fake<MediaRepository> { settings[it] }, fake<SystemProvider> { settings[it] }, MarlinProviderImpl(app))
                    val presenter = MediaPresenterImpl(domain, fake<FingerPrintManager> { null }, UdpManager())
                    // The factory hands the fragment an StbMediaViewModel built on this presenter.
                    // The presenter and domain are made anew for each injected fragment.
                    fragment.viewModelFactory = ViewModelFactory(mapOf(StbMediaViewModel::class.java to Provider { StbMediaViewModel(presenter) }))
                    fragment.fingerPrintCommonEngine = FingerPrintCommonEngine()
                }
            }
        }

        /**
         * A JDK proxy for interface T. equals and hashCode use identity, and toString gives the
         * simple name. Any other method returns answer(name), whatever its arguments, so overloads
         * answer alike. A null answer becomes false for boolean, 0 for int or 0L for long, and
         * null for every other return type. A non-null answer is returned as is, so it must fit
         * the method's return type.
         */
        inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, m, args ->
                when (m.name) {
                    "equals" -> proxy === args?.get(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    "toString" -> T::class.java.simpleName
                    else -> answer(m.name) ?: when (m.returnType) {
                        java.lang.Boolean.TYPE -> false
                        Integer.TYPE -> 0
                        java.lang.Long.TYPE -> 0L
                        else -> null
                    }
                }
            } as T
    }
}
