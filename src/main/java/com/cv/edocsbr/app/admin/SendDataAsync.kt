/*
 * Runs an HTTP request on a background thread and discards its result. SendDataUi then runs on the
 * UI thread and navigates away after the save.
 */
package com.cv.edocsbr.app.admin

import com.cv.edocsbr.app.library.service.HttpService

import org.jetbrains.anko.uiThread

class SendDataAsync (private val activity: ListDetailActivity, private val httpService: HttpService) : (org.jetbrains.anko.AnkoAsyncContext<ListDetailActivity>) -> Unit {
    override fun invoke(context: org.jetbrains.anko.AnkoAsyncContext<ListDetailActivity>) {
        httpService.execute()
        context.uiThread (SendDataUi(activity))
    }
}
