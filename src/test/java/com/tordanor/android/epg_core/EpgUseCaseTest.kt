/*
 * Drives EpgUseCase with reflective fakes of its repository and presenter, and checks the EpgItems
 * it publishes. The fake repository answers the channel and category calls with two ChannelItems
 * and null for anything else; the fake presenter puts every refreshEvent argument into a blocking
 * queue. After InitialAction and UpdateEpgItemsAction, the test drains the queue until a
 * RefreshEpgItemsEvent arrives. It then compares each item's loading and programme state with its
 * channel.
 */
package com.tordanor.android.epg_core

import android.app.Application
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.epg_core.entity.EpgAction
import com.tordanor.android.epg_core.entity.EpgEvent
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
class EpgUseCaseTest {

    /**
     * The presenter may be called from another thread, so the test thread waits on this queue with
     * a timeout.
     */
    private val events = LinkedBlockingQueue<Event>()

    /**
     * Implements interface T with a java.lang.reflect.Proxy that passes the method name and
     * arguments to answer; the null argument array of a no-argument call becomes an empty list.
     */
    private inline fun <reified T> fake(crossinline answer: (String, List<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a -> answer(m.name, a?.toList() ?: emptyList()) } as T

    /**
     * The first channel is loaded and unlocked, the second still loading and locked, so the
     * expected states are LOADED and LOCKED in this order.
     */
    private val channels = listOf(
        ChannelItem(LoadingState.LOADED(1L), emptyList(), BaseChannel(id = 1, locked = false), null),
        ChannelItem(LoadingState.LOADING, null, BaseChannel(id = 2, locked = true), null)
    )

    @Before
    fun setUp() {
        // Replaces Dispatchers.Main so that work the use case starts on the main dispatcher runs
        // at once; resetMain undoes this after each test.
        Dispatchers.setMain(UnconfinedTestDispatcher())
    }

    @After
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun epgItemsCarryTheChannelsLoadingState() {
        val repository = fake<TVRepository> { name, _ ->
            if (name == "getTvChannels" || name == "getTvCategoryList") DataResult.success(channels) else null
        }
        val useCase = EpgUseCase(repository)
        val presenter = fake<BasePresenter> { name, args -> if (name == "refreshEvent") events += args[0] as Event; null }
        useCase.onAction(EpgAction.InitialAction(CoroutineScope(Dispatchers.Unconfined), presenter, false))
        useCase.onAction(EpgAction.UpdateEpgItemsAction(TvCategory(id = 0), 0, null, 16, true, false, 1))

        var event: Event
        // Other events can come first. Each poll waits up to five seconds, and the !! fails the
        // test if nothing arrives.
        do event = events.poll(5, TimeUnit.SECONDS)!! while (event !is EpgEvent.RefreshEpgItemsEvent)
        val items = event.value
        assertEquals(listOf(LoadingState.LOADED(1L), LoadingState.LOADING), items.map { it.channelItemState })
        assertEquals(listOf(EpgProgrammesState.LOADED, EpgProgrammesState.LOCKED), items.map { it.state })
    }
}
