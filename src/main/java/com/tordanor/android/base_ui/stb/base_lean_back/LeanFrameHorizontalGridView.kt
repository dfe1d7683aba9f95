package com.tordanor.android.base_ui.stb.base_lean_back

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

open class LeanFrameHorizontalGridView : FrameLayout {
    private var gridDock: FrameLayout? = null
    private var leanRowGridPresenter: LeanListRowPresenter? = null

    /**
     * Set the presenter for the grid (a row presenter).
     *
     * @param gridPresenter Presenter for the grid that must be a row presenter.
     */
    fun setGridPresenter(gridPresenter: RowPresenter?) {
        // A null presenter is rejected before any view is created.
        if (gridPresenter == null) {
            throw IllegalArgumentException("Grid presenter may not be null")
        }
        // Only a LeanListRowPresenter is accepted; any other RowPresenter throws
        // ClassCastException here.
        leanRowGridPresenter = gridPresenter as LeanListRowPresenter
        // The holder is created against gridDock but added to this frame, in place of an earlier
        // one.
        mGridViewHolder?.let { removeView(it.view) }
        mGridViewHolder = leanRowGridPresenter!!.onCreateViewHolder(gridDock)
        addView(mGridViewHolder!!.view)
        // Binds now if an adapter was set first, so presenter and adapter may be set in either
        // order.
        updateAdapter()
    }

    private var mAdapter: ListRow? = null

    /**
     * Binds immediately only when a grid holder already exists; otherwise binding waits for
     * setGridPresenter.
     */
    fun setAdapter(adapter: ListRow) {
        mAdapter = adapter
        updateAdapter()
    }

    fun getAdapter(): ListRow? = mAdapter

    protected var mGridViewHolder: Presenter.ViewHolder? = null

    constructor(context: Context) : super(context) {
        initComponent(getContext())
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initComponent(getContext())
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initComponent(getContext())
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        initComponent(getContext())
    }

    fun initComponent(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.stb_lean_browse_rows_frame_layout, this)
        gridDock = findViewById(R.id.browse_grid_dock)
    }

    /**
     * After detach the holder and its view are dropped; on the next attach a new holder is made
     * from the same presenter and bound to the current adapter.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mGridViewHolder?.let { removeView(it.view) }
        mGridViewHolder = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mGridViewHolder == null) leanRowGridPresenter?.let { setGridPresenter(it) }
    }

    protected fun updateAdapter() {
        // Binding needs both a holder and an adapter; with either missing this does nothing.
        if (mGridViewHolder != null && mAdapter != null) {
            leanRowGridPresenter!!.onBindViewHolder(
                    mGridViewHolder, mAdapter)
        }
    }
}
