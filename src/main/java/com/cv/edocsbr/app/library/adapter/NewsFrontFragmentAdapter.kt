package com.cv.edocsbr.app.library.adapter

import android.content.Context
import com.cv.edocsbr.app.R

/**
 * The home screen's horizontal strip of news cards: NewsFragmentAdapter with a fixed-width card.
 */
class NewsFrontFragmentAdapter(parent_view: Context, fn_detail: String) : NewsFragmentAdapter(parent_view, fn_detail, R.layout.list_news_front)
