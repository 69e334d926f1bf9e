/*
 * Opens the screen that matches a navigation-drawer item id by starting its activity from the
 * given context. Ids outside the five listed match no branch and open nothing. The current screen
 * stays open beneath the new one.
 */
package com.cv.edocsbr.app.library.module

import android.content.Context
import android.content.Intent
import com.cv.edocsbr.app.MainActivity
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.contact.ContactActivity
import com.cv.edocsbr.app.events.EventsActivity
import com.cv.edocsbr.app.gallery.GalleryActivity
import com.cv.edocsbr.app.news.NewsActivity

class CustomNavigation {

    /**
     * All work runs in the constructor, so creating an instance performs the navigation. The
     * object keeps no state afterwards.
     */
    constructor(context: Context, id: Int) {
        when (id) {
            R.id.nav_calendar -> context.startActivity(Intent(context, EventsActivity::class.java))
            R.id.nav_contact -> context.startActivity(Intent(context, ContactActivity::class.java))
            R.id.nav_gallery -> context.startActivity(Intent(context, GalleryActivity::class.java))
            R.id.nav_home -> context.startActivity(Intent(context, MainActivity::class.java))
            R.id.nav_news -> context.startActivity(Intent(context, NewsActivity::class.java))
        }
    }
}
