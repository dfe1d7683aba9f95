/*
 * RecyclerView that shows the live notification list. While attached to a window, it collects
 * NotificationEngine.notificationBulkFlow on the main thread and hands each emitted list to the
 * adapter. On detach it cancels that collection and clears the rows. Only the scope's children are
 * cancelled, so the scope stays usable and a later attach starts collecting again.
 */
package com.tordanor.android.base_ui.notification

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.Notification
import com.tordanor.android.base_core.domain.NotificationEngine
import com.tordanor.android.base_ui.recycler_animators.SlideFadeInRightAnimator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class StbNotificationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private val job = Job()
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)
    private var notificationAdapter = StbNotificationAdapter()

    init {
        itemAnimator = SlideFadeInRightAnimator()
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = notificationAdapter
        isFocusable = false
        // Blocking descendant focus keeps the rows from taking focus.
        this.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        scope.launch {
            // collectLatest drops unfinished handling of an older list when a newer one arrives.
            NotificationEngine.notificationBulkFlow.collectLatest { updateAdapterData(it) }
        }
    }

    override fun onDetachedFromWindow() {
        stopAll()
        // Submitting an empty list removes every row, so a reattached view stays empty until the
        // flow emits again.
        val list: MutableList<Notification> = ArrayList()
        notificationAdapter.submitList(list)
        super.onDetachedFromWindow()
    }

    private fun stopAll() {
        scope.coroutineContext.cancelChildren()
    }

    fun updateAdapterData(list: List<Notification>) {
        // Submission is posted to the view's message queue. A new list copy is passed, so later
        // changes to the caller's list do not change what the adapter compares.
        post { notificationAdapter.submitList(list.toMutableList()) }
    }
}
