/*
 * Shared list screen set up on any activity. It inflates activity_simple_list, sets the title and
 * back button, and attaches the layout manager and adapter before fetching. It then runs fn off
 * the main thread and passes the parsed row strings to addData on the UI thread.
 */
package com.cv.edocsbr.app.library.module

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.service.HttpService
import com.cv.edocsbr.app.library.service.JSArrayObject
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_simple_list.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Shows activity_simple_list with the given title and fills its list with the rows that fn
 * returns for gsobj. An empty reply or "[]" leaves the list empty.
 */
fun AppCompatActivity.loadList(title: String, fn: String, gsobj: GsonObject, layoutManager: RecyclerView.LayoutManager,
                               adapter: RecyclerView.Adapter<*>, addData: (ArrayList<String>) -> Unit) {
    setContentView(R.layout.activity_simple_list)
    title_menu.text = title
    btn_ic_back.setOnClickListener { finish() }
    recyclerview.layoutManager = layoutManager
    // The adapter is attached before any data arrives, so rows appear as soon as addData adds them
    // and notifies.
    recyclerview.adapter = adapter
    val service = HttpService(fn, Gson().toJson(gsobj))
    doAsync {
        val result = service.execute()
        uiThread {
            // A reply of "[]" is skipped before parsing, so addData only ever receives a non-empty
            // reply.
            if (result.isNotEmpty() && result != "[]") {
                // addData decides how rows enter the adapter, and that includes notifying it.
                addData(JSArrayObject(result).JSObject!!)
            }
        }
    }
}
