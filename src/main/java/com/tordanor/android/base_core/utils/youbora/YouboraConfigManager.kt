/*
 * Holds one process-wide analytics plugin session and a list of program-name listeners.
 * startSession sets the account code on the shared Options, builds a Plugin from it, and begins an
 * infinity session named HomeScreen. The context passed in must be an Activity, or the cast
 * throws. endSession ends that session and drops the plugin. setMediaTitle and setMediaId write
 * into the same Options object the plugin was built with. onProgramNameChanged forwards a name to
 * each registered listener in registration order.
 */
package com.tordanor.android.base_core.utils.youbora

import android.app.Activity
import android.content.Context
import com.npaw.youbora.lib6.plugin.Options
import com.npaw.youbora.lib6.plugin.Plugin
import com.tordanor.android.base_core.qa.SPlog

object YouboraConfigManager {

    var youboraPlugin: Plugin? = null
        private set

    var youboraOption: Options
    private var listenersList: ArrayList<onProgramChanged>?

    interface onProgramChanged {
        fun onProgramNameChanged(name: String?)
    }

    init {
        youboraOption = Options()
        youboraOption = Options()
        listenersList = ArrayList()
    }

    fun startSession(context: Context, accountCode: String) {
        SPlog.d("NPAW", "start_session")
        youboraOption.accountCode = accountCode
        youboraPlugin = Plugin(youboraOption, context.applicationContext).apply {
            setActivity(context as Activity)
        }
        youboraPlugin?.run {
            infinity?.begin("HomeScreen")
        }
    }

    fun endSession() {
        SPlog.d("NPAW", "end_session")
        youboraPlugin?.infinity?.end()
        youboraPlugin = null
    }

    fun setMediaTitle(title: String) {
        youboraOption.contentTitle = title
    }

    fun setMediaId(id: String) {
        youboraOption.contentId = id
    }

    fun addProgramNameListener(programNameListener: onProgramChanged) {
        listenersList?.let {
            // Skips duplicates, so each listener is called once per change.
            if (!listenersList!!.contains(programNameListener)) listenersList?.add(programNameListener)
        }
    }


    fun removeProgramNameListener(programNameListener: onProgramChanged) {
        // Removing a listener that was never added does nothing.
        listenersList?.remove(programNameListener)
    }

    fun onProgramNameChanged(programName: String?) {
        listenersList?.let {
            if (it.isNotEmpty()) {
                // Iterates the live list, so a callback that adds or removes listeners makes the
                // ArrayList iterator throw ConcurrentModificationException.
                for (listener in listenersList!!) {
                    listener.onProgramNameChanged(programName)
                    SPlog.d("change_programm_name", programName ?: "")
                }
            }
        }
    }


}
