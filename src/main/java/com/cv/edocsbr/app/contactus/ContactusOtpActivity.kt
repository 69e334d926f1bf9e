/*
 * Sends a contact-us message in two steps that share one posting helper. The request button posts
 * only the phone to requestOtp. The send button posts the user id, phone, code, subject and
 * message to sendContactus. Every non-empty reply's msg is toasted, but only the send step can
 * close the screen.
 */
package com.cv.edocsbr.app.contactus

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.service.HttpService
import com.cv.edocsbr.app.library.utils.User
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_contactus_otp.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * A message to the city office, confirmed by a one-time code sent to the given phone. The reply's
 * msg is shown; a sent message closes the screen.
 */
class ContactusOtpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contactus_otp)
        title_menu.text = getString(R.string.title_contactus)
        btn_ic_back.setOnClickListener { finish() }

        // The code request reads the phone field at tap time, so a number changed before sending
        // must be requested again.
        btn_request_otp.setOnClickListener {
            val gsobj = GsonObject()
            gsobj.phone = phone.text.toString()
            post("requestOtp", gsobj, false)
        }
        btn_send.setOnClickListener {
            val gsobj = GsonObject()
            // The user id is read from the stored User at tap time.
            gsobj.uid = User(this).userId
            gsobj.phone = phone.text.toString()
            gsobj.otp = otp.text.toString()
            gsobj.subject = subject.text.toString()
            gsobj.description = message.text.toString()
            post("sendContactus", gsobj, true)
        }
    }

    /**
     * fn names the server function, and the object is serialised with Gson as the request body.
     * The network call runs off the main thread, and views are touched only in uiThread.
     */
    private fun post(fn: String, gsobj: GsonObject, closeOnSuccess: Boolean) {
        val service = HttpService(fn, Gson().toJson(gsobj))
        doAsync {
            val result = service.execute()
            uiThread {
                // An empty reply shows no toast and leaves the screen open.
                if (result.isNotEmpty()) {
                    val json = JSONObject(result)
                    Toast.makeText(this@ContactusOtpActivity, json.optString("msg"), Toast.LENGTH_SHORT).show()
                    // Both conditions must hold, so a failed send or a code request keeps the
                    // screen and its typed fields in place.
                    if (closeOnSuccess && json.optString("status") == "success") {
                        finish()
                    }
                }
            }
        }
    }
}
