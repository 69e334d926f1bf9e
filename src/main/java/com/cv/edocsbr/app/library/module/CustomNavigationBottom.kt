/*
 * Handles bottom-bar taps by switching between the home screen and the full menu screen. It starts
 * the target activity with a fade transition, then finishes the current one, so these screens
 * replace each other instead of stacking. Each check compares the context's simple class name with
 * a string, so a tap on the tab for the screen already shown does nothing.
 */
package com.cv.edocsbr.app.library.module

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cv.edocsbr.app.MainActivity
import com.cv.edocsbr.app.MenuAllActivity
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.utils.User

class CustomNavigationBottom {
    constructor(context: Context, id: Int) {
        // The User instance is discarded at once; only its constructor runs, with this context.
        User(context)

        when (id) {
            R.id.btm_nav_check -> {
                if (context.javaClass.simpleName != "MainActivity") {
                    // The cast below requires the context to be an Activity; otherwise it throws
                    // ClassCastException.
                    val intent = Intent(context, MainActivity::class.java)
                    context.startActivity(intent)
                    (context as Activity).overridePendingTransition(R.anim.fade_stay, R.anim.fade_stay)
                    if (context.javaClass.simpleName != "MainActivity") {
                        context.finish()
                    }
                }
            }
            R.id.btm_nav_menu -> {
                if (context.javaClass.simpleName != "MenuAllActivity") {
                    val intent = Intent(context, MenuAllActivity::class.java)
                    context.startActivity(intent)
                    (context as Activity).overridePendingTransition(R.anim.fade_stay, R.anim.fade_stay)
                    if (context.javaClass.simpleName != "MenuAllActivity") {
                        // Finishing the caller keeps Back from returning to the screen just left.
                        context.finish()
                    }
                }
            }
        }

    }
}
