/*
 * Serves as the body of an anko doAsync block for EditProfileActivity. It runs the province
 * request on the background thread and passes a non-empty reply to updateSpinnerProvince on the UI
 * thread.
 */
package com.cv.edocsbr.app.setting

import com.cv.edocsbr.app.library.service.HttpService

import org.jetbrains.anko.uiThread

class SpinnerProvinceTask(private val activity: EditProfileActivity, private val httpService: HttpService) : (org.jetbrains.anko.AnkoAsyncContext<EditProfileActivity>) -> Unit {
    /**
     * execute blocks until the reply arrives, so invoke must run off the main thread, as doAsync
     * arranges.
     */
    override fun invoke(context: org.jetbrains.anko.AnkoAsyncContext<EditProfileActivity>) {
        // An empty reply leaves the province spinner as it is.
        val result = httpService.execute()
        context.uiThread {
            if (result.isNotEmpty()) {
                activity.updateSpinnerProvince(result)
            }
        }
    }
}
