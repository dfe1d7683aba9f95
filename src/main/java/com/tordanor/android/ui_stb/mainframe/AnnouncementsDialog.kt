/*
 * Shows a list of announcements in a dialog that the user cannot cancel on the set-top UI.
 * newInstance packs the announcements, the tokens and a full-screen flag into the arguments,
 * onCreate reads them back, and onViewCreateDescendent binds the layout views. Button text colours
 * come from painters that the host context supplies when it implements StbPainterHolder. If that
 * pass lacks either painter, onResume tries again.
 */
package com.tordanor.android.ui_stb.mainframe

import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.tordanor.android.base_core.domain.announcement.Announcement
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.ui_stb.R

class AnnouncementsDialog : AbsAnnouncementsDialog() {

    companion object {
        private const val KEY_DIALOG_ARGS_FULLSCREEN = "fullScreen"
        private const val KEY_DIALOG_ARGS_ANNOUNCEMENTS = "announcements"
        private const val KEY_DIALOG_ARGS_TOKENS = "KEY_DIALOG_ARGS_TOKENS"

        /**
         * The list goes in as a parcelable ArrayList and the tokens as a serializable map. A null
         * tokens map comes back in onCreate as an empty map. Because isCancelable is false, back
         * presses and outside taps do not dismiss the dialog.
         */
        fun newInstance(
            isFullScreen: Boolean,
            announcementsList: List<Announcement>,
            tokens: HashMap<String, String>?
        ): AnnouncementsDialog {
            val dialog = AnnouncementsDialog()

            val args = Bundle()
            args.putBoolean(KEY_DIALOG_ARGS_FULLSCREEN, isFullScreen)
            args.putParcelableArrayList(KEY_DIALOG_ARGS_ANNOUNCEMENTS, announcementsList as ArrayList<Announcement>)
            args.putSerializable(KEY_DIALOG_ARGS_TOKENS, tokens)

            dialog.arguments = args
            dialog.isCancelable = false
            return dialog
        }
    }

    /**
     * Implemented by the host context; either painter may be null, and a null painter leaves that
     * pass unpainted.
     */
    interface StbPainterHolder {
        fun getBaseStbViewPainter(): ViewsFabric.BaseStbViewPainter?
        fun getStbTextViewPainter(): ViewsFabric.StbTextViewPainter?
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

    private var stbPainterHolder: StbPainterHolder? = null
    /**
     * True only when the last paintViews pass found both painters; onResume reads it to decide
     * whether to paint again.
     */
    private var isViewsPainted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(TAG, "onCreate")

        var isFullScreen = false
        if (arguments != null) {
            isFullScreen = requireNotNull(arguments?.getBoolean(KEY_DIALOG_ARGS_FULLSCREEN))
            // requireNotNull throws IllegalArgumentException when the arguments hold no
            // announcements list, so the dialog has to be created through newInstance.
            announcemetsList = requireNotNull(arguments?.getParcelableArrayList(KEY_DIALOG_ARGS_ANNOUNCEMENTS))
            // A missing value, or a value that is not a map, falls back to an empty map instead of
            // failing.
            tokens = arguments?.getSerializable(KEY_DIALOG_ARGS_TOKENS) as? HashMap<String, String> ?: HashMap()
        }

        if (isFullScreen) {
            // setStyle takes effect only when it is called before the dialog is created, which is
            // why it runs here in onCreate.
            setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Makes the dialog window slightly translucent; the null-checked calls skip this when no
        // dialog or window exists yet.
        dialog?.window?.attributes?.alpha = 0.95F

        return inflater.inflate(R.layout.dialog_announcements, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // as? leaves the holder null when the host does not implement StbPainterHolder, and
        // painting is then skipped.
        stbPainterHolder = context as? StbPainterHolder
    }


    override fun onViewCreateDescendent(view: View, savedInstanceState: Bundle?) {
        dialogAnnouncementsTitle = view.findViewById(R.id.dialog_announcements_title)
        dialogAnnouncementsSubtitle = view.findViewById(R.id.dialog_announcements_subtitle)
        dialogAnnouncementsContentText = view.findViewById(R.id.dialog_announcements_content_text)
        dialogAnnouncementsSubmitButton = view.findViewById(R.id.dialog_announcements_submit_button)
        dialogAnnouncementsDismissButton = view.findViewById(R.id.dialog_announcements_dismiss_button)
        dialogAnnouncementsCounter = view.findViewById(R.id.dialog_announcements_counter)

        // Lets long announcement text scroll inside the TextView itself.
        dialogAnnouncementsContentText?.movementMethod = ScrollingMovementMethod()

        paintViews()
    }

    /**
     * Only the submit and dismiss buttons get focus and accent text colours here, and the flag
     * ends up true only when both painters are present.
     */
    private fun paintViews() {
        val baseViewPainter = stbPainterHolder?.getBaseStbViewPainter()
        val stbTextViewPainter = stbPainterHolder?.getStbTextViewPainter()

        if (baseViewPainter != null) {
            baseViewPainter.paintTextColorFocusUnfocusAccentInButtons(dialogAnnouncementsSubmitButton)
            baseViewPainter.paintTextColorFocusUnfocusAccentInButtons(dialogAnnouncementsDismissButton)

            isViewsPainted = true
        } else {
            isViewsPainted = false
        }

        if (stbTextViewPainter != null && baseViewPainter != null) {
            isViewsPainted = true
        } else {
            isViewsPainted = false
        }
    }

    override fun onResume() {
        super.onResume()

        // Paints again on each resume until a pass finds both painters, so painters that become
        // available after the view was created are still applied.
        if (!isViewsPainted) paintViews()
    }
}
