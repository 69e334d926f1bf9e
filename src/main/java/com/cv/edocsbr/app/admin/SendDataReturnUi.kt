/*
 * UI-thread step after a return submission. It hides the progress indicator, then starts the
 * follow screen with the menu extra set to "returnStatus".
 */
package com.cv.edocsbr.app.admin

import android.content.Intent

import com.cv.edocsbr.app.follow.FollowActivity

class SendDataReturnUi(private val activity: ListDetailActivity) : (ListDetailActivity) -> Unit{
    override fun invoke(p1: ListDetailActivity) {
        activity.showProgress(false) //close progress bar
        val intent = Intent(activity, FollowActivity::class.java)
        intent.putExtra("menu", "returnStatus")
        activity.startActivity(intent)
    }

}
