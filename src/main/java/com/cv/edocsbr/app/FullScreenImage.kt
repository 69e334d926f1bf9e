/*
 * Shows a swipeable full-screen gallery of images passed in as a JSON array string. onCreate reads
 * the images string and the starting position from the intent. init parses the string through
 * JSArrayObject and loads the resulting list into a FullScreenImageAdapter behind the ViewPager.
 * It then jumps to the start page and keeps a current / total counter in page_image up to date as
 * pages change. If init throws a JSONException it is printed, and the screen stays open with
 * whatever was set up before the failure.
 */
package com.cv.edocsbr.app

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.cv.edocsbr.app.library.adapter.FullScreenImageAdapter
import com.cv.edocsbr.app.library.service.JSArrayObject

import org.json.JSONException

class FullScreenImage : FragmentActivity() {

    private var mPagerAdapter: FullScreenImageAdapter? = null

    private var startPosition: Int = 0
    private var imgList: ArrayList<String>? = null
    private var images: String? = null
    private var alis: ArrayList<String>? = null


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)

        // The !! requires the activity to be started with extras and throws if there are none.
        val data = intent.extras!!
        images = data.getString("images")
        startPosition = data.getInt("position")

        if (images != null) {
            imgList = ArrayList()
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
        mPagerAdapter = FullScreenImageAdapter(this@FullScreenImage)
        val mPager = findViewById<ViewPager>(R.id.pager)
        mPager.adapter = mPagerAdapter

        alis = JSArrayObject(images!!).JSObject
        mPagerAdapter!!.addDataArrayShowImage(alis!!)
        findViewById<ViewPager>(R.id.pager).currentItem = startPosition

        // The counter is one-based, so start position 2 with five images shows 3 / 5.
        val page_count = (startPosition + 1).toString() + " / " + mPagerAdapter!!.count
        findViewById<TextView>(R.id.page_image).text = page_count

        findViewById<ViewPager>(R.id.pager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            // Called for each newly selected page, so the label follows swipes as well as the
            // initial jump.
            override fun onPageSelected(position: Int) {
                val page_count2 = (position + 1).toString() + " / " + mPagerAdapter!!.count
                findViewById<TextView>(R.id.page_image).text = page_count2
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }
}
