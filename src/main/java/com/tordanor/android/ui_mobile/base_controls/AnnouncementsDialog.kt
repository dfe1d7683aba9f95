/*
 * Builds the phone announcements dialog from its arguments and gives the base class its views.
 * newInstance packs the fullscreen flag, the announcements and the optional tokens into a Bundle
 * and makes the dialog non-cancelable. onCreate reads them back, which also restores them when the
 * fragment is recreated, and switches to a full-screen light theme when asked. onCreateView
 * inflates dialog_announcements, and onViewCreateDescendent binds the view properties
 * AbsAnnouncementsDialog declares.
 */
package com.tordanor.android.ui_mobile.base_controls

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.tordanor.android.base_core.domain.announcement.Announcement
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.ui_mobile.R

/**
 * The phone twin of the STB AnnouncementsDialog: the same layout and arguments, painted by the
 * activity's theme instead of the STB painters.
 */
class AnnouncementsDialog : AbsAnnouncementsDialog() {

    companion object {
        private const val KEY_DIALOG_ARGS_FULLSCREEN = "fullScreen"
        private const val KEY_DIALOG_ARGS_ANNOUNCEMENTS = "announcements"
        private const val KEY_DIALOG_ARGS_TOKENS = "KEY_DIALOG_ARGS_TOKENS"

        fun newInstance(isFullScreen: Boolean, announcementsList: List<Announcement>, tokens: HashMap<String, String>?): AnnouncementsDialog {
            val dialog = AnnouncementsDialog()
            dialog.arguments = Bundle().apply {
                putBoolean(KEY_DIALOG_ARGS_FULLSCREEN, isFullScreen)
                // Copied into an ArrayList because putParcelableArrayList takes one; the entries
                // are stored as Parcelables.
                putParcelableArrayList(KEY_DIALOG_ARGS_ANNOUNCEMENTS, ArrayList(announcementsList))
                // A null map is stored as null and becomes an empty map in onCreate.
                putSerializable(KEY_DIALOG_ARGS_TOKENS, tokens)
            }
            // Back presses and outside taps do not dismiss the dialog.
            dialog.isCancelable = false
            return dialog
        }
    }

    override var announcemetsList: ArrayList<Announcement>? = null
    override var tokens: HashMap<String, String> = HashMap()

    override var announcementTypeText: String? = null
    override var reminderTypeText: String? = null
    override var disabledTypeText: String? = null

    override var dialogAnnouncementsTitle: TextView? = null
    override var dialogAnnouncementsSubtitle: TextView? = null
    override var dialogAnnouncementsContentText: TextView? = null
    override var dialogAnnouncementsSubmitButton: AppCompatButton? = null
    override var dialogAnnouncementsDismissButton: AppCompatButton? = null
    override var dialogAnnouncementsCounter: TextView? = null
    override var dialogAnnouncementTypeText: TextView? = null

    override var dialogAnnouncementsCounterFormat: Int = R.string.dialog_announcements_counter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments nothing is read: the list stays null, the tokens stay empty and the
        // default style is kept.
        val args = arguments ?: return
        announcemetsList = args.getParcelableArrayList(KEY_DIALOG_ARGS_ANNOUNCEMENTS)
        @Suppress("UNCHECKED_CAST")
        tokens = args.getSerializable(KEY_DIALOG_ARGS_TOKENS) as? HashMap<String, String> ?: HashMap()
        if (args.getBoolean(KEY_DIALOG_ARGS_FULLSCREEN)) {
            // setStyle has to come before the dialog is created, which is why it is called in
            // onCreate.
            setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_announcements, container, false)

    /**
     * Looks the views up by id in the inflated layout; an id missing from the layout leaves its
     * property null.
     */
    override fun onViewCreateDescendent(view: View, savedInstanceState: Bundle?) {
        dialogAnnouncementsTitle = view.findViewById(R.id.dialog_announcements_title)
        dialogAnnouncementsSubtitle = view.findViewById(R.id.dialog_announcements_subtitle)
        dialogAnnouncementsContentText = view.findViewById(R.id.dialog_announcements_content_text)
        dialogAnnouncementsSubmitButton = view.findViewById(R.id.dialog_announcements_submit_button)
        dialogAnnouncementsDismissButton = view.findViewById(R.id.dialog_announcements_dismiss_button)
        dialogAnnouncementsCounter = view.findViewById(R.id.dialog_announcements_counter)
    }
}
