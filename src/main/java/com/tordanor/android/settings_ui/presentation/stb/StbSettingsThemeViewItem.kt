/*
 * Theme-choice tile that shows a preview image with rounded corners, a header label and a check
 * mark that appears while the tile is selected. The constructors that take attributes read the
 * image resource and header text. The child views are inflated only when initView is called, so
 * until then setSelected and focus changes leave the children untouched. The one-argument
 * constructor skips the attribute read, leaving imageId and headerText null: Glide is given a null
 * model and the header shows empty.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.settings_ui.R

class StbSettingsThemeViewItem : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initRes(context, attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initRes(context, attrs)
    }

    private var headerText: String? = null
    private var imageId: Int? = null
    private var themeName: AppCompatTextView? = null
    private var image: AppCompatImageView? = null
    private var checkImage: AppCompatImageView? = null

    private fun initRes(context: Context?, attrs: AttributeSet?) {
        val themeOptions: TypedArray? = context?.obtainStyledAttributes(attrs, R.styleable.StbSettingsThemeViewItem)
        // When the attribute is absent, the image falls back to no_tv_logo.
        imageId = themeOptions?.getResourceId(R.styleable.StbSettingsThemeViewItem_theme_image_view_item, R.drawable.no_tv_logo)
        headerText = themeOptions?.getString(R.styleable.StbSettingsThemeViewItem_theme_header_string)
        // The TypedArray is recycled right after reading, as Android requires.
        themeOptions?.recycle()
    }

    /**
     * Call this once after construction. Each call inflates and attaches another copy of the
     * layout.
     */
    fun initView() {
        init()
    }

    private fun init() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot true, inflate returns this view, so the lookups below search the tile
        // itself.
        val rootView = inflater.inflate(R.layout.stb_settings_theme_selection_item, this, true)
        themeName = rootView.findViewById(R.id.stb_settings_theme_item_name)
        image = rootView.findViewById(R.id.stb_settings_themes_selection_item_image)
        checkImage = rootView.findViewById(R.id.stb_settings_theme_item_check_image)

        // The layout must contain the image id, or the !! throws. The corner radius comes from
        // tv_list_card_view_radius_15.
        GlideApp.with(image!!)
            .load(imageId)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(image!!.context.resources.getDimensionPixelSize(R.dimen.tv_list_card_view_radius_15))))
            .into(image!!)

        setUpHeader(headerText ?: "")
    }

    private fun setUpHeader(headerString: String) {
        // The text color is resolved from the current theme's tv_theme_main_text_color attribute.
        themeName?.setTextColor(getColorFromAttr(context, com.tordanor.android.base_ui.R.attr.tv_theme_main_text_color))
        themeName?.text = headerString
        // The check mark starts hidden until setSelected(true).
        checkImage?.visibility = View.INVISIBLE
    }

    override fun setSelected(selected: Boolean) {
        // The check mark follows the selected state, and the standard selection handling still
        // runs after it.
        checkImage?.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        super.setSelected(selected)
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // The image's hovered state mirrors the tile's focus, so hovered-state styling on the
        // image follows the D-pad focus.
        image?.isHovered = gainFocus
    }
}
