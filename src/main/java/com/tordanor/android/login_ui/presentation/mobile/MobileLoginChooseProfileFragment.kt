/*
 * Shows a login screen where the user picks one of up to five profiles or opens profile creation.
 * When the view is created, the fragment loads data through the view model and binds five button
 * and name views into parallel lists. It also chooses the logo for the theme and then observes two
 * live data streams. The profile list fills or hides the slots and moves the add-profile button
 * between the two rows. The login state moves to the first navigation item once a profile is
 * selected. Tapping a profile hides the rows, shows the progress bar and asks the view model to
 * activate that profile and clear the list.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.tordanor.android.base_core.domain.isDarkTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.hideKeyboard
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.utils.getColorIdFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_ui.R
import com.tordanor.android.login_ui.presenter.di.LoginSubcomponent

class MobileLoginChooseProfileFragment : MobileBaseMvvmFragment<MobileLoginViewModel>() {

    private var firstRowView: ConstraintLayout? = null
    private var secondRowView: ConstraintLayout? = null

    private var firstProfileBtn: AppCompatButton? = null
    private var secondProfileBtn: AppCompatButton? = null
    private var thirdProfileBtn: AppCompatButton? = null
    private var fourthProfileBtn: AppCompatButton? = null
    private var fifthProfileBtn: AppCompatButton? = null
    private var firstProfileNameView: AppCompatTextView? = null
    private var secondProfileNameView: AppCompatTextView? = null
    private var thirdProfileNameView: AppCompatTextView? = null
    private var fourthProfileNameView: AppCompatTextView? = null
    private var fifthProfileNameView: AppCompatTextView? = null
    private var selectProfileTitle: AppCompatTextView? = null
    private var addProfileFirstRow: AppCompatImageButton? = null
    private var addProfileSecondRow: AppCompatImageButton? = null

    private lateinit var mProfileButtonList: MutableList<AppCompatButton?>
    private lateinit var mProfileNameList: MutableList<AppCompatTextView?>
    private var progressBar: ProgressBar? = null

    private var keyHandlerKeyFrameLayout: HandlerKeyFrameLayout? = null
    private var baseViewPainter: ViewsFabric.BaseStbViewPainter? = null
    private var appLogo: AppCompatImageView? = null

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.LOGIN

    /**
     * The view model is scoped to this fragment and built by the injected viewModelFactory, so it
     * must be injected before the view model is first used.
     */
    override fun provideViewModel(): MobileLoginViewModel = ViewModelProvider(this, viewModelFactory)[MobileLoginViewModel::class.java]

    override fun provideOutSideEventManager() {

    }

    override fun provideLayoutId(): Int = R.layout.mob_login_choose_profile_fragment

    /**
     * The application must be AppTordanor and its loginComponent must be a LoginSubcomponent;
     * either cast throws if not.
     */
    override fun injectComponents() {
        ((activity?.application as AppTordanor).subComponents.loginComponent as LoginSubcomponent).provideMobileComponent().inject(this)
    }

    // Consumes the back key; the view model is notified on key release
    var globalHandlerKeyFrameLayout: HandlerKeyFrameLayout.OnDispatchKeyListener = object : HandlerKeyFrameLayout.OnDispatchKeyListener {
        // Keys other than back return false, so they keep their normal dispatch; back is consumed
        // on both press and release, so pressBackBtn runs once per press.
        override fun onDispatchKey(event: KeyEvent): Boolean {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    viewModel.pressBackBtn()
                }
                return true
            }
            return false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.initMainData()

        keyHandlerKeyFrameLayout = view.findViewById(R.id.mob_login_handler)
        // The lateinit lists are created here, before initSetupViews adds to them; calling it
        // first would throw UninitializedPropertyAccessException. Recreating them on each new view
        // also keeps stale views from an earlier view out of the lists.
        mProfileButtonList = mutableListOf()
        mProfileNameList = mutableListOf()
        baseViewPainter = viewFabric.getStbBaseViewPainter()

        // Must run before initButtonsListener, which sets listeners on the add buttons found here;
        // otherwise the null-safe calls would skip them silently.
        initSetupViews()
        initButtonsListener()

        // The chosen resource ID is given to refreshLogo together with the package logo URL.
        val appLogoID: Int = if (isDarkTheme(themeObservable?.themeDataForObserve?.value)) {
            viewModel.getApplicationLogoIDForDarkTheme()
        } else {
            viewModel.getApplicationLogoID()
        }

        appLogo = view.findViewById(R.id.mob_login_application_logo)
        selectProfileTitle = view.findViewById(R.id.mobile_choose_layout_select_profile_title)
        progressBar = view.findViewById(R.id.mob_login_choose_profile_progress_bar)
        // The progress bar stays hidden until a profile button is tapped.
        progressBar?.visibility = View.GONE

        AppPainter.refreshLogo(viewModel.getAppPackageLogoUrl(), appLogo, appLogoID)
        keyHandlerKeyFrameLayout?.setGlobalFragmentDispatchKeyListener(globalHandlerKeyFrameLayout)
        keyHandlerKeyFrameLayout?.requestFocus()
        // Both observers are tied to viewLifecycleOwner, so they stop with the view and are
        // registered again on each onViewCreated.
        observeProfileLiveData()

        observeLoginStateLiveData()
    }

    private fun observeLoginStateLiveData() {
        viewModel.loginState?.observe(this.viewLifecycleOwner, Observer {

            it?.apply {
                // Only PROFILE_SELECTED leads anywhere. Other states are ignored, and so is a null
                // featureChecker or first navigation item.
                if (it?.loginDomainState == LoginModel.LoginDomainState.PROFILE_SELECTED) {

                    val firstItem = featureChecker?.firstNavigationItem
                    firstItem?.let {
                        router?.moveTo(it, false)
                    }
                }

            }
        })
    }

    private fun initSetupViews() {
        // Reads the fragment's view property, which exists only after onCreateView; if this is
        // called earlier, every field stays null.
        firstProfileBtn = view?.findViewById(R.id.mobile_login_first_profile_btn)
        secondProfileBtn = view?.findViewById(R.id.mobile_login_second_profile_btn)
        thirdProfileBtn = view?.findViewById(R.id.mobile_login_third_profile_btn)
        fourthProfileBtn = view?.findViewById(R.id.mobile_login_fourth_profile_btn)
        fifthProfileBtn = view?.findViewById(R.id.mobile_login_fifth_profile_btn)

        firstProfileNameView = view?.findViewById(R.id.first_profile_name_view)
        secondProfileNameView = view?.findViewById(R.id.second_profile_name_view)
        thirdProfileNameView = view?.findViewById(R.id.third_profile_name_view)
        fourthProfileNameView = view?.findViewById(R.id.fourth_profile_name_view)
        fifthProfileNameView = view?.findViewById(R.id.fifth_profile_name_view)

        addProfileFirstRow = view?.findViewById(R.id.mobile_login_first_row_add_profile)
        addProfileSecondRow = view?.findViewById(R.id.mobile_login_second_row_add_profile)

        // The add buttons get the same bordered drawable as the profile buttons, but without a
        // tint.
        setupImageButtonBgr(addProfileFirstRow)
        setupImageButtonBgr(addProfileSecondRow)

        // The order of adding sets the slot order: index i of both lists is the same slot, and
        // setProfileButton relies on that.
        mProfileButtonList.add(firstProfileBtn)
        mProfileButtonList.add(secondProfileBtn)
        mProfileButtonList.add(thirdProfileBtn)
        mProfileButtonList.add(fourthProfileBtn)
        mProfileButtonList.add(fifthProfileBtn)

        mProfileNameList.add(firstProfileNameView)
        mProfileNameList.add(secondProfileNameView)
        mProfileNameList.add(thirdProfileNameView)
        mProfileNameList.add(fourthProfileNameView)
        mProfileNameList.add(fifthProfileNameView)

        firstRowView = view?.findViewById(R.id.first_row_profile)
        secondRowView = view?.findViewById(R.id.second_row_profile)
    }

    fun initButtonsListener() {
        // Both add buttons navigate the same way with an empty bundle; the profile observer shows
        // at most one of them at a time.
        addProfileFirstRow?.setOnClickListener {
            val bundle = Bundle()
            router?.moveTo(NavigationItems.LOGIN_CREATE_PROFILE, false, bundle)
        }
        addProfileSecondRow?.setOnClickListener {
            val bundle = Bundle()
            router?.moveTo(NavigationItems.LOGIN_CREATE_PROFILE, false, bundle)
        }
    }

    private fun loginAction() {
        // requireView throws if the fragment has no view at this point.
        val view = requireView()
        hideKeyboard(view)
    }

    /**
     * The login component is released when the fragment is destroyed, not when its view is, so it
     * outlives view recreation.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity?.application as AppTordanor).subComponents.releaseLoginComponent()
    }

    private fun observeProfileLiveData() {
        viewModel.getProfilesLiveData().observe(this.viewLifecycleOwner, androidx.lifecycle.Observer { profileList ->
            profileList?.apply {
                // A single profile is activated without asking the user
                if (profileList.size == 1) {
                    // In this case no slot is drawn; the profile is activated at once and the list
                    // is cleared.
                    viewModel.activateProfile(profileList[0])
                    viewModel.clearLoginProfilesLiveData()
                } else {

                    SPlog.d("profile size", profileList.size.toString())
                    // For example, 0 profiles put the add button in the first row, set the title
                    // to create_profile and hide all five slots; 2 profiles keep the first-row
                    // button and set choose_profile; 3 or 4 move it to the second row; 5 hide
                    // both. For 3 or more profiles the title keeps its layout text.
                    when (profileList.size) {
                        0, 1, 2 -> {
                            addProfileFirstRow?.visibility = View.VISIBLE
                            addProfileSecondRow?.visibility = View.GONE

                            if (profileList.size == 0) {
                                selectProfileTitle?.setText(R.string.create_profile)
                            } else {
                                selectProfileTitle?.setText(R.string.choose_profile)
                            }
                        }
                        3, 4 -> {
                            addProfileFirstRow?.visibility = View.GONE
                            addProfileSecondRow?.visibility = View.VISIBLE
                        }
                        5 -> {
                            addProfileFirstRow?.visibility = View.GONE
                            addProfileSecondRow?.visibility = View.GONE
                        }
                    }

                    // Runs after the add buttons are placed, so each emission fills slots and then
                    // hides the leftover ones.
                    setProfileButton(profileList)
                }
            }
        })
    }

    private fun setProfileButton(profileList: List<Profile>) {
        // Profile i goes into slot i, so the list order decides both the position and the color.
        for ((index, value) in profileList.withIndex()) {
            val profile = value
            // The round button shows the first character of the name, and the label under it shows
            // the full name.
            mProfileButtonList[index]?.text = "${profile.name[0]}"
            mProfileNameList[index]?.text = profile.name
            setupColoredButtonBgr(mProfileButtonList[index], profile.name, index)
            mProfileButtonList[index]?.visibility = View.VISIBLE
            mProfileNameList[index]?.visibility = View.VISIBLE

            // The lambda captures this iteration's profile, so each button activates its own
            // profile; a later emission replaces the listener.
            mProfileButtonList[index]?.setOnClickListener {
                firstRowView?.visibility = View.GONE
                secondRowView?.visibility = View.GONE
                selectProfileTitle?.visibility = View.GONE
                progressBar?.visibility = View.VISIBLE
                featureChecker?.setDefaultLockedValue()

                viewModel.activateProfile(profile)
                viewModel.clearLoginProfilesLiveData()
            }
        }

        // Hides the slots from the profile count up to the end; for example, 3 profiles hide slots
        // 3 and 4.
        hideUnUsedButtons(profileList.size)
    }

    private fun hideUnUsedButtons(profileCount: Int) {
        // If profileCount is the list size or more, the range is empty and nothing is hidden.
        for (i in profileCount until mProfileButtonList.size) {
            mProfileButtonList[i]?.visibility = View.GONE
            mProfileNameList[i]?.visibility = View.GONE
        }
    }

    private fun setupColoredButtonBgr(button: AppCompatButton?, profileName: String? = null, index: Int) {
        val coloredBgrDrawable = context?.getDrawable(R.drawable.transparent_bg_bordered_button)

        when {
            // A null or empty name leaves the bordered drawable untinted; otherwise the slot color
            // is multiplied into it.
            profileName.isNullOrEmpty() -> {
            }
            else -> {
                // getColorByIndex returns a color resource ID, which is resolved to an actual
                // color here.
                val color = ContextCompat.getColor(requireContext(), getColorByIndex(index))
                coloredBgrDrawable?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
            }
        }

        button?.background = coloredBgrDrawable
    }

    /**
     * Maps slots 0 to 4 to their theme color attributes, and any other index to R.color.white_mob.
     * It needs an attached context, and a null result from getColorIdFromAttr throws through the
     * non-null assertion.
     */
    private fun getColorByIndex(index: Int): Int {
        val colorId: Int
        when (index) {
            0 -> {
                colorId = getColorIdFromAttr(context!!, R.attr.custom_theme_first_profile_bg_color)!!
            }
            1 -> {
                colorId = getColorIdFromAttr(context!!, R.attr.custom_theme_second_profile_bg_color)!!
            }
            2 -> {
                colorId = getColorIdFromAttr(context!!, R.attr.custom_theme_third_profile_bg_color)!!
            }
            3 -> {
                colorId = getColorIdFromAttr(context!!, R.attr.custom_theme_fourth_profile_bg_color)!!
            }
            4 -> {
                colorId = getColorIdFromAttr(context!!, R.attr.custom_theme_fifth_profile_bg_color)!!
            }
            else ->
                colorId = R.color.white_mob
        }
        return colorId
    }

    /**
     * Gives the add-profile buttons the bordered background with no color filter.
     */
    private fun setupImageButtonBgr(button: AppCompatImageButton?) {
        val coloredBgrDrawable = context?.getDrawable(R.drawable.transparent_bg_bordered_button)

        button?.background = coloredBgrDrawable
    }
}
