/*
 * Singleton click listener whose handler does nothing on any click.
 */
package com.cv.edocsbr.app.admin

import android.view.View

object UpdateListNoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // No action
    }
}
