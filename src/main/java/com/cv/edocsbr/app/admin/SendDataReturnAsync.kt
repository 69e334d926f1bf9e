package com.cv.edocsbr.app.admin

import com.cv.edocsbr.app.library.service.HttpService

import org.jetbrains.anko.uiThread

class SendDataReturnAsync(private val activity: ListDetailActivity,private val httpService: HttpService) : (org.jetbrains.anko.AnkoAsyncContext<ListDetailActivity>) -> Unit{
    override fun invoke(p1: org.jetbrains.anko.AnkoAsyncContext<ListDetailActivity>) {
        httpService.execute()
        // The return screen opens only after execute finishes on the background thread.
        p1.uiThread (SendDataReturnUi(activity))
    }

}
