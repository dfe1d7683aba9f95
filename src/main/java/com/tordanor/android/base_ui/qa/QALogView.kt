/*
 * Debug log panel that inflates qa_log_layout into itself. Every constructor wires the inner
 * RecyclerView to a vertical LinearLayoutManager and a QALogAdapter and makes it unfocusable.
 * addLog prefixes each line with the current time before appending it. scrollUp and scrollDown
 * move the list by a fixed pixel step.
 */
package com.tordanor.android.base_ui.qa

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.R

class QALogView : ConstraintLayout {

    private var adapter = QALogAdapter()
    /**
     * Property initializers run after the super call and before any constructor body, so the
     * layout is already inflated here when the constructors configure the list. If the id is not
     * found, the value is null and every ?. call below does nothing.
     */
    private val recyclerView: RecyclerView? = LayoutInflater.from(context).inflate(R.layout.qa_log_layout, this, true)
        .findViewById(R.id.qa_recyclerview)

    constructor(context: Context) : super(context) {
        val mLayoutManager = LinearLayoutManager(getContext())
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = mLayoutManager
        recyclerView?.adapter = adapter

        // The list is kept out of focus in both normal and touch mode.
        recyclerView?.isFocusable = false
        recyclerView?.isFocusableInTouchMode = false
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val mLayoutManager = LinearLayoutManager(getContext())
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = mLayoutManager
        recyclerView?.adapter = adapter

        recyclerView?.isFocusable = false
        recyclerView?.isFocusableInTouchMode = false
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val mLayoutManager = LinearLayoutManager(getContext())
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = mLayoutManager
        recyclerView?.adapter = adapter

        recyclerView?.isFocusable = false
        recyclerView?.isFocusableInTouchMode = false
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        val mLayoutManager = LinearLayoutManager(getContext())
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = mLayoutManager
        recyclerView?.adapter = adapter

        recyclerView?.isFocusable = false
        recyclerView?.isFocusableInTouchMode = false
    }

    fun addLog(text: String, @ColorInt color: Int?) {
        SPlog.d("addLog", " addLog " + text + " ")
        // The line gets a leading space, then the formatted current time and a colon, so "boot"
        // becomes " <time>: boot".
        val time = " ${DateFormatUtils.formSimpleTime(System.currentTimeMillis())}: "
        val str = "$time$text"
        adapter.addLog(str, color)
    }

    fun scrollUp() {
        // scrollBy takes pixels, so each call moves the list 10 pixels toward the top, and
        // scrollDown moves it 10 toward the bottom.
        recyclerView?.scrollBy(0, -10)
    }

    fun scrollDown() {
        recyclerView?.scrollBy(0, 10)
    }
}
