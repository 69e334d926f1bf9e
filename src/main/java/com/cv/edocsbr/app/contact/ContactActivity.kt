/*
 * Builds its whole screen through the shared loadList helper, which requests the
 * importantPlaceList function with an empty GsonObject body.
 */
package com.cv.edocsbr.app.contact

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.adapter.ImportantPlaceAdapter
import com.cv.edocsbr.app.library.module.loadList

/**
 * The town's important places.
 */
class ContactActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = ImportantPlaceAdapter(this)
        // The adapter is created first so the callback can pass each reply's rows to
        // adapter.addDataArray once the background fetch returns.
        loadList(getString(R.string.title_contact), "importantPlaceList", GsonObject(), LinearLayoutManager(this), adapter) { adapter.addDataArray(it) }
    }
}
