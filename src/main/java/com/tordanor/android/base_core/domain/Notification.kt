/*
 * Carries change notices to the UI: a single notice goes to a shared flow at once, while a bulk
 * notice joins a list published on a state flow and leaves it four seconds later.
 */
package com.tordanor.android.base_core.domain

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

data class Notification(val type: NotificationType, val name: String?, val id: String, val time: Long)

/**
 * Change notices for the UI. The phone shows each notice as it comes (notificationFlow); the box
 * shows the notices of the last few seconds as one list (notificationBulkFlow).
 */
object NotificationEngine {
    private const val BULK_SHOW_TIME_MS = 4000L
    private val scope = CoroutineScope(Dispatchers.Default)
    private val bulk = ArrayList<Notification>()
    /**
     * tryEmit never suspends: a notice is dropped when no one collects, and lost when all 16
     * buffer slots are full.
     */
    private val singleFlow = MutableSharedFlow<Notification>(extraBufferCapacity = 16)
    private val bulkFlow = MutableStateFlow<List<Notification>>(emptyList())

    val notificationFlow: Flow<Notification> = singleFlow
    val notificationBulkFlow: Flow<List<Notification>> = bulkFlow

    fun addNotification(notification: Notification, isBulk: Boolean) {
        if (!isBulk) {
            singleFlow.tryEmit(notification)
            return
        }
        synchronized(bulk) {
            // Newest first; a new copy is published each time, so collectors see the change.
            bulk.add(0, notification)
            bulkFlow.value = bulk.toList()
        }
        scope.launch {
            delay(BULK_SHOW_TIME_MS)
            synchronized(bulk) {
                bulk.remove(notification)
                bulkFlow.value = bulk.toList()
            }
        }
    }
}
