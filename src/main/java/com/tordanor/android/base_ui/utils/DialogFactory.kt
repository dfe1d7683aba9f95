/*
 * Builds Android dialogs for the app: custom-layout confirmation, exit and in-app prompts, info
 * panels for movies, TV shows, seasons, episodes and EPG programmes, a PIN prompt for locked
 * channels, and geo-blocked-content notices. Most builders follow one path: inflate a layout, hand
 * it to an AlertDialog.Builder, create the dialog, find child views by id, fill or hide them from
 * the arguments, and wire click handlers that run the caller's callback and then dismiss. Builders
 * that return a Dialog leave showing it to the caller. The content-blocked builders are different:
 * they show the dialog themselves, are private, and are reached only through showContentBlocked
 * and showContentBlockedForPlayer, which pick the mobile or set-top layout by isMobile. No state
 * is kept between calls; every call inflates a fresh view.
 */
package com.tordanor.android.base_ui.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

/**
 * Stateless singleton: no fields, and each function builds a new dialog around a newly inflated
 * view, so nothing is shared between results.
 */
object DialogFactory {

    /**
     * Builds an unshown two-button confirmation from the stb_custom_dialog layout.
     * positiveClickListener is required and negativeClickListener is optional, and either button
     * dismisses the dialog after its callback. The button texts are string resource ids that
     * default to the OK and cancel strings. An empty title leaves whatever text the layout gives
     * the title view.
     */
    fun createDialog(
        context: Context, layoutInflater: LayoutInflater,
        title: String,
        message: String? = null,
        secondaryMessage: String? = null,
        positiveBtnText: Int = R.string.stb_custom_dialog_ok,
        negativeBtnText: Int = R.string.cancel_btn,
        positiveClickListener: View.OnClickListener,
        negativeClickListener: View.OnClickListener? = null,
        painter: ViewsFabric.BaseStbViewPainter,
        isPositivFocus: Boolean = false
    ): Dialog {
        // The ContextThemeWrapper applies R.style.alertDialog to the builder, so the dialog frame
        // takes that style instead of the caller's theme alone.
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.alertDialog))
        // Inflating with a null parent means the root's XML layout params are not applied; the
        // window size is set explicitly with setLayout before returning.
        val view = layoutInflater.inflate(R.layout.stb_custom_dialog, null)
        builder.setView(view)
        val dialog = builder.create()
        // A transparent window background leaves only the inflated layout's own background visible
        // around the content.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val positiveBtn = view.findViewById<AppCompatButton>(R.id.stb_custom_dialog_positive_btn)
        val negativeBtn = view.findViewById<AppCompatButton>(R.id.stb_custom_dialog_negative_btn)
        val titleTv = view.findViewById<AppCompatTextView>(R.id.stb_custom_dialog_title)
        val messageV = view.findViewById<AppCompatTextView>(R.id.stb_custom_dialog_message)
        val secondaryMessageTv = view.findViewById<AppCompatTextView>(R.id.stb_custom_dialog_secondary_message)
        // The painter is given both buttons before their texts and listeners are set; what it
        // paints is up to the painter passed in.
        painter.paintTextColorFocusUnfocusAccentInButtons(positiveBtn)
        painter.paintTextColorFocusUnfocusAccentInButtons(negativeBtn)

        // An empty title is skipped rather than hidden, so the title view stays visible with its
        // layout default text.
        if (title.isNotEmpty()) titleTv.text = title
        // A null or empty message hides the message view with GONE, so it takes no space in the
        // layout.
        if (message.isNullOrEmpty()) messageV.visibility = View.GONE else messageV.text = message

        // A secondary message changes the layout: the message becomes bold, the title regular, and
        // both buttons are constrained below the secondary message view. Without one, that view is
        // GONE and the buttons keep their XML constraints.
        if (secondaryMessage.isNullOrEmpty()) {
            secondaryMessageTv.visibility = View.GONE
        } else {
            secondaryMessageTv.text = secondaryMessage

            // setTextAppearance(Int) exists only from API 23; older devices need the deprecated
            // overload that also takes a Context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                messageV?.setTextAppearance(R.style.TextProductSansBOLD)
                titleTv.setTextAppearance(R.style.TextProductSansRegular)
            } else {
                messageV?.setTextAppearance(context, R.style.TextProductSansBOLD)
                titleTv.setTextAppearance(context, R.style.TextProductSansRegular)
            }
            (positiveBtn.layoutParams as ConstraintLayout.LayoutParams).topToBottom = secondaryMessageTv.id
            (negativeBtn.layoutParams as ConstraintLayout.LayoutParams).topToBottom = secondaryMessageTv.id
        }

        // Horizontal centring is set whether or not the message view is visible.
        messageV.gravity = Gravity.CENTER_HORIZONTAL

        // setText(Int) treats the value as a string resource id, so callers must pass resource
        // ids, not raw numbers.
        positiveBtn.setText(positiveBtnText)
        negativeBtn.setText(negativeBtnText)

        // The caller's listener runs while the dialog is still showing, and the dialog is
        // dismissed only after the listener returns.
        positiveBtn.setOnClickListener {
            SPlog.d("customDialog", "positive click")
            positiveClickListener.onClick(it)
            dialog.dismiss()
        }

        negativeBtn.setOnClickListener {
            SPlog.d("customDialog", "nega click")
            // With no negative listener, the negative button only dismisses.
            negativeClickListener?.onClick(it)
            dialog.dismiss()
        }

        // The positive button asks for focus only when isPositivFocus is true. Otherwise initial
        // focus is left to the layout and the framework.
        if (isPositivFocus) {
            positiveBtn.requestFocus()
        }

        // WRAP_CONTENT in both dimensions makes the window fit the inflated layout instead of the
        // default dialog width.
        dialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        return dialog
    }


    /**
     * Builds an unshown movie info dialog with a plain (unwrapped) context. A null or empty title
     * or stars value hides that view. Null or empty directors, time or description values leave
     * those views visible with their layout text.
     */
    fun createMovieInfoDialog(context: Context,
                              layoutInflater: LayoutInflater,
                              movieTitle: String?,
                              movieStars: String?,
                              movieDirectors: String?,
                              movieTime:String?,
                              movieDescription: String?): Dialog {
        val builder = AlertDialog.Builder(context)
        val view = layoutInflater.inflate(R.layout.mobile_movie_info_dialog, null)
        builder.setView(view)

        val title = view.findViewById<AppCompatTextView>(R.id.mobile_movie_info_title)
        val stars = view.findViewById<AppCompatTextView>(R.id.mobile_movie_info_stars)
        val directors = view.findViewById<AppCompatTextView>(R.id.mobile_movie_info_directors)
        val time = view.findViewById<AppCompatTextView>(R.id.mobile_movie_info_time)
        val typeContainer = view.findViewById<LinearLayout>(R.id.mobile_movie_info_type_container)
        val description = view.findViewById<AppCompatTextView>(R.id.mobile_movie_info_description)
        // ScrollingMovementMethod lets a long description scroll inside its own TextView instead
        // of being cut off.
        description.movementMethod = ScrollingMovementMethod()
        if(movieTitle.isNullOrEmpty()) title.visibility = View.GONE else title.text = movieTitle
        // Stars are placed into a format string. For example, movieStars "A, B" becomes
        // getString(R.string.movie_info_dialog_stars, "A, B").
        if(movieStars.isNullOrEmpty()) stars.visibility = View.GONE else stars.text = context.getString(R.string.movie_info_dialog_stars, movieStars)
        // Unlike title and stars, a missing directors value does not hide the view; it only skips
        // setting the text.
        if(!movieDirectors.isNullOrEmpty()) directors.text = context.getString(R.string.movie_info_dialog_directors, movieDirectors)
        if(!movieTime.isNullOrEmpty()) time.text = context.getString(R.string.movie_info_dialog_time, movieTime)
        if(!movieDescription.isNullOrEmpty()) description.text = movieDescription

        return builder.create()
    }

    /**
     * Builds an unshown TV show info dialog. It fills title, stars and directors as the movie
     * dialog does and adds a seasons/episodes line. The release year and age rating views are
     * shown or hidden, and so is their shared container. Season and episode counts default to 0,
     * and a count that is null or not positive is left out of the line.
     */
    fun createTvShowInfoDialog(context: Context,
                               layoutInflater: LayoutInflater,
                               movieTitle: String?,
                               movieStars: String?,
                               movieDirectors: String?,
                               seasonsCount: Int? = 0,
                               episodesCount: Int? = 0,
                               movieDescription: String?,
                               releaseYear: String?,
                               ageRating: String?): Dialog {
        val builder = AlertDialog.Builder(context)
        val view = layoutInflater.inflate(R.layout.mobile_tv_show_info_dialog, null)
        builder.setView(view)

        val title = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_info_title)
        val stars = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_info_stars)
        val directors = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_info_directors)
        val seasonCount = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_info_season_count)
        val typeContainer = view.findViewById<LinearLayout>(R.id.mobile_tv_show_info_type_container)
        val description = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_info_description)
        val releaseYearTv = view.findViewById<AppCompatTextView>(R.id.tv_show_info_dialog_release_year)
        val ageRatingTv = view.findViewById<AppCompatTextView>(R.id.tv_show_info_dialog_age_rating_year)
        // Set to true when the release year or the age rating is shown; it decides the container's
        // visibility further down.
        var layoutIsVisibility = false

        description.movementMethod = ScrollingMovementMethod()
        if(movieTitle.isNullOrEmpty()) title.visibility = View.GONE else title.text = movieTitle
        if(movieStars.isNullOrEmpty()) stars.visibility = View.GONE else stars.text = context.getString(R.string.movie_info_dialog_stars, movieStars)
        if(!movieDirectors.isNullOrEmpty()) directors.text = context.getString(R.string.movie_info_dialog_directors, movieDirectors)

        // Joins the seasons text, a single space, then the episodes text. For example, 2 seasons
        // and 10 episodes gives both plural strings separated by a space. 0 seasons and 5 episodes
        // gives a leading space followed by the episodes text. With both missing, the text is a
        // single space.
        with(StringBuilder()) {
            if (seasonsCount != null && seasonsCount > 0) {
                // getQuantityString picks the plural form from the first count argument, and the
                // second fills the format placeholder. That is why seasonsCount is passed twice.
                append(
                    context.resources.getQuantityString(
                        R.plurals.tv_show_info_dialog_seasons_count,
                        seasonsCount,
                        seasonsCount
                    )
                )
            }
            append(" ")
            if (episodesCount != null && episodesCount > 0) {
                append(
                    context.resources.getQuantityString(
                        R.plurals.tv_show_info_dialog_episodes_count,
                        episodesCount,
                        episodesCount
                    )
                )
            }
            seasonCount.text = toString()
        }

        if(!movieDescription.isNullOrEmpty()) description.text = movieDescription

        // isNullOrEmpty().not() is the same test as !isNullOrEmpty(): the year is shown only when
        // it has at least one character.
        if (releaseYear.isNullOrEmpty().not()) {
            releaseYearTv.text = releaseYear
            layoutIsVisibility = true
            releaseYearTv.visibility = View.VISIBLE
        } else {
            releaseYearTv.visibility = View.GONE
        }

        if (ageRating.isNullOrEmpty().not()) {
            ageRatingTv.text = ageRating
            layoutIsVisibility = true
            ageRatingTv.visibility = View.VISIBLE
        } else {
            ageRatingTv.visibility = View.GONE
        }

        // The container is GONE only when both year and rating are missing. For example,
        // releaseYear "2020" with a null ageRating shows the year, hides the rating and keeps the
        // container VISIBLE.
        if (layoutIsVisibility) typeContainer.visibility = View.VISIBLE else typeContainer.visibility = View.GONE

        return builder.create()
    }

    /**
     * Builds an unshown season info dialog. The title and stars hide when null or empty, while the
     * directors and description only skip setting text. It reuses the movie dialog's stars and
     * directors format strings.
     */
    fun createTvShowSeasonInfoDialog(context: Context, layoutInflater: LayoutInflater, seasonTitle: String?, seasonStars: String?, seasonDirectors: String?, seasonDescription: String?): Dialog {
        val builder = AlertDialog.Builder(context)
        val view = layoutInflater.inflate(R.layout.mobile_tv_show_season_info_dialog, null)
        builder.setView(view)

        val title = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_season_info_title)
        val stars = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_season_info_stars)
        val directors = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_season_info_directors)
        val description = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_season_info_description)
        description.movementMethod = ScrollingMovementMethod()
        if(seasonTitle.isNullOrEmpty()) title.visibility = View.GONE else title.text = seasonTitle
        if(seasonStars.isNullOrEmpty()) stars.visibility = View.GONE else stars.text = context.getString(R.string.movie_info_dialog_stars, seasonStars)
        if(!seasonDirectors.isNullOrEmpty()) directors.text = context.getString(R.string.movie_info_dialog_directors, seasonDirectors)
        if(!seasonDescription.isNullOrEmpty()) description.text = seasonDescription

        return builder.create()
    }

    /**
     * Builds an unshown episode info dialog in the same pattern as the season dialog. It adds a
     * length line that uses the movie dialog's time format string and is left unset when null or
     * empty.
     */
    fun createTvShowEpisodeInfoDialog(context: Context, layoutInflater: LayoutInflater, episodeTitle: String?, episodeStars: String?, episodeDirectors: String?, episodeDescription: String?, episodeLength: String?): Dialog {
        val builder = AlertDialog.Builder(context)
        val view = layoutInflater.inflate(R.layout.mobile_tv_show_episode_info_dialog, null)
        builder.setView(view)

        val title = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_episode_info_title)
        val stars = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_episode_info_stars)
        val directors = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_episode_info_directors)
        val description = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_episode_info_description)
        val length = view.findViewById<AppCompatTextView>(R.id.mobile_tv_show_episode_info_length)
        description.movementMethod = ScrollingMovementMethod()
        if(episodeTitle.isNullOrEmpty()) title.visibility = View.GONE else title.text = episodeTitle
        if(episodeStars.isNullOrEmpty()) stars.visibility = View.GONE else stars.text = context.getString(R.string.movie_info_dialog_stars, episodeStars)
        if(!episodeDirectors.isNullOrEmpty()) directors.text = context.getString(R.string.movie_info_dialog_directors, episodeDirectors)
        if(!episodeDescription.isNullOrEmpty()) description.text = episodeDescription
        if(!episodeLength.isNullOrEmpty()) length.text = context.getString(R.string.movie_info_dialog_time, episodeLength)

        return builder.create()
    }

    /**
     * Plain AlertDialog with a title, a message and a single neutral OK button. A null button
     * listener still closes the dialog, because AlertDialog dismisses itself after any of its own
     * buttons is clicked.
     */
    private fun createSimpleOkErrorDialog(context: Context, title: String, message: String): Dialog {
        return AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(R.string.stb_custom_dialog_ok, null)
                .create()
    }

    /**
     * Resolves both string resources with the given context, then delegates to the String
     * overload.
     */
    private fun createSimpleOkErrorDialog(context: Context, @StringRes titleResource: Int, @StringRes messageResource: Int): Dialog {
        return createSimpleOkErrorDialog(context, context.getString(titleResource), context.getString(messageResource))
    }

    /**
     * Same as the simple OK dialog but without a title, so only the message and OK button appear.
     */
    private fun createGenericErrorDialog(context: Context, message: String): Dialog {
        return AlertDialog.Builder(context)
                .setMessage(message)
                .setNeutralButton(R.string.stb_custom_dialog_ok, null)
                .create()
    }

    /**
     * Resolves the message resource, then delegates to the String overload.
     */
    private fun createGenericErrorDialog(context: Context, @StringRes messageResource: Int): Dialog {
        return createGenericErrorDialog(context, context.getString(messageResource))
    }

    /**
     * Returns an unshown ProgressDialog whose only configuration is its message.
     */
    private fun createProgressDialog(context: Context, message: String): ProgressDialog {
        return ProgressDialog(context).apply { setMessage(message) }
    }

    /**
     * Resolves the message resource, then delegates to the String overload.
     */
    private fun createProgressDialog(context: Context, @StringRes messageResource: Int): ProgressDialog {
        return createProgressDialog(context, context.getString(messageResource))
    }

    /**
     * Builds an unshown standard AlertDialog with a title, a message, a caller-labelled positive
     * button and a cancel button. Its text sizes and colours are restyled each time it is shown.
     */
    fun createDeleteDialog(context: Context,
                           title: String,
                           message: String,
                           positiveBtnText: String,
                           positiveClickListener: DialogInterface.OnClickListener):Dialog {
        // The positive listener gets the DialogInterface and the button index. AlertDialog
        // dismisses the dialog after the listener returns, so the caller does not need to dismiss.
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveBtnText, positiveClickListener)
            .setNegativeButton(R.string.cancel_btn) { dialog, which ->
                dialog.dismiss()
            }
            .create()
            .apply { window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
        // Styling runs in the show listener because AlertDialog creates its title, message and
        // buttons when the dialog is shown; getButton and findViewById are not expected to find
        // them before that. The local extension functions return their receiver so the calls can
        // be chained.
        dialog.setOnShowListener {
            // getDimension already returns pixels with density and font scale applied, so the size
            // is set in COMPLEX_UNIT_PX to avoid scaling it a second time.
            fun TextView.setBodyTextDimension(): TextView {
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.body_16px_16sp))
                return this
            }

            fun TextView.setSubHead18TextDimension(): TextView {
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.sub_header_18px_18sp))
                return this
            }

            fun TextView.setErrorTextColor(): TextView {
                // The colour is resolved from the theme attribute custom_theme_error_text_color
                // through getColorFromAttr with the dialog's context.
                this?.setTextColor(getColorFromAttr(context, R.attr.custom_theme_error_text_color))
                return this
            }

            fun TextView.setHeaderTextColor(): TextView {
                this?.setTextColor(getColorFromAttr(context, R.attr.custom_theme_header_text_color))
                return this
            }

            fun TextView.setBodyTextColor(): TextView {
                this?.setTextColor(getColorFromAttr(context, R.attr.custom_theme_body_text_color))
                return this
            }

            // The ?. chains skip any view that the id lookup does not find, so a missing title or
            // message is simply left unstyled.
            dialog.findViewById<TextView?>(android.R.id.message)?.setBodyTextDimension()?.setBodyTextColor()
            dialog.findViewById<TextView?>(R.id.alertTitle)?.setSubHead18TextDimension()?.setHeaderTextColor()

            // The positive (destructive) button gets the error text colour, and the negative
            // button gets the header colour; both get the body text size.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setBodyTextDimension()?.setErrorTextColor()
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setBodyTextDimension()?.setHeaderTextColor()
        }
        return dialog
    }

    /**
     * Builds an unshown one-button dialog. message, titleText and positiveBtnText are string
     * resource ids passed to setText(Int). onClickListener runs once for each way the dialog can
     * close, whether through the button or through any other dismissal.
     */
    @SuppressLint("SetTextI18n")
    fun createInAppDialog(
        context: Context, layoutInflater: LayoutInflater,
        message: Int, titleText: Int,
        positiveBtnText: Int, onClickListener: View.OnClickListener
    ): Dialog {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.alertDialog))
        val view = layoutInflater.inflate(R.layout.mobile_in_app_dialog_layout, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The button is an AppCompatTextView given a click listener, not a Button widget.
        val button = view.findViewById<AppCompatTextView>(R.id.mobile_in_app_dialog_button)

        val title = view.findViewById<AppCompatTextView>(R.id.mobile_in_app_dialog_title)
        val messageTv = view.findViewById<AppCompatTextView>(R.id.mobile_in_app_dialog_message)

        title.setText(titleText)
        messageTv.setText(message)
        button.setText(positiveBtnText)
        var handledByButton = false
        button.setOnClickListener {
            // The flag is set before the listener runs and before dismiss(), so the dismiss
            // listener, triggered by that dismiss(), already sees it as true.
            handledByButton = true
            onClickListener.onClick(it)
            dialog.dismiss()
        }

        // Any dismissal calls onClickListener with the button as its view, including back press
        // and touch outside. After a button press the listener has already run in the click
        // handler, so it is not called again here.
        dialog.setOnDismissListener {
            if (!handledByButton) onClickListener.onClick(button)
        }

        dialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    /**
     * Builds an unshown exit confirmation with a message and two buttons, all given as string
     * resource ids that default to the exit hint, exit and cancel strings. The positive button
     * always runs its listener and then dismisses. The negative button's behaviour depends on
     * whether a listener is given.
     */
    @SuppressLint("SetTextI18n")
    fun createExitDialog(
        context: Context, layoutInflater: LayoutInflater,
        message: Int = R.string.exit_hint,
        positiveBtnText: Int = R.string.exit_btn,
        negativeBtnText: Int = R.string.cancel_btn,
        positiveClickListener: View.OnClickListener,
        negativeClickListener: View.OnClickListener? = null,
        viewPainter: ViewsFabric.BaseStbViewPainter
    ): Dialog {

        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.alertDialog))
        val view = layoutInflater.inflate(R.layout.stb_exit_view, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val positiveBtn = view.findViewById<AppCompatButton>(R.id.stb_exit_view_ok)
        val negativeBtn = view.findViewById<AppCompatButton>(R.id.stb_exit_view_cancel)
        val messageTh = view.findViewById<AppCompatTextView>(R.id.stb_exit_hint)
        // The painter gets both buttons before their texts and listeners are set, as in
        // createDialog.
        viewPainter.paintTextColorFocusUnfocusAccentInButtons(positiveBtn)
        viewPainter.paintTextColorFocusUnfocusAccentInButtons(negativeBtn)
        messageTh.setText(message)
        positiveBtn.setText(positiveBtnText)
        negativeBtn.setText(negativeBtnText)

        // Runs the caller's callback first and dismisses afterwards, so the callback sees the
        // dialog still open.
        positiveBtn.setOnClickListener {
            positiveClickListener.onClick(it)
            dialog.dismiss()
        }

        // With no negative listener, the button only dismisses. A non-null listener replaces that
        // handler completely, so clicking it leaves the dialog open unless the listener closes it.
        if (negativeClickListener == null) {
            negativeBtn.setOnClickListener {
                dialog.dismiss()
            }
        } else {
            negativeBtn.setOnClickListener(negativeClickListener)
        }

        // WRAP_CONTENT in both dimensions makes the window fit the exit layout.
        dialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    /**
     * Builds an unshown programme info dialog that mixes a custom view with the builder's standard
     * buttons. Cancel is always added, and the positive button only when positiveClickListener is
     * non-null. The layout's play view calls clickGoLiveBtn and then dismisses.
     */
    fun createEpgProgramInfoDialog(context: Context,
                                   layoutInflater: LayoutInflater,
                                   channelName: String,
                                   programmeName: String,
                                   programmeTime: String,
                                   programmeDescription: String?,
                                   positiveBtnText: String,
                                   positiveClickListener: DialogInterface.OnClickListener?,
                                   clickGoLiveBtn: (View) -> Unit
    ): Dialog {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.alertDialog))

        val view = layoutInflater.inflate(R.layout.mobile_programme_info_dialog, null)
        builder.setView(view)
            .setNegativeButton(R.string.cancel_btn) { dialog, which ->
                dialog.dismiss()
            }
        // When positiveClickListener is null, no positive button is created, and positiveBtnText
        // goes unused.
        if ( positiveClickListener != null) {
            builder.setPositiveButton(positiveBtnText, positiveClickListener)
        }

        val dialog = builder.create()
                    .apply{ window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
        // Restyles the builder's buttons once shown. getButton(BUTTON_POSITIVE) returns null when
        // no positive button was added, and the ?. chain then skips it.
        dialog.setOnShowListener {
            fun TextView.setBodyTextDimension(): TextView {
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.body_16px_16sp))
                return this
            }

            fun TextView.setAccentTextColor(): TextView {
                this?.setTextColor(getColorFromAttr(context, R.attr.custom_theme_accent_color))
                return this
            }

            fun TextView.setHeaderTextColor(): TextView {
                this?.setTextColor(getColorFromAttr(context, R.attr.custom_theme_header_text_color))
                return this
            }

            // Positive gets the accent colour and negative the header colour, both at body text
            // size.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setBodyTextDimension()?.setAccentTextColor()
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setBodyTextDimension()?.setHeaderTextColor()
        }

        val channelNameTv = view.findViewById<AppCompatTextView>(R.id.mobile_programme_info_channelName)
        val programmeNameTv = view.findViewById<AppCompatTextView>(R.id.mobile_programme_info_programme_name)
        val programmeTimeTv = view.findViewById<AppCompatTextView>(R.id.mobile_programme_info_programme_time)
        val programmeDescriptionTv = view.findViewById<AppCompatTextView>(R.id.mobile_programme_info_programme_description)
        val playBtn = view.findViewById<AppCompatTextView>(R.id.mobile_programme_info_play_button)
        // The click handler reads dialog, which was created above, so it dismisses the same dialog
        // that is returned.
        playBtn.setOnClickListener {
            clickGoLiveBtn(it)
            dialog.dismiss()
        }

        // Safe calls on these three views let a layout without one of these ids skip that field.
        channelNameTv?.text = channelName
        programmeNameTv?.text = programmeName
        programmeTimeTv?.text = programmeTime
        // The description is set even when null. It is hidden by isNullOrBlank, so whitespace-only
        // text such as "  " is hidden, unlike the isNullOrEmpty checks used in the other info
        // dialogs.
        programmeDescriptionTv.apply {
            text = programmeDescription
            movementMethod = ScrollingMovementMethod()
            visibility = if (programmeDescription.isNullOrBlank()) android.view.View.GONE else android.view.View.VISIBLE
        }
        return dialog
    }

    /**
     * Builds a PIN prompt for a locked channel. When the keyboard's GO action fires, the typed
     * text and itemId are checked through featureChecker. A match clears the field, runs
     * ifPinRight and dismisses. A mismatch swaps which of the two status views is visible and
     * keeps the dialog open.
     */
    fun createLockedChannelDialog(
        context: Context,
        layoutInflater: LayoutInflater,
        channelName: String?,
        featureChecker: FeatureEnableChecker?,
        ifPinRight: () -> Unit,
        itemId: Int
    ): Dialog {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.alertDialog))

        // Forces the inflated root to VISIBLE regardless of the visibility in its XML.
        val view = layoutInflater.inflate(R.layout.mobile_tv_lock_view, null).apply { visibility = android.view.View.VISIBLE }

        builder.setView(view)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val channelNameTv = view.findViewById<TextView>(R.id.mobile_tv_locked_channel_name)
        val pinEditText = view.findViewById<EditText>(R.id.mobile_tv_locked_channel_pin_etv)
        val pinHint = view.findViewById<View>(R.id.mobile_tv_locked_channel_wrong_pin)
        val pinWrong = view.findViewById<View>(R.id.mobile_tv_locked_channel_hint)

        // Initial state: the view with id ..._wrong_pin is INVISIBLE and the view with id ..._hint
        // is VISIBLE. INVISIBLE keeps its space, so swapping them later does not shift the layout.
        pinHint.visibility = android.view.View.INVISIBLE
        pinWrong.visibility = android.view.View.VISIBLE


        // Only IME_ACTION_GO is handled and returns true. Any other action returns false, so the
        // default editor action handling still runs.
        pinEditText.setOnEditorActionListener { textView, action, _ ->
            var handled = false
            if (action == EditorInfo.IME_ACTION_GO) {
                // The comparison with == true sends a null featureChecker down the wrong-PIN path.
                // For example, with featureChecker null, the ..._wrong_pin view becomes VISIBLE
                // and ifPinRight never runs.
                if (featureChecker?.isLockedChannelEnableWithThisPin(textView.text.toString(), itemId) == true) {
                    pinHint.visibility = android.view.View.INVISIBLE
                    pinWrong.visibility = android.view.View.VISIBLE
                    // Clears the field and hides the keyboard before calling ifPinRight and
                    // dismissing, so the PIN is not left in the field.
                    textView.text = ""
                    textView.hideKeyBoard()
                    ifPinRight()
                    dialog.dismiss()
                } else {
                    // On a wrong PIN, the two views swap visibility and the text is kept, so the
                    // user can edit it and try again.
                    pinHint.visibility = android.view.View.VISIBLE
                    pinWrong.visibility = android.view.View.INVISIBLE
                    textView.hideKeyBoard()
                }
                handled = true
            }
            handled
        }

        dialog.dismiss()

        // The channel name is set through a safe call; a null channelName sets null text on the
        // view.
        channelNameTv?.text = channelName
        return dialog
    }


    /**
     * Builds and shows a region-blocked notice for mobile. The header is formatted with name, and
     * the button only dismisses. After showing, the window background is set to the colour
     * resolved from custom_theme_background_color. The shown dialog is returned.
     */
    private fun createContentBlockedDialogMobile(requireContext: Context, layoutInflater: LayoutInflater, name: String?): Dialog {
        val builder = AlertDialog.Builder(ContextThemeWrapper(requireContext, R.style.alertDialog))
        val view = layoutInflater.inflate(R.layout.mobile_content_region_blocked_dialog, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val header = view.findViewById<AppCompatTextView>(R.id.mobile_content_blocked_dialog_header)
        val username = view.findViewById<AppCompatTextView>(R.id.mobile_content_blocked_dialog_positive_btn)
        header.text = requireContext.getString(R.string.mobile_content_blocked_header_string, name)

        // customDialog is the instance that the button dismisses and that is shown and returned.
        val customDialog = builder.create()

        username.setOnClickListener {
            customDialog.dismiss()
        }

        customDialog.show()
        // The background is set after show(), on the shown dialog's window, and gives it the
        // themed background colour.
        customDialog.window?.setBackgroundDrawable(ColorDrawable(getColorFromAttr(requireContext, R.attr.custom_theme_background_color)))
        return customDialog
    }

    /**
     * Builds and shows the set-top version of the region-blocked notice. It splits the header into
     * a fixed first part and a second part formatted with name. The painter is optional and is
     * skipped when null, and the window background is cleared after showing.
     */
    private fun createContentBlockedDialogStb(
        requireContext: Context,
        layoutInflater: LayoutInflater,
        name: String?,
        painter: ViewsFabric.BaseStbViewPainter?
    ): Dialog {
        val builder = AlertDialog.Builder(ContextThemeWrapper(requireContext, R.style.alertDialog))
        val view = layoutInflater.inflate(R.layout.stb_content_region_blocked_dialog, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawable(null)

        val header = view.findViewById<AppCompatTextView>(R.id.stb_content_blocked_dialog_header_first_part)
        val header2 = view.findViewById<AppCompatTextView>(R.id.stb_content_blocked_dialog_header_second_part)
        val username = view.findViewById<AppCompatTextView>(R.id.stb_content_blocked_dialog_positive_btn)

        painter?.paintTextColorFocusUnfocusAccentInButtons(username)

        header.text = requireContext.getString(R.string.stb_content_blocked_header_string_first_part)
        // name is passed as the format argument for geo_content_blocked_error_with_name; the first
        // header part takes no arguments.
        header2.text = requireContext.getString(R.string.geo_content_blocked_error_with_name, name)

        val customDialog = builder.create()

        username.setOnClickListener {
            customDialog.dismiss()
        }
        // Wrap-content size is set on this dialog's window before it is shown.
        customDialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        customDialog.show()
        customDialog.window?.setBackgroundDrawable(null)
        return customDialog
    }

    /**
     * Builds and shows the set-top player variant of the blocked notice. It has next and previous
     * buttons, each running its callback and then dismissing, and no separate cancel button.
     */
    private fun createContentBlockedDialogStbPLayerType(
        requireContext: Context,
        layoutInflater: LayoutInflater,
        name: String?,
        painter: ViewsFabric.BaseStbViewPainter?,
        nextBtnListener: () -> Unit,
        prevBtnListener: () -> Unit
    ): Dialog {
        val builder = AlertDialog.Builder(ContextThemeWrapper(requireContext, R.style.alertDialog))
        val view = layoutInflater.inflate(R.layout.stb_content_region_blocked_player_dialog, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawable(null)

        val header = view.findViewById<AppCompatTextView>(R.id.stb_content_blocked_dialog_header_first_part)
        val header2 = view.findViewById<AppCompatTextView>(R.id.stb_content_blocked_dialog_header_second_part)
        val next = view.findViewById<AppCompatTextView>(R.id.stb_content_blocked_dialog_next_btn)
        val previous = view.findViewById<AppCompatTextView>(R.id.stb_content_blocked_dialog_previous_btn)

        // The painter, when present, is applied to both navigation buttons. A null painter leaves
        // them as inflated.
        painter?.paintTextColorFocusUnfocusAccentInButtons(next)
        painter?.paintTextColorFocusUnfocusAccentInButtons(previous)

        header.text = requireContext.getString(R.string.stb_content_blocked_header_string_first_part)
        header2.text = requireContext.getString(R.string.stb_content_blocked_header_second_part_string, name)

        val customDialog = builder.create()

        // Each navigation handler calls its callback before dismissing, so the callback runs while
        // the dialog is still showing.
        next.setOnClickListener {
            nextBtnListener()
            customDialog.dismiss()
        }

        previous.setOnClickListener {
            prevBtnListener()
            customDialog.dismiss()
        }

        customDialog.show()
        customDialog.window?.setBackgroundDrawable(null)
        return customDialog
    }

    /**
     * Builds and shows the mobile player variant. next and previous call their callbacks and then
     * dismiss, and cancel only dismisses. The window background is cleared after showing.
     */
    private fun createContentBlockedDialogMobilePLayerType(
        requireContext: Context,
        layoutInflater: LayoutInflater,
        name: String?,
        nextBtnListener: () -> Unit,
        prevBtnListener: () -> Unit
    ): Dialog {
        val builder = AlertDialog.Builder(ContextThemeWrapper(requireContext, R.style.alertDialog))
        val view = layoutInflater.inflate(R.layout.mobile_content_region_blocked_player_dialog, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawable(null)

        val header = view.findViewById<AppCompatTextView>(R.id.mobile_content_blocked_dialog_header)
        val next = view.findViewById<AppCompatTextView>(R.id.mobile_content_blocked_dialog_next_btn)
        val previous = view.findViewById<AppCompatTextView>(R.id.mobile_content_blocked_dialog_previous_btn)
        val cancel = view.findViewById<AppCompatTextView>(R.id.mobile_content_blocked_dialog_cancel_btn)

        // The header is formatted with name using the same string as the non-player mobile notice.
        header.text = requireContext.getString(R.string.mobile_content_blocked_header_string, name)

        val customDialog = builder.create()

        next.setOnClickListener {
            nextBtnListener()
            customDialog.dismiss()
        }

        previous.setOnClickListener {
            prevBtnListener()
            customDialog.dismiss()
        }

        cancel.setOnClickListener {
            customDialog.dismiss()
        }

        customDialog.show()

        customDialog.window?.setBackgroundDrawable(null)
        return customDialog
    }

    /**
     * Shows a region-blocked notice for item, choosing the mobile or set-top layout by isMobile. A
     * null context returns without showing anything. The created dialog is not returned, so the
     * caller gets no reference to it.
     */
    fun showContentBlocked(
        item: String,
        requireContext: Context?,
        layoutInflater: LayoutInflater,
        isMobile: Boolean,
        painter: ViewsFabric.BaseStbViewPainter? = null
    ) {
        if (requireContext == null) {
            return
        }

        if (isMobile) {
            createContentBlockedDialogMobile(requireContext, layoutInflater, item)
        } else {
            // painter defaults to null, and the set-top builder tolerates that by skipping the
            // button painting.
            createContentBlockedDialogStb(requireContext, layoutInflater, item, painter)
        }
    }

    /**
     * Same as showContentBlocked, but shows the player variant with next and previous callbacks.
     * Here item may be null and is passed through to the header format.
     */
    fun showContentBlockedForPlayer(
        item: String?,
        requireContext: Context?,
        layoutInflater: LayoutInflater,
        isMobile: Boolean,
        painter: ViewsFabric.BaseStbViewPainter? = null,
        nextBtnListener: () -> Unit,
        prevBtnListener: () -> Unit
    ) {
        if (requireContext == null) {
            return
        }

        // The mobile variant takes no painter; only the set-top variant receives it.
        if (isMobile) {
            createContentBlockedDialogMobilePLayerType(requireContext, layoutInflater, item, nextBtnListener, prevBtnListener)
        } else {
            createContentBlockedDialogStbPLayerType(requireContext, layoutInflater, item, painter, nextBtnListener, prevBtnListener)
        }
    }
}
