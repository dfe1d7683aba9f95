/*
 * Shows the user's profiles on the mobile settings screen and routes the actions taken on them.
 * onViewCreated wires things in a fixed order: it takes the view painter, installs a back-key
 * handler on the root layout, binds the views and builds the adapter, sets up the button clicks,
 * and then observes the view model's profile list. That list feeds the adapter and decides whether
 * the create button shows. Edit taps navigate with the profile in a bundle. The delete
 * confirmation and the adapter's callback each post a notification through NotificationEngine
 * before asking the view model to change state.
 */
package com.tordanor.android.settings_ui.presentation.mobile.profiles

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Notification
import com.tordanor.android.base_core.domain.NotificationEngine
import com.tordanor.android.base_core.domain.NotificationType
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsViewModel
import com.tordanor.android.base_ui.R as BaseUiR

/**
 * Also serves as the adapter's ButtonBlockClickListener, so edit and delete taps on a row arrive
 * at onEditProfileClick and onDeleteProfileClick.
 */
class MobileSettingsProfilesFragment : MobileBaseMvvmFragment<MobileSettingsViewModel>(),
    ManageProfileAdapter.ButtonBlockClickListener {

    /**
     * These lateinit fields are assigned only in onViewCreated: painter there directly, the rest
     * in bindViews. Reading any of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mProfileListAdapter: ManageProfileAdapter
    private lateinit var painter: ViewsFabric.BaseMobViewPainter
    private lateinit var backButton: AppCompatTextView
    private lateinit var mobileSettingsProfileList: RecyclerView
    private lateinit var addNewProfile: AppCompatTextView

    override fun provideViewModel(): MobileSettingsViewModel =
        ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.SETTINGS_PROFILE
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_settings_profiles_fragment
    }

    /**
     * This throws if the fragment has no activity or the application is not an AppTordanor.
     */
    override fun injectComponents() {
        ((activity?.application as AppTordanor).subComponents.settingsComponent as SettingsSubComponent).provideMobileComponent().inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        painter = viewFabric.mobBaseViewPainter

        // Order matters here. initButtons tints with painter and uses views from bindViews, and
        // the LiveData observer writes into the adapter and create button that bindViews assigns,
        // so reordering these calls would hit an unassigned lateinit.
        setupBackBtnHandler()
        bindViews()
        initButtons()
        observerLiveData()
    }

    override fun provideOutSideEventManager() {}

    private fun setupBackBtnHandler() {
        val dispatchKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                // Both the down and up events of BACK are consumed, so default back handling never
                // sees the key. Navigation runs only on ACTION_UP, giving one move per press.
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        onBackButtonClick()
                    }
                    return true
                }
                // Every other key returns false and continues through normal dispatch.
                return false
            }
        }
        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(dispatchKeyListener)
        (view as HandlerKeyByConstraintLayout).requestFocus()
    }

    private fun bindViews() {
        backButton = view!!.findViewById(R.id.mobile_settings_profiles_fragment_back_button)
        mobileSettingsProfileList = view!!.findViewById(R.id.mobile_settings_profile_list)
        addNewProfile = view!!.findViewById(R.id.mobile_settings_create_profile_button)
        // The first argument is a callback that clears the router's profile data, resets the
        // feature checker's locked value, posts a PROFILE_CHANGED notification for the adapter's
        // default profile and activates that profile. The fragment itself is passed as the row
        // click listener. The lambda reads mProfileListAdapter only when invoked, after this
        // assignment has finished.
        mProfileListAdapter = ManageProfileAdapter({
            router?.clearProfileUniqueData()
            featureChecker?.setDefaultLockedValue()
            val defaultProfile: Profile = mProfileListAdapter.getDefaultProfile()
            NotificationEngine.addNotification(
                Notification(
                    NotificationType.PROFILE_CHANGED,
                    defaultProfile.name,
                    defaultProfile.id,
                    System.currentTimeMillis()
                ),
                false
            )
            viewModel.activateProfile(defaultProfile)
        }, this)
        // The adapter learns which profile is the default before the observer hands it any items.
        mProfileListAdapter.setDefaultProfileId(viewModel.getDefaultProfileId())
        mobileSettingsProfileList.adapter = mProfileListAdapter
    }

    private fun initButtons() {
        // The chevron is tinted by the painter before it becomes the back button's left compound
        // drawable. If getDrawable returns null, the button simply gets no icon.
        context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)?.run {
            painter.paintDrawable(this, requireContext())
            backButton.setCompoundDrawablesWithIntrinsicBounds(this, null, null, null)
        }
        addNewProfile.setOnClickListener {
            // Navigation is enabled before moving to the create-profile screen.
            router?.enableNavigation(true)
            router?.moveTo(NavigationItems.SETTINGS_CREATE_PROFILE, true)
        }
        backButton.setOnClickListener {
            onBackButtonClick()
        }
    }

    /**
     * Shared by the back button and the hardware back key; both return to the main settings
     * screen.
     */
    fun onBackButtonClick() {
        router?.moveTo(NavigationItems.SETTINGS, true)
    }

    private fun observerLiveData() {
        viewModel.linkWithSettingsProfileLiveData().observe(
            viewLifecycleOwner,
            {
                mProfileListAdapter.setItems(it)
                // The create button shows only while fewer than five profiles exist: a list of 4
                // shows it, while a list of 5 or more hides it.
                addNewProfile.visibility = if (it.size < 5) View.VISIBLE else View.GONE
            }
        )
    }

    override fun onEditProfileClick(profile: Profile) {
        val bundle = Bundle()
        // The profile travels as a Parcelable under the key "profile" in the bundle handed to the
        // router.
        bundle.putParcelable("profile", profile)
        router?.moveTo(NavigationItems.SETTINGS_EDIT_PROFILE, true, bundle)
    }

    /**
     * Nothing is deleted until the user confirms. The positive button posts a PROFILE_DELETED
     * notification carrying the profile's name, id and current time, then asks the view model to
     * delete by id.
     */
    override fun onDeleteProfileClick(profile: Profile) {
        val dialog: AlertDialog = AlertDialog.Builder(context!!)
            .setTitle(R.string.delete_profile_dialog_title)
            .setMessage(context!!.getString(R.string.delete_profile_dialog_message, profile.name))
            .setPositiveButton(R.string.delete_profile_dialog_positive_button)
            { dialog, _ ->
                NotificationEngine.addNotification(
                    Notification(
                        NotificationType.PROFILE_DELETED,
                        profile.name,
                        profile.id,
                        System.currentTimeMillis()
                    ),
                    false
                )
                viewModel.deleteProfile(profile.id)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.delete_profile_dialog_negative_button)
            { dialog, _ ->
                dialog.dismiss()
            }.create()

        dialog.setOnShowListener {
            dialog.findViewById<TextView?>(android.R.id.message)?.apply {
                this.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@MobileSettingsProfilesFragment.resources.getDimension(BaseUiR.dimen.body_16px_16sp)
                )
            }?.run { this.setTextColor(this@MobileSettingsProfilesFragment.context?.getColorFromAttr(R.attr.custom_theme_header_text_color)!!) }
            val messageTextView: TextView? = dialog.findViewById(BaseUiR.id.alertTitle)

            messageTextView?.run {
                this.setTextColor(this@MobileSettingsProfilesFragment.context?.getColorFromAttr(R.attr.custom_theme_body_text_color)!!)
            }
            messageTextView?.run {
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@MobileSettingsProfilesFragment.resources.getDimension(BaseUiR.dimen.sub_header_18px_18sp)
                )
            }

            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                this.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@MobileSettingsProfilesFragment.resources.getDimension(BaseUiR.dimen.body_16px_16sp)
                )

            }?.run { this.setTextColor(this@MobileSettingsProfilesFragment.context?.getColorFromAttr(R.attr.custom_theme_error_text_color)!!) }

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.apply {
                this.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@MobileSettingsProfilesFragment.resources.getDimension(BaseUiR.dimen.body_16px_16sp)
                )

            }?.run {
                this.setTextColor(
                    this@MobileSettingsProfilesFragment.context?.getColorFromAttr(
                        R.attr.custom_theme_header_text_color
                    )!!
                )
            }

        }

        // Styling happens on show because the message, title and button views exist only once the
        // dialog is displayed. getDimension returns pixels, hence COMPLEX_UNIT_PX, and colors come
        // from theme attributes resolved against the dialog's context.
        dialog.setOnShowListener {
            // apply returns the same TextView, so the chained run colors the view just sized. Both
            // steps are skipped if the message view is absent.
            dialog.findViewById<TextView?>(android.R.id.message)?.apply {
                this.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@MobileSettingsProfilesFragment.resources.getDimension(BaseUiR.dimen.body_16px_16sp)
                )
            }?.run {
                this.setTextColor(
                    dialog.context.getColorFromAttr(R.attr.custom_theme_body_text_color)
                )
            }
            // This holds the dialog title, looked up by the alertTitle id; it gets the header
            // color and the 18px sub-header size.
            val messageTextView: TextView? = dialog.findViewById(BaseUiR.id.alertTitle)

            messageTextView?.run {
                this.setTextColor(dialog.context.getColorFromAttr(R.attr.custom_theme_header_text_color))
            }
            messageTextView?.run {
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@MobileSettingsProfilesFragment.resources.getDimension(BaseUiR.dimen.sub_header_18px_18sp)
                )
            }

            // The delete button is drawn in the theme's error color and the cancel button below it
            // in the header color, both at body text size.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                this.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@MobileSettingsProfilesFragment.resources.getDimension(BaseUiR.dimen.body_16px_16sp)
                )

            }?.run {
                this.setTextColor(
                    dialog.context.getColorFromAttr(R.attr.custom_theme_error_text_color)
                )
            }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.apply {
                this.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@MobileSettingsProfilesFragment.resources.getDimension(BaseUiR.dimen.body_16px_16sp)
                )

            }?.run {
                this.setTextColor(dialog.context.getColorFromAttr(R.attr.custom_theme_header_text_color))
            }
        }
        // The window background is set after show, filling the dialog with the theme's background
        // color.
        dialog.show()
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(
                dialog.context.getColorFromAttr(R.attr.custom_theme_background_color)
            )
        )
    }
}
