/*
 * Runs an HTTP request on a background thread for status data. It then gives the returned string
 * to the UI step that fills the activity's status spinner.
 */
package com.cv.edocsbr.app.admin

import com.cv.edocsbr.app.library.service.HttpService

import org.jetbrains.anko.uiThread

class SetSpinnerStatusAsync (private val activity: ListDetailActivity,private val httpService: HttpService) : (org.jetbrains.anko.AnkoAsyncContext<ListDetailActivity>) -> Unit {
    override fun invoke(context: org.jetbrains.anko.AnkoAsyncContext<ListDetailActivity>) {
        val result = httpService.execute()
        context.uiThread (SetSpinnerStatusUi(activity,result))
    }

}
