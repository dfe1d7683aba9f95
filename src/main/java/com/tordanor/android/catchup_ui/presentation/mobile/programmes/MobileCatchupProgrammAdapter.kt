/*
 * Lists catch-up programmes and marks the one the owner reports as selected through a predicate.
 * Selection is not set in bind. It is computed again on each attach and cleared on each detach, so
 * recycled cells never keep a stale highlight. The library and schedule-type flags are read only
 * when a holder is created, so they must be set before cells are inflated. Holders that already
 * exist keep the earlier setting.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.programmes

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_ui.presentation.stb.LibraryUiUtilsForCatchup

internal class MobileCatchupProgrammAdapter(
    private val painter: ViewsFabric.BaseMobViewPainter,
    private val catchupProgrammeClickListener: View.OnClickListener,
    private val libraryUiUtilsForCatchup: LibraryUiUtilsForCatchup,
    private val programmePlayListener: View.OnClickListener,
    private val programmeNpvrClickListener: View.OnClickListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<CatchupProgramme>()
    private var isLibEnabled = false
    private var isEpgScheduleType = false
    /**
     * When null, the attach check evaluates to false, so no cell is shown as selected.
     */
    private var isHolderSelectedlambda: ((CatchupProgramme) -> Boolean)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileCatchupProgrammeViewHolder.create(parent, painter, isLibEnabled, isEpgScheduleType, programmePlayListener, programmeNpvrClickListener)
    }

    override fun getItemCount(): Int = items.size

    fun setIsSelectedlambda(isSelectedLambda: ((CatchupProgramme) -> Boolean)?) {
        isHolderSelectedlambda = isSelectedLambda
    }

    /**
     * This method and getItemByPosition both index directly and throw for a position outside 0
     * until itemCount.
     */
    fun getItemByAdapterPosition(position: Int): CatchupProgramme {
        return items[position]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // setOnClickListener also makes the row clickable again, which overrides the isClickable =
        // false set in create.
        holder.itemView.setOnClickListener(catchupProgrammeClickListener)
        (holder as MobileCatchupProgrammeViewHolder).bind(items[position], libraryUiUtilsForCatchup)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Resets selection and hides the play indicator, so a reused holder starts out unselected.
        holder.itemView.isSelected = false
        (holder as MobileCatchupProgrammeViewHolder).programmePlayIndicator.visibility = View.GONE
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // adapterPosition can be NO_POSITION, for example while a data change is pending, and such
        // a cell is treated as unselected.
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION &&
            isHolderSelectedlambda?.invoke(getItemByAdapterPosition(position)) == true) {
            holder.itemView.isSelected = true
            (holder as MobileCatchupProgrammeViewHolder)
                .programmePlayIndicator.visibility = View.VISIBLE
        } else {
            holder.itemView.isSelected = false
            (holder as MobileCatchupProgrammeViewHolder)
                .programmePlayIndicator.visibility = View.GONE
        }
        super.onViewAttachedToWindow(holder)
    }

    fun setItems(programms: List<CatchupProgramme>) {
        items.clear()
        items.addAll(programms)
        notifyDataSetChanged()
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Matches on id rather than equality. Returns the first match, or -1 when no item has that id.
     */
    fun getItemPosition(programme: CatchupProgramme): Int {
        items.forEachIndexed { index, t ->
            if (programme.id == t.id) {
                return index
            }
        }
        return -1
    }

    /**
     * Returns the first programme with this id, or null when there is none or the list is empty.
     */
    fun getItemById(id: Int): CatchupProgramme? {
        items.forEachIndexed { index, t ->
            if (t.id == id) {
                return t
            }
        }
        return null
    }

    fun getItemByPosition(programmeViewPosition: Int): CatchupProgramme {
        return items[programmeViewPosition]
    }

    /**
     * Only onCreateViewHolder reads this flag. The record button is shown only when this and the
     * schedule-type flag are both true and a programmeNpvrClickListener was given.
     */
    fun setIsLibraryEnable(libraryEnable: Boolean) {
        isLibEnabled = libraryEnable
    }

    fun setIsEpgScheduleType(epgCatchUp: Boolean) {
        isEpgScheduleType = epgCatchUp
    }
}
