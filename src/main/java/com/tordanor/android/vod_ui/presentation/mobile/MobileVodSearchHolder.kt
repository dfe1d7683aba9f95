/*
 * Binds one search result row. It shows the title, a favorite marker and an overlay for blocked
 * entries, and loads the poster through GlideHelper. Views are looked up once in init. bind reads
 * fields from a Movie or a TvShow and defers the image load with post, so the request options are
 * rebuilt from the row's size at that later point. create inflates the row and calls
 * updateBlockedSize, which posts a resize of the overlay to the poster view's size minus
 * margin_4dp, the same inset the image request uses.
 */
package com.tordanor.android.vod_ui.presentation.mobile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_ui.R

class MobileVodSearchHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    private var underItemNameView: AppCompatTextView
    lateinit var itemImageView: AppCompatImageView
    private val blockedView: ViewGroup
    private val blockedViewHeader: TextView

    /**
     * Glide target wrapping itemImageView; updateBlockedSize reads the poster's size through it.
     */
    lateinit var target: DrawableImageViewTarget

    private lateinit var requestOptionsMovie: RequestOptions

    private lateinit var favoriteView: AppCompatImageView

    /**
     * Reassigned on every bind; an item that is neither a Movie nor a TvShow resets it to false.
     */
    private var isBlockedByAcl = false

    init {
        underItemNameView = view.findViewById(R.id.mob_vod_search_under_item_name_view)
        itemImageView = view.findViewById(R.id.mobile_vod_search_poster)

        // Rounded center-crop options, with the target size set to the item size minus margin_4dp
        // on each axis; rebuilt at each bind once the view is laid out.
        requestOptionsMovie = formRequestOptionsForViewSize()

        target = DrawableImageViewTarget(itemImageView)

        blockedView = view.findViewById(R.id.mobile_content_block_view)
        blockedViewHeader = blockedView.findViewById(R.id.textView)

        favoriteView = view.findViewById(R.id.mobile_vod_default_vertical_item_favorite)

    }

    /**
     * Height and width are the row view's current size minus margin_4dp. Before the row is laid
     * out its size is 0, which gives negative values, so bind calls this again inside post to read
     * the size later.
     */
    private fun formRequestOptionsForViewSize(): RequestOptions = GlideHelper.getRequestOptionsCropCenterWithCornerAndResizingImgToViewSize(
            itemView.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!,
            view.height - view.context.resources.getDimensionPixelSize(R.dimen.margin_4dp),
            view.width - view.context.resources.getDimensionPixelSize(R.dimen.margin_4dp))

    fun bind(item: Vod?) {
        underItemNameView.text = item?.name

        // Every branch assigns all three, so the posted lambda can capture them as vals.
        val poster: String?
        val portrait: String?
        val landscape: String?

        var isFavorite = false

        if (item is Movie) {
            val movie = item as Movie
            poster = movie.img
            isBlockedByAcl = movie.isBlockedByAcl
            isFavorite = movie.isFavorite
            // Only movies pass these size strings as the portrait and landscape arguments to
            // GlideHelper.loadImage; shows and other items pass null.
            portrait = "235x332"
            landscape = "137x193"
        } else if (item is TvShow) {
            val show = item as TvShow
            poster = show.portraitImageUrl
            isBlockedByAcl = show.isBlockedByAcl
            isFavorite = show.isFavorite
            portrait = null
            landscape = null

        } else {
            poster = null
            isBlockedByAcl = false
            portrait = null
            landscape = null
        }

        // isFavorite stays false for anything other than a Movie or TvShow, so the marker is
        // hidden.
        favoriteView.setVisibility(if (isFavorite) View.VISIBLE else View.GONE)

        // The lambda captures the poster and sizes of this bind. The same options object is passed
        // twice, and the theme attribute custom_theme_vod_logo is resolved to a resource id for
        // the loader. If the holder is rebound before this runs, both posts run in queue order, so
        // the later bind's load comes last.
        view.post {
            requestOptionsMovie = formRequestOptionsForViewSize()
            GlideHelper.loadImage(target, poster, false, requestOptionsMovie, getResIdFromAttribute(itemView.context!!, R.attr.custom_theme_vod_logo),
                    requestOptionsMovie, portrait, landscape, null)
        }


        // The header text is set even when the overlay is hidden; a null item is formatted with an
        // empty name.
        blockedViewHeader.text = view.context.getString(R.string.geo_content_blocked_error_with_name, item?.name ?: "")
        if (isBlockedByAcl) {
            blockedView.visibility = View.VISIBLE
        } else {
            blockedView.visibility = View.GONE
        }
    }

    /**
     * Sizes the overlay to the poster view with the same margin_4dp inset as the image request. It
     * is posted so the size is read after layout has a chance to run. It is called from create
     * when the holder is built, not on each bind.
     */
    fun updateBlockedSize() {
        view.post {
            blockedView.layoutParams?.height = target.getView().height - view.context.resources.getDimensionPixelSize(R.dimen.margin_4dp)
            blockedView.layoutParams?.width = target.getView().width - view.context.resources.getDimensionPixelSize(R.dimen.margin_4dp)
        }
    }

    companion object {

        /**
         * The parent's own parent must be a ConstraintLayout or the cast throws
         * ClassCastException; its context inflates the row, while parent supplies the layout
         * params.
         */
        fun create(parent: ViewGroup, painter: ViewsFabric.BaseMobViewPainter): MobileVodSearchHolder {
            val view: View = LayoutInflater.from((parent.parent as ConstraintLayout).context).inflate(R.layout.mob_vod_search_item, parent, false)
            val item = MobileVodSearchHolder(view)
            item.updateBlockedSize()
            return item
        }
    }
}
