/*
 * Shows a list of image paths as swipeable pages in a ViewPager, loading each one with Glide, and
 * opens FullscreenActivity when a page is tapped. Images come in through addDataArray and are
 * stored in slo, which backs both getCount and instantiateItem. setInit stores table and
 * uploadkey, which are passed to the full-screen screen only when there is more than one image.
 * Call setInit before any page can be tapped, or empty strings are sent.
 */
package com.cv.edocsbr.app.library.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.ImageListObject
import com.cv.edocsbr.app.travel.FullscreenActivity

class TopDetailImageAdapter2(val _activity: Context) : PagerAdapter() {

    private var inflater: LayoutInflater? = null
    /**
     * Pages in display order. Nothing ever clears this list, so a second addDataArray call appends
     * to the pages already there.
     */
    private var slo = mutableListOf<ImageListObject>()
    private var table: String = ""
    private var uploadkey: String = ""

    fun setInit(table: String, uploadkey: String) {
        this.table = table
        this.uploadkey = uploadkey
    }

    /**
     * Ids restart at 0 on each call, so they can repeat. For example, two strings added after
     * three existing entries get ids 0 and 1 at positions 3 and 4.
     */
    fun addDataArray(al: ArrayList<String>) {
        var loop_number = 0
        Log.e("size", " " + al.size)
        al.forEach {
            val imglo = ImageListObject()
            imglo.id = loop_number
            imglo.img = it
            slo.add(imglo)
            // Runs once per added item, so the pager is told about each new page as soon as it is
            // appended.
            notifyDataSetChanged()
            loop_number++
        }
    }

    override fun getCount(): Int {
        return slo.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The cast assumes the inflated layout's root is a RelativeLayout. Any other root type
        // throws a ClassCastException here and in destroyItem.
        return view == `object` as RelativeLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imgDisplay: ImageView
        inflater = _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val viewLayout = inflater!!.inflate(R.layout.layout_topscreen_image, container, false)
        imgDisplay = viewLayout.findViewById(R.id.imgDisplay)

        // thumbnail(0.5f) shows a half-resolution load first. DiskCacheStrategy.ALL caches both
        // the source image and the resized result.
        Glide.with(_activity)
                .load(slo[position].img)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imgDisplay)

        imgDisplay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(_activity, FullscreenActivity::class.java)
                // With several images, the full-screen screen gets table, uploadkey and the tapped
                // position. With a single image, it gets that image's path directly instead.
                // position is the value captured when this page was created.
                if (slo.size > 1) {
                    intent.putExtra("table", table)
                    intent.putExtra("uploadkey", uploadkey)
                    intent.putExtra("position", position)
                } else {
                    intent.putExtra("one_img", slo[position].img)
                }
                _activity.startActivity(intent)
            }
        })

        // The inflated view must be added to the container and returned as the page key, because
        // isViewFromObject compares the page view against it.
        container.addView(viewLayout)

        return viewLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as RelativeLayout)
    }
}
