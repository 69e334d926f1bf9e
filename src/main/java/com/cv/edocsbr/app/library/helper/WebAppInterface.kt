/*
 * Bridge whose annotated methods are called from JavaScript in a WebView to navigate, change
 * stored user data, open the QR scanner and log in. The login path runs in order: setLogin sends
 * the credentials through HttpService on a background thread, then authen_login checks the reply.
 * On success, update_user stores the user, subscribes to messaging topics, registers the push
 * token through setToken, and opens WebViewActivity. The id field is the only state carried from
 * update_user into setToken.
 */
package com.cv.edocsbr.app.library.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.webkit.JavascriptInterface
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.cv.edocsbr.app.MainActivity
import com.cv.edocsbr.app.SplashScreenActivity
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.service.HttpService
import com.cv.edocsbr.app.library.utils.User
import com.cv.edocsbr.app.scan_qr.ScanQrActivity
import com.cv.edocsbr.app.webview.WebViewActivity
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/** Instantiate the interface and set the context  */
class WebAppInterface(internal var mContext: Context) {
    /**
     * Set by update_user and read by setToken on a background thread, so it must be assigned
     * before that thread starts.
     */
    private var id = ""
    private var fullname = ""

    @JavascriptInterface
    fun gotoCheckStatus() {
        val intent = Intent(mContext, MainActivity::class.java)
        mContext.startActivity(intent)
    }

    @JavascriptInterface
    fun gotoMain() {
        val intent = Intent(mContext, MainActivity::class.java)
        mContext.startActivity(intent)
    }

    @JavascriptInterface
    fun updateUser(fullname: String) {
        User(mContext).setUserFullname(fullname)
    }

    @JavascriptInterface
    fun setLogout() {
        val user = User(mContext)
        user.clearUserData()

        val intent = Intent(mContext, SplashScreenActivity::class.java)
        mContext.startActivity(intent)
    }

    /**
     * When camera permission is missing, this only requests it with code 100 and does not open the
     * scanner, so the page has to call again after the user grants it. mContext must be an
     * Activity here, or the cast throws.
     */
    @JavascriptInterface
    fun openCamera() {
        if (ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mContext as Activity, arrayOf(Manifest.permission.CAMERA), 100)
        } else {
            val intent = Intent(this.mContext, ScanQrActivity::class.java)
            mContext.startActivity(intent)
        }
    }

    @JavascriptInterface
    fun setLogin(username: String, password: String, fullname: String) {
        this.fullname = fullname

        val gsonObject = GsonObject()
        val gson = Gson()

        gsonObject.username = username
        gsonObject.password = password

        val jsonString = gson.toJson(gsonObject)

        val service = HttpService("userLogin", jsonString)

        // The login request runs off the UI thread. An empty reply is silently ignored and nothing
        // reaches the page.
        doAsync {
            val result = service.execute()

            uiThread {
                if (result.isNotEmpty()) {
                    authen_login(result)
                }
            }
        }
    }

    fun authen_login(message: String) {
        // JSONObject.get throws when a key is missing, so status, status_text and msg must all be
        // present. Only status_text equal to "success" leads on to update_user.
        val resultJson = JSONObject(message)

        val status = resultJson.get("status").toString()
        val status_text = resultJson.get("status_text").toString()
        val msg = resultJson.get("msg").toString()

        if (status_text == "success") {
            update_user(message)
        }

    }

    private fun update_user(message: String) {
        val user = User(mContext)
        // Parses the reply again. It requires id, fullname, userclass and authen_app_token, and
        // throws if any of them is missing.
        val resultJson = JSONObject(message)

        id = resultJson.get("id").toString()
        val fullname = resultJson.get("fullname").toString()
        val userclass = resultJson.get("userclass").toString()
        val authen_app_token = resultJson.get("authen_app_token").toString()

        // Subscribes to a per-user topic (id 42 gives "users_42"), to the user's class topic, and
        // to one app-wide topic.
        FirebaseMessaging.getInstance().subscribeToTopic("users_" + id)
        FirebaseMessaging.getInstance().subscribeToTopic(userclass)
        FirebaseMessaging.getInstance().subscribeToTopic("com.cv.edocsbr.app")

        // The token registration result is not used.
        doAsync {
            val result_tk = setToken()
            uiThread {
                if (result_tk.isNotEmpty()) {
                }
            }
        }

        // Only the login type, id, fullname, userclass and authen_app_token carry values; every
        // other argument is an empty string.
        user.login("normal", id, fullname, "", "", "", "", "", "", "", "", "", "", "", "", userclass, authen_app_token, "", "", "", "", "", "", "")

        Toast.makeText(mContext, "ยินดีต้อนรับคุณ " + fullname, Toast.LENGTH_SHORT).show()

        val intent = Intent(mContext, WebViewActivity::class.java)
        intent.putExtra("menu", "loginPage")
        mContext.startActivity(intent)

    }

    private fun setToken(): String {

        // This token may still be null if none has been generated yet, and Gson leaves null fields
        // out of the JSON by default.
        val refreshedToken = FirebaseInstanceId.getInstance().token

        val gsonObject = GsonObject()
        val gson = Gson()

        gsonObject.token = refreshedToken
        gsonObject.uid = this.id
        gsonObject.platform = "android"
        gsonObject.key = "YOUR_API_KEY"

        val jsonParam = gson.toJson(gsonObject)

        val service = HttpService("setNotiToken", jsonParam)
        // Blocks until the request completes, so it must be called off the UI thread, as
        // update_user does.
        return service.execute()
    }

}
