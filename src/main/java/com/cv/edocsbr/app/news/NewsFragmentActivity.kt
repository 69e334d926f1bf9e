/*
 * Builds a two-page ViewPager of NewsFrontFragment, with page 0 for "2" and page 1 for "3" and tab
 * titles from string resources. It then links the tabs to the pager and jumps to the page given by
 * "start_position".
 */
package com.cv.edocsbr.app.news

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.main.fragment.NewsFrontFragment
import kotlinx.android.synthetic.main.activity_news_fragment.*

/**
 * The home screen's two news tabs on a page of their own, opening at "start_position".
 */
@Suppress("DEPRECATION")
class NewsFragmentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_fragment)
        title_menu.text = getString(R.string.title_news)
        btn_ic_back.setOnClickListener { finish() }

        container.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Every position other than 0 gets "3"; getCount keeps positions to 0 and 1.
            override fun getItem(position: Int): Fragment = NewsFrontFragment(if (position == 0) "2" else "3")

            override fun getCount(): Int = 2

            override fun getPageTitle(position: Int): CharSequence =
                getString(if (position == 0) R.string.title_tab_news1 else R.string.title_tab_news2)
        }
        // setupWithViewPager takes its tab titles from getPageTitle, so the adapter has to be set
        // first.
        tabs.setupWithViewPager(container)
        // A missing extra opens page 0. ViewPager clamps values outside 0..1, and the linked tabs
        // follow the chosen page.
        container.currentItem = intent.getIntExtra("start_position", 0)
    }
}
