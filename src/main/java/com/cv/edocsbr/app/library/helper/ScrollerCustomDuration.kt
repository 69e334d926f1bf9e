/*
 * Scroller that multiplies the duration of every startScroll call by a settable factor, so a view
 * using it scrolls slower or faster.
 */
package com.cv.edocsbr.app.library.helper

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

class ScrollerCustomDuration : Scroller {

    /**
     * At the default of 1.0, durations are unchanged.
     */
    private var mScrollFactor = 1.0

    constructor(context: Context) : super(context)

    constructor(context: Context, interpolator: Interpolator) : super(context, interpolator)

    constructor(context: Context, interpolator: Interpolator, flywheel: Boolean) : super(context, interpolator, flywheel)

    fun setScrollDurationFactor(scrollFactor: Double) {
        mScrollFactor = scrollFactor
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // For example, a duration of 250 with factor 2.0 becomes 500. The result is cut toward
        // zero, so 251 with factor 0.5 becomes 125.
        super.startScroll(startX, startY, dx, dy, (duration * mScrollFactor).toInt())
    }
}
