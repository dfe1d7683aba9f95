/*
 * Adapter over an in-memory, append-only list of log lines, each paired with a text color. Each
 * addLog appends one entry and refreshes the whole list. Each row shows its text in the stored
 * color. Bind calls and size queries are also written to SPlog under the addLog tag.
 */
package com.tordanor.android.base_ui.qa

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.R

internal class QALogAdapter : RecyclerView.Adapter<QALogAdapter.LogHolder>() {

    private val log = ArrayList<logData>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogHolder {
        return create(parent)
    }

    override fun onBindViewHolder(holder: LogHolder, position: Int) {
        SPlog.d("addLog", "log.onBindViewHolder ${log[position]} $position ")
        holder.bind(log[position])
    }

    override fun getItemCount(): Int {
        SPlog.d("addLog", "log.size ${log.size}")
        return log.size
    }

    data class logData(val logStr: String, @ColorInt val color: Int)

    fun addLog(logStr: String, @ColorInt color: Int?) {
        /**
         * A null color falls back to white, so every stored entry has a concrete color.
         */
        log.add(logData(logStr, color ?: Color.WHITE))
        /**
         * notifyDataSetChanged rebinds every visible row for each added line, not just the new
         * one.
         */
        notifyDataSetChanged()
    }

    class LogHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var textView: AppCompatTextView

        init {
            textView = itemView.findViewById(R.id.qa_log_item)
        }

        fun bind(data: logData) {
            textView.text = data.logStr
            textView.setTextColor(data.color)
        }
    }

    companion object {
        fun create(parent: ViewGroup): LogHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            return LogHolder(layoutInflater.inflate(R.layout.qa_log_item, parent, false))
        }
    }
}
