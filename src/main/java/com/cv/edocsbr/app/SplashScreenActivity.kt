/*
 * Routes launch straight to MainActivity without showing any layout of its own.
 */
package com.cv.edocsbr.app

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher: opens the home screen and steps aside, so back from home leaves the app.
 */
class SplashScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity::class.java))
        // Called right after startActivity, it removes this screen from the back stack.
        finish()
    }
}
