/*
 * Acts as the RecyclerView view holder for a movie list's header row. All it holds is the nested
 * header view. `create` inflates the header layout. On phones it also wires the back button and
 * sizes the poster and its gradient from `realHeight`. `bind` later passes the movie, the click
 * callbacks, the header text and the phone flag straight to the header view's
 * `changeSelectedVodUI`.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.movies.view.MobMoviesPreviewHeader

class MobileMoviesHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The lookup can give null when the layout lacks this id; every use goes through `?.`, so
     * binding and phone setup then do nothing.
     */
    private val itemHeader: MobMoviesPreviewHeader? = itemView.findViewById(R.id.mob_vod_preview_item_header)

    fun bind(
        movie: Movie?,
        playVod: (Movie) -> Unit,
        playTrailer: (Movie) -> Unit,
        showInfo: (Movie) -> Unit,
        headerText: String,
        favoriteClick: (Movie) -> Unit,
        isPhone: Boolean
    ) {
        itemHeader?.changeSelectedVodUI(
            movie,
            playVod,
            playTrailer,
            showInfo,
            headerText,
            favoriteClick,
            isPhone
        )
    }

    companion object {
        fun create(
            parent: ViewGroup,
            isPhone: Boolean,
            onBackClickListener: View.OnClickListener,
            realHeight: Int
        ): MobileMoviesHeaderHolder {
            // The inflater takes its context from the parent's own parent, so `create` requires
            // that grandparent to be a `ConstraintLayout`; otherwise the cast throws.
            val view = LayoutInflater.from((parent.parent as ConstraintLayout).context)
                .inflate(R.layout.mobile_movies_preview_header_item, parent, false)
            val holder = MobileMoviesHeaderHolder(view)
            if (isPhone) {
                holder.itemHeader?.backButton?.setOnClickListener(onBackClickListener)
                // The chevron is only set as the back button's left drawable when the resource
                // resolves to a non-null drawable.
                val backBtnIcon = ContextCompat.getDrawable(parent.context, R.drawable.mobile_chevron_left_in_buttons_inactive)
                backBtnIcon?.let {
                    holder.itemHeader?.backButton?.setCompoundDrawablesWithIntrinsicBounds(backBtnIcon, null, null, null)
                }

                // Both heights are fractions of `realHeight`, truncated by `toInt`: for
                // `realHeight` 1000 the poster gets 750 px and the gradient 585 px.
                holder.itemHeader?.vodPosterImageView?.layoutParams?.let { params -> params.height = (realHeight * 0.75).toInt() }
                holder.itemHeader?.vodPosterGradientView?.layoutParams?.let { params -> params.height = (realHeight * 0.585).toInt() }
            }
            return holder
        }
    }

}
