/*
 * Shows a set of images full-screen in a ViewPager, starting at a chosen page. onCreate reads an
 * "images" JSON string and a "position" from the intent extras. init parses the string with
 * JSArrayObject into a list, gives it to FullScreenImageAdapter and keeps an "n / total" counter
 * in step with the selected page. A JSONException during setup is caught and printed, and the back
 * button finishes the activity.
 */
package com.cv.edocsbr.app.main

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.adapter.FullScreenImageAdapter
import com.cv.edocsbr.app.library.service.JSArrayObject
import org.json.JSONException

class FullscreenInternalActivity : FragmentActivity() {
    /**
     * Zero-based page index taken from the "position" extra.
     */
    private var start_position: Int = 0
    private var mPagerAdapter: FullScreenImageAdapter? = null
    private var mPager : ViewPager? = null
    private val LOG = "Fullscreen"
    private var images = ""
    private var imgList = ArrayList<String>()
    private var alist = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fullscreen)
        mPager = findViewById(R.id.pager)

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

        findViewById<ImageView>(R.id.action_back).setOnClickListener {
            finish()
        }
    }

    private fun init() {
        mPagerAdapter = FullScreenImageAdapter(this)
        mPager!!.adapter = mPagerAdapter
        alist = JSArrayObject(images).JSObject!!

        mPagerAdapter!!.addDataArrayShowImage( alist )
        mPager!!.currentItem = start_position

        // The counter is one-based: a start_position of 0 with 5 images shows "1 / 5".
        val position = start_position + 1
        findViewById<TextView>(R.id.page_image).setText(position.toString() + " / " + mPagerAdapter?.getCount())

        mPager!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {

            }

            // Recomputes the counter from the zero-based page index each time a new page is
            // selected.
            override fun onPageSelected(position: Int) {
                findViewById<TextView>(R.id.page_image).setText((position +1).toString() + " / " + mPagerAdapter!!.getCount())
            }

        })
    }


}
