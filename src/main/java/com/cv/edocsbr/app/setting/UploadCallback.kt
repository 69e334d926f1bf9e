package com.cv.edocsbr.app.setting

import android.util.Log
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * The profile upload's outcome, logged only: the screen has already moved on when it arrives.
 */
class UploadCallback : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.e("upload", "failed: " + e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        response.use { Log.e("upload", "" + response.code() + " " + it.body()?.string()) }
    }
}
