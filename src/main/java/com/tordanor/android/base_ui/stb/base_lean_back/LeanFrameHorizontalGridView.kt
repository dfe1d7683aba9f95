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
        // The holder is created against gridDock but added to this frame.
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
     * After detach the holder is dropped, so setAdapter binds nothing until setGridPresenter runs
     * again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mGridViewHolder = null
    }

    protected fun updateAdapter() {
        // Binding needs both a holder and an adapter; with either missing this does nothing.
        if (mGridViewHolder != null && mAdapter != null) {
            leanRowGridPresenter!!.onBindViewHolder(
                    mGridViewHolder, mAdapter)
        }
    }
}
