/*
 * Shows a full-screen menu, either a login prompt or a set of entries chosen by the user's role,
 * and sends each tap to another screen. onCreate loads the stored User, lets checkLogin pick the
 * visible panels from the login state and user class, then wires every entry in setClickMenu and
 * the logout button in setLogOut. The shared user field is read by the click handlers when they
 * are tapped, so they follow whatever checkLogin last loaded. Logging out notifies the server,
 * clears local user data and restarts at the splash screen. Closing the menu finishes the activity
 * with a slide-down exit animation.
 */
package com.cv.edocsbr.app

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout

import com.cv.edocsbr.app.admin.ListActivity
import com.cv.edocsbr.app.admin.ListReportActivity
import com.cv.edocsbr.app.contactus.ContactCityActivity
import com.cv.edocsbr.app.contactus.ContactusOtpActivity
import com.cv.edocsbr.app.contactus.FollowContactusActivity
import com.cv.edocsbr.app.follow.FollowActivity
import com.cv.edocsbr.app.library.module.CustomNavigationBottom
import com.cv.edocsbr.app.library.service.HttpService
import com.cv.edocsbr.app.library.utils.User
import com.cv.edocsbr.app.main.LoginActivity
import com.cv.edocsbr.app.news.NewsFragmentActivity
import com.cv.edocsbr.app.setting.SettingActivity
import com.cv.edocsbr.app.webview.WebViewActivity
import com.facebook.login.LoginManager

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MenuAllActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener is attached and reassigned by checkLogin, so every
     * handler reads the most recently loaded instance.
     */
    private lateinit var user: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_all)
        // Locking the drawer closed stops it from being opened by a swipe.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        )

        user = User(this)

        // Visibility is set before the listeners are wired, but the order is not critical: each
        // gated handler checks user.logInState again when tapped.
        checkLogin()
        setClickMenu()
        setLogOut()
    }

    override fun onBackPressed() {
        // With nothing else to pop, super finishes the activity; closeMenu then applies the
        // slide-down exit, so the back button and the close icon leave the same way.
        super.onBackPressed()
        closeMenu()
    }

    private fun checkLogin() {
        // A fresh User is read so that, when logout calls this after clearUserData, the panels
        // reflect the cleared data rather than the old object.
        user = User(this)
        if (user.logInState) {
            findViewById<LinearLayout>(R.id.before_log_in).visibility = View.GONE
            findViewById<LinearLayout>(R.id.after_log_in).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_fullname).text = user.userFullname
            // Role dispatch: "member" and "0" get the general menu, "nayok" gets the admin panel
            // with its own list entries, and any other class falls to the work-group admin panel.
            when (user.userClass) {
                "member", "0" -> { // ประชาชน
                    findViewById<LinearLayout>(R.id.showForAdmin).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.showForGeneral).visibility = View.VISIBLE
                }
                "nayok" -> { // นายก
                    findViewById<LinearLayout>(R.id.showForAdmin).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.showForGeneral).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.contact_dev).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.contactus_menu).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.contactus_follow_menu).visibility = View.GONE

                    // ซ่อนเมนูแอดมิน
                    findViewById<LinearLayout>(R.id.patient_admin_menu).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ambulance_admin_menu).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.physical_admin_menu).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.material_admin_menu).visibility = View.GONE

                    // แสดงเมนูนายก
                    findViewById<LinearLayout>(R.id.material_nayok_menu).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.physical_nayok_menu).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ambulance_nayok_menu).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.textUserClass).text = "สำหรับนายก"
                }
                else -> { // กลุมงาน
                    // Work-group users keep the admin and nayok list entries at whatever
                    // visibility the layout gives them, since this branch does not touch them.
                    findViewById<LinearLayout>(R.id.showForAdmin).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.showForGeneral).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.contact_dev).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.contactus_menu).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.contactus_follow_menu).visibility = View.GONE
                }
            }

        } else {
            // Logged out, only the two top-level panels are toggled; role-specific views keep
            // their layout visibility.
            findViewById<LinearLayout>(R.id.after_log_in).visibility = View.GONE
            findViewById<LinearLayout>(R.id.before_log_in).visibility = View.VISIBLE
        }
    }

    private fun setLogOut(){
        findViewById<TextView>(R.id.logout_button).setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("ยืนยันการออกจากระบบ?")
            // The toast uses applicationContext because logout() has already finished this
            // activity when the toast is shown.
            builder.setPositiveButton("ยืนยัน") { _, _ ->
                logout()
                Toast.makeText(
                    applicationContext, "ออกจากระบบแล้ว", Toast.LENGTH_SHORT
                ).show()
            }
            builder.setNegativeButton("ยกเลิก") { di, _ ->
                di.dismiss()
            }
            builder.show()
        }
    }

    fun logout(){
        // The server logout is started first and runs in the background; local data is cleared
        // without waiting for its result.
        setWebLogout()
        // Only users whose login type is "fb" also have the LoginManager session ended; every
        // other type skips this step.
        if (user.logInType=="fb"){
            LoginManager.getInstance().logOut()
        }
        // Clearing must come before checkLogin, which reloads User from storage to refresh the
        // panels.
        user.clearUserData()
        checkLogin()
        // Routing through the splash screen restarts the app flow with the cleared user, and
        // finish removes this menu from the back stack.
        startActivity(Intent(this, SplashScreenActivity::class.java))
        finish()
    }

    fun setWebLogout(){
        val service = HttpService("logout","")
        // doAsync runs execute() off the main thread, and uiThread posts the result back, where it
        // is only logged and never shown to the user.
        doAsync {
            val result = service.execute()
            uiThread {
                Log.e("web logout", result)
            }
        }
    }

    private fun setClickMenu(){

        // The close icon and both home entries just leave the menu, returning to the screen
        // underneath.
        findViewById<ImageView>(R.id.close_view).setOnClickListener{
            closeMenu()
        }
        findViewById<TextView>(R.id.menu_login).setOnClickListener{
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.menu_register).setOnClickListener{
            // Registration opens WebViewActivity with the "register" value in the "menu" extra.
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("menu","register")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.home_admin_menu).setOnClickListener{
            closeMenu()
        }
        // Logged-out users go to LoginActivity with no redirect extra; in both branches this menu
        // finishes.
        findViewById<LinearLayout>(R.id.patient_admin_menu).setOnClickListener{
            if(user.logInState){
                val intent = Intent(this, PatientActivity::class.java)
                startActivity(intent)
                finish()
            }else{
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
        findViewById<LinearLayout>(R.id.ambulance_admin_menu).setOnClickListener{
            // All three admin entries open ListActivity, and the "menu" extra alone selects which
            // list it shows.
            val intent = Intent(this, ListActivity::class.java)
            intent.putExtra("menu","ambulance")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.physical_admin_menu).setOnClickListener{
            val intent = Intent(this, ListActivity::class.java)
            intent.putExtra("menu","physical")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.material_admin_menu).setOnClickListener{
            val intent = Intent(this, ListActivity::class.java)
            intent.putExtra("menu","material")
            startActivity(intent)
        }

        // Nayok entries send the same extras as the admin ones, so both roles reach the same three
        // lists.
        findViewById<LinearLayout>(R.id.material_nayok_menu).setOnClickListener{
            val intent = Intent(this, ListActivity::class.java)
            intent.putExtra("menu","material")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.physical_nayok_menu).setOnClickListener{
            val intent = Intent(this, ListActivity::class.java)
            intent.putExtra("menu","physical")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.ambulance_nayok_menu).setOnClickListener{
            val intent = Intent(this, ListActivity::class.java)
            intent.putExtra("menu","ambulance")
            startActivity(intent)
        }

        findViewById<LinearLayout>(R.id.report_admin_menu).setOnClickListener{
            val intent = Intent(this, ListReportActivity::class.java)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.setting_admin_menu).setOnClickListener{
            // On the login path the "redirect" extra carries the target's name for LoginActivity;
            // this menu finishes only on that path and stays open when Settings opens directly.
            if(user.logInState){
                val intent = Intent(this, SettingActivity::class.java)
                startActivity(intent)
            }else{
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("redirect", "SettingActivity")
                startActivity(intent)
                finish()
            }
        }
        findViewById<LinearLayout>(R.id.home_menu).setOnClickListener{
            closeMenu()
        }
        findViewById<LinearLayout>(R.id.setting_menu).setOnClickListener{
            if(user.logInState){
                val intent = Intent(this, SettingActivity::class.java)
                startActivity(intent)
            }else{
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("redirect", "SettingActivity")
                startActivity(intent)
                finish()
            }
        }
        findViewById<LinearLayout>(R.id.news_menu).setOnClickListener{
            val intent = Intent(this, NewsFragmentActivity::class.java)
            // A start_position of 0 is passed to NewsFragmentActivity as the starting position.
            intent.putExtra("start_position", 0)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.patient_menu).setOnClickListener{
            if(user.logInState){
                val intent = Intent(this, PatientActivity::class.java)
                startActivity(intent)
                finish()
            }else{
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
        findViewById<LinearLayout>(R.id.ambulance_menu).setOnClickListener{
            // Service requests open in WebViewActivity, with the "menu" extra choosing the page;
            // logged in or not, this menu finishes after starting the next screen.
            if(user.logInState){
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("menu","serviceAmbulance")
                startActivity(intent)
                finish()
            }else{
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }

        }
        findViewById<LinearLayout>(R.id.physical_menu).setOnClickListener{
            if(user.logInState){
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("menu","servicePhysical")
                startActivity(intent)
                finish()
            }else{
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }

        }
        findViewById<LinearLayout>(R.id.material_menu).setOnClickListener{
            if(user.logInState){
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("menu","serviceMaterial")
                startActivity(intent)
                finish()
            }else{
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }

        }

        findViewById<LinearLayout>(R.id.return_menu).setOnClickListener{
            if(user.logInState){
                // Only a userClass exactly equal to "member" may open the status list; any other
                // logged-in class, including "0", gets the no-permission toast and stays here.
                if(user.userClass != "member"){
                    Toast.makeText(applicationContext, getString(R.string.no_permission), Toast.LENGTH_SHORT).show()
                } else{
                    val intent = Intent(this, FollowActivity::class.java)
                    intent.putExtra("menu", "returnStatus")
                    startActivity(intent)
                }
            }else{
                // Unlike the service entries above, these login paths leave this activity open
                // underneath.
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            }

        }
        findViewById<LinearLayout>(R.id.follow_status_menu).setOnClickListener{
            if(user.logInState){
                if(user.userClass != "member"){
                    Toast.makeText(applicationContext, getString(R.string.no_permission), Toast.LENGTH_SHORT).show()
                }else{
                    val intent = Intent(this, FollowActivity::class.java)
                    intent.putExtra("menu", "serviceStatus")
                    startActivity(intent)
                }
            }else{
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            }

        }
        findViewById<LinearLayout>(R.id.call_emergency_menu).setOnClickListener{
            // ACTION_DIAL only fills in the dialer and lets the user place the call, so no call
            // permission is needed.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:1669"))
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.web_krc_menu).setOnClickListener{
            // ACTION_VIEW hands the web address to whichever installed app handles links.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.municipality.example/"))
            startActivity(intent)
        }

        findViewById<LinearLayout>(R.id.contactus_menu).setOnClickListener{
            if(user.logInState){
                val intent = Intent(this, ContactusOtpActivity::class.java)
                startActivity(intent)
            }else{
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("redirect", "ContactusOtpActivity")
                startActivity(intent)
            }
            // finish runs after either branch, so the menu closes whether the user goes to the
            // contact form or to login first.
            finish()
        }

        findViewById<LinearLayout>(R.id.contactus_follow_menu).setOnClickListener{
            if(user.logInState){
                val intent = Intent(this, FollowContactusActivity::class.java)
                startActivity(intent)
            }else{
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("redirect", "FollowContactusActivity")
                startActivity(intent)
            }
            // Same shape as the contact entry: logged-out users are sent to login with the follow
            // screen named in "redirect", and the menu finishes either way.
            finish()
        }

        findViewById<LinearLayout>(R.id.contact_dev).setOnClickListener{
            val intent = Intent(this, ContactCityActivity::class.java)
            startActivity(intent)
        }

        // Flags of 0 request only the basic package info; the version label is set here because
        // this method runs once from onCreate.
        val pInfo : PackageInfo = packageManager.getPackageInfo(packageName, 0)
        val version = pInfo.versionName
        findViewById<TextView>(R.id.text_version).text = "V $version"

        findViewById<ImageView>(R.id.logo_cv).setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.developer.example/"))
            startActivity(intent)
        }
    }

    fun closeMenu(){
        // overridePendingTransition must come right after finish to apply to this exit: the screen
        // underneath uses the stay animation while this one slides down.
        finish()
        overridePendingTransition(R.anim.stay, R.anim.push_out_to_bottom)
    }

    fun customClickBottom(v:View){
        // Takes the tapped view, matching the android:onClick handler signature, and passes this
        // activity and that view's id to CustomNavigationBottom.
        CustomNavigationBottom(this, v.id)
    }

}
