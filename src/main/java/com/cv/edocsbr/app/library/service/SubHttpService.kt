/*
 * Posts JSON to either a complete URL or a path under a fixed API root, and returns the response
 * body. It returns an empty string on a non-2xx status or an IOException. The target is resolved
 * once in the constructor, so execute only builds and sends the request.
 */
package com.cv.edocsbr.app.library.service

import android.util.Log
import java.io.IOException
import java.net.URL
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class SubHttpService(fn: String, json: String,isFullUrl:Boolean) {
    /**
     * This root is fixed here and does not follow BaseURL or its system property.
     */
    private val baseurl_app = "https://api.example/web/app/app_api_v1/"
    private var fn_name = ""
    internal var json: String = ""
    private var  fullURL = ""

    init {
        // fn is either a complete URL or a path under baseurl_app
        if(isFullUrl){
            fullURL = fn
        }else{
            fullURL = baseurl_app + fn
        }

        this.json = json
    }

    fun execute(): String {
        val client = OkHttpClient()
        try {
            val JSON = MediaType.parse("application/json; charset=utf-8")
            // A malformed fullURL throws MalformedURLException, which is an IOException, so
            // execute returns "".
            val url = URL(fullURL)
            val body = RequestBody.create(JSON, json)
            val request = Request.Builder()
                    .url(url)
                    .post(body)
                    .build()

            val response = client.newCall(request).execute()

            if (!response.isSuccessful) {
                Log.e(LOG, response.body()!!.string())
                return ""

            }

            return response.body()!!.string()

        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(LOG + " IOException", e.message)
        }

        return ""
    }

    companion object {
        protected var LOG = "Safety"
    }

}
