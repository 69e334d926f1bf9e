/*
 * Click listener that dismisses the given image dialog, whichever view was tapped.
 */
package com.cv.edocsbr.app.admin

import android.view.View

class ShowImageDismissListener(private val customDialog: androidx.appcompat.app.AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        customDialog.dismiss()
    }

}
