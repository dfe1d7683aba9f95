package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import com.tordanor.android.base_core.domain.Notification
import com.tordanor.android.base_core.domain.NotificationEngine
import com.tordanor.android.base_core.domain.NotificationType
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R

class StbSettingsFragment :
    StbBaseMvvmFragment<StbSettingsViewModel>() {
    internal lateinit var stbProfileNameButton: AppCompatButton
    internal lateinit var stbAddSaveProfileButton: AppCompatButton

    private lateinit var baseStbViewPainter: ViewsFabric.BaseStbViewPainter

    private var mMaskBitmap: Bitmap? = null
    private var mProfileButtonList: List<AppCompatButton>? = null
    private var mEditProfileButtonList: List<ImageButton>? = null
    private var mCheckIcon: Drawable? = null
    private lateinit var stbDeleteProfileButton: AppCompatButton

    private lateinit var stbErrorContentView: TextView
    private var atbAppLangVerticalGrid: StbVerticalGridFragment? = null
    private var appLangPresenter: AtbSettingsTracksPresenter? = null
    private var mCheckDefaultProfileIcon: Drawable? = null
    private var checkDefaultPlayerIcon: Drawable? = null
    private var checkDefaultTrackIcon: Drawable? = null

    private var stbPlayerBtn: AppCompatButton? = null
    private var stbDefaultPlayerBtn: AppCompatButton? = null
    private lateinit var stbScrollView: ScrollView
    private lateinit var topElementKeyListener: View.OnKeyListener
    private var wasTopBtnActionUp = false

    private var editTextViewsClickListener: View.OnClickListener? = null
    private var playerChooseClickListener: View.OnClickListener? = null
    private lateinit var mSaveAddProfileBtnOnClickListener: View.OnClickListener
    private lateinit var stbSettingsLogoutButtonContentView: AppCompatButton
    private lateinit var stbSettingsProgress: ProgressBar

    internal var newProfile: Profile? = null
    internal var oldProfile: Profile? = null

    // Focuses the selected app language once every item is laid out,
    // otherwise lets the presenter focus it when the item gets bound.
    private fun focusSetterToNeedAppLangRunnable() {
        val appLangsList = appConfigProvider?.appConfig?.appLangsList

        // Non-null only when the grid has laid out exactly as many children as there are
        // languages, so a view holder exists for every position.
        val childCount = atbAppLangVerticalGrid?.verticalGridView?.childCount?.takeIf {
            appLangsList != null && it == appLangsList.size
        }

        if (childCount != null) {
            val index = appLangsList?.indexOf(
                appConfigProvider?.appConfig?.selectedLanguageLocale
            )
            // indexOf gives -1 when the selected locale is not in the list; then nothing is
            // focused.
            val appLangViewHolder = if (index != null && index >= 0) {
                atbAppLangVerticalGrid?.verticalGridView?.findViewHolderForLayoutPosition(index)
            } else {
                null
            }
            appLangViewHolder?.itemView?.requestFocus()
        } else {
            // Items are not all laid out yet, so the presenter focuses the selected one when it is
            // bound.
            appLangPresenter?.setNeedRequestFocusedForSelectedItemWhenOnBindIsCalled(true)
        }
    }

    private fun addKeyListenerToTopBtnsForNavBarShoving() {
        stbPlayerBtn?.setOnKeyListener(topElementKeyListener)
        // DPAD_UP is passed on only after a key release while this button had focus
        stbDefaultPlayerBtn?.setOnKeyListener { view, i, keyEvent ->
            if (wasTopBtnActionUp && i == KeyEvent.KEYCODE_DPAD_UP && keyEvent.action == KeyEvent.ACTION_DOWN) {
                // Forwarding leaves the flag as it is and returns the shared listener's result.
                topElementKeyListener.onKey(view, i, keyEvent)
            } else {
                // Recomputed on every event that is not forwarded, so any key press clears the
                // flag and only a release while focused sets it.
                wasTopBtnActionUp =
                    (keyEvent.action == KeyEvent.ACTION_UP && view.hasFocus())
                return@setOnKeyListener false
            }
        }
        stbScrollView.setOnKeyListener(topElementKeyListener)
    }

    private fun QACheckToShowQADebugButton() {
        if (viewModel.askOpenQADiagnosticPlayerDebugView()) {
            Toast.makeText(context, "Open", Toast.LENGTH_SHORT).show()
        }
    }

    private fun initListeners() {
        playerChooseClickListener = View.OnClickListener {
            // Passes true only when the clicked view is the default player button.
            viewModel.changePlayer(it == stbDefaultPlayerBtn)
            QACheckToShowQADebugButton()
            setupPlayersBtn()
        }

        mSaveAddProfileBtnOnClickListener = View.OnClickListener {
            // An unchanged name closes the editor without a create or update call.
            if (newProfile != null && oldProfile != null && oldProfile!!.name == newProfile!!.name) {
                hideEditProfileLayout()
                return@OnClickListener
            }
            // A missing or invalid name shows the error and keeps the editor open.
            if (newProfile == null || !isNameValid(newProfile!!.name)) {
                stbErrorContentView.visibility = View.VISIBLE
            } else {
                // Add or edit mode is chosen by comparing the button label with the add string, so
                // the label text drives the branch.
                if (stbAddSaveProfileButton.text == resources.getString(R.string.add)) {
                    viewModel.createProfile(newProfile!!.name)
                } else {
                    // Edit mode expects oldProfile to be set; the !! throws otherwise.
                    viewModel.updateProfile(oldProfile!!, newProfile!!)
                }
                hideEditProfileLayout()
            }
        }
    }

    private fun initResources() {
        // Lists are replaced with empty ones on every call.
        mProfileButtonList = ArrayList()
        mEditProfileButtonList = ArrayList()
        // The mask is decoded only once and kept across calls; extractAlpha keeps only its alpha
        // channel.
        if (mMaskBitmap == null) {
            mMaskBitmap =
                BitmapFactory.decodeResource(resources, R.drawable.mask_circle).extractAlpha()
        }
        mCheckIcon = context!!.getDrawable(R.drawable.stb_ic_check_selector)
        mCheckDefaultProfileIcon = context!!.getDrawable(R.drawable.stb_ic_check_selector)
        checkDefaultPlayerIcon = context!!.getDrawable(R.drawable.stb_ic_check_selector)
        checkDefaultTrackIcon = context!!.getDrawable(R.drawable.stb_ic_check_selector)
    }

    private fun setupProfileAddButton() {
        stbAddSaveProfileButton.setOnClickListener(mSaveAddProfileBtnOnClickListener)
    }

    private fun setupChangeProfileNameButton() {
        stbProfileNameButton.setOnClickListener(editTextViewsClickListener)
    }

    private fun setupListeners() {
        // The deletion notification uses the trimmed name and is posted before deleteProfile runs;
        // oldProfile must be set.
        stbDeleteProfileButton.setOnClickListener {
            DialogFactory.createDialog(
                context!!,
                layoutInflater,
                resources.getString(R.string.delete_profile_alert),
                positiveBtnTextId = R.string.delete_profile,
                positiveBtnClickListener = {
                    NotificationEngine.addNotification(
                        Notification(
                            NotificationType.PROFILE_DELETED,
                            oldProfile!!.name.trim(),
                            oldProfile!!.id,
                            System.currentTimeMillis()
                        ),
                        true
                    )
                    viewModel.deleteProfile(oldProfile!!.id)
                    hideEditProfileLayout()
                },
                viewPainter = baseStbViewPainter
            ).show()
        }

        // The scrollbar stays visible while the scroll view has focus and fades otherwise.
        stbScrollView.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus: Boolean ->
                stbScrollView.isScrollbarFadingEnabled = !hasFocus
            }

        stbSettingsLogoutButtonContentView.setOnClickListener {
            // Navigation and the logout button stay disabled, with the progress bar shown, until
            // the logout callback runs, which blocks repeated logouts.
            DialogFactory.createDialog(
                context!!,
                layoutInflater,
                resources.getString(R.string.logout_alert),
                positiveBtnTextId = R.string.logout_btn,
                positiveBtnClickListener = {
                    router?.enableNavigation(false)
                    stbSettingsLogoutButtonContentView.isEnabled = false
                    stbSettingsLogoutButtonContentView.isClickable = false
                    stbSettingsProgress.visibility = View.VISIBLE
                    viewModel.logout {
                        // Navigation is turned back on before logoutAndClearAll is called.
                        router?.enableNavigation(true)
                        router?.logoutAndClearAll()
                    }
                },
                viewPainter = baseStbViewPainter
            ).show()
        }
    }

}
