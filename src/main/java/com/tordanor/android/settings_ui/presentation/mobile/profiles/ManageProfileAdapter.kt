/*
 * Shows profiles in a RecyclerView and lets the user choose the default one. The adapter keeps the
 * list, the default id and the resolved default Profile, and rows compare their profile id to that
 * default while binding. Tapping a row moves the check mark directly on the visible views, updates
 * the default, and only then calls the outer click listener. The edit and delete buttons pass
 * their row's profile to ButtonBlockClickListener.
 */
package com.tordanor.android.settings_ui.presentation.mobile.profiles

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.settings_ui.R

class ManageProfileAdapter(
    private val profileItemClickListener: View.OnClickListener,
    private val buttonBlockClickListener: ButtonBlockClickListener
) :
    RecyclerView.Adapter<ManageProfileAdapter.ProfileItemViewHolder>() {

    private var defaultProfileId: String? = null
    /**
     * Set by setItems from defaultProfileId or directly by a row tap. It keeps its previous value
     * if a new list has no matching id.
     */
    private var defaultProfile: Profile? = null
    private var items: MutableList<Profile> = ArrayList()
    /**
     * These hold the check icon and delete button of the row last marked as default. They are
     * shared by all holders, so a tap on another row can unmark the old row without rebinding.
     */
    private var previousDefaultCheck: AppCompatImageView? = null
    private var previousDeletButton: AppCompatImageView? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.manage_profile_item, parent, false)

        return ProfileItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The default Profile is looked up only here. Call setDefaultProfileId first: an id set
     * afterwards stays unresolved until the next setItems.
     */
    fun setItems(profiles: List<Profile>) {
        items.clear()
        items.addAll(profiles)
        if (!defaultProfileId.isNullOrEmpty()) {
            items.forEach {
                if (it.id == defaultProfileId)
                    defaultProfile = it
            }
        }
        notifyDataSetChanged()
    }

    fun setDefaultProfileId(profileId: String?) {
        defaultProfileId = profileId
    }
    fun getDefaultProfileId() = defaultProfileId ?: ""
    /**
     * If the id matched no listed profile, this returns a Profile with that id and an empty name.
     * If no id was set either, the !! throws.
     */
    fun getDefaultProfile() = defaultProfile ?: Profile(defaultProfileId!!, "")

    override fun onBindViewHolder(holder: ProfileItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ProfileItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val deleteProfileButton: AppCompatImageView
        private val editProfileButton: AppCompatImageView
        private val userProfileIcon: AppCompatImageView
        private val defaultUserProfileIcon: AppCompatImageView
        private val userProfileName: AppCompatTextView
        private val userProfileLatter: AppCompatTextView
        var itemProfile: Profile? = null

        init {
            deleteProfileButton = itemView.findViewById(R.id.mobile_settings_delete_profile)
            editProfileButton = itemView.findViewById(R.id.mobile_settings_edit_profile)
            userProfileIcon = itemView.findViewById(R.id.mobile_settings_list_item_user_profile_icon)
            defaultUserProfileIcon = itemView.findViewById(R.id.mobile_settings_default_profile_check_icon)
            userProfileName = itemView.findViewById(R.id.mobile_settings_list_profile_name_content_view)
            userProfileLatter = itemView.findViewById(R.id.mobile_settings_profile_latter)
        }

        fun bind(profile: Profile) {
            // The default row hides its delete button with INVISIBLE, which keeps its space, while
            // other rows hide the check with GONE. This row's views are remembered so a later tap
            // can unmark it.
            if (profile.id == defaultProfileId) {
                defaultUserProfileIcon.visibility = View.VISIBLE
                deleteProfileButton.visibility = View.INVISIBLE
                previousDefaultCheck = defaultUserProfileIcon
                previousDeletButton = deleteProfileButton

            } else {
                defaultUserProfileIcon.visibility = View.GONE
                deleteProfileButton.visibility = View.VISIBLE
            }
            userProfileName.text = profile.name
            // Shows the first character as an initial, so names must be non-empty; for example,
            // "Anna" shows "A".
            userProfileLatter.text = "${profile.name[0]}"

            // The colour follows the holder's position, not the profile, so a profile that moves
            // in the list changes colour.
            setupColoredButtonBgr(userProfileIcon, adapterPosition)

            itemProfile = profile

            editProfileButton.setOnClickListener {
                buttonBlockClickListener.onEditProfileClick(profile)
            }

            deleteProfileButton.setOnClickListener {
                buttonBlockClickListener.onDeleteProfileClick(profile)
            }

            // The adapter state is updated before the outer listener runs, so that listener can
            // read the new value from getDefaultProfile or getDefaultProfileId.
            itemView.setOnClickListener {
                previousDefaultCheck?.visibility = View.GONE
                previousDeletButton?.visibility = View.VISIBLE

                deleteProfileButton.visibility = View.INVISIBLE
                defaultUserProfileIcon.visibility  = View.VISIBLE

                previousDefaultCheck = defaultUserProfileIcon
                previousDeletButton = deleteProfileButton

                defaultProfileId = itemProfile?.id
                defaultProfile = itemProfile
                profileItemClickListener.onClick(itemView)
            }
        }
    }

    /**
     * Tints the round background with MULTIPLY. Positions 0 to 4 resolve theme attributes, and any
     * other position uses the white_mob colour resource. For example, position 2 gets the
     * third-profile theme colour and position 6 gets white_mob.
     */
    private fun setupColoredButtonBgr(button: AppCompatImageView?, position: Int) {
        val drawable = button?.context?.getDrawable(R.drawable.mobile_round_background)
        val context = button?.context!!
        val color = if (position in 0..4) context.getColorFromAttr(getColorByIndex(position))
        else ContextCompat.getColor(context, getColorByIndex(position))
        drawable?.setColorFilter(
            color,
            PorterDuff.Mode.MULTIPLY
        )
        button.background = drawable
    }

    private fun getColorByIndex(postion: Int): Int {
        return when (postion) {
            0 -> R.attr.custom_theme_first_profile_bg_color
            1 -> R.attr.custom_theme_second_profile_bg_color
            2 -> R.attr.custom_theme_third_profile_bg_color
            3 -> R.attr.custom_theme_fourth_profile_bg_color
            4 -> R.attr.custom_theme_fifth_profile_bg_color
            else -> R.color.white_mob
        }
    }

    interface ButtonBlockClickListener {
        fun onEditProfileClick(profile: Profile)
        fun onDeleteProfileClick(profile: Profile)
    }
}
