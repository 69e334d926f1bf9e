/*
 * Builds the album list through loadList in a two-column grid, requesting galleryList with an
 * empty GsonObject body.
 */
package com.cv.edocsbr.app.gallery

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.adapter.NewsFragmentAdapter
import com.cv.edocsbr.app.library.module.loadList

/**
 * Activity photo albums in two columns; a tap opens the album through galleryDetail.
 */
class GalleryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // NewsFragmentAdapter compares this exact value to choose the title it sends to
        // DetailActivity, so a different spelling would get the other title.
        val adapter = NewsFragmentAdapter(this, "galleryDetail")
        loadList(getString(R.string.title_gallery), "galleryList", GsonObject(), GridLayoutManager(this, 2), adapter) { adapter.addDataArray(it) }
    }
}
