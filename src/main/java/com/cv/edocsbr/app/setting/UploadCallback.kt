/*
 * Turns OkHttp's asynchronous callback into a single Boolean for the caller. Both outcomes are
 * logged, and done always runs on the activity's UI thread through runOnUiThread, never on
 * OkHttp's worker thread.
 */
package com.cv.edocsbr.app.setting

import android.app.Activity
import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

/**
 * The profile upload's outcome, handed to done on the activity's UI thread: true only when the
 * server answered with status "success".
 */
class UploadCallback(private val activity: Activity, private val done: (Boolean) -> Unit) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.e("upload", "failed: " + e.message)
        activity.runOnUiThread { done(false) }
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response once the body is read; a null body reads as "".
        val body = response.use { it.body()?.string() ?: "" }
        Log.e("upload", "" + response.code() + " " + body)
        // A non-2xx code, a body that is not a JSON object, or a missing status each give false;
        // runCatching turns the parse exception into null.
        val updated = response.isSuccessful && runCatching { JSONObject(body).optString("status") }.getOrNull() == "success"
        activity.runOnUiThread { done(updated) }
    }
}
