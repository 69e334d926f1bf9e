/*
 * Fetches the office's contact record for one local_id on a background thread, then fills four
 * text views on the UI thread. Until a reply arrives, the fields show whatever the layout inflates
 * with, and the phone number is not tappable.
 */
package com.cv.edocsbr.app.contactus

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.service.BaseURL
import com.cv.edocsbr.app.library.service.HttpService
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_contact_city.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * The city office's contact details; a tap on the phone number opens the dialer.
 */
class ContactCityActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_city)
        title_menu.text = getString(R.string.title_contact_city)
        btn_ic_back.setOnClickListener { finish() }

        val gsobj = GsonObject()
        // The request body carries only the local_id that BaseURL supplies; every other GsonObject
        // field is left at its default.
        gsobj.local_id = BaseURL().local_id
        val service = HttpService("contactCity", Gson().toJson(gsobj))
        // The network call runs off the main thread, and the views are touched only inside
        // uiThread.
        doAsync {
            val result = service.execute()
            uiThread {
                // An empty reply changes nothing on screen.
                if (result.isNotEmpty()) {
                    val json = JSONObject(result)
                    // optString gives an empty string for a missing key, so an absent field shows
                    // as blank rather than failing.
                    tv_name.text = json.optString("name")
                    tv_address.text = json.optString("address")
                    tv_phone.text = json.optString("phone")
                    tv_email.text = json.optString("email")
                    // The listener is attached only after a reply has been parsed. ACTION_DIAL
                    // opens the dialer with the number filled in but does not place the call.
                    tv_phone.setOnClickListener {
                        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + json.optString("phone"))))
                    }
                }
            }
        }
    }
}
