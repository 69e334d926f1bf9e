/*
 * Answers a single connectivity question from ConnectivityManager's deprecated activeNetworkInfo.
 * The annotation only silences that deprecation warning.
 */
package com.cv.edocsbr.app.library.service

import android.content.Context
import android.net.ConnectivityManager

class ConnectionServices {

    /**
     * True only while the active network is connected; no active network counts as offline.
     */
    @Suppress("DEPRECATION")
    fun isInternetConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }
}
