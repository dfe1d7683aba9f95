/*
 * Shows a list of strings in a dialog with a vertical RecyclerView. onCreate builds the list and
 * its adapter, and showList then shows the dialog, fills the adapter and resizes the window. Every
 * row shares one click listener, which receives the clicked TextView.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.login_ui.R

class MobileLoginCountryDialog(context: Context) : Dialog(context) {
	private var countryList: RecyclerView? = null
	private var countryAdapter: CountryAdapter? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.mob_login_country_dialog)

		// The local variable shadows the field; also stores the same view in the field.
		val countryList: RecyclerView? = findViewById<RecyclerView>(R.id.mob_login_country_list)
			.also { this.countryList = it }
		countryList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
		countryAdapter = CountryAdapter()
		countryList?.adapter = countryAdapter
	}

	fun showList(list: List<String>, onClickListener: View.OnClickListener, dialogWidth: Int, dialogHeight: Int) {
		// show() runs onCreate on first display, so it must come before addItems; otherwise
		// countryAdapter is still null and the items are skipped.
		this.show()
		countryAdapter?.addItems(list, onClickListener)

		// Copies the current window attributes so that only the width and height change.
		val params = WindowManager.LayoutParams()
		params.copyFrom(window?.attributes)
		params.width = dialogWidth
		params.height = dialogHeight
		window?.attributes = params
	}

	class CountryAdapter : RecyclerView.Adapter<CountryAdapter.ViewHolder>() {

		private val items = mutableListOf<String>()
		private var onClickListener: View.OnClickListener? = null

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
			val view = LayoutInflater.from(parent.context).inflate(R.layout.mob_login_drop_down_tv, parent, false)
			return ViewHolder(view)
		}

		override fun getItemCount(): Int = items.size

		override fun onBindViewHolder(holder: ViewHolder, position: Int) {
			holder.textView.text = items[position]
			holder.textView.setOnClickListener(onClickListener)
		}

		/**
		 * Replaces the previous contents rather than appending to them.
		 */
		fun addItems(list: List<String>, onClickListener: View.OnClickListener) {
			this.items.clear()
			this.items.addAll(list)
			this.onClickListener = onClickListener
			this.notifyDataSetChanged()
		}

		class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
			var textView: TextView = itemView.findViewById(R.id.mob_login_country_item)
		}
	}
}
