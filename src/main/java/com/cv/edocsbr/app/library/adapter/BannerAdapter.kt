/*
 * Reuses the full-screen pager, but routes addDataArray through JSON unwrapping and adds clearing
 * so banners can be reloaded.
 */
package com.cv.edocsbr.app.library.adapter

import android.content.Context

/**
 * The home banners, one page each. Items are JSON objects whose "img" holds the picture URL.
 */
class BannerAdapter(_activity: Context) : FullScreenImageAdapter(_activity) {

    override fun addDataArray(al: ArrayList<String>) {
        addDataArrayShowImage(al)
    }

    fun clearDataArray() {
        images.clear()
        notifyDataSetChanged()
    }
}
