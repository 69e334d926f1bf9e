package com.cv.edocsbr.app.library.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cv.edocsbr.app.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * One full-screen page per image URL.
 */
open class FullScreenImageAdapter(private val _activity: Context) : PagerAdapter() {

    /**
     * Protected so BannerAdapter can clear it. Each entry is one page's image URL.
     */
    protected val images = ArrayList<String>()

    /**
     * Expects plain URL strings, unlike addDataArrayShowImage.
     */
    open fun addDataArray(al: ArrayList<String>) {
        images.addAll(al)
        notifyDataSetChanged()
    }

    /**
     * Items of an "images" extra: JSON objects whose "img" holds the URL.
     */
    fun addDataArrayShowImage(al: ArrayList<String>) {
        // Each string is parsed as JSON and only its "img" value is kept, so {"img":"u1"} adds the
        // page u1.
        al.forEach { images.add((JsonParser().parse(it) as JsonObject).get("img").asString) }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page view itself is the key returned by instantiateItem, so identity comparison is
        // enough.
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without attaching to the container, then added by hand, as the PagerAdapter
        // contract expects.
        val viewLayout = LayoutInflater.from(_activity).inflate(R.layout.layout_topscreen_image, container, false)
        Glide.with(_activity).load(images[position]).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewLayout.findViewById<ImageView>(R.id.imgDisplay))
        container.addView(viewLayout)
        return viewLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast requires the root of layout_topscreen_image to be a RelativeLayout.
        container.removeView(`object` as RelativeLayout)
    }
}
