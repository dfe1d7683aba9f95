/*
 * animateRemove and animateAdd only queue the holder and return true, and animateMove does the
 * same unless the view has no distance to cover. RecyclerView then calls runPendingAnimations,
 * which moves each queued holder into running and starts it. Moves are animated here, while adds
 * and removes go to the subclass, whose animators report back through DefaultAddAnimatorListener
 * or DefaultRemoveAnimatorListener. A holder leaves running when its animator ends or endAnimation
 * settles it, and dispatchAnimationsFinished fires once all four lists are empty.
 */
package com.tordanor.android.base_ui.recycler_animators

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * Item animator whose subclasses give the add and remove animations. Removals run first, then
 * moves, then additions; changes finish at once. Each item's start is staggered by its position.
 */
abstract class BaseItemAnimator : SimpleItemAnimator() {

    var interpolator: Interpolator = DecelerateInterpolator()

    /**
     * The three pending lists are filled by the animate calls and drained by runPendingAnimations.
     * running holds the holders whose animation has started and not yet finished.
     */
    private val pendingRemovals = ArrayList<RecyclerView.ViewHolder>()
    private val pendingAdditions = ArrayList<RecyclerView.ViewHolder>()
    private val pendingMoves = ArrayList<Move>()
    private val running = ArrayList<RecyclerView.ViewHolder>()

    private class Move(val holder: RecyclerView.ViewHolder, val fromX: Int, val fromY: Int, val toX: Int, val toY: Int)

    /**
     * Runs while the add still waits in the queue, so a subclass can put the view in its starting
     * state before the animation begins.
     */
    protected open fun preAnimateAddImpl(holder: RecyclerView.ViewHolder) {}

    protected abstract fun animateAddImpl(holder: RecyclerView.ViewHolder)

    protected abstract fun animateRemoveImpl(holder: RecyclerView.ViewHolder)

    /**
     * With addDuration 120, position 3 waits 3 * 120 / 4 = 90 ms. abs turns position -1 into a 30
     * ms wait rather than a negative one.
     */
    protected fun getAddDelay(holder: RecyclerView.ViewHolder): Long = Math.abs(holder.layoutPosition * addDuration / 4)

    protected fun getRemoveDelay(holder: RecyclerView.ViewHolder): Long = Math.abs(holder.oldPosition * removeDuration / 4)

    /**
     * endAnimation first settles and reports any earlier animation of this holder, so the holder
     * is never queued twice.
     */
    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        pendingRemovals.add(holder)
        return true
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        preAnimateAddImpl(holder)
        pendingAdditions.add(holder)
        return true
    }

    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        val view = holder.itemView
        // Adding the current translation lets an interrupted move continue from where the view is
        // drawn. For example, fromX 100 with translationX 20 gives startX 120, and with toX 50 the
        // view is shifted by 70 and animated back to 0.
        val startX = fromX + view.translationX.toInt()
        val startY = fromY + view.translationY.toInt()
        endAnimation(holder)
        // With nothing to move, the move is reported finished now, and false tells RecyclerView
        // that no pending run is needed for it.
        if (toX == startX && toY == startY) {
            dispatchMoveFinished(holder)
            return false
        }
        view.translationX = (startX - toX).toFloat()
        view.translationY = (startY - toY).toFloat()
        pendingMoves.add(Move(holder, startX, startY, toX, toY))
        return true
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder?,
                               fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int): Boolean {
        // Changes are not animated: both holders are reported finished at once. The new holder is
        // skipped when it is null or the same holder, so a single holder is not reported twice.
        dispatchChangeFinished(oldHolder, true)
        if (newHolder != null && newHolder !== oldHolder) dispatchChangeFinished(newHolder, false)
        return false
    }

    override fun runPendingAnimations() {
        for (holder in pendingRemovals) {
            running.add(holder)
            animateRemoveImpl(holder)
        }
        pendingRemovals.clear()
        for (move in pendingMoves) {
            running.add(move.holder)
            dispatchMoveStarting(move.holder)
            move.holder.itemView.animate().translationX(0f).translationY(0f).setDuration(moveDuration)
                .setListener(object : AnimatorListenerAdapter() {
                    // Resetting the translation keeps a cancelled move from leaving the view
                    // offset. onAnimationEnd still follows the cancel and does the reporting.
                    override fun onAnimationCancel(animation: Animator) {
                        move.holder.itemView.translationX = 0f
                        move.holder.itemView.translationY = 0f
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // A view's animate() returns the same animator each time, so the listener
                        // is dropped to keep it from firing for that view's next animation.
                        animation.removeAllListeners()
                        move.holder.itemView.animate().setListener(null)
                        dispatchMoveFinished(move.holder)
                        finished(move.holder)
                    }
                }).start()
        }
        pendingMoves.clear()
        for (holder in pendingAdditions) {
            running.add(holder)
            animateAddImpl(holder)
        }
        pendingAdditions.clear()
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        // Cancelling a started move runs its end listener, which reports it and removes it from
        // running. The queued cases below were never started, so they are reported here.
        item.itemView.animate().cancel()
        if (pendingMoves.removeAll { it.holder === item }) {
            item.itemView.translationX = 0f
            item.itemView.translationY = 0f
            dispatchMoveFinished(item)
        }
        if (pendingRemovals.remove(item)) {
            ViewHelper.clear(item.itemView)
            dispatchRemoveFinished(item)
        }
        if (pendingAdditions.remove(item)) {
            ViewHelper.clear(item.itemView)
            dispatchAddFinished(item)
        }
        running.remove(item)
        dispatchFinishedWhenDone()
    }

    override fun endAnimations() {
        // A new list is built to loop over because endAnimation removes holders from these lists
        // while the loop runs.
        for (holder in ArrayList(running) + pendingRemovals + pendingAdditions + pendingMoves.map { it.holder }) {
            endAnimation(holder)
        }
        dispatchAnimationsFinished()
    }

    override fun isRunning(): Boolean =
        pendingAdditions.isNotEmpty() || pendingRemovals.isNotEmpty() || pendingMoves.isNotEmpty() || running.isNotEmpty()

    private fun finished(holder: RecyclerView.ViewHolder) {
        running.remove(holder)
        dispatchFinishedWhenDone()
    }

    private fun dispatchFinishedWhenDone() {
        if (!isRunning) dispatchAnimationsFinished()
    }

    /**
     * Apart from the move listener, these listeners are the only callers of finished. A subclass
     * animation that uses neither stays in running until endAnimation, so isRunning stays true
     * until then.
     */
    protected inner class DefaultAddAnimatorListener(private val holder: RecyclerView.ViewHolder) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) = dispatchAddStarting(holder)

        /**
         * Only the view is reset here, since onAnimationEnd follows the cancel and reports the
         * finish.
         */
        override fun onAnimationCancel(animation: Animator) = ViewHelper.clear(holder.itemView)

        override fun onAnimationEnd(animation: Animator) {
            ViewHelper.clear(holder.itemView)
            holder.itemView.animate().setListener(null)
            dispatchAddFinished(holder)
            finished(holder)
        }
    }

    protected inner class DefaultRemoveAnimatorListener(private val holder: RecyclerView.ViewHolder) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) = dispatchRemoveStarting(holder)

        override fun onAnimationCancel(animation: Animator) = ViewHelper.clear(holder.itemView)

        override fun onAnimationEnd(animation: Animator) {
            ViewHelper.clear(holder.itemView)
            holder.itemView.animate().setListener(null)
            dispatchRemoveFinished(holder)
            finished(holder)
        }
    }
}
