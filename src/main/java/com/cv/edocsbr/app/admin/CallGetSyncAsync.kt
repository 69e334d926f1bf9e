/*
 * Runs the activity's long task on Anko's background thread, logs the string it returns, then
 * hands that string to a UI-thread update step.
 */
package com.cv.edocsbr.app.admin

import android.util.Log

import org.jetbrains.anko.uiThread

class CallGetSyncAsync (private val activity: ListDetailActivity): (org.jetbrains.anko.AnkoAsyncContext<ListDetailActivity>) -> Unit {
    override fun invoke(context: org.jetbrains.anko.AnkoAsyncContext<ListDetailActivity>) {
        val result = activity.runLongTask()
        Log.e("result",result)
        context.uiThread (CallGetSyncUiUpdate(activity,result))
    }

}
