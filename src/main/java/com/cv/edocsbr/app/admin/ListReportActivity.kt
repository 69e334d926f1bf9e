/*
 * Shows a report page in a WebView on a screen whose drawer is locked closed. Each resume rebuilds
 * the user, wires the back button and checks connectivity. When offline, a status panel shows the
 * no-internet text. Otherwise init hides the panel and loads the report URL. Links ending in
 * listed document or image extensions go to an external viewer, and every other link loads in the
 * same WebView.
 */
package com.cv.edocsbr.app.admin

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.module.CustomNavigationBottom
import com.cv.edocsbr.app.library.service.BaseURL
import com.cv.edocsbr.app.library.service.ConnectionServices
import com.cv.edocsbr.app.library.utils.User

import kotlinx.android.synthetic.main.activity_list_report.*

class ListReportActivity : androidx.appcompat.app.AppCompatActivity() {
    private var user: User?= null
    private val iService = ConnectionServices()
    // Built once per activity instance by appending "report" to the shared base URL.
    private var urlReport : String = BaseURL().baseurl+"report"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_report)
        // Locked closed, so the user cannot swipe the drawer open. onBackPressed only closes it if
        // code opens it directly.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun onResume() {
        super.onResume()

        user = User(this)
        // ตั้งค่า header menu
        btn_ic_back.setOnClickListener {
            finish()
        }

        // Runs on every resume, so coming back to this screen checks connectivity again and
        // reloads the report from its first page.
        checkInternetAlert()
    }

    // bottom navigation menu
    fun customClickBottom(v: View){
        CustomNavigationBottom(this,v.id)
    }

    private fun checkInternetAlert(){
        if (!iService.isInternetConnected(this)){
            val text = resources.getString(R.string.no_internet)
            show_status(true,text )
        }else{
            init()
        }

    }
    // On reload, an offline device goes to checkInternetAlert, which checks connectivity once more
    // before showing the status panel.
    private fun checkInternet(){
        // reload
        if (!iService.isInternetConnected(this)){
            checkInternetAlert()
        }else{
            init()
        }
    }

    // The text is written only when showing the panel. Hiding leaves the old text in place, so the
    // empty default is never displayed.
    private fun show_status(is_show: Boolean, text: String = ""){
        if (is_show){
            show_status.visibility = View.VISIBLE
            text_status.text = text
        }else{
            show_status.visibility = View.GONE
        }
    }

    private fun init(){
        show_status(false)
        web_view.settings.javaScriptEnabled = true
        web_view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                Log.e("urlurlurl", url)
                // The match is a case-sensitive suffix check on the whole URL. For example,
                // "a/b.pdf" opens externally, but "a/b.pdf?x=1" or "a/b.PDF" loads in the WebView.
                if (url.endsWith(".pdf")||url.endsWith(".png")||url.endsWith(".jpg")||url.endsWith(".docx")||url.endsWith(".doc")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // Shown when no installed app handles ACTION_VIEW for this URI, so the
                        // exception does not end the activity.
                        Toast.makeText(this@ListReportActivity, "ไม่พบแอปสำหรับเปิดไฟล์นี้", Toast.LENGTH_LONG).show()
                    }
                } else {
                    web_view.loadUrl(url)
                }
                // Returning true tells the WebView the app has handled the navigation, which is
                // why the else branch must call loadUrl itself.
                return true
            }
            override fun onPageFinished(view: WebView, url: String) {
            }
        }
        web_view.loadUrl(urlReport)
    }

    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }
}
