/*
 * Shows a TV banner: a poster image with optional text, and below it a horizontal row of related
 * movies, TV shows or channels that fades in. The poster image and text change as focus moves
 * between the poster and the row. The constructors inflate the layout and look up the child views.
 * doInit then wires the poster listeners and adds the gradient and details label, and
 * setupBannerRow builds the row adapter. Only after both can bind and setUpBannerRowVisibility
 * run. Flags such as isRowCompleteAnimation, isRowCanBeFocused and scrollItemId are shared between
 * the binding code, the animation listeners and the focus requests, and every user event is
 * forwarded to bannerEventListener.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb.item_view

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.ClassPresenterSelector
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.media.BannersContentEntity
import com.tordanor.android.base_core.domain.media.BannersResourceType
import com.tordanor.android.base_core.domain.media.BannersType
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.custom_carousel.CarouselView
import com.tordanor.android.base_ui.stb.base_lean_back.presenters.StbTvShowTypeBasePortraitItemPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.presenters.StbTvTypeBaseCardItemPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.presenters.StbVodTypeBasePortraitItemPresenter
import com.tordanor.android.base_ui.utils.alphaAnimation
import com.tordanor.android.base_ui.utils.visibleAnimation
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.mainscreen_ui.R
import com.tordanor.android.mainscreen_ui.presentation.atb.StbBannerSingleRowLayout
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview.formSeasonEpisodeCountStringWithPrefixDivider
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.coroutines.CoroutineScope

/**
 * Fills in the CarouselView hooks doFadeOut, doFadeIN, additionalSetup and doAfterStartAnimation.
 * The new and old home UI differ in layout and in when the row is refreshed.
 */
class StbBannerView : CarouselView {

    /**
     * Receives every key, click and focus event. When it is null, the key listeners return false,
     * so the key is not consumed.
     */
    internal var bannerEventListener: StbBannerEventListener? = null
    /**
     * Read only when setupBannerRow builds the channel presenter. A null checker counts as EPG
     * disabled.
     */
    var featureEnableChecker: FeatureEnableChecker? = null
    private var scope: CoroutineScope? = null

    /**
     * Created by setupBannerRow. The focus listeners and the reload branch of
     * setUpBannerRowVisibility read the adapter, so touching it before setupBannerRow throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bannerRowPresenterSelector: ClassPresenterSelector
    private lateinit var bannerRowAdapter: ArrayObjectAdapter

    /**
     * The banner currently shown. bind compares its id with the incoming banner to skip a reload
     * when the same banner is bound again.
     */
    private var bannersContentEntity: BannersContentEntity? = null

    /**
     * Must be assigned before setupBannerRow, which reads stbBaseViewPainter from it.
     */
    lateinit var viewFabric: ViewsFabric

    /**
     * Set once in doInit. It selects the gradient, the label placement, the Glide options and
     * whether the text part can show, and it decides whether additionalSetup does anything.
     */
    private var isNewHomeUi: Boolean = false
    /**
     * The feature type whose items were last put into the adapter. The row reloads its items only
     * when a banner maps to a different non-null type.
     */
    private var lastFeaturesType: SourceDataType? = null
    /**
     * Id of the row item to select after the next reload, cleared once used. While it is non-null,
     * the fade and label animations run with 1 ms durations.
     */
    private var scrollItemId: Int? = null

    /**
     * True only when the first feature is a TvShow or Movie, so a list is judged by its first
     * element. It gates the poster image change in selectedListener.
     */
    private var isRowBannerEnable = false
    /**
     * Row index applied to the grid's selection when the row's fade-in ends, then reset to 0.
     */
    private var scrollPosition: Int = 0
    /**
     * Set by requestBannerFocusWithScrollFeaturesIfNeed. It is consumed only in the reload branch
     * of setUpBannerRowVisibility.
     */
    private var isScrollNeed: Boolean = false
    /**
     * Reset to false whenever the feature list is empty.
     */
    internal var isRowHeaderAnimActive: Boolean = false
    /**
     * Becomes true when the delayed show after a reload runs, and false when there are no
     * features. requestBannerFocus only focuses the row while it is true.
     */
    internal var isRowCanBeFocused: Boolean = false
    private var features: List<BaseNameEntity>? = null

