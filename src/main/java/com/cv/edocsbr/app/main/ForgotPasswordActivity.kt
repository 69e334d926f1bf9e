/*
 * Lets a user ask for a password reset by email. The send button and the keyboard's send action
 * both run checkData. checkData either marks the field with an error or shows the progress dialog
 * and starts the request. callGetSync runs runLongTask off the main thread: it turns the email
 * into a GsonObject JSON body and sends it through HttpService under fn_name. The reply is handled
 * back on the UI thread, where checkSuccess closes the dialog and shows the reply's "msg" in an
 * alert.
 */
package com.cv.edocsbr.app.main

import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.service.HttpService
import com.cv.edocsbr.app.library.utils.User
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_forgot_password.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class ForgotPasswordActivity : AppCompatActivity() {
    private val fn_name = "forgot_password"
    /**
     * Built by setup_progress in onCreate, so showProgress must not run before onCreate has run.
     */
    private lateinit var progress: ProgressDialog
    private lateinit var user : User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        user = User(this)
        setup_progress()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        send.setOnClickListener { checkData() }

        // Returning true consumes only the send action; any other editor action returns false and
        // is handled by the framework as usual.
        email.setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_SEND) {
                checkData()
                true
            } else {
                false
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setup_progress() {
        progress = ProgressDialog(this)
        progress.setTitle("กำลังส่งข้อมูล")
        progress.setMessage("กรุณารอสักครู่... ")
        progress.setIndeterminate(true)
    }

    private fun showProgress(boo : Boolean) {
        if (boo) {
            progress.show()
        } else {
            progress.dismiss()
        }

    }

    /**
     * Only the first failing rule sets an error: empty text gets the required-field message, and
     * otherwise text failing isEmailValid gets the invalid-email message.
     */
    private fun checkData() {
        email.error = null
        var cancel = false
        var focusView: View? = null
        val emailStr = email.text.toString()

        if (TextUtils.isEmpty(emailStr)) {
            email.error = getString(R.string.error_field_required)
            focusView = email
            cancel = true
        } else if (!isEmailValid(emailStr)) {
            email.error = getString(R.string.error_invalid_email)
            focusView = email
            cancel = true
        }


        if (cancel) {
            focusView?.requestFocus()
        } else {
            showProgress(true)
            sendData()
        }
    }

    private fun sendData() {
        callGetSync()
    }

    private fun callGetSync() {
        doAsync {
            // runLongTask blocks this background thread until HttpService returns, so the UI
            // thread is not held by the request.
            val result = runLongTask()
            uiThread {
                // An empty response (a network error or a failed reply) is not parsed: the dialog
                // closes and an error is shown.
                if (result.isNotEmpty()) {
                    checkSuccess(result)
                } else {
                    showProgress(false)
                    showMessage("เกิดข้อผิดพลาด กรุณาลองใหม่อีกครั้ง")
                }
            }
        }
    }

    internal fun checkSuccess(message : String) {
        showProgress(false)
        // The reply must be a JSON object; its "status" and "msg" values are read as strings.
        val json = JSONObject(message)
        val status = json["status"].toString()
        val msg = json["msg"].toString()

        // On "success" the field is cleared after the message is shown; on "failed" the text is
        // kept for correction; any other status only closes the dialog.
        if (status == "success") {
            showMessage(msg)
            email.text.clear()
        } else if (status == "failed") {
            showMessage(msg)
        }
    }

    private fun showMessage(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setMessage(msg)
        builder.setPositiveButton(
            "ตกลง"
        ) { _, _ ->
        }
        val alert = builder.create()
        alert.show()
    }


    internal fun runLongTask() : String {
        val gson_str = initSync()
        return HttpService(fn_name, gson_str).execute()
    }

    private fun initSync(): String {
        val post = GsonObject()
        val gson = Gson()
        post.email = email.text.toString()
        return gson.toJson(post)
    }

    /**
     * Checks only that both characters appear somewhere in the text, so "a.b@c" passes and "a@b"
     * fails.
     */
    private fun isEmailValid(email: String): Boolean {
        return (email.contains("@") && email.contains("."))
    }



}
