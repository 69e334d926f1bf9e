/*
 * Posts the typed username and password to the "userLogin" function off the main thread and checks
 * the reply on the UI thread. A reply whose status_text is not "success" shows its msg in a toast
 * and leaves the form open for another try. A success hands the raw reply to
 * WebAppInterface.authen_login to store the session, opens the screen named by "redirect" and
 * closes this one.
 */
package com.cv.edocsbr.app.main

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.contactus.ContactusOtpActivity
import com.cv.edocsbr.app.contactus.FollowContactusActivity
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.helper.WebAppInterface
import com.cv.edocsbr.app.library.service.HttpService
import com.cv.edocsbr.app.setting.SettingActivity
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * Signs in with username and password. A successful login is stored as the web login stores it,
 * then the screen named by the "redirect" extra opens, if any.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        title_menu.text = getString(R.string.loginPage)
        btn_ic_back.setOnClickListener { finish() }
        forgot_password.setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
        btn_login.setOnClickListener { login() }
    }

    private fun login() {
        val gsobj = GsonObject()
        gsobj.username = username.text.toString()
        gsobj.password = password.text.toString()
        // Both fields are sent exactly as typed, with no trimming, and empty fields are sent too.
        val service = HttpService("userLogin", Gson().toJson(gsobj))
        doAsync {
            val result = service.execute()
            uiThread {
                // An empty reply is dropped without any message to the user.
                if (result.isNotEmpty()) {
                    checkLogin(result)
                }
            }
        }
    }

    private fun checkLogin(result: String) {
        val json = JSONObject(result)
        // optString returns "" for a missing key, so a reply without status_text counts as a
        // failure and its toast shows an empty or missing msg.
        if (json.optString("status_text") != "success") {
            Toast.makeText(this, json.optString("msg"), Toast.LENGTH_SHORT).show()
            return
        }
        // The whole reply string goes on unchanged, so its format must suit authen_login as well
        // as the check above.
        WebAppInterface(this).authen_login(result)
        // A missing or unknown redirect value starts nothing; the login still stands and the
        // screen still closes.
        when (intent.getStringExtra("redirect")) {
            "SettingActivity" -> startActivity(Intent(this, SettingActivity::class.java))
            "ContactusOtpActivity" -> startActivity(Intent(this, ContactusOtpActivity::class.java))
            "FollowContactusActivity" -> startActivity(Intent(this, FollowContactusActivity::class.java))
        }
        // finish comes after startActivity, so the redirected screen takes this form's place and
        // back does not return to it.
        finish()
    }
}