    // Views
    var posterView: AppCompatImageView
    /**
     * Gradients and the details label are inserted into contentContainer next to posterView. Later
     * children draw on top, so the child order sets what covers what.
     */
    private val contentContainer: ConstraintLayout
    private val contentPart: ViewGroup
    private val labelBarView: AppCompatTextView
    private val nameView: AppCompatTextView
    private val descriptionView: AppCompatTextView
    var detailTextView: AppCompatButton
    /**
     * Placed only between non-empty parts, so a label never starts or ends with it.
     */
    private val ITEM_DIVIDER = "  •  "

    /**
     * Created in setupPosterDetailsView, so it stays null until doInit runs.
     */
    var seeDetailsLabel: AppCompatTextView? = null

    var bannerFocusView: View?
    var bannerRow: StbBannerSingleRowLayout? = null
    internal val rowHeader: AppCompatTextView?

    private var isInitialBind = true

    /**
     * Reacts only while the row holds focus, so selection events at other times leave the poster
     * alone. Text is always refreshed, but the image only when isRowBannerEnable is set.
     */
    private var selectedListener: BaseOnItemViewSelectedListener<Any> = BaseOnItemViewSelectedListener<Any> { itemViewHolder, item, rowViewHolder, row ->
        bannerRow?.let {
            if (it.hasFocus()) {
                updateData(item as? BaseNameEntity, isRowBannerEnable, true)
            }
        }
    }

