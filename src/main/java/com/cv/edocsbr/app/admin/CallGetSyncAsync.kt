package com.cv.edocsbr.app.admin

import android.util.Log

import org.jetbrains.anko.uiThread

class CallGetSyncAsync (private val activity: ListDetailActivity): (org.jetbrains.anko.AnkoAsyncContext<ListDetailActivity>) -> Unit {
    override fun invoke(p1: org.jetbrains.anko.AnkoAsyncContext<ListDetailActivity>) {
        // Runs on the background thread; the list is updated afterwards on the UI thread.
        val result = activity.runLongTask()
        Log.e("result",result)
        p1.uiThread (CallGetSyncUiUpdate(activity,result))
    }

}
