/*
 * Builds the app's home screen. On first creation it opens the login web page on top, configures
 * shared preferences and the current User, then afterCheckVersion wires every section of the
 * screen. The banner, announcement ticker and notice badge each send a request through HttpService
 * on a background thread with doAsync, then apply the reply on the UI thread; an empty or "[]"
 * reply hides the view or shows default text instead. A banner reply also starts a Timer that
 * posts the update Runnable through the main-thread Handler to advance the pager, and onDestroy
 * cancels that Timer. The service icons check login state and user class before opening a web view
 * or follow screen, and a two-tab pager shows news fragments.
 */
package com.cv.edocsbr.app

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.cv.edocsbr.app.follow.FollowActivity
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.Object.ShowListObject
import com.cv.edocsbr.app.library.adapter.BannerAdapter
import com.cv.edocsbr.app.library.helper.SwipeLockableViewPager
import com.cv.edocsbr.app.library.module.CustomNavigation
import com.cv.edocsbr.app.library.module.CustomNavigationBottom
import com.cv.edocsbr.app.library.service.HttpService
import com.cv.edocsbr.app.library.service.JSArrayObject
import com.cv.edocsbr.app.library.utils.User
import com.cv.edocsbr.app.main.LoginActivity
import com.cv.edocsbr.app.main.fragment.NewsFrontFragment
import com.cv.edocsbr.app.news.NewsFragmentActivity
import com.cv.edocsbr.app.notice.NoticeActivity
import com.cv.edocsbr.app.webview.WebViewActivity
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * Acts as the NavigationView's item listener, while onCreate locks the drawer closed against user
 * swipes.
 */
