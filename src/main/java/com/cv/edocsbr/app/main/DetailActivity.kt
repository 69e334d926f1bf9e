/*
 * Shows one item fetched from the server. The header text comes from the "title" extra, and the
 * request body is a GsonObject carrying only the "id" extra. The request runs off the main thread
 * through anko's doAsync, and a non-empty reply is parsed on the UI thread into subject, date,
 * description and an image pager. An empty reply leaves the views as the layout set them.
 */
package com.cv.edocsbr.app.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.adapter.TopDetailImageAdapter2
import com.cv.edocsbr.app.library.service.HttpService
import com.cv.edocsbr.app.library.service.JSArrayObject
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_detail.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * One item of news, gallery, events or places: the "fn_name" function loads the item with the "id"
 * extra; its images page through TopDetailImageAdapter2.
 */
class DetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        title_menu.text = intent.getStringExtra("title")
        btn_ic_back.setOnClickListener { finish() }

        val gsobj = GsonObject()
        // A missing "id" extra sends 0.
        gsobj.id = intent.getIntExtra("id", 0)
        // A missing "fn_name" extra becomes "", which is still handed to HttpService.
        val service = HttpService(intent.getStringExtra("fn_name") ?: "", Gson().toJson(gsobj))
        doAsync {
            val result = service.execute()
            uiThread {
                // Any non-empty reply is parsed as a JSON object, and the JSONObject constructor
                // throws if the text is not one.
                if (result.isNotEmpty()) {
                    updateDetail(result)
                }
            }
        }
    }

    private fun updateDetail(result: String) {
        val json = JSONObject(result)
        tv_subject.text = json.optString("subject")
        tv_date.text = json.optString("create_date")
        tv_detail.text = json.optString("description")
        val adapter = TopDetailImageAdapter2(this)
        // table and uploadKey are set before the images are added; optString gives "" for keys the
        // reply lacks.
        adapter.setInit(json.optString("table"), json.optString("uploadKey"))
        // A missing or non-array "img" turns into "[]", so the adapter receives an empty list
        // rather than null.
        adapter.addDataArray(JSArrayObject(json.optJSONArray("img")?.toString() ?: "[]").JSObject!!)
        pager.adapter = adapter
    }
}
