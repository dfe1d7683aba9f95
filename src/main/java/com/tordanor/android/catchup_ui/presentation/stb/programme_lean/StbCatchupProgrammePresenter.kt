/*
 * Binds the rows that the programme adapter supplies, using one layout with three parts: an info
 * container used alongside a record row, an info container used without one, and a record button
 * layout. A plain CatchupProgramme goes to bindInfo, which shows one of the two info containers
 * and hides the record layout. A StbCatchupProgrammeWrapper goes to bindNdvr, which shows only the
 * record layout. libraryAvailable and the schedule lambda are read at bind time, so changing them
 * only affects rows bound afterwards.
 */
package com.tordanor.android.catchup_ui.presentation.stb.programme_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.common.ProportionalScreenLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.stb.LibraryUiUtilsForCatchup

class StbCatchupProgrammePresenter(
    private var programmeKeyListener: View.OnKeyListener,
    private val libraryUiUtilsForCatchup: LibraryUiUtilsForCatchup,
    private val checkIsEpgSheduleType: (() -> Boolean),
    private val programmeRecordViewKeyListener: View.OnKeyListener
) : Presenter() {

    /**
     * While this is false, only plain programmes may be bound, because the else branch casts every
     * item to CatchupProgramme.
     */
    var libraryAvailable: Boolean = false
    var viewFabric: ViewsFabric? = null

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        viewFabric?.getStbBaseViewPainter()
        return StbProgrammeViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.stb_catchup_programme_item, parent, false
            )
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        // Focus and visibility are reset first because a recycled view may have been hidden and
        // made unfocusable by an earlier wrapper bind.
        viewHolder?.view?.isFocusable = true
        viewHolder?.view?.setVisibility(View.VISIBLE)

        // With the library on, wrappers become record rows and programmes use the container chosen
        // by the schedule check. With it off, the flag passed to bindInfo is always false, so the
        // container without the record part is shown.
        if (libraryAvailable) {
            if (item is StbCatchupProgrammeWrapper) {
                if (checkIsEpgSheduleType()) {
                    (viewHolder as StbProgrammeViewHolder).bindNdvr(
                        item.programme,
                        libraryUiUtilsForCatchup,
                        programmeRecordViewKeyListener
                    )
                } else {
                    // When checkIsEpgSheduleType returns false, the record row still holds an
                    // adapter position but is collapsed and removed from focus, so D-pad
                    // navigation skips it.
                    viewHolder?.view?.setVisibility(View.GONE)
                    viewHolder?.view?.isFocusable = false
                }
            } else if (item is CatchupProgramme) {
                (viewHolder as StbProgrammeViewHolder).bindInfo(
                    item,
                    programmeKeyListener,
                    (libraryAvailable && checkIsEpgSheduleType())
                )
            }
        } else {
            (viewHolder as StbProgrammeViewHolder).bindInfo(
                item as CatchupProgramme,
                programmeKeyListener,
                (libraryAvailable && checkIsEpgSheduleType())
            )
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

    /**
     * All child views are looked up once at creation, so each bind only sets text, visibility and
     * listeners.
     */
    class StbProgrammeViewHolder(view: View) : ViewHolder(view) {

        val programmeName: TextView
        val programmeTime: AppCompatTextView
        val programmeNameNoNpvr: TextView
        val programmeTimeNoNpvr: AppCompatTextView
        val programmeNpvr: TextView
        val programmeNpvrLayout: ProportionalScreenLayout
        val programmeInfoContainer: ProportionalScreenLayout
        val programmeInfoContainerNoNdvr: ProportionalScreenLayout

        init {
            programmeName = view.findViewById(R.id.stb_catchup_programme_name)
            programmeTime = view.findViewById(R.id.stb_catchup_programme_time)
            programmeNameNoNpvr = view.findViewById(R.id.stb_catchup_programme_name_no_ndvr)
            programmeTimeNoNpvr = view.findViewById(R.id.stb_catchup_programme_time_no_ndvr)
            programmeNpvr = view.findViewById(R.id.stb_catchup_programme_npvr)
            programmeNpvrLayout = view.findViewById(R.id.stb_catchup_programme_npvr_layout)
            programmeInfoContainer =
                view.findViewById(R.id.stb_catchup_programme_info_container)
            programmeInfoContainerNoNdvr =
                view.findViewById(R.id.stb_catchup_programme_info_container_no_ndvr)
        }

        fun bindInfo(
            catchupProgramme: CatchupProgramme?,
            programmeKeyListener: View.OnKeyListener,
            booleanWithNdvrPart: Boolean
        ) {
            // A null programme leaves the view as it was. The key listener is set on every bind
            // because the same view may still carry the record listener from bindNdvr.
            catchupProgramme?.let {
                view.setOnKeyListener(programmeKeyListener)
                // Exactly one of the two info containers is made visible, so a recycled view never
                // shows both.
                if (booleanWithNdvrPart) {
                    programmeInfoContainerNoNdvr.setVisibility(View.GONE)
                    programmeInfoContainer.setVisibility(View.VISIBLE)
                } else {
                    programmeInfoContainerNoNdvr.setVisibility(View.VISIBLE)
                    programmeInfoContainer.setVisibility(View.GONE)
                }
                programmeNpvrLayout.setVisibility(View.GONE)
                programmeName.text = catchupProgramme.name
                // A name of exactly "N/A" (case-sensitive) is replaced by the time range in the
                // no-record container, and the separate time line is hidden so the time is not
                // shown twice.
                if (catchupProgramme.name.equals("N/A", false)) {
                    programmeNameNoNpvr.text = DateFormatUtils.formProgrammeTimeString(
                        view.context,
                        catchupProgramme.startSec,
                        catchupProgramme.endSec
                    )
                    programmeTimeNoNpvr.setVisibility(View.GONE)
                } else {
                    programmeNameNoNpvr.text = catchupProgramme.name
                    programmeTimeNoNpvr.setVisibility(View.VISIBLE)
                    programmeTimeNoNpvr.text = DateFormatUtils.formProgrammeTimeString(
                        view.context,
                        catchupProgramme.startSec,
                        catchupProgramme.endSec
                    )
                }
                // The container with the record part always shows the name and time as given,
                // without the N/A substitution.
                programmeTime.text = DateFormatUtils.formProgrammeTimeString(
                    view.context,
                    catchupProgramme.startSec,
                    catchupProgramme.endSec
                )
            }
        }

        fun bindNdvr(
            catchupProgramme: CatchupProgramme?,
            libraryUiUtilsForCatchup: LibraryUiUtilsForCatchup,
            keyListener: View.OnKeyListener
        ) {
            catchupProgramme?.let {
                // Any status other than ABSENT gets the recorded-state button.
                when (catchupProgramme.internalRecordStatus) {
                    is InternalRecordStatus.ABSENT -> {
                        libraryUiUtilsForCatchup.configureDvrButtonForCanRecordState(programmeNpvr)
                    }
                    else -> {
                        libraryUiUtilsForCatchup.configureDvrButtonForRecordedState(programmeNpvr)
                    }
                }
                // Both info containers are hidden, leaving the record button as the row's only
                // visible content.
                view.setOnKeyListener(keyListener)
                programmeNpvrLayout.setVisibility(View.VISIBLE)
                programmeInfoContainer.setVisibility(View.GONE)
                programmeInfoContainerNoNdvr.setVisibility(View.GONE)
            }
        }
    }
}
