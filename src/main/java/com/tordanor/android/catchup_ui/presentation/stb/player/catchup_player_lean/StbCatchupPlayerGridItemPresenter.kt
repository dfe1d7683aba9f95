/*
 * Leanback Presenter subclass that takes a ViewsFabric.BaseCardPainter, keeps it as a private
 * mutable property, and overrides the create, bind and unbind view-holder callbacks.
 */
package com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean

import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class StbCatchupPlayerGridItemPresenter(private var painter: ViewsFabric.BaseCardPainter) : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        TODO("not implemented")
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        TODO("not implemented")
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
        TODO("not implemented")
    }
}
