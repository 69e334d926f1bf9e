/*
 * On the UI thread, passes a non-empty sync result to the activity's list update and ignores an
 * empty one.
 */
package com.cv.edocsbr.app.admin

class CallGetSyncUiUpdate(private val activity: ListDetailActivity,private val result: String) : (ListDetailActivity) -> Unit{
    override fun invoke(p1: ListDetailActivity) {
        if (result.isNotEmpty()) {
            activity.updateList(result)
        }
    }

}
