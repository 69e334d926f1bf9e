/*
 * Builds the events list through loadList, requesting eventList with an empty GsonObject body and
 * handing the rows to CalendarAdapter.
 */
package com.cv.edocsbr.app.events

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.adapter.CalendarAdapter
import com.cv.edocsbr.app.library.module.loadList

/**
 * Coming events, the nearest first.
 */
class EventsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = CalendarAdapter(this)
        // No sorting happens here. Rows appear in the order the eventList reply gives them.
        loadList(getString(R.string.title_events), "eventList", GsonObject(), LinearLayoutManager(this), adapter) { adapter.addDataArray(it) }
    }
}
