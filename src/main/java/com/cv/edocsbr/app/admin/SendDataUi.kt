/*
 * UI-thread step after a save. It hides progress, shows a short success toast, then opens the list
 * screen with a menu extra chosen from the activity's cid.
 */
package com.cv.edocsbr.app.admin

import android.content.Intent
import android.widget.Toast

class SendDataUi(private val activity: ListDetailActivity) : (ListDetailActivity) -> Unit {
    override fun invoke(p1: ListDetailActivity) {
        activity.showProgress(false)
        Toast.makeText(activity.applicationContext, "บันทึกข้อมูลสำเร็จ", Toast.LENGTH_SHORT).show()
        val intent = Intent(activity, ListActivity::class.java)
        // Any cid other than "ambulance" or "physical", including an unexpected value, maps to
        // "material".
        when {
            activity.cid == "ambulance" -> intent.putExtra("menu", "ambulance")
            activity.cid == "physical" -> intent.putExtra("menu", "physical")
            else -> intent.putExtra("menu", "material")
        }
        activity.startActivity(intent)
    }

}
