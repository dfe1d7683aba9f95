/*
 * Paging adapter for the show preview pager. Every holder gets the same listener instances, which
 * forward clicks and key events to the VodPagerEventListener, plus one shared outline provider. On
 * bind it detects the first time the selected show is bound and calls updateUI once. The painter
 * reaches holders only on binds made after setPainter; until then null is passed.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.stb.paging.BaseRecyclerPagingAdapter
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_ui.presentation.stb.VodPagerEventListener
import kotlinx.coroutines.CoroutineScope

internal class StbTvShowPreviewPagerAdapter(
    private val metrics: DisplayMetrics,
    private val eventListener: VodPagerEventListener,
    private val placeHolder: TvShow,
    private val selectedMovie: TvShow?,
    scope: CoroutineScope
) : BaseRecyclerPagingAdapter<TvShow, ShowPagerViewHolder>(placeHolder, scope) {

    /**
     * Latches true on the first bind of the selected show and is never reset here, so updateUI
     * fires at most once per adapter instance.
     */
    private var isScrolledToSelected = false
    private var painter: ViewsFabric.BaseStbViewPainter? = null

    /**
     * A single provider instance is handed to every holder.
     */
    private var outlineProvider = StbTvShowPreviewPagerOutlineProvider()

    /**
     * The listeners are built once and shared by all holders; each returns the event listener's
     * result, which decides whether the key event is consumed.
     */
    private var playOnKeyListener: View.OnKeyListener =
        View.OnKeyListener { view: View, keyCode: Int, keyEvent: KeyEvent ->
            eventListener.playButtonKeyEvent(
                view,
                keyCode,
                keyEvent
            )
        }

    private var playOnClickListener: View.OnClickListener = View.OnClickListener { view: View ->
        eventListener.playButtonClickEvent(view)
    }

    private var trailerOnClickListener: View.OnClickListener = View.OnClickListener { view: View ->
        eventListener.trailerButtonClickEvent(view)
    }

    private var addFavoriteOnClickListener: View.OnClickListener = View.OnClickListener { view: View ->
        eventListener.addFavoriteClickEvent(view)
    }

    private var onParentKeyListener: View.OnKeyListener =
        View.OnKeyListener { view: View, keyCode: Int, keyEvent: KeyEvent ->
            eventListener.parentOnKeyEvent(
                view,
                keyCode,
                keyEvent
            )
        }

    private var onBackClickListener: View.OnClickListener = View.OnClickListener { view: View ->
        eventListener.backButtonClickEvent(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowPagerViewHolder {
        return ShowPagerViewHolder.create(
            parent,
            playOnClickListener,
            trailerOnClickListener,
            addFavoriteOnClickListener,
            onParentKeyListener,
            playOnKeyListener,
            onBackClickListener,
            outlineProvider
        )
    }

    override fun onBindViewHolder(holder: ShowPagerViewHolder, position: Int) {
        // With a null selectedMovie, an unloaded position (get returns null) also matches, because
        // both ids are then null.
        if (!isScrolledToSelected && get(position)?.id == selectedMovie?.id) {
            isScrolledToSelected = true
            eventListener.updateUI()
        }

        // The flag passed is the value after the check, so the selected item and every later bind
        // get true, while earlier binds get false. Unloaded positions are bound with the
        // placeholder.
        holder.setData(get(position) ?: placeHolder, isScrolledToSelected, painter)

        super.onBindViewHolder(holder, position)
    }

    /**
     * Holders already bound keep their old painter until they are rebound.
     */
    fun setPainter(painter: ViewsFabric.BaseStbViewPainter) {
        this.painter = painter
    }
}
