/*
 * Pages through a list of announcements one at a time, filling subclass-supplied views with each
 * item's subject, message, position counter and type label, with tokens substituted by
 * formAnnouncementMessage. Subclasses provide the list, texts and views, binding the views in
 * onViewCreateDescendent, which runs before the first item is shown and before listeners attach.
 * Submit advances a shared counter, or hands off to the dismiss logic at the last item. Dismiss
 * looks for the first Disabled announcement: if it is at or before the current position, the host
 * is asked to relogin and the dialog closes; otherwise the dialog jumps to it.
 */
package com.tordanor.android.base_ui.common.views_helps

import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.tordanor.android.base_core.domain.announcement.Announcement
import com.tordanor.android.base_core.domain.announcement.AnnouncementType
import com.tordanor.android.base_ui.formAnnouncementMessage

abstract class AbsAnnouncementsDialog : DialogFragment() {

    /**
     * Index of the shown announcement, starting at 0, shared by both click handlers and
     * setupInformation.
     */
    private var counter = 0
    private var reloginListener: ReloginListener? = null

    abstract var announcemetsList: ArrayList<Announcement>?
    abstract var tokens: HashMap<String, String>

    abstract var disabledTypeText: String?
    abstract var reminderTypeText: String?
    abstract var announcementTypeText: String?
    abstract var dialogAnnouncementsTitle: TextView?
    abstract var dialogAnnouncementsSubtitle: TextView?
    abstract var dialogAnnouncementTypeText: TextView?
    abstract var dialogAnnouncementsContentText: TextView?
    abstract var dialogAnnouncementsCounter: TextView?
    abstract var dialogAnnouncementsCounterFormat: Int
    abstract var dialogAnnouncementsSubmitButton: AppCompatButton?
    abstract var dialogAnnouncementsDismissButton: AppCompatButton?

    val TAG = "AbsAnnouncementsDialog"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host throws, which is what lets the dismiss handler use the listener with !!.
        if (context is ReloginListener) {
            reloginListener = context
        } else {
            throw RuntimeException("$context must implement ReloginListener")
        }
    }

    override fun onDestroy() {
        // Drops the reference to the host once the fragment is destroyed.
        reloginListener = null
        super.onDestroy()
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialogAnnouncementsContentText?.movementMethod = ScrollingMovementMethod()
        // Views must be bound here, since the next two calls skip any view that is still null.
        onViewCreateDescendent(view, savedInstanceState)
        setupFirstInfo()
        setupListeners()
    }

    abstract fun onViewCreateDescendent(view: View, savedInstanceState: Bundle?)

    private fun setupFirstInfo() {
        setupInformation(counter)
    }

    private fun setupListeners() {
        dialogAnnouncementsSubmitButton?.setOnClickListener {

            val list = announcemetsList
            // With 3 items, clicks at counter 0 and 1 advance; at 2, or with a null or empty list,
            // the click falls through to the dismiss logic.
            if (!list.isNullOrEmpty() && counter < list.size - 1) {
                counter++
                setupInformation(counter)
            } else {
                dialogAnnouncementsDismissButton?.performClick()
            }
        }

        dialogAnnouncementsDismissButton?.setOnClickListener {
            val disabledMove = disableItem()

            val list = announcemetsList
            if (!list.isNullOrEmpty() && disabledMove != null) {
                val disabledIndex = list.indexOf(disabledMove)
                // Disabled item at index 1 and counter 2: relogin and close. At counter 0 the
                // dialog shows index 1 first.
                if (disabledIndex <= counter) {
                    reloginListener!!.onRelogin()
                    dismiss()
                } else {
                    counter = disabledIndex
                    setupInformation(counter)
                }
            } else {
                dismiss()
            }
        }
    }

    /**
     * First Disabled announcement in list order, or null when there is none or the list is null or
     * empty.
     */
    private fun disableItem(): Announcement? {
        val list = announcemetsList
        if (!list.isNullOrEmpty()) {
            for (announcement in list) {
                if (announcement.type == AnnouncementType.Disabled) {
                    return announcement
                }
            }
        }
        return null
    }

    private fun setupInformation(position: Int) {
        val list = announcemetsList
        // A null or empty list leaves the views unchanged; position is expected to be within
        // range.
        if (!list.isNullOrEmpty()) {
            dialogAnnouncementsTitle?.setText(formAnnouncementMessage(list[position].subject
                    ?: "", tokens))
            dialogAnnouncementsContentText?.scrollTo(0, 0)
            dialogAnnouncementsContentText?.setText(formAnnouncementMessage(list[position].message
                    ?: "", tokens))
            // The format resource takes the 1-based position and the total, e.g. 2 and 5.
            dialogAnnouncementsCounter?.text = String.format(this@AbsAnnouncementsDialog.resources.getString(dialogAnnouncementsCounterFormat), position + 1, list.size)

            dialogAnnouncementTypeText?.text =
                    when (list[position].type) {
                        AnnouncementType.Disabled -> disabledTypeText
                        AnnouncementType.Reminder -> reminderTypeText
                        else -> {
                            announcementTypeText
                        }
                    }

        }
    }

    interface ReloginListener {
        fun onRelogin()
    }
}
