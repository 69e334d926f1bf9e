/*
 * Runs an HTTP request on a background thread and discards its result. The UI-thread step then
 * opens the follow screen in return-status mode.
 */
package com.cv.edocsbr.app.admin

import com.cv.edocsbr.app.library.service.HttpService

import org.jetbrains.anko.uiThread

class SendDataReturnAsync(private val activity: ListDetailActivity,private val httpService: HttpService) : (org.jetbrains.anko.AnkoAsyncContext<ListDetailActivity>) -> Unit{
    override fun invoke(context: org.jetbrains.anko.AnkoAsyncContext<ListDetailActivity>) {
        httpService.execute()
        context.uiThread (SendDataReturnUi(activity))
    }

}
