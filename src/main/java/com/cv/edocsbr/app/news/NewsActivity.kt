/*
 * Hosts NewsFragment2 in R.id.container under the news-deposit title, with a back button that
 * closes the page.
 */
package com.cv.edocsbr.app.news

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.main.fragment.NewsFragment2
import kotlinx.android.synthetic.main.activity_news.*

/**
 * The news-deposit grid (NewsFragment2) on a page of its own.
 */
class NewsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)
        title_menu.text = getString(R.string.title_news_deposit)
        btn_ic_back.setOnClickListener { finish() }
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, NewsFragment2()).commit()
        }
    }
}
