/*
 * On the UI thread, passes a non-empty status result to the spinner update. An empty string leaves
 * the spinner as it was.
 */
package com.cv.edocsbr.app.admin

class SetSpinnerStatusUi(private val activity: ListDetailActivity,private val result: String) : (ListDetailActivity) -> Unit{
    override fun invoke(p1: ListDetailActivity) {
        if (result.isNotEmpty()) {
            activity.updateSpinnerStatus(result)
        }
    }
}
