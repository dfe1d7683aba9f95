/*
 * Holds one list of player tracks of a single type and shows each track as a padded text row built
 * in code. Rows show the caption, falling back to the language and then the unique index, with a
 * check icon on the selected track. TV rows are focusable and use TvTracksViewHolder; phone rows
 * use MobileTracksViewHolder. Both holders carry the track bound to their row.
 */
package com.tordanor.android.base_ui.media.subtitles

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.utils.getColorFromAttr

/**
 * The audio or subtitle tracks the player offers, one row each; the selected one is marked. On TV
 * the rows take focus and hand keys to onKeyListener.
 */
class MediaTracksAdapter(
    private val onClickListener: View.OnClickListener,
    private val isTv: Boolean,
    private val onKeyListener: View.OnKeyListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var trackType: TrackType? = null
        /**
         * Set only by loadTracks; clear() empties the rows but keeps the last type.
         */
        private set
    private val tracks = mutableListOf<Track>()

    fun loadTracks(list: List<Track>?, type: TrackType) {
        trackType = type
        tracks.clear()
        // A null list leaves the adapter empty, with the type still recorded.
        list?.let { tracks.addAll(it) }
        notifyDataSetChanged()
    }

    fun clear() {
        tracks.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the index of the first selected track, or NO_POSITION when no track is selected or
     * the list is empty.
     */
    fun getSelectedIndexInList(): Int = tracks.indexOfFirst { it.isSelected }.takeIf { it >= 0 } ?: RecyclerView.NO_POSITION

    override fun getItemCount(): Int = tracks.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = AppCompatTextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Converts 8dp to pixels for this display, giving 16px at density 2.
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
            setPadding(padding, padding, padding, padding)
            setTextColor(getColorFromAttr(context, if (isTv) R.attr.tv_theme_main_text_color else R.attr.custom_theme_body_text_color))
            isFocusable = isTv
            setOnClickListener(onClickListener)
            // Rows get a key listener only when one was passed in.
            if (onKeyListener != null) setOnKeyListener(onKeyListener)
        }
        return if (isTv) TvTracksViewHolder(view) else MobileTracksViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val track = tracks[position]
        (holder.itemView as AppCompatTextView).apply {
            text = track.caption ?: track.language ?: track.getUniqueIndex()
            isSelected = track.isSelected
            // Only the selected row gets the icon; passing 0 clears any icon left on a recycled
            // row.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, if (track.isSelected) R.drawable.stb_ic_check_keyboard_selector else 0, 0)
        }
        // Each holder type receives the track through its own accessor.
        when (holder) {
            is TvTracksViewHolder -> holder.track = track
            is MobileTracksViewHolder -> holder.setTrack(track)
        }
    }
}

class TvTracksViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var track: Track? = null
}

class MobileTracksViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var track: Track? = null

    fun getTrack(): Track? = track

    fun setTrack(track: Track?) {
        this.track = track
    }
}
