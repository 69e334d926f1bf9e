/*
 * ViewPager whose touch paging stays off until setSwipePagingEnabled(true) is called. While it is
 * locked, both touch hooks return false, so no drag is intercepted or consumed.
 */
package com.cv.edocsbr.app.library.helper

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class SwipeLockableViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    /**
     * Starts out false, so a newly inflated pager ignores swipes.
     */
    private var swipeEnabled: Boolean = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (this.swipeEnabled) {
            super.onTouchEvent(event)
        } else false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (this.swipeEnabled) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    /**
     * Only touch handling checks this flag; the page-changing methods are not overridden.
     */
    fun setSwipePagingEnabled(swipeEnabled: Boolean) {
        this.swipeEnabled = swipeEnabled
    }
}
