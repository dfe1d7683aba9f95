/*
 * Exercises MoviesUseCase, TvShowUseCase and VodUseCase on their own, with their repository and
 * presenter replaced by dynamic proxies built by fake. The presenter proxy puts every Event passed
 * to refreshEvent into events. The repository proxy answers a fixed set of method names and
 * records in requested the category id of each page it is asked for. Tests send actions into a use
 * case, then block on awaitEvent for the event type they expect and compare its data and the ids
 * requested. The main dispatcher is replaced by an UnconfinedTestDispatcher for each test.
 */
package com.tordanor.android.vod_core

import android.app.Application
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.vod_core.movies.MoviesUseCase
import com.tordanor.android.vod_core.movies.entity.FEATURED_CAROUSELS_MOVIES_CATEGORY_ID
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieEvent
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.TvShowUseCase
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowEvent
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric keeps the Android main dispatcher that setMain wraps inside the sandbox.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VodUseCasesTest {

    /**
     * Filled by the presenter proxy on whatever thread the use case calls refreshEvent; a blocking
     * queue, so awaitEvent can wait with a timeout.
     */
    private val events = LinkedBlockingQueue<Event>()
    /**
     * Category ids passed to getTvShowPage and getCategoryContentForMainPage, drained by
     * requestedIds.
     */
    private val requested = LinkedBlockingQueue<Any?>()
    /**
     * What both search methods return; tests change it between searches to switch between failure
     * and success.
     */
    private var searchAnswer: DataResult<Nothing?> = DataResult.success(null)
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    /**
     * Builds a java.lang.reflect.Proxy implementing interface T that hands each call's method name
     * and arguments to answer. A null answer becomes false for methods returning primitive
     * boolean, because a proxy that returns null for a primitive type throws; otherwise null is
     * returned.
     */
    private inline fun <reified T> fake(crossinline answer: (String, List<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a ->
            answer(m.name, a?.toList() ?: emptyList()) ?: if (m.returnType == java.lang.Boolean.TYPE) false else null
        } as T

    /**
     * Records every event given to refreshEvent; every other presenter method does nothing.
     */
    private val presenter = fake<BasePresenter> { name, args -> if (name == "refreshEvent") events += args[0] as Event; null }

    /**
     * Seven cached categories, c1 to c7 with ids 1 to 7, for both movies and TV shows. Page loads
     * succeed with empty content and record the id asked for. getMovieCategoryList hands back its
     * own first argument.
     */
    private val repository: VodRepository = fake { name, args ->
        when (name) {
            "getCachedTvShowsCategoriesDirectly" -> (1..7).map { TvShowCategory(name = "c$it", id = it) }
            "getCachedMoviesCategoriesDirectly" -> (1..7).map { MovieCategory(name = "c$it", id = it) }
            "getTvShowPage" -> DataResult.success(Content(0, 0, true, 1, true, emptyList<Nothing>(), 0))
                .also { requested += (args[0] as TvShowRequestModel).categoryId }
            "getCategoryContentForMainPage" -> DataResult.success(emptyList<Nothing>()).also { requested += (args[0] as MovieCategory).id }
            "getMovieCategoryList" -> DataResult.success(args[0])
            "isFeaturesAvailableForModulePageMovie" -> true
            "isFeaturedCarouselEmpty" -> false
            "getMovieList", "getTvShowsWithoutStoring" -> searchAnswer
            else -> null
        }
    }

    @Before
    fun setUp() {
        // Unconfined, so work the use cases start on Main runs at once on the calling thread.
        Dispatchers.setMain(UnconfinedTestDispatcher())
    }

    @After
    fun tearDown() = Dispatchers.resetMain()

    /**
     * Waits up to 5 s for each event and drops events of other types until one is an E; throws if
     * 5 s pass with no event at all. Dropped events are gone for later calls.
     */
    private inline fun <reified E> awaitEvent(): E {
        while (true) (events.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no ${E::class.simpleName}")).let { if (it is E) return it }
    }

    /**
     * Drains everything recorded so far into a set, so duplicates and order are ignored.
     */
    private fun requestedIds() = generateSequence { requested.poll() }.toSet()

    @Test
    fun tvShowRowsComeOnePageOfCategoriesAtATime() {
        val useCase = TvShowUseCase(repository)
        useCase.onAction(TvShowAction.InitialAction(scope, presenter, false, null))
        // With these arguments the expected page holds ids 6 and 7, the last two of the seven
        // categories, and only those two are fetched from the repository.
        useCase.onAction(TvShowAction.RequestContentForCategories(5, false, true, 1))
        val (page, rows, _) = awaitEvent<TvShowEvent.RefreshTvShowParentCategoryContentEvent>().data
        assertEquals(1, page)
        assertEquals(setOf(6, 7), rows.keys)
        assertEquals(setOf(6, 7), requestedIds())

        // Sub-categories of the selected category come as sub-category pages, the category itself last.
        useCase.model.selectedMainCategory = TvShowCategory(name = "main", id = 100, subCategories = listOf(TvShowCategory(name = "s", id = 101)))
        // The keys below are compared as a set.
        useCase.onAction(TvShowAction.RequestContentForCategories(0, false, false, 2))
        assertEquals(setOf(101, 100), awaitEvent<TvShowEvent.RefreshTvShowSubCategoryPageContentEvent>().data.second.keys)
    }

    @Test
    fun movieRowsComeOnePageOfCategoriesAtATime() {
        val useCase = MoviesUseCase(repository)
        useCase.onAction(MovieAction.InitialAction(scope, false, presenter, null))
        // As for TV shows, ids 6 and 7 come back; the last argument, 4, comes back as the event's
        // key.
        useCase.onAction(MovieAction.RequestPageContentForCategories(5, false, true, 4))
        val (page, rows, key) = awaitEvent<MovieEvent.RefreshMoviesMainPageContentEvent>().movies
        assertEquals(1 to 4, page to key)
        assertEquals(setOf(6, 7), rows.keys)
        assertEquals(setOf(6, 7), requestedIds())
    }

    @Test
    fun featuredMovieCarouselComesFirstUnderItsOwnId() {
        val useCase = MoviesUseCase(repository)
        useCase.onAction(MovieAction.InitialAction(scope, false, presenter, null))
        // getMovieCategoryList returns its input, so the list checked is the one the use case
        // built: the featured carousel id first, then id 0.
        useCase.onAction(MovieAction.RequestCategoriesAction(false))
        val categories = awaitEvent<MovieEvent.RefreshCategoryListEvent>().dataResult.data!!
        assertEquals(listOf(FEATURED_CAROUSELS_MOVIES_CATEGORY_ID, 0), categories.map { it.id })
    }

    @Test
    fun searchRemembersWhetherTheLastResultFailed() {
        val useCase = VodUseCase(repository)
        useCase.initData(presenter, scope, true, true)
        // The search fails with no internet; the flag is checked only after the result event has
        // arrived.
        searchAnswer = DataResult.error(internalError = InternalErrorResult.NO_INTERNET_CONNECTION)
        useCase.doSearch("news")
        awaitEvent<com.tordanor.android.VodModel.VodEvent.RefreshSearchResultEvent>()
        assertTrue(useCase.getVodModel().isLastResultError)

        // A later success clears the flag again, so it reflects only the most recent search.
        searchAnswer = DataResult.success(null)
        useCase.doSearch("news")
        awaitEvent<com.tordanor.android.VodModel.VodEvent.RefreshSearchResultEvent>()
        assertFalse(useCase.getVodModel().isLastResultError)
    }
}
