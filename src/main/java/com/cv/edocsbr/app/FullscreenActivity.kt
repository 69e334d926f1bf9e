/*
 * Displays a full-screen, swipeable image gallery from a JSON array string, as a plain Activity
 * rather than a FragmentActivity. onCreate takes images and position from the intent extras and
 * logs both. init then parses the string with JSArrayObject and feeds the list to a
 * FullScreenImageAdapter on the ViewPager. It moves to the starting page and refreshes the current
 * / total label in page_image on every page selection. A JSONException from init is printed, and
 * the back button is still wired to finish.
 */
package com.cv.edocsbr.app

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.cv.edocsbr.app.library.adapter.FullScreenImageAdapter
import com.cv.edocsbr.app.library.service.JSArrayObject

import org.json.JSONException

class FullscreenActivity : Activity() {

    private val LOG = "Fullscreen"

    private var mPager: ViewPager? = null
    private var mPagerAdapter: FullScreenImageAdapter? = null

    private var start_position: Int = 0
    private var imgList: ArrayList<String> = ArrayList()
    private var images: String = ""
    private var alist: ArrayList<String> = ArrayList()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)
        mPager = findViewById(R.id.pager)

        // Both the extras and the images entry must be present, because the !! throws if either is
        // missing.
        images = intent.extras!!.getString("images")!!
        start_position = intent.extras!!.getInt("position")

        Log.e(LOG, "images : $images")
        Log.e(LOG, "position : $start_position")

        if (images != null) {
            try {
                init()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        val mAction_Close = findViewById<ImageView>(R.id.action_back)
        mAction_Close.setOnClickListener(View.OnClickListener { finish() })
    }

    private fun init() {
        mPagerAdapter = FullScreenImageAdapter(this@FullscreenActivity)

        mPager!!.adapter = mPagerAdapter

        alist = JSArrayObject(images).JSObject!!
        mPagerAdapter!!.addDataArrayShowImage(alist)
        mPager!!.currentItem = start_position

        // The label is one-based, so start_position 0 with four images reads 1 / 4.
        val page_count = (start_position + 1).toString() + " / " + mPagerAdapter?.count
        findViewById<TextView>(R.id.page_image).text = page_count

        mPager!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                val page_count = (position + 1).toString() + " / " + mPagerAdapter!!.count
                findViewById<TextView>(R.id.page_image).text = page_count
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }
}
