package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.common.maskedbitmaps.TextMaskDrawableBitmapShader
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.net_diagnostic.NetworkDiagnosticLayout
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.settings_ui.R
import java.util.regex.Pattern

class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    private lateinit var stbScrollView: ScrollView
    private lateinit var stbErrorContentView: TextView
    private lateinit var stbSettingsHeaderView: View
    private lateinit var appLogoView: ImageView

    private var stbThemesLayout: ConstraintLayout? = null
    private lateinit var stbSettingsUserAvatarImage: AppCompatImageView
    private var mProfileButtonList: MutableList<AppCompatButton>? = null
    private var mEditProfileButtonList: MutableList<ImageButton>? = null

    var oldProfile: Profile? = null
    var newProfile: Profile? = null
    private var mMaskBitmap: Bitmap? = null
    private lateinit var stbProfileNameButton: AppCompatButton
    private var atbTimeFormatContent: ViewGroup? = null
    private var atbSubsContent: ViewGroup? = null
    private var atbAudioContent: ViewGroup? = null
    private var stbNetworkLayout: NetworkDiagnosticLayout? = null
    private lateinit var stbEditProfileTitle: TextView
    private lateinit var stbDeleteProfileButton: AppCompatButton
    private lateinit var stbAddSaveProfileButton: AppCompatButton
    private lateinit var stbLeftScroll: NestedScrollView
    private lateinit var stbEditProfileView: ConstraintLayout

    private fun setImageResources() {
        val appLogoUrl = viewModel.getAppLogoUrl()
        // The logo id depends on the current theme value, which may be null before the theme is
        // first emitted.
        AppPainter.refreshLogo(appLogoUrl, appLogoView, viewModel.getAppLogoID(themeObservable?.getThemeDataForObserve()?.value))
    }

    override fun onDestroy() {
        themeObservable!!.getThemeDataForObserve().removeObservers(this)
        // The button lists are cleared so they do not keep views past destruction.
        mProfileButtonList?.clear()
        mEditProfileButtonList?.clear()
        super.onDestroy()

        (activity?.application as AppTordanor).subComponents.releaseSettingsComponent()
    }

    private fun hideEditProfileLayout() {
        scrollLeftScrollToBegin(false)
        // This must run before newProfile is cleared, because it finds the edit button by that
        // profile's id.
        focusNeedEditProfileButton(newProfile)
        newProfile = null
        stbScrollView.visibility = View.VISIBLE
        stbLeftScroll.visibility = View.VISIBLE
        stbEditProfileView.visibility = View.GONE
        showSettingsHeaderView()
    }

    private fun focusNeedEditProfileButton(newProfile: Profile?) {
        //Focus on edit profile button
        val listProfile = viewModel.linkWithSettingsProfileLiveData().value

        if (newProfile == null || listProfile == null) return

        // Edit buttons are matched to profiles by position, so both lists must be in the same
        // order. If there is no button list, nothing gets focus.
        for ((index, profile) in listProfile.withIndex()) {
            if (profile.id == newProfile.id) {
                val buttonIndex = mEditProfileButtonList?.get(index) ?: return
                buttonIndex.requestFocus()
                break
            }
        }

    }

    private fun setEditProfileLayoutVisible(profileIndex: Int) {
        val defaultProfileId = viewModel.getDefaultProfileId()
        //set old profile inf
        stbAddSaveProfileButton.text = resources.getString(R.string.save_profile)
        stbEditProfileTitle.text = resources.getString(R.string.edit_user_profile)

        stbProfileNameButton.text = oldProfile!!.name

        // The default profile cannot be deleted, so its delete button is hidden.
        if (defaultProfileId.equals(oldProfile!!.id))
            stbDeleteProfileButton.visibility = View.GONE
        else
            stbDeleteProfileButton.visibility = View.VISIBLE


        stbScrollView.visibility = View.GONE
        stbLeftScroll.visibility = View.GONE

        showEditProfileLayout()
        // A blank name leaves the avatar as it was. Otherwise the first non-space character
        // becomes the avatar letter.
        if (oldProfile!!.name.isNotBlank()) {
            setUserAvatarLatter(oldProfile!!.name.trim()[0].toString(), profileIndex)
        }
    }

    /**
     * An empty letter shows the default user icon. Otherwise the letter is drawn through
     * mMaskBitmap, which must already be set.
     */
    internal fun setUserAvatarLatter(firstLatter: String, profileIndex: Int) {
        if (firstLatter.isNotEmpty()) {
            val maskDrawable = TextMaskDrawableBitmapShader.factory.createMaskedDrawable()
            if (maskDrawable is TextMaskDrawableBitmapShader) {
                maskDrawable.setLogoLatter(firstLatter)
            }
            // The picture bitmap matches the mask size so the two line up when drawn.
            val pictureBitmap: Bitmap = Bitmap.createBitmap(mMaskBitmap!!.width, mMaskBitmap!!.height, Bitmap.Config.ARGB_8888)
            // The theme's card colour is used first. The per-index colour applies only when there
            // is no context to look it up.
            val pictureColorDefault = context?.getColorFromAttr(R.attr.tv_theme_card_body_secondary_color)
                    ?: ((ContextCompat.getColor(context!!, getColorByIndex(profileIndex))))
            val pictureColor = pictureColorDefault
            pictureBitmap.eraseColor(pictureColor)
            val letterColor = context?.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color)
                    ?: Color.WHITE
            maskDrawable.setPictureBitmap(pictureBitmap, letterColor)
            maskDrawable.setMaskBitmap(mMaskBitmap!!)
            stbSettingsUserAvatarImage.setImageDrawable(maskDrawable)
        } else {
            stbSettingsUserAvatarImage.setImageResource(R.drawable.stb_ic_user_and_circle_theme_depend)
        }
    }

    /**
     * Indices 0 to 4 map to the five theme colours. Any other index, such as the 5 passed when
     * adding a profile, falls back to persian_green.
     */
    private fun getColorByIndex(index: Int): Int {
        return when (index) {
            0 -> getResIdFromAttribute(activity!!, R.attr.tv_theme_unique_1_color)
            1 -> getResIdFromAttribute(activity!!, R.attr.tv_theme_unique_2_color)
            2 -> getResIdFromAttribute(activity!!, R.attr.tv_theme_unique_3_color)
            3 -> getResIdFromAttribute(activity!!, R.attr.tv_theme_unique_4_color)
            4 -> getResIdFromAttribute(activity!!, R.attr.tv_theme_unique_5_color)
            else -> R.color.persian_green
        }
    }

    private fun showAddProfileLayoutVisible() {
        stbScrollView.visibility = View.GONE
        stbLeftScroll.visibility = View.GONE
        stbErrorContentView.visibility = View.GONE
        showEditProfileLayout()
        stbAddSaveProfileButton.text = resources.getString(R.string.add)
        stbEditProfileTitle.text = resources.getString(R.string.add_user_profile)
        stbProfileNameButton.text = resources.getString(R.string.profile_name)
        stbDeleteProfileButton.visibility = View.GONE
        // An empty letter with index 5 gives the default icon and never a per-profile colour.
        setUserAvatarLatter("", 5)
    }

    private fun isNameValid(name: String): Boolean {
        // Valid names are 3 to 16 characters of letters, digits, whitespace or hyphens, so "Al"
        // fails and "Mary-Ann 2" passes.
        val namePattern = Pattern.compile("^[\\p{L}\\p{N}\\s-]{3,16}\$")
        return name.isNotEmpty() && namePattern.matcher(name).matches()
    }

    private fun showSettingsHeaderView() {
        stbSettingsHeaderView.visibility = View.VISIBLE
    }

    private fun hideSettingsHeaderView() {
        stbSettingsHeaderView.visibility = View.GONE
    }

    /**
     * Focus moves to the name button so remote navigation starts on the edit form.
     */
    internal fun showEditProfileLayout() {
        stbEditProfileView.visibility = View.VISIBLE
        hideSettingsHeaderView()

        stbProfileNameButton.requestFocus()
    }

    /**
     * The other content panels are hidden so that only the themes layout shows.
     */
    private fun showThemeLayout() {
        stbThemesLayout?.isFocusable = true
        stbScrollView.visibility = View.GONE
        atbSubsContent?.visibility = View.GONE
        atbTimeFormatContent?.visibility = View.GONE
        atbAudioContent?.visibility = View.GONE
        stbNetworkLayout?.visibility = View.GONE

        stbThemesLayout?.visibility = View.VISIBLE
    }
}
