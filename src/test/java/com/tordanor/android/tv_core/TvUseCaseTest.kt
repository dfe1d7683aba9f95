/*
 * Drives TvUseCase only through onAction, with a repository, a dictionary provider and a presenter
 * that are all dynamic proxies. Every proxied call is logged in calls, and every event handed to
 * the presenter's refreshEvent lands in events. The tests block on these queues rather than on
 * timing. Order matters: the main dispatcher is swapped in @Before, and init sends InitialAction
 * before any other action.
 */
package com.tordanor.android.tv_core

import android.app.Application
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.DictionaryProvider
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.domain.tv_core.showedName
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric keeps the Android main dispatcher that setMain wraps inside the sandbox.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TvUseCaseTest {

    private val calls = LinkedBlockingQueue<Pair<String, List<Any?>>>()
    private val events = LinkedBlockingQueue<Event>()

    /**
     * Builds a java.lang.reflect.Proxy for interface T. Each call is logged and answered by answer
     * with the method name and its arguments, which are an empty list when there are none. A null
     * answer for a primitive int return would fail unboxing inside the proxy, so it becomes 0.
     */
    private inline fun <reified T> fake(crossinline answer: (String, List<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a ->
            val args = a?.toList() ?: emptyList()
            calls += m.name to args
            answer(m.name, args) ?: if (m.returnType == Integer.TYPE) 0 else null
        } as T

    private fun channel(id: Int) = ChannelItem(programmeList = null, channel = BaseChannel(id = id, locked = false), catchupItem = null)

    /**
     * Offers 25 categories with ids 1 to 25. Each category's row is one channel whose id equals
     * the category id. Category 9 throws instead, to show that one failing row does not sink its
     * page.
     */
    private val repository: TVRepository = fake { name, args ->
        when (name) {
            "getTvCategoryList" -> DataResult.success((1..25).map { TvCategory(name = "c$it", id = it) })
            "getCategoryContentForMainScreen" -> (args[0] as TvCategory).id.let {
                if (it == 9) throw IllegalStateException("no rows") else DataResult.success(listOf(channel(it)))
            }
            "getChannelItemById" -> channel(args[0] as Int)
            else -> null
        }
    }
    private val useCase = TvUseCase(repository, fake<DictionaryProvider> { _, _ -> null })

    @Before
    fun setUp() {
        // With the unconfined dispatcher, work posted to Main runs at once on the calling thread.
        // resetMain in tearDown restores the normal dispatcher for later tests.
        Dispatchers.setMain(UnconfinedTestDispatcher())
    }

    @After
    fun tearDown() = Dispatchers.resetMain()

    private fun init(state: TvModel.GlobalTvModelState) {
        val presenter = fake<BasePresenter> { name, args -> if (name == "refreshEvent") events += args[0] as Event; null }
        useCase.onAction(TvAction.InitialAction(CoroutineScope(Dispatchers.Unconfined), presenter, false, state))
    }

    private inline fun <reified E> awaitEvent(): E {
        // Polls up to 5 s per event and drops events of other types. Each dropped event restarts
        // the wait, and 5 quiet seconds fail with an AssertionError that names E.
        while (true) (events.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no ${E::class.simpleName}")).let { if (it is E) return it }
    }

    @Test
    fun mainScreenRowsComeOnePageOfCategoriesAtATime() {
        init(TvModel.GlobalTvModelState.MAIN_SCREEN)
        // Starting at 6 with key 3, the test expects the next six categories, ids 7 to 12, to come
        // back as page 1 with the key echoed.
        useCase.onAction(TvAction.RequestPageContentForCategories(6, false, 3, false, SourceDataType.CategoryType))
        val (page, rows, key) = awaitEvent<TvEvent.RefreshLiveMainScreenContentEvent>().content
        assertEquals(1, page)
        assertEquals(3, key)
        // Category 9 failed: its row is left out and the rest of the page still arrives.
        assertEquals(setOf(7, 8, 10, 11, 12), rows.keys)

        // From 24, only category 25 of the 25 is left, so this page holds a single row.
        useCase.onAction(TvAction.RequestPageContentForCategories(24, false, 4, false, SourceDataType.CategoryType))
        assertEquals(setOf(25), awaitEvent<TvEvent.RefreshLiveMainScreenContentEvent>().content.second.keys)
    }

    @Test
    fun watchedTimeGoesToTheChannelBeingLeft() {
        init(TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE, SourceDataType.DefaultType))
        useCase.onAction(TvAction.SelectChannelAction(channel(1)))
        useCase.setSelectedTvChannelById(2)
        var written: Pair<String, List<Any?>>
        // Drains the call log until the watched-time write shows up. The !! fails the test if no
        // call arrives within 5 s.
        do written = calls.poll(5, TimeUnit.SECONDS)!! while (written.first != "setWatchedChannelInDb")
        // The third argument is expected to be the channel left (1), not the channel switched to
        // (2).
        assertEquals(1, written.second[2])
    }

    @Test
    fun carouselsCategoryIsShownAsTheFeaturedOne() {
        assertEquals("Featured", TvModel().carouselsCategory.showedName(featuredCarouselTVCategoryName = "Featured"))
    }
}