    /* Constructors */
    constructor(context: Context) : super(context) {
        // All four constructors repeat the same lookups, so a new child view must be looked up in
        // each one.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.stb_banner_view, this, true)
        posterView = findViewById(R.id.poster_container)
        contentContainer = findViewById(R.id.content_container)
        contentPart = findViewById(R.id.stb_banner_view_content_part)
        labelBarView = findViewById(R.id.stb_banner_view_content_part_label_bar)
        nameView = findViewById(R.id.stb_banner_view_content_part_name)
        descriptionView = findViewById(R.id.stb_banner_view_content_part_description)
        detailTextView = findViewById(R.id.poster_details_btn)
        bannerFocusView = findViewById(R.id.stb_banner_view_focus)
        bannerRow = findViewById(R.id.stb_main_fragment_banner_row)
        rowHeader = findViewById(R.id.stb_banner_view_row_header)
        // target has no initializer, so every constructor must assign it before updateImage uses
        // it.
        target = DrawableImageViewTarget(posterView)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.stb_banner_view, this, true)
        posterView = findViewById(R.id.poster_container)
        contentContainer = findViewById(R.id.content_container)
        contentPart = findViewById(R.id.stb_banner_view_content_part)
        labelBarView = findViewById(R.id.stb_banner_view_content_part_label_bar)
        nameView = findViewById(R.id.stb_banner_view_content_part_name)
        descriptionView = findViewById(R.id.stb_banner_view_content_part_description)
        detailTextView = findViewById(R.id.poster_details_btn)
        bannerFocusView = findViewById(R.id.stb_banner_view_focus)
        bannerRow = findViewById(R.id.stb_main_fragment_banner_row)
        rowHeader = findViewById(R.id.stb_banner_view_row_header)
        target = DrawableImageViewTarget(posterView)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.stb_banner_view, this, true)
        posterView = findViewById(R.id.poster_container)
        contentContainer = findViewById(R.id.content_container)
        contentPart = findViewById(R.id.stb_banner_view_content_part)
        labelBarView = findViewById(R.id.stb_banner_view_content_part_label_bar)
        nameView = findViewById(R.id.stb_banner_view_content_part_name)
        descriptionView = findViewById(R.id.stb_banner_view_content_part_description)
        detailTextView = findViewById(R.id.poster_details_btn)
        bannerFocusView = findViewById(R.id.stb_banner_view_focus)
        bannerRow = findViewById(R.id.stb_main_fragment_banner_row)
        rowHeader = findViewById(R.id.stb_banner_view_row_header)
        target = DrawableImageViewTarget(posterView)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.stb_banner_view, this, true)
        posterView = findViewById(R.id.poster_container)
        contentContainer = findViewById(R.id.content_container)
        contentPart = findViewById(R.id.stb_banner_view_content_part)
        labelBarView = findViewById(R.id.stb_banner_view_content_part_label_bar)
        nameView = findViewById(R.id.stb_banner_view_content_part_name)
        descriptionView = findViewById(R.id.stb_banner_view_content_part_description)
        detailTextView = findViewById(R.id.poster_details_btn)
        bannerFocusView = findViewById(R.id.stb_banner_view_focus)
        bannerRow = findViewById(R.id.stb_main_fragment_banner_row)
        rowHeader = findViewById(R.id.stb_banner_view_row_header)
        target = DrawableImageViewTarget(posterView)
    }
    /* Constructors */

    internal fun doInit(isNewHomeUI: Boolean?) {
        // A null flag is treated as the old UI.
        this.isNewHomeUi = if (isNewHomeUI == null) false else isNewHomeUI

        bannerFocusView?.setOnKeyListener(bannerMainItemKeyListener)
        bannerFocusView?.setOnClickListener(bannerClickListener)
        bannerFocusView?.onFocusChangeListener = onPosterFocusListener

        // Each call adds another gradient view and another details label, so repeated doInit calls
        // stack extra views.
        setupGradients()
        setupPosterDetailsView()
    }

    private fun setupGradients() {
        if (isNewHomeUi) {
            makeNewGradientView()
        } else {
            makeOldGradientView()
        }
    }

    private fun setupPosterDetailsView() {
        // setupGradients has already run. For example, with the poster at index 0 the new-UI
        // gradient sits at 1; the label inserted at 1 pushes the gradient to 2, so the gradient
        // draws over the label.
        var index: Int = contentContainer.indexOfChild(posterView)
        val button = AppCompatTextView(context)
        button.id = View.generateViewId()
        val params: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        if (isNewHomeUi) {
            // 0 is ConstraintLayout's parent id. The new-UI label is pinned to the parent's end
            // edge, while the old-UI label is pinned to the start edge.
            params.endToEnd = 0
            params.bottomToBottom = 0
            params.topToTop = 0
            // Starts hidden; setupDetailsLabel reveals it unless the banner has no link.
            button.visibility = View.INVISIBLE
            params.verticalBias = .62574f
            button.setPadding(
                resources.getDimensionPixelSize(R.dimen.stb_50px_dp),
                resources.getDimensionPixelSize(R.dimen.stb_10px_dp),
                resources.getDimensionPixelSize(R.dimen.stb_70px_dp),
                resources.getDimensionPixelSize(R.dimen.stb_10px_dp)
            )
            TextViewCompat.setTextAppearance(button, R.style.TextProductSans)
            button.background = ContextCompat.getDrawable(context, R.drawable.stb_banner_gradient_right)
            button.setText(R.string.mainscreen_poster_details_ok)
        } else {
            params.startToStart = 0
            params.bottomToBottom = 0
            params.topToTop = 0
            button.visibility = View.INVISIBLE
            params.verticalBias = .853f
            button.setPadding(
                resources.getDimensionPixelSize(R.dimen.stb_50px_dp),
                resources.getDimensionPixelSize(R.dimen.stb_10px_dp),
                resources.getDimensionPixelSize(R.dimen.stb_65px_dp),
                resources.getDimensionPixelSize(R.dimen.stb_10px_dp)
            )
            TextViewCompat.setTextAppearance(button, R.style.TextProductSans)
            button.background = ContextCompat.getDrawable(context, R.drawable.banner_ok_label_gradient)
            button.setText(R.string.mainscreen_poster_details_ok)
        }
        button.setTextColor(Color.WHITE)
        seeDetailsLabel = button
        button.layoutParams = params
        contentContainer.addView(button, ++index)

    }

    private fun makeNewGradientView(): AppCompatImageView {
        val index = contentContainer.indexOfChild(posterView)
        val newGradientView = AppCompatImageView(context)
        newGradientView.id = View.generateViewId()
        newGradientView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.stb_home_page_gradient))
        // MATCH_CONSTRAINT with all four sides tied to the parent makes the gradient cover the
        // whole container.
        val params: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
        params.bottomToBottom = 0
        params.startToStart = 0
        params.endToEnd = 0
        params.topToTop = 0
        params.constrainedHeight = true
        params.constrainedWidth = true
        newGradientView.layoutParams = params
        contentContainer.addView(newGradientView, index + 1)
        return newGradientView
    }

    private fun makeOldGradientView(): AppCompatImageView {
        val oldGradientView = AppCompatImageView(context)
        oldGradientView.id = View.generateViewId()
        oldGradientView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.stb_banner_overlay_gradient))
        val params: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
        params.topToTop = posterView.id
        params.startToStart = posterView.id
        params.endToEnd = posterView.id
        params.bottomToBottom = posterView.id
        params.constrainedHeight = true
        params.constrainedWidth = true
        oldGradientView.layoutParams = params
        // Unlike the new gradient, this view goes into this view itself at index 0, so it draws
        // beneath every later child.
        addView(oldGradientView, 0)
        return oldGradientView
    }

    fun bind(posterItem: BannersContentEntity?, features: List<BaseNameEntity>?) {
        // Row selection goes back to the first item on every bind, even when the banner is
        // unchanged.
        bannerRow?.listRowPresenter?.singleRowHorizontalGrid?.selectedPosition = 0

        this.features = features
        // An empty or null list disables poster changes from row selection, and the bottom of
        // setUpBannerRowVisibility hides the row.
        if (features.isNullOrEmpty()) {
            isRowBannerEnable = false
        } else {
            features.first().let {
                isRowBannerEnable = it is TvShow || it is Movie
            }
        }

        // Runs when nothing is stored yet or the id differs. A null posterItem also enters here
        // when a banner is stored, which clears the text and shows a black poster.
        if (bannersContentEntity == null || bannersContentEntity!!.id != posterItem?.id) {
            bannersContentEntity = posterItem
            labelBarView.text = ""
            nameView.text = ""
            descriptionView.text = ""
            // Both flags false: the text part is hidden and the image is left to the banner's own
            // url loaded next.
            if (posterItem != null) {
                updateData(posterItem.content, false, false)
            }

            updateImage(posterItem?.tabletBannerUrl)

            // The old UI refreshes the label on every new banner. The new UI does so only on the
            // first bind, because additionalSetup handles later ones.
            if (!isNewHomeUi || isInitialBind) {
                isInitialBind = false
                setupDetailsLabel()
            }
        }

        // The new UI defers the row update to additionalSetup.
        if (!isNewHomeUi) {
            setUpBannerRowVisibility()
        }
    }

    /**
     * Builds label, description and image only for a Movie or TvShow. Any other item, including a
     * channel or null, yields empty text and a null url. With needImage set, that null url paints
     * the poster black.
     */
    private fun updateData(item: BaseNameEntity?, needImage: Boolean, needContentPart: Boolean) {
        var labelText = ""
        var description = ""
        var updatedImage: String? = null

        if (item is Movie) {
            val movie = item
            description = movie.description ?: ""
            labelText = formLabelStringForMovie(movie)
            // For example, a url ".../{{size}}/a.jpg" becomes ".../1280x720/a.jpg".
            updatedImage = movie.imageBackgroundUrl?.replace("{{size}}", "1280x720")
        } else if (item is TvShow) {
            val tvShow = item
            description = tvShow.description ?: ""
            labelText = context.getString(
                R.string.stb_tv_show_age_rating_release_year_counts,
                tvShow.year.toString(),
                tvShow.ageRatings,
                formSeasonEpisodeCountStringWithPrefixDivider(tvShow, context)
            )
            updatedImage = tvShow.backgroundImageUrl
        }

        // Outside the new UI, or without needContentPart, the text part is hidden even though
        // labels were computed.
        if (isNewHomeUi && needContentPart) {
            nameView.text = item?.name
            labelBarView.text = labelText
            descriptionView.text = description
            contentPart.visibility = View.VISIBLE
        } else {
            contentPart.visibility = View.INVISIBLE
        }

        if (needImage) {
            updateImage(updatedImage)
        }
    }

    /**
     * New UI uses a plain center crop. The old UI adds rounded bottom corners with the card radius
     * dimension. A null url shows solid black instead of loading.
     */
    private fun updateImage(url: String?) {
        val options: RequestOptions = if (isNewHomeUi) newRequestOptions else requestOptions
        if (url == null) posterView.setImageDrawable(ColorDrawable(Color.BLACK))
        else GlideHelper.loadImage(target, url, false, options, 0, options, null, null, null, null, true)
    }

    /**
     * Built during construction from the view's resources, before any constructor body runs.
     */
    val requestOptions: RequestOptions = RequestOptions.bitmapTransform(
        GlideHelper
            .getMultipleCenterCropTransforamtion(
                context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!,
                RoundedCornersTransformation.CornerType.BOTTOM
            )
    )

    val newRequestOptions: RequestOptions = RequestOptions.bitmapTransform(CenterCrop())
    var target: DrawableImageViewTarget

    /**
     * Compares the banner's contentType string with enum names. The VOD kinds map to movies, the
     * TV_SHOW kinds to TV shows, and TV_CHANNEL or TV_CATEGORY to channels. Anything else yields
     * null.
     */
    private fun getDataTypeAndHeader(item: String?): Pair<SourceDataType, String>? {
        if (item == BannersType.VOD.name || item == BannersType.VOD_CATEGORY.name || item == BannersType.VOD_SUBCATEGORY.name) {
            return Pair<SourceDataType, String>(SourceDataType.FeaturedMoviesType, context.getString(R.string.featured_carousel_movies_caption))
        } else if (item == BannersType.TV_SHOW.name || item == BannersType.TV_SHOW_CATEGORY.name || item == BannersType.TV_SHOW_SUBCATEGORY.name) {
            return Pair<SourceDataType, String>(SourceDataType.FeaturedTvShowType, context.getString(R.string.carousel_featured_tv_shows_header))
        } else if (item == BannersType.TV_CHANNEL.name || item == BannersType.TV_CATEGORY.name) {
            return Pair<SourceDataType, String>(SourceDataType.FeaturedTvType, context.getString(R.string.featured_carousel_tv_channels_caption))
        }
        return null
    }

    /**
     * A year of null or 0 is left out, as are an empty resolution, length or age rating. For
     * example, year 2020, no resolution or length and age rating "16+" give "2020  •  16+".
     */
    private fun formLabelStringForMovie(movie: Movie): String {
        var labelText = ""
        if (movie.year != null && (movie.year == null || movie.year != 0)) {
            labelText += "" + movie.year
        }
        if (!movie.resolution.isNullOrEmpty()) {
            if (labelText.isNotEmpty()) labelText += ITEM_DIVIDER
            labelText += movie.resolution
        }
        val lengthLabel: String = context.getString(R.string.stb_vod_length_hour_tag)
        val minLabel: String = context.getString(R.string.stb_vod_length_minutes_tag)
        val secLabel: String = context.getString(com.tordanor.android.vod_ui.R.string.stb_vod_length_seconds)
        val length = DateFormatUtils.formServerVodLengthToDoganStyle(movie.length, lengthLabel, minLabel, secLabel, true)
        if (length.isNotEmpty()) {
            if (labelText.isNotEmpty()) labelText += ITEM_DIVIDER
            labelText += length
        }

        if (!movie.ageRating.isNullOrEmpty()) {
            if (labelText.isNotEmpty()) labelText += ITEM_DIVIDER
            labelText += movie.ageRating
        }

        return labelText
    }

    /**
     * Picks a presenter by item class. The movie and channel presenters share onRowFocusListener,
     * and the TV show presenter uses tvShowItemFocusLamda. The EPG flag is read once here, so
     * featureEnableChecker must be set first. The adapter starts empty until
     * setUpBannerRowVisibility fills it.
     */
    internal fun setupBannerRow() {
        val onFocusListener = onRowFocusListener
        bannerRowPresenterSelector = ClassPresenterSelector()
            .addClassPresenter(Movie::class.java, StbVodTypeBasePortraitItemPresenter(rowItemKeyListener, viewFabric.stbBaseViewPainter, true, true, onFocusListener))
            .addClassPresenter(
                ChannelItem::class.java, StbTvTypeBaseCardItemPresenter(
                    rowItemKeyListener,
                    true,
                    featureEnableChecker?.isEpgEnable() == true,
                    onFocusListener
                )
            )
            .addClassPresenter(TvShow::class.java, StbTvShowTypeBasePortraitItemPresenter(rowItemKeyListener, viewFabric.stbBaseViewPainter, false, true, tvShowItemFocusLamda))

        bannerRowAdapter = ArrayObjectAdapter()
        bannerRowAdapter.presenterSelector = bannerRowPresenterSelector
        bannerRow?.setupRows(bannerRowAdapter, 0)
        bannerRow?.listRowPresenter?.setListRowItemViewSelectedListener(selectedListener)
        bannerRow?.listRowPresenter?.setListRowItemViewClickedListener(rowClickedListener)
    }

    /**
     * Has three cases. A new non-null feature type reloads the items and shows the row. The same
     * type only fades the row back in if it is hidden. An empty list hides the row at once.
     */
    fun setUpBannerRowVisibility() {
        val rowItemData: Pair<SourceDataType, String>? = getDataTypeAndHeader(bannersContentEntity?.contentType)
        var newPosition: Int
        var animDuration = 200L
        // Cleared here and set back to true by a posted runnable, the animation listener or the
        // empty-list block.
        isRowCompleteAnimation = false
        if (lastFeaturesType != rowItemData?.first && rowItemData?.first != null) {
            // With no features the type is not recorded, so a later bind with items still counts
            // as a change.
            if (!features.isNullOrEmpty()) {
                lastFeaturesType = rowItemData.first
                rowHeader?.text = rowItemData.second
                if (isScrollNeed) {
                    isScrollNeed = false
                    animDuration = 1L
                    // Finds the index of scrollItemId, or -1 when it is absent. For example, ids
                    // [5, 9, 12] with scrollItemId 9 give 1, which is selected when the fade-in
                    // ends.
                    newPosition = features?.let { features ->
                        features.forEachIndexed { index, baseNameEntity ->
                            if (scrollItemId != null && scrollItemId == baseNameEntity.id) {
                                return@let index
                            }
                        }
                        return@let -1
                    } ?: 0
                    scrollPosition= newPosition
                    scrollItemId = null
                } else {
                    scrollPosition= 0
                }
                // Replaces every item; the null callback means no diffing.
                bannerRowAdapter.setItems(features, null)
                bannerRow?.requestLayout()
                // Runs 30 ms after the layout request. If the row is already opaque, nothing
                // animates and scrollPosition waits for the next fade-in to end.
                bannerRow?.postDelayed(object : Runnable {
                    override fun run() {
                        isRowCanBeFocused = true
                        if (bannerRow?.alpha == 0f) {
                            animationListenerVisible.let { listener ->
                                rowHeader?.alphaAnimation(null, animDuration, 0f, 1f)
                                bannerRow?.let { it.alphaAnimation(listener, animDuration, 0f, 1f) }
                            }
                        } else {
                            isRowCompleteAnimation = true
                        }
                    }
                }, 30)
            }
        } else if (lastFeaturesType == rowItemData?.first && !features.isNullOrEmpty()) {
            bannerRow?.postDelayed(object : Runnable {
                override fun run() {
                    if (bannerRow?.alpha == 0f) {
                        animationListenerVisible.let { listener ->
                            rowHeader?.alphaAnimation(null, 250, 0f, 1f)
                            bannerRow?.let { it.alphaAnimation(listener, 250, 0f, 1f) }
                        }
                    } else isRowCompleteAnimation = true
                }
            }, 50)
        }

        // Hides header and row instantly and blocks row focus until items arrive again.
        if (features.isNullOrEmpty()) {
            scrollPosition= 0
            isRowCompleteAnimation = true
            isRowCanBeFocused = false
            isRowHeaderAnimActive = false
            rowHeader?.alpha = 0f
            bannerRow?.alpha = 0f
        }
    }

    fun requestBannerFocus() {
        // The row takes focus only when fully opaque and released by the delayed show; otherwise
        // focus goes to the poster.
        if (bannerRow?.alpha == 1f && isRowCanBeFocused) {
            bannerRow?.requestFocus()
        } else {
            bannerFocusView?.requestFocus()
        }
    }

    /**
     * With an item, its id is kept so that the next reload selects it. Focus goes to the row
     * rather than the poster.
     */
    fun requestBannerFocusWithScrollFeaturesIfNeed(subSelectItem: BaseNameEntity?) {
        if (subSelectItem == null) {
            bannerFocusView?.requestFocus()
        } else {
            isScrollNeed = true
            scrollItemId = subSelectItem.id
            bannerRow?.requestFocus()
        }
    }

    /**
     * Hides the label for banners of type WITHOUT_LINK and shows it otherwise. It takes 1 ms
     * during the first bind or a pending scroll, and 300 ms otherwise.
     */
    private fun setupDetailsLabel() {
        if (bannersContentEntity?.resourceType == BannersResourceType.WITHOUT_LINK.name) {
            seeDetailsLabel?.visibleAnimation(this, if (isInitialBind || scrollItemId != null) 1 else 300, View.INVISIBLE)
        } else {
            seeDetailsLabel?.visibleAnimation(this, if (isInitialBind || scrollItemId != null) 1 else 300, View.VISIBLE)
        }
    }

    /**
     * A channel item maps to (item, false), which hides the text and keeps the image. A movie or
     * TV show refreshes both. With no valid selection the item is null, which counts as
     * non-channel, so the poster turns black. Focus loss is still forwarded.
     */
    private val onRowFocusListener: View.OnFocusChangeListener = View.OnFocusChangeListener { view, isFocused ->
        if (isFocused) {
            val selectedPosition: Int? = bannerRow?.listRowPresenter?.singleRowHorizontalGrid?.selectedPosition
            val focusedItem: Any?
            if (selectedPosition != null && selectedPosition != -1) {
                focusedItem = bannerRowAdapter.get(selectedPosition)
            } else focusedItem = null

            // Channel items keep the current image and content part
            val params =
                (focusedItem as? BaseNameEntity)
                    .let { Pair(it, it !is ChannelItem) }
            updateData(params.first, params.second, params.second)
        }
        bannerEventListener?.onRowFocusEvent(isFocused)
    }

    /**
     * Attached only to the row's alpha animation; the header animates with no listener.
     */
    private val animationListenerVisible: Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
            isRowCompleteAnimation = false
        }

        override fun onAnimationEnd(animator: Animator) {
            // Applies the pending scroll index only after the row is visible, then tells the event
            // listener that the scroll is finished.
            bannerRow?.listRowPresenter?.singleRowHorizontalGrid?.selectedPosition = scrollPosition
            scrollPosition = 0
            bannerEventListener?.onBannerRowFinishScroll()
            isRowCompleteAnimation = true
        }

        override fun onAnimationCancel(animator: Animator) {
            isRowCompleteAnimation = true
        }

        override fun onAnimationRepeat(p0: Animator) {

        }
    }

    /**
     * Passed to both key callbacks so the event listener can tell whether the row's fade has
     * finished.
     */
    var isRowCompleteAnimation = true

    private var bannerMainItemKeyListener = View.OnKeyListener { v, keyCode, event ->
        bannerEventListener?.onKeyUpPoster(event, isRowCompleteAnimation)?:false
    }

    private var bannerClickListener = View.OnClickListener {
        bannerEventListener?.onBannerClicked(it)
    }

    /**
     * Passes the banner's contentType with the item; items that are not a BaseNameEntity arrive as
     * null.
     */
    private var rowClickedListener = BaseOnItemViewClickedListener<Any> { _, item, _, _ ->
        bannerEventListener?.onRowClicked(item as? BaseNameEntity, bannersContentEntity?.contentType)
    }

    /**
     * Focusing the poster restores the banner's own image and hides the text part.
     */
    private val onPosterFocusListener: View.OnFocusChangeListener = View.OnFocusChangeListener { _, isFocused ->
        if (isFocused) {
            updateImage(bannersContentEntity?.tabletBannerUrl)
            updateData(bannersContentEntity?.content, false, false)
        }
        bannerEventListener?.onPosterFocusEvent(isFocused)
    }

    private var rowItemKeyListener = View.OnKeyListener { view, keyCode, event ->
        bannerEventListener?.onKeyUpRow(event, isRowCompleteAnimation)?:false
    }

    /**
     * Unlike onRowFocusListener, it always updates the image and text for the selected item.
     */
    private var tvShowItemFocusLamda: (View, Boolean) -> Unit =
        { view: View, isFocus: Boolean ->
            if (isFocus) {
                val selectedPosition = bannerRow?.listRowPresenter?.singleRowHorizontalGrid?.selectedPosition
                val focusedItem: Any?
                if (selectedPosition != null && selectedPosition != -1) {
                    focusedItem = bannerRowAdapter.get(selectedPosition)
                } else focusedItem = null

                updateData(focusedItem as? BaseNameEntity, true, true)
            }
            bannerEventListener?.onRowFocusEvent(isFocus)
        }

    /**
     * Takes 150 ms normally, and 1 ms during the first bind or while a scroll target is pending.
     */
    override fun doFadeOut() {
        contentContainer.alphaAnimation(
            fadeOutAnimListener,
            if (!isInitialBind && scrollItemId == null) 150 else 1,
            1f,
            0f)
    }

    /**
     * The duration is chosen as in doFadeOut: 250 ms normally, otherwise 1 ms.
     */
    override fun doFadeIN(defaultTime: Long) {
        contentContainer.alphaAnimation(
            fadeInAnimListener,
            if (!isInitialBind && scrollItemId == null) 250 else 1,
            0f,
            1f)
    }

    /**
     * Only the new UI uses this hook; it runs the label and row updates that bind skipped, then
     * optionally focuses the poster.
     */
    override fun additionalSetup(isRequestFocusNeed: Boolean) {
        if (isNewHomeUi) {
            setupDetailsLabel()
            setUpBannerRowVisibility()
            if (isRequestFocusNeed) bannerFocusView?.requestFocus()
        }
    }

    /**
     * Hides the row, header and label at once. Because setUpBannerRowVisibility checks for alpha
     * 0, it then fades the row back in.
     */
    override fun doAfterStartAnimation() {
        rowHeader?.alpha = 0f
        bannerRow?.alpha = 0f
        seeDetailsLabel?.visibility = View.INVISIBLE
    }
}
