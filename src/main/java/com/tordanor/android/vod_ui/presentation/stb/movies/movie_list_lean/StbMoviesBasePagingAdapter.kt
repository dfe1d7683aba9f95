/*
 * Adds to the shared paging Leanback adapter a delayed refresh of the visible movie cards once the
 * grid stops scrolling. attachGridView stores the grid, hands it to the presenter and registers
 * the scroll listener. Each change to idle restarts a 500 ms countdown, any further scrolling
 * cancels it, and when the countdown ends updateGridViewImages rebinds the visible cards.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean

import android.os.CountDownTimer
import androidx.core.view.children
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_ui.stb.base_lean_back.StbBasePagingLeanbackAdapter
import kotlinx.coroutines.CoroutineScope

class StbMoviesBasePagingAdapter(
   presenter: StbMoviesGridItemPresenter,
   val stubItem: Movie,
   coroutineScope: CoroutineScope,
) : StbBasePagingLeanbackAdapter<StbMoviesGridItemPresenter, Movie>(presenter, stubItem, coroutineScope) {

    private var gridView: VerticalGridView? = null
    private var lastIdleTime: Long = 0
    private var timer: CountDownTimer? = null

    private val onScrollChangeListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Restarting the timer on every idle means only the last stop in a burst of scrolling
            // leads to a refresh.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                lastIdleTime = System.currentTimeMillis()
                timer?.cancel()
                timer = notifyTimer(500, 100)
                timer?.start()
            } else {
                timer?.cancel()
            }
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    fun attachGridView(verticalGridView: VerticalGridView?) {
        gridView = verticalGridView
        (presenter as? StbMoviesGridItemPresenter)?.gridView = gridView
        gridView?.addOnScrollListener(onScrollChangeListener)
    }

    private fun notifyTimer(milliesInFuture: Long, countDownInterval: Long): CountDownTimer =
        object : CountDownTimer(milliesInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                updateGridViewImages()
            }
        }

    /**
     * Rows still showing the stub movie are left as they are rather than re-notified, and rows
     * whose holder is not a StbMoviesGridItemPresenter.ViewHolder are skipped; only cards holding
     * a real movie get setupHolder.
     */
    fun updateGridViewImages() {
        if (gridView == null) return

        gridView?.children?.forEach { view ->
            val gridHolder = gridView?.findContainingViewHolder(view)
            val itemPresenterHolder = (gridHolder as? ItemBridgeAdapter.ViewHolder)?.viewHolder as? StbMoviesGridItemPresenter.ViewHolder
            val movieType: Movie? = itemPresenterHolder?.movie
            when {
                (movieType != null && movieType.id == stubItem.id) -> {
                }
                itemPresenterHolder == null -> {
                }
                else -> {
                    itemPresenterHolder.setupHolder()
                }
            }

        }
    }
}
