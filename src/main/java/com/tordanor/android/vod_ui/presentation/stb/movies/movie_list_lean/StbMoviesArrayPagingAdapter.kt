/*
 * Serves movies to a Leanback grid from one of three sources, checked in this order: a live
 * PagedList, a frozen snapshot of one, or a plain in-memory list. Paged-list events pass through
 * mPagedListCallback into mUpdateCallback, which turns them into ObjectAdapter notifications and
 * holds back range changes while an attached grid is scrolling. When the grid settles, a
 * half-second timer walks the visible children and rebinds them, re-notifying rows still showing
 * the stub movie. attachGridView must be called for the scroll-gated path and the delayed refresh
 * to run.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean

import android.annotation.SuppressLint
import android.os.CountDownTimer
import androidx.core.view.children
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView
import androidx.paging.PagedList
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.stb.base_lean_back.BlockNotifyAdapter

@Suppress("MemberVisibilityCanBePrivate")
class StbMoviesArrayPagingAdapter<T : Presenter>(presenter: T, private val stubItem: Movie) :
   ObjectAdapter(presenter), BlockNotifyAdapter {
   var presenter: T = presenter

   private val items: MutableList<Movie> = mutableListOf()
   /**
    * Only consulted when no grid is attached: then range-change events are logged and dropped;
    * inserts, removals and moves are never blocked.
    */
   private var blockNotify: Boolean = false
   override fun getBlockNotify() = blockNotify
   override fun setBlockNotify(block: Boolean) { blockNotify = block }

   private val mPagedListCallback: PagedList.Callback = object : PagedList.Callback() {
      override fun onInserted(position: Int, count: Int) {
         mUpdateCallback.onInserted(position, count)
      }

      override fun onRemoved(position: Int, count: Int) {
         mUpdateCallback.onRemoved(position, count)
      }

      override fun onChanged(position: Int, count: Int) {
         mUpdateCallback.onChanged(position, count, null)
      }
   }
   private val mUpdateCallback: ListUpdateCallback = object : ListUpdateCallback {
      override fun onInserted(position: Int, count: Int) {
         SPlog.d("NOTIFY2", " notifyItemRangeInserted position $position count $count")
         notifyItemRangeInserted(position, count)
      }

      override fun onRemoved(position: Int, count: Int) {
         notifyItemRangeRemoved(position, count)
      }

      override fun onMoved(fromPosition: Int, toPosition: Int) {
         notifyItemMoved(fromPosition, toPosition)
      }

      override fun onChanged(position: Int, count: Int, payload: Any?) {
         // Without a grid, only blockNotify decides. With a grid, a change is notified only when
         // the grid is idle and the clock is past lastIdleTime, and the payload is dropped.
         // Skipped changes are not queued, so visible rows depend on updateGridViewImages to catch
         // up once scrolling stops.
         if (gridView == null) {
            if (blockNotify.not()) {
               SPlog.d("NOTIFY2", " RUN notifyItemRangeChanged $position count $count")
               notifyItemRangeChanged(position, count, payload)
            } else {
               SPlog.d("NOTIFY2", " BLOCKED notifyItemRangeChanged $position count $count")
            }
         } else {
            if (lastIdleTime < System.currentTimeMillis()) {
               if (gridView?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                  notifyItemRangeChanged(position, count)
               }
            }
         }
      }
   }

   private var lastIdleTime: Long = 0
   private var mSnapshot: PagedList<Movie>? = null
   private var mPagedList: PagedList<Movie>? = null
   private var timer: CountDownTimer? = null

   private var gridView: VerticalGridView? = null
   private val onScrollChangeListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

         // Each stop restarts a 500 ms countdown and any new scroll cancels it, so the refresh
         // only runs after the grid has rested for the full half second.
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

   private var lastItemsUpdatedTime: Long = 0L
   /**
    * Uses the same source priority as get, so items is only counted when neither a paged list nor
    * a snapshot is held.
    */
   public override fun size(): Int {
      if (mPagedList != null) return mPagedList!!.size
      if (mSnapshot != null) return mSnapshot!!.size

      return items.size
   }

   override fun get(index: Int): Movie {
      var item: Movie? = null

      // loadAround asks the paged list to fetch pages near index; a position not yet loaded
      // returns null and is shown as stubItem, so while a paged list is held the later fallbacks
      // are never reached.
      if (mPagedList != null) {
         (mPagedList as PagedList<Movie>).loadAround(index)
         item = mPagedList!!.get(index) ?: stubItem
      }

      item = item ?: mSnapshot?.get(index)

      return item ?: items[index]
   }

   @SuppressLint("NotifyDataSetChanged")
   fun clearData() {
      // submitList(null) releases paged data but leaves items untouched, so the plain list is
      // cleared here too.
      submitList(null)
      items.clear()
      notifyChanged()
   }

   @SuppressLint("NotifyDataSetChanged")
   fun replaceItem(oldSelected: Movie, newSelectedId: Int) {
      // The lookup uses newSelectedId and searches items only, so nothing happens while a paged
      // list or snapshot is held or when no id matches; otherwise the entry at that index is
      // swapped for oldSelected and one row is notified.
      val oldSelectedIndex = items.indexOfFirst { it.id == newSelectedId }

      if (oldSelectedIndex != -1) {
         items.removeAt(oldSelectedIndex)
         items.add(oldSelectedIndex, oldSelected)

         notifyItemRangeChanged(oldSelectedIndex, 1)
      }
   }

   fun getItemPosition(movie: Movie?): Int {
      if (movie == null) return -1

      // Searched in the same source order as get; returns -1 for a null movie or no match.
      // Paged-list placeholders are null, so only loaded entries can match.
      return when {
         mPagedList != null -> {
            mPagedList!!.indexOfFirst { it?.id == movie.id }
         }
         mSnapshot != null -> {
            mSnapshot!!.indexOfFirst { movie.id == it.id }
         }
         else -> {
            items.indexOfFirst { it.id == movie.id }
         }
      }
   }

   /**
    * Switches to list mode: the presenter is told how many holders to expect, paged data is
    * released, then the whole new list is reported as one insertion starting at position 0.
    */
   @SuppressLint("NotifyDataSetChanged")
   fun submitListNotPaging(movies: MutableList<Movie>) {
      (presenter as? StbMoviesGridItemPresenter)?.expectedHoldersCount = movies.size

      submitList(pagedList = null)
      items.clear()
      items.addAll(movies)
      SPlog.d("PRESENTERS", " ${items.size} non page ")
      mUpdateCallback.onInserted(0, items.size)
   }

   fun submitList(pagedList: PagedList<Movie>?) {
      var pl = pagedList
      SPlog.d("Player", " pagedList ${pl?.size} ")
      // With null, the paged list is detached and dropped (or else the snapshot) and a full change
      // is sent; the items list is kept and becomes the source.
      if (pagedList == null) {
         val removed = size()
         if (mPagedList != null) {
            mPagedList!!.removeWeakCallback(mPagedListCallback)
            mPagedList = null
         } else if (mSnapshot != null) {
            mSnapshot = null
         }
         notifyChanged()
      } else {
         // When something is already held, a live paged list is detached first, then the held
         // data is dropped and the new list replaces it with a full change notification.
         if (mPagedList != null || mSnapshot != null) {
            if (mPagedList != null) {
               mPagedList!!.removeWeakCallback(mPagedListCallback)
               mSnapshot = mPagedList!!.snapshot() as PagedList<Movie>?
               mPagedList = null
            }
            mSnapshot = null
            mPagedList = pl
            pl!!.addWeakCallback(null, mPagedListCallback)
            notifyChanged()
         } else {
            // First list into an empty adapter: reported as an insertion of all its current
            // entries rather than a full change.
            mPagedList = pl
            pl!!.addWeakCallback(null, mPagedListCallback)
            SPlog.d("NOTIFY2", " pagedList onInserted mPagedList pagedList " + pl.size)
            mUpdateCallback.onInserted(0, pl.size)
         }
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
    * Rows bound to the stub movie are re-notified so get can supply the movie once loaded; other
    * rows rebind their current movie through setupHolder. Rows whose holder is not a
    * StbMoviesGridItemPresenter.ViewHolder are skipped.
    */
   fun updateGridViewImages() {
      if (gridView == null) return

      gridView?.children?.forEach { view ->
         val gridHolder = gridView?.findContainingViewHolder(view)
         val itemPresenterHolder = (gridHolder as? ItemBridgeAdapter.ViewHolder)?.viewHolder as? StbMoviesGridItemPresenter.ViewHolder
         val movieType: Movie? = itemPresenterHolder?.movie
         if (movieType != null && movieType.id == stubItem.id) {
            notifyItemRangeChanged(gridView?.getChildAdapterPosition(view) ?: -1, 1)
         } else itemPresenterHolder?.setupHolder()
      }
   }
}
