/*
 * Posts a request to a named endpoint under the app API root and returns the response body as a
 * string. The constructor fixes the endpoint path and JSON payload. execute sends that JSON, while
 * executeMultiType sends a multipart body built by the caller instead. Both return an empty string
 * on a non-2xx status or an IOException, so a caller sees failure and an empty reply the same way.
 */
package com.cv.edocsbr.app.library.service

import android.util.Log
import java.io.IOException
import java.net.URL
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class HttpService(fn: String, json: String) {
    /**
     * Each instance builds its own BaseURL, so the root comes from the system property as it
     * stands when the instance is created.
     */
    internal val baseurl_app = BaseURL().appURL
    internal var fn_name = ""
    internal var json: String = ""

    init {
        this.fn_name = fn
        this.json = json
    }

    fun execute(): String {
        val client = OkHttpClient()
        try {
            val JSON = MediaType.parse("application/json; charset=utf-8")
            // fn_name is appended as is, and appURL already ends in "/", so a leading "/" gives a
            // double slash. A malformed URL throws MalformedURLException, an IOException, which
            // makes the call return "".
            val url = URL(baseurl_app + fn_name)
            val body = RequestBody.create(JSON, json)

            Log.e("url abc",  url.toString());
            val request = Request.Builder()
                .url(url)
                .post(body)
                .build()

            val response = client.newCall(request).execute()

            // The error body is read only so it can be logged; the caller still gets "".
            if (!response.isSuccessful) {

                val data = response.body()!!.string()
                Log.e("json abc3", data);
                return ""

            }

            val data = response.body()!!.string()
            Log.e("json abc2", data);
            return data

        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(LOG + " IOException", e.message)
        }

        return ""
    }


    /**
     * The stored json is only logged here; the multipart body is what is sent.
     */
    fun executeMultiType(body: MultipartBody): String {
        Log.e("body", body.toString())
        val client = OkHttpClient()
        try {

            val url = URL(baseurl_app + fn_name)
            Log.e("url", "${baseurl_app + fn_name}\n $json")
            val request = Request.Builder().url(url).post(body).build()

            val response = client.newCall(request).execute()

            if (!response.isSuccessful) {
                Log.e(LOG, response.body()!!.string())
                return ""

            }

            val data = response.body()!!.string()
            Log.e(LOG, data)

            return data

        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(LOG + " IOException", e.message)
        }

        return ""
    }

    companion object {
        protected var LOG = "TSB"
    }

}
