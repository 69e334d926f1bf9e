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
 * The home banners, one page each. Items are JSON objects whose "img" holds the picture URL.
 */
class BannerAdapter(private val _activity: Context) : PagerAdapter() {

    private val images = ArrayList<String>()

    fun addDataArray(al: ArrayList<String>) {
        al.forEach { images.add((JsonParser().parse(it) as JsonObject).get("img").asString) }
        notifyDataSetChanged()
    }

    fun clearDataArray() {
        images.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val viewLayout = LayoutInflater.from(_activity).inflate(R.layout.layout_topscreen_image, container, false)
        Glide.with(_activity).load(images[position]).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewLayout.findViewById<ImageView>(R.id.imgDisplay))
        container.addView(viewLayout)
        return viewLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as RelativeLayout)
    }
}
