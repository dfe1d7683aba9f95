/*
 * Lists track language codes in a RecyclerView, one row each, with a check mark on the selected
 * rows. The adapter holds a fixed list and a predicate; onBindViewHolder asks the predicate about
 * each code and hands the code and the answer to ViewHolder.bind. Each holder stores its last
 * bound code so its single click handler reports the row's current code to
 * OnTrackItemClickListener.
 */
package com.tordanor.android.settings_ui.presentation.mobile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R

import java.util.Locale

/**
 * mobile_setings_global_tracks_item.xml - view
 */
class MobileSettingsTracksAdapter(
        private val trackList: List<String>,
        private val itemClickListener: OnTrackItemClickListener,
        private val isSelected: (String) -> Boolean,
        private val viewsFabric: ViewsFabric
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    // attachToRoot is false because RecyclerView attaches the row itself.
    val v = LayoutInflater.from(parent.context).inflate(R.layout.mobile_setings_global_tracks_item, parent, false)
    return ViewHolder(v, itemClickListener)
  }

  override fun getItemCount(): Int {
    return trackList.size
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // The predicate runs again on every bind, so selection changes show only after the row is
    // rebound.
    val track = trackList[position]
    (holder as ViewHolder).bind(track, isSelected(track))
  }

  class ViewHolder(view: View, private val itemClickListener: OnTrackItemClickListener) : RecyclerView.ViewHolder(view) {
    /**
     * Null until the first bind, so clicks before that are dropped. After a rebind the same
     * handler reports the new code.
     */
    var currentLang: String? = null
    private val langNameTextView: TextView = view.findViewById(R.id.mobile_settings_track_item_name)
    private val checkView: View? = view.findViewById(R.id.mobile_settings_track_item_select)

    init {
      // The listener is set once per holder in init and reads currentLang when clicked, not when
      // set. This lets one handler serve every position the holder is recycled into.
      view.setOnClickListener { v ->
        if (currentLang != null) {
          itemClickListener.onClick(v, currentLang!!)
        }
      }
    }

    fun bind(lang: String, selected: Boolean) {
      val settingsAudioLangStr: String
      // "OFF" is a marker, not a language, and is shown as is.
      if (lang == "OFF") {
        settingsAudioLangStr = "OFF".uppercase(Locale.getDefault())
      } else {
        // The code becomes a locale name in the device's default language, e.g. "de" gives
        // "German" on an English device. An unknown code can give back the code itself.
        val audioLangLocale = Locale(lang)
        settingsAudioLangStr = audioLangLocale.displayLanguage.capitalizeString()
      }
      langNameTextView.text = settingsAudioLangStr
      currentLang = lang

      // INVISIBLE keeps the check mark's space, so names stay aligned across rows. The TextView's
      // selected state allows state-based styling.
      if (selected) {
        checkView?.visibility = View.VISIBLE
        langNameTextView.isSelected = true
      } else {
        checkView?.visibility = View.INVISIBLE
        langNameTextView.isSelected = false
      }
    }

    @Suppress("SameParameterValue")
    private fun String.capitalizeString(): String {
      // Uppercases only the first character. An empty string makes substring throw, and the catch
      // returns it unchanged.
      return try {
        this.substring(0, 1).uppercase(Locale.getDefault()) + this.substring(1)
      } catch (_: Exception) {
        this
      }
    }
  }

  interface OnTrackItemClickListener {
    fun onClick(view: View, languageCode: String)
  }
}
