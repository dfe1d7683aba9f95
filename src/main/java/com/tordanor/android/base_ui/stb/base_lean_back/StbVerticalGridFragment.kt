/*
 * Builds a Leanback vertical grid fragment whose grid presenter is set up in one method,
 * setupFragment, which onCreate runs with default arguments. The presenter tunes each grid view it
 * creates and stores it in verticalGridView. It then calls the onCreateGridViewHolder hook, and it
 * forwards each bind to the abstract onBindGridViewHolder. The position helpers all read that
 * stored grid and scan layout positions for attached view holders, so the grid must exist before
 * they are called. Shadow heights are kept in properties, and the presenter's shadow options read
 * them when asked.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.ShadowOverlayHelper
import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView

abstract class StbVerticalGridFragment : VerticalGridSupportFragment() {

    /**
     * Focused and unfocused shadow heights; createShadowOverlayOptions uses them only when both
     * are non-null.
     */
    var shadowInFocusSize : Float? = null
    var shadowUnFocusSize : Float? = null


    companion object {
        /**
         * Default column count handed to setupFragment as rowCount, which becomes the presenter's
         * numberOfColumns.
         */
        val NUM_COLUMS = 4
        val HOLDERS_IN_MEMORY = 2
    }

    /**
     * Holds the grid from the most recently created grid view holder. It stays null until the
     * presenter creates one, so the helpers below that use !! throw before then.
     */
    var verticalGridView : VerticalGridView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFragment()
    }

    /**
     * Each call builds a new presenter and installs it with setGridPresenter. The parameters are
     * captured by the anonymous presenter and applied to every grid view it creates later.
     */
    fun setupFragment(rowCount : Int = NUM_COLUMS,
                      zoomFactor : Int = 1,
                      paddingLeft : Int = 1,
                      paddingRight : Int = 1,
                      paddingTopBottom : Int = 1,
                      internalGridGravity : Int = 1,
                      itemCornerRadius : Int = 10,
                      spaceBetweenItems : Int = 10,
                      isColummWidthFixed : Boolean = true,
                      shadows : Boolean = true,
                      focusedDimen : Float? = null,
                      unFocusedDimen : Float? = null,
                      paddingBottom:Int? = null,
                      cacheSize:Int? = null,
                      maxRecycledViewCount:Int? = null,
                      extraSpaceLayoutSize:Int? = null
    ) {
        // Stored in properties rather than captured, because createShadowOverlayOptions reads the
        // properties at the time it is called.
        shadowInFocusSize = focusedDimen
        shadowUnFocusSize = unFocusedDimen
        val gridPresenter  : VerticalGridPresenter = object: VerticalGridPresenter(zoomFactor,false){
            override fun createGridViewHolder(parent: ViewGroup): ViewHolder {
                var viewHolder = super.createGridViewHolder(parent)
                verticalGridView = viewHolder.gridView

                // A fixed column width lets the grid report a fixed size; otherwise fixed size is
                // switched off.
                if(isColummWidthFixed) {
                    verticalGridView?.setColumnWidth(0)
                    verticalGridView?.setHasFixedSize(true)
                }
                else{
                    verticalGridView?.setHasFixedSize(false)
                }
                // The three optional tuning values are applied only when given, and the grid
                // defaults stay otherwise. The recycled-view limit applies to view type 0.
                if(cacheSize != null){
                    verticalGridView?.setItemViewCacheSize(cacheSize)
                }
                if(maxRecycledViewCount != null){
                    verticalGridView?.recycledViewPool?.setMaxRecycledViews(0,
                        maxRecycledViewCount
                    )
                }
                if(extraSpaceLayoutSize != null){
                    verticalGridView?.setExtraLayoutSpace(extraSpaceLayoutSize)
                }
                // A value of 1 gives START gravity and 2 gives END; any other value leaves the
                // grid gravity unchanged.
                when(internalGridGravity){
                    1 -> {
                        verticalGridView?.setGravity(Gravity.START)
                    }
                    2 -> {
                        verticalGridView?.setGravity(Gravity.END)
                    }
                }
                // Bottom padding falls back to the top value, so paddingTopBottom 8 with
                // paddingBottom null pads 8 above and below.
                verticalGridView?.setPadding(paddingLeft,paddingTopBottom,paddingRight, paddingBottom ?: paddingTopBottom)


                verticalGridView?.setHorizontalSpacing(spaceBetweenItems)
                verticalGridView?.setVerticalSpacing(spaceBetweenItems)


                // Called after all settings, so subclasses receive the configured grid.
                onCreateGridViewHolder(verticalGridView)

                return viewHolder
            }

            override fun createShadowOverlayOptions(): ShadowOverlayHelper.Options {
                val returnRect = ShadowOverlayHelper.Options()
                // When either height is null, the options keep their defaults and only the corner
                // radius is set. dynamicShadowZ takes the unfocused height first and the focused
                // one second.
                if(shadowInFocusSize != null && shadowUnFocusSize != null) {
                    var un : Float = shadowInFocusSize!!
                    var uu = shadowUnFocusSize!!
                    returnRect.dynamicShadowZ(uu,un)
                }
                returnRect.roundedCornerRadius(itemCornerRadius)
                return returnRect
            }

            override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
                super.onBindViewHolder(viewHolder, item)
                // Runs after the standard bind, so the subclass hook sees the bound holder.
                onBindGridViewHolder(viewHolder,item)
            }
        }
        gridPresenter.numberOfColumns = rowCount
        gridPresenter.setKeepChildForeground(false)
        gridPresenter.shadowEnabled = shadows
        gridPresenter.enableChildRoundedCorners(true)
        setGridPresenter(gridPresenter)

        view?.isFocusable = false

    }

    /**
     * Installs the key interceptor only when the adapter is a BlockNotifyAdapter, which is the
     * cast onKeyIntercept relies on.
     */
    open fun onCreateGridViewHolder(verticalGridView: VerticalGridView?) {
        if (adapter is BlockNotifyAdapter && verticalGridView != null) {
            verticalGridView.setOnKeyInterceptListener(onKeyIntercept)
        }
    }

    abstract fun onBindGridViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?)

    /**
     * Passes true to setBlockNotify while a key is down and false on any other action. Returning
     * false lets the grid handle the key normally.
     */
    private val onKeyIntercept = BaseGridView.OnKeyInterceptListener { event ->
        (adapter as BlockNotifyAdapter).setBlockNotify(event.action == KeyEvent.ACTION_DOWN)
        false
    }

    /**
     * Scans layout positions from 0 up to the layout manager's child count and returns the last
     * one with an attached holder. It stops once channelPos + 1 holders are found: holders at 0, 1
     * and 2 with channelPos 1 return 1, and no holders return 0.
     */
    fun getAllVisibleNumbersWithSameRow(channelPos : Int) : Int{
        val count = verticalGridView?.layoutManager?.childCount!!
        var size: Int
        var lastItem = 0
        var allUsidedItems = 0
        for (i in 0 until count) {
            size = i
            val holderForLayoutPost = verticalGridView?.findViewHolderForLayoutPosition(size)
            if (holderForLayoutPost != null) {
                lastItem = size
                allUsidedItems++
            }
            if (allUsidedItems == channelPos + 1) {
                break
            }
        }
        return lastItem
    }

    /**
     * Counts leading positions without holders as hidden above the screen, then returns the
     * matching holder's layout position minus that count. With holders from layout position 8 on,
     * position 10 gives 2. If no holder matches, it returns the adapter position of the last
     * holder seen.
     */
    fun getSelectedPositionRelativeToScreen(position: Int): Int {
        var size: Int

        var foundedAdapterPosition = 0

        val itemCount = verticalGridView?.adapter?.itemCount
        var output = 0

        if (itemCount!! >= 0) {
            size = 0

            var hiddenTop = 0

            var listDrawed = false
            do {
                val index = size++

                val holderForLayoutPost = verticalGridView?.findViewHolderForLayoutPosition(index)

                if (holderForLayoutPost == null && !listDrawed) {   //top hidden points
                    hiddenTop++
                } else {
                    listDrawed = true
                }
                if (holderForLayoutPost != null) {
                    foundedAdapterPosition = holderForLayoutPost.adapterPosition
                }
                if (holderForLayoutPost != null && holderForLayoutPost.adapterPosition == position) {
                    return index - hiddenTop
                }
            } while (index != itemCount)
            output = foundedAdapterPosition
        }


        return output
    }

    /**
     * Returns the lowest layout position with an attached holder, or 0 when none is attached.
     */
    fun getFirstVisibleCrutch() : Int{
        val itemCount = verticalGridView?.layoutManager?.itemCount!!
        var size = 0
        while (size < itemCount) {
            val index = size++
            val holderForLayoutPost = verticalGridView?.findViewHolderForLayoutPosition(index)
            if(holderForLayoutPost != null){
                return index
            }
        }
        return 0
    }

    /**
     * Scans every adapter position and keeps the highest one with an attached holder, or 0 when
     * none is attached.
     */
    fun getLastVisibleCrutch() : Int{
        val itemCount = verticalGridView?.adapter?.itemCount!!
        var size = 0
        var lastVisibleIndex = 0
        while (size < itemCount) {
            val index = size++
            val holderForLayoutPost = verticalGridView?.findViewHolderForLayoutPosition(index)
            if(holderForLayoutPost != null){
                lastVisibleIndex = index
            }
        }
        return lastVisibleIndex
    }

    open fun getCurrentPosition() : Int{
        // Returns -1 before the grid exists.
        return verticalGridView?.selectedPosition ?: -1
    }

}