@Suppress("DEPRECATION")
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    private var mSectionsPagerAdapterActivity: SectionsPagerAdapterActivity? = null
    /**
     * Assigned by setup_progress at the start of afterCheckVersion; calling showProgress before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var loadingDialog: ProgressDialog

    /**
     * Service method name that setupBanner passes to HttpService.
     */
    private var bannerFunction = "bannerList"
    /**
     * Replaced as a whole by updateBanner with the parsed reply list. It is nullable because
     * JSArrayObject.JSObject is assigned to it directly.
     */
    private var bannerList: ArrayList<String>? = ArrayList()
    /**
     * Built when the activity object is constructed, before onCreate. setupBanner clears it and
     * updateBanner refills it.
     */
    private var bannerAdapter = BannerAdapter(this)
    private val bannerMaxRows = 10
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the activity, which
     * is the main thread. Runnables posted from the Timer thread therefore run where views may be
     * touched.
     */
    private val handler = Handler()
    /**
     * Runs its TimerTasks on its own background thread. Once onDestroy cancels it, any further
     * schedule call on it throws IllegalStateException.
     */
    private var timer = Timer()
    /**
     * Index of the next banner page that update will show. It wraps to 0 when it reaches the
     * adapter count.
     */
    private var currentPage = 0
    /**
     * Used only by setupAnnounce; getNotice and setupBanner serialise with the separate gson
     * field.
     */
    private var gSon = Gson()

    /**
     * Steps run in a fixed order: layout, drawer lock and listener, Prefs, then user, then
     * afterCheckVersion. User must be set first because getNotice and the icon listeners read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val mContext = this
        // Launched before super.onCreate on the first creation only, not on recreation after a
        // configuration change. The WebViewActivity opens on top while this activity still
        // finishes its own setup underneath.
        if (savedInstanceState == null) {
            startActivity(Intent(mContext, WebViewActivity::class.java).apply {
                putExtra("menu", "loginPage")
            })
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // LOCK_MODE_LOCKED_CLOSED stops swipe gestures from opening the drawer.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        // Builds the preferences store under a file named after the package, with default shared
        // preferences enabled, before anything else in this activity can read it.
        Prefs.Builder()
                .setContext(mContext)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(packageName)
                .setUseDefaultSharedPreference(true)
                .build()
        user = User(mContext)
        afterCheckVersion()

    }


    /**
     * Cancelling the Timer stops its thread from posting further banner slides once the activity
     * is gone.
     */
    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    /**
     * Builds the two-tab news pager and keeps the moreGallery link aimed at whichever tab is
     * selected.
     */
    private fun setupNews() {
        val sfm = supportFragmentManager
        // Create the adapter that will return a fragment for each of the two
        // tabs of the activity.
        mSectionsPagerAdapterActivity = SectionsPagerAdapterActivity(sfm)
        // Set up the ViewPager with the sections adapter.
        findViewById<SwipeLockableViewPager>(R.id.containerActivity).adapter = mSectionsPagerAdapterActivity
        // With paging swipes disabled, pages change only through the tab strip.
        findViewById<SwipeLockableViewPager>(R.id.containerActivity).setSwipePagingEnabled(false)


        // Creates one tab for each adapter page, titled by getPageTitle.
        findViewById<TabLayout>(R.id.tabsActivity).setupWithViewPager(findViewById(R.id.containerActivity))
        // Each tab change rebinds moreGallery: tab 0 opens NewsFragmentActivity at start_position
        // 0, and any other tab opens it at 1.
        findViewById<TabLayout>(R.id.tabsActivity).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tabsActivity.selectedTabPosition == 0) {
                    findViewById<TextView>(R.id.moreGallery).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            startActivity(Intent(this@MainActivity, NewsFragmentActivity::class.java).apply { putExtra("start_position", 0) })
                        }
                    })
                } else {
                    findViewById<TextView>(R.id.moreGallery).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            startActivity(Intent(this@MainActivity, NewsFragmentActivity::class.java).apply { putExtra("start_position", 1) })
                        }
                    })
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        // Default binding for the first tab. The listener above is added after the tabs are set
        // up, so it only reacts to later changes.
        this.moreGallery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@MainActivity, NewsFragmentActivity::class.java).apply { putExtra("start_position", 0) })
            }
        })

    }


    /**
     * The dialog is created first so that loadingDialog is initialised. The three network calls
     * return at once, and their replies arrive after this method ends, in no fixed order.
     */
    private fun afterCheckVersion() {

        // set up loading dialog
        setup_progress()
        // call services
        subscribe()
        setTintMenuBottom()
        setupBanner()
        setupAnnounce()
        setupIcon()

        getNotice()

        setupNews()
    }

    /**
     * Sends the user's id to notiCount. A non-empty reply goes to checkHaveNotice, which draws the
     * badge.
     */
    private fun getNotice() {
        val obj = GsonObject()
        obj.uid = user.getUserId()
        val json_arg = gson.toJson(obj)
        val method = "notiCount"
        val task = HttpService(method, json_arg)
        doAsync {
            val data = task.execute()
            uiThread {
                // On an empty reply the badge is hidden, and the imgNoti and countNoti click
                // listeners are never attached, because only checkHaveNotice sets them.
                if (data.isNotEmpty() && data != "[]") {
                    checkHaveNotice(data)
                } else {
                    findViewById<TextView>(R.id.countNoti).visibility=View.GONE
                }
            }
        }

    }

    /**
     * Expects a JSON object with countNoti. For example, {"countNoti":3} shows a grey "3", while 0
     * or below hides the badge. A missing key throws JSONException and a non-numeric value throws
     * NumberFormatException.
     */
    fun checkHaveNotice(data: String) {
        val json = JSONObject(data)
        val count = Integer.parseInt(json.get("countNoti").toString())
        if(count > 0){
            findViewById<TextView>(R.id.countNoti).visibility=View.VISIBLE
            findViewById<TextView>(R.id.countNoti).text= count.toString()
            findViewById<TextView>(R.id.countNoti).setTextColor(Color.parseColor("#bdbdbd"))
        }else {
            findViewById<TextView>(R.id.countNoti).visibility=View.GONE
        }
        // Both the icon and the badge open NoticeActivity.
        findViewById<ImageView>(R.id.imgNoti).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@MainActivity, NoticeActivity::class.java))
            }
        })
        findViewById<TextView>(R.id.countNoti).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@MainActivity, NoticeActivity::class.java))
            }
        })
    }

    /**
     * INVISIBLE keeps the banner's layout space while the request runs. An empty reply collapses
     * it with GONE. Clearing the adapter first keeps a repeat call from stacking old entries.
     */
    private fun setupBanner() {
        bannerAdapter.clearDataArray()
        banner.visibility = View.INVISIBLE
        val obj = GsonObject()
        obj.start = 0 // start position
        obj.rows = bannerMaxRows // max return row
        val json_arg = gson.toJson(obj)
        val method = bannerFunction
        val task = HttpService(method, json_arg)
        doAsync {
            val data = task.execute()
            uiThread {
                if (data.isNotEmpty() && data != "[]") {
                    updateBanner(data)
                } else {
                    banner.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Shows the banner, appends the parsed list to the adapter cleared by setupBanner, links the
     * dot tabs, attaches the adapter and starts the slideshow.
     */
    fun updateBanner(data: String) {
        banner.visibility = View.VISIBLE

        bannerList = JSArrayObject(data).JSObject
        // The !! throws if JSObject is null.
        bannerAdapter.addDataArray(bannerList!!)

        val tabLayout: TabLayout = findViewById<TabLayout>(R.id.tabDots)
        // autoRefresh true makes the dots rebuild whenever the pager's adapter or data changes,
        // which covers the adapter assigned on the next line.
        tabLayout.setupWithViewPager(pager_hilight, true)
        pager_hilight.adapter = bannerAdapter
        startSlide()
    }

    /**
     * The first slide comes 3000 ms after this call, then one every 8000 ms. The task only posts
     * update to the main handler, because the pager may not be touched from the Timer thread. Each
     * call schedules one more task on the same Timer.
     */
    private fun startSlide() {

        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post(update)
            }
        }, 3000, 8000)

    }

    /**
     * Shows currentPage and then increments it. With 3 banners it shows 0, 1 and 2; then
     * currentPage equals 3, the count, so it resets to 0.
     */
    internal val update: Runnable = Runnable {
        if (currentPage == bannerAdapter.count) {
            currentPage = 0
        }
        pager_hilight.setCurrentItem(currentPage++, true)
    }

    /**
     * Asks messageList for up to 10 rows; an empty reply leaves the default announcement text.
     */
    private fun setupAnnounce() {
        val obj = GsonObject()
        obj.start = 0 // start position
        obj.rows = 10 // max return row
        val json_arg = gSon.toJson(obj)
        val method = "messageList"
        val task = HttpService(method, json_arg)
        doAsync {
            val data = task.execute()
            uiThread {
                if (data.isNotEmpty() && data != "[]") {
                    // convert gson array
                    updateAnnounce(data)
                } else {
                    announce.text = getString(R.string.announce_default)
                }
            }
        }
    }

    /**
     * Parses each array element as a JSON object and joins the descriptions, each followed by a
     * space. For example, descriptions "A" and "B" give "A B ". Every element must carry an
     * integer id and a description.
     */
    fun updateAnnounce(data: String) {

        val alist = JSArrayObject(data).JSObject
        var announceMessage = ""
        for (i in 0 until alist!!.size) {
            val ar = alist.get(i)
            val parser = JsonParser()
            val jsonTree = parser.parse(ar)
            // The cast throws ClassCastException if an element is not a JSON object.
            val jsonObject = jsonTree as JsonObject
            val list = ShowListObject()
            //do show list processing
            // message id
            list.id = jsonObject.get("id").asInt
            // message description
            list.description = jsonObject.get("description").asString

            announceMessage = announceMessage + list.description
            announceMessage = announceMessage + " "
        }
        // setup announce textview
        announce.text = announceMessage
        // Focus and the selected state let a marquee-ellipsized TextView scroll the joined text.
        announce.requestFocus()
        announce.setSelected(true)
    }

    /**
     * Icons 1, 2, 3, 5 and 6 share one rule. A logged-out user goes to LoginActivity, a logged-in
     * user whose class is not "member" gets a no-permission toast, and a member opens the target
     * screen with its menu extra.
     */
    private fun setupIcon() {
        icon_main_1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(user.getLogInState()){
                    if (user.getUserClass() != "member") {
                        Toast.makeText(applicationContext, getString(R.string.no_permission), Toast.LENGTH_SHORT).show()
                    } else {
                        startActivity(Intent(this@MainActivity, WebViewActivity::class.java).apply {
                            putExtra("menu", "serviceAmbulance")
                        })
                    }
                }else{
                    startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                }
            }
        })

        icon_main_2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(user.getLogInState()){
                    if (user.getUserClass() != "member") {
                        Toast.makeText(applicationContext, getString(R.string.no_permission), Toast.LENGTH_SHORT).show()
                    } else {
                        startActivity(Intent(this@MainActivity, WebViewActivity::class.java).apply {
                            putExtra("menu", "servicePhysical")
                        })
                    }
                }else{
                    startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                }
            }
        })
        icon_main_3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(user.getLogInState()){
                    if (user.getUserClass() != "member") {
                        Toast.makeText(applicationContext, getString(R.string.no_permission), Toast.LENGTH_SHORT).show()
                    } else {
                        startActivity(Intent(this@MainActivity, WebViewActivity::class.java).apply {
                            putExtra("menu", "serviceMaterial")
                        })

                    }
                }else{
                    startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                }
            }
        })

        icon_main_4.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "1669"))
                startActivity(intent)
            }
        })

        icon_main_5.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(user.getLogInState()){
                    if (user.getUserClass() != "member") {
                        Toast.makeText(applicationContext, getString(R.string.no_permission), Toast.LENGTH_SHORT).show()
                    } else {
                        // Icons 5 and 6 open FollowActivity instead of WebViewActivity.
                        startActivity(Intent(this@MainActivity, FollowActivity::class.java).apply {
                            putExtra("menu", "returnStatus")
                        })
                    }
                }else{
                    startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                }
            }
        })

        icon_main_6.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(user.getLogInState()){
                if (user.getUserClass() != "member") {
                        Toast.makeText(applicationContext, getString(R.string.no_permission), Toast.LENGTH_SHORT).show()
                    } else {
                        startActivity(Intent(this@MainActivity, FollowActivity::class.java).apply {
                            putExtra("menu", "serviceStatus")
                        })
                    }

                }else{
                    startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                }
            }
        })


        ic_menu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@MainActivity, MenuAllActivity::class.java)
                startActivity(intent)
                // Called right after startActivity so the pull-in animation applies to this
                // transition.
                overridePendingTransition(R.anim.pull_in_to_top, R.anim.stay)
            }
        })
    }

    /**
     * resources.getColor(int) is deprecated; the class-level DEPRECATION suppression covers it.
     */
    private fun setTintMenuBottom() {
        text_btm_nav_check.setTextColor(resources.getColor(R.color.btm_tint)) //your text color

    }

    /**
     * Public with a single View parameter, the signature an XML android:onClick handler requires.
     * It passes the tapped view's id to CustomNavigationBottom.
     */
    @Suppress("UNUSED_PARAMETER")
    fun customClickBottom(v: View) {
        CustomNavigationBottom(this, v.id)
    }

    /**
     * finishAffinity finishes this activity and those below it in the task with the same affinity,
     * so Back leaves the app instead of returning to an earlier screen.
     */
    override fun onBackPressed() {
        finishAffinity()
    }

    /**
     * Hands the item id to CustomNavigation, closes the drawer and returns true so the item shows
     * as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        CustomNavigation(this, item.itemId)

        if (this.javaClass.simpleName != "MainActivity") {
            finish()
        }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Subscribes to a topic named after the package plus four fixed topics. Each call returns a
     * Task without waiting for it to finish.
     */
    fun subscribe() {
        val packageName = applicationContext.packageName.toString()
        FirebaseMessaging.getInstance().subscribeToTopic(packageName)
        FirebaseMessaging.getInstance().subscribeToTopic("version")
        FirebaseMessaging.getInstance().subscribeToTopic("news")
        FirebaseMessaging.getInstance().subscribeToTopic("gallery")
        FirebaseMessaging.getInstance().subscribeToTopic("activity")
    }

    /**
     * Builds an indeterminate spinner that only showProgress(false) can dismiss.
     */
    private fun setup_progress() {
        loadingDialog = ProgressDialog(this)
        loadingDialog.setCancelable(false) // disable dismiss by tapping outside of the dialog
        loadingDialog.setMessage("กรุณารอสักครู่... ")
        loadingDialog.setIndeterminate(true)
    }

    private fun showProgress(boo: Boolean) {
        if (boo) {
            loadingDialog.show()
        } else {
            loadingDialog.dismiss()
        }
    }

    /**
     * Declared inner so getString resolves against the activity's resources.
     */
    @Suppress("DEPRECATION")
    inner class SectionsPagerAdapterActivity(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Page 0 loads news with argument "2" and page 1 with "3". Any other position falls back
         * to "2", though getCount limits positions to 0 and 1.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {

                0 -> NewsFrontFragment("2")
                1 -> NewsFrontFragment("3")
                else -> NewsFrontFragment("2")


            }

        }

        override fun getCount(): Int {
            return 2
        }

        /**
         * Gives titles for pages 0 and 1 and returns null for any other position.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return getString(R.string.title_tab_news1)
                1 -> return getString(R.string.title_tab_news2)

            }
            return null
        }
    }

    /**
     * Set in onCreate before afterCheckVersion runs; every later use of user relies on that order.
     */
    private lateinit var user: User
    private var gsobj = GsonObject()
    /**
     * Serialises the GsonObject requests in getNotice and setupBanner.
     */
    private var gson = Gson()
    private var json = ""
    private var jo: JsonObject? = null
    private var tmp_year: Int = 0
    private var tmp_month: Int = 0
    private var tmp_day: Int = 0
    private var follower_id = ""
    private var alistCate = java.util.ArrayList<String>()
    private var catelist = java.util.ArrayList<String>()
    private var cateid = java.util.ArrayList<String>()
    private var device_choose = ""
    private var sys = 120
    private var dia = 80
    private var pulse = 80
    private var select_date = ""
    private var select_time = ""
    private var description = ""
    private var check_start_date = ""
    private var check_start_time = ""

}
