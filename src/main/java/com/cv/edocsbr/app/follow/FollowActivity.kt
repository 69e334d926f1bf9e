package com.cv.edocsbr.app.follow

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.adapter.InformAdapter
import com.cv.edocsbr.app.library.module.CustomNavigationBottom
import com.cv.edocsbr.app.library.service.ConnectionServices
import com.cv.edocsbr.app.library.service.HttpServiceCompetition
import com.cv.edocsbr.app.library.service.JSArrayObject
import com.cv.edocsbr.app.library.utils.User
import com.facebook.login.LoginManager
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

import jp.wasabeef.recyclerview.animators.FadeInAnimator

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Shows the followList items for the signed-in user in pages of maxRows. A status panel replaces
 * the list when offline or when nothing is found. Swipe-to-refresh restarts at page 0, and a
 * scroll listener asks for the next page near the end. Every fetch goes through callGetSync, which
 * builds its body in initSync on a background thread and hands the reply to updateList on the UI
 * thread.
 */
class FollowActivity : AppCompatActivity() {

    /**
     * Holds the rows of the most recent page only, as raw JSON strings. Each new page replaces it
     * after its rows are appended to the adapter.
     */
    private var alist: ArrayList<String>? = null
    /**
     * Created in init, where every listener that uses them is also registered, so nothing reads
     * them before init has run.
     */
    private lateinit var wa: InformAdapter
    private lateinit var lm: LinearLayoutManager
    /**
     * Page index sent to the server as gsobj.start. It counts full pages received and is reset to
     * 0 only by refreshItems.
     */
    private var start = 0
    /**
     * True from the start of a fetch until a full page or an empty reply arrives. It stays true
     * after a short page, so the scroll listener fetches nothing more.
     */
    private var isLoadMore: Boolean = false
    private val iService: ConnectionServices = ConnectionServices()
    private lateinit var user: User
    private var header: View? = null
    /**
     * Page size sent as gsobj.rows. Only a page of exactly this many rows lets paging continue.
     */
    private var maxRows = 30
    /**
     * Scroll metrics recomputed on every downward scroll. They are kept as fields but read only
     * inside the listener.
     */
    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Server function for the page request, passed with the JSON body to HttpServiceCompetition.
     */
    private var functionName: String = "followList"
    /**
     * Last request body built by initSync, written on the background thread.
     */
    private var json: String = ""
    /**
     * Reused for every request. initSync overwrites its page, size, uid and menu fields each time.
     */
    private val gsobj: GsonObject = GsonObject()
    private val gson = Gson()
    // counts the page requests; a reply to one that a newer request has replaced is dropped
    private var request = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById in the steps below.
        setContentView(R.layout.activity_follow)
        // The drawer stays locked closed on this screen.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // Read once here. initSync reads its userId on every request, and checkLogin reloads it.
        user = User(this)
        findViewById<ImageView>(R.id.btn_ic_back).setOnClickListener { finish() }
        // Retry checks connectivity again and either keeps the status panel or builds the list.
        findViewById<Button>(R.id.retry).setOnClickListener { checkInternet() }
        checkInternetAlert()
        setTintMenuBottom()
    }

    fun customClickBottom(v: View) {
        CustomNavigationBottom(this, v.id)
    }

    /**
     * Reloads the stored user before choosing which header panel to show, so data cleared by
     * logout is reflected. The header is reached through safe calls, so while it is null both
     * panels are left untouched.
     */
    private fun checkLogin() {
        user = User(this)
        if (user.logInState) {
            header?.findViewById<LinearLayout>(R.id.not_login)?.visibility = View.GONE
            header?.findViewById<LinearLayout>(R.id.loged_in)?.visibility = View.VISIBLE
            setLogInNav()
        } else {
            header?.findViewById<LinearLayout>(R.id.not_login)?.visibility = View.VISIBLE
            header?.findViewById<LinearLayout>(R.id.loged_in)?.visibility = View.GONE
        }
    }

    /**
     * Loads the avatar URL with Glide's disk cache for all sources and fills in the full name.
     * Called only for a signed-in user.
     */
    private fun setLogInNav() {
        Log.e("userAvatar", user.userAvatar)
        Glide.with(this)
                .load(user.userAvatar)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(header?.findViewById<CircleImageView>(R.id.avatar))
        header?.findViewById<TextView>(R.id.fullname)?.text = user.userFullname
    }

    /**
     * The Facebook session is ended only when logInType is "fb". The stored user data is then
     * cleared, and checkLogin redraws the header as signed out.
     */
    fun logout() {
        if (user.logInType == "fb") {
            LoginManager.getInstance().logOut()
        }
        user.clearUserData()
        checkLogin()
    }

    /**
     * When offline the status panel replaces the list and init is not run, so the list, adapter
     * and listeners stay unset until a retry succeeds.
     */
    private fun checkInternetAlert() {
        if (!iService.isInternetConnected(this)) {
            val msg = resources.getString(R.string.no_internet)
            show_status(true, msg)
        } else {
            init()
        }
    }

    /**
     * When offline, it defers to checkInternetAlert, which shows the panel again with the
     * no_internet text. When online, it builds the list through init.
     */
    private fun checkInternet() {
        if (!iService.isInternetConnected(this)) {
            checkInternetAlert()
        } else {
            init()
        }
    }

    /**
     * Shows either the status panel or the list, never both.
     */
    private fun show_status(is_show: Boolean, text: String = "") {
        if (is_show) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.show_status).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_status).text = text
        } else {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.show_status).visibility = View.GONE
        }
    }

    private fun init() {
        show_status(false)
        // A one-column GridLayoutManager is still a LinearLayoutManager, so lm can supply
        // childCount and findFirstVisibleItemPosition for the paging check.
        lm = GridLayoutManager(this, 1)
        wa = InformAdapter(this)
        // Rows fade in and out, with every animation type set to 200 ms.
        findViewById<RecyclerView>(R.id.recyclerview).itemAnimator = FadeInAnimator()
        ((findViewById<RecyclerView>(R.id.recyclerview).itemAnimator) as FadeInAnimator).addDuration = 200
        ((findViewById<RecyclerView>(R.id.recyclerview).itemAnimator) as FadeInAnimator).removeDuration = 200
        ((findViewById<RecyclerView>(R.id.recyclerview).itemAnimator) as FadeInAnimator).moveDuration = 200
        ((findViewById<RecyclerView>(R.id.recyclerview).itemAnimator) as FadeInAnimator).changeDuration = 200
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = lm
        findViewById<RecyclerView>(R.id.recyclerview).adapter = wa
        findViewById<RecyclerView>(R.id.recyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger a fetch.
                if (dy > 0) {
                    visibleItemCount = lm.childCount
                    totalItemCount = lm.itemCount
                    pastVisiblesItems = lm.findFirstVisibleItemPosition()
                    // Example: 6 rows visible from position 24 with 30 loaded gives 6 + 24 >= 30,
                    // and 30 >= maxRows, so the next page is requested. isLoadMore then blocks
                    // repeats until the reply is handled.
                    if (!isLoadMore) {
                        // Do pagination.. i.e. fetch new data
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // A list shorter than one page means the server had no more, so no
                            // further request is made.
                            if (totalItemCount >= maxRows) {
                                callGetSync()
                            }
                        }
                    }
                }
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { refreshItems() }
        // The first fetch uses the current start, which is 0 on a fresh screen.
        callGetSync()
    }

    /**
     * Goes back to the first page and empties the adapter before fetching, so old rows are not
     * kept alongside new ones.
     */
    private fun refreshItems() {
        start = 0
        wa.clearDataArray()
        callGetSync()
        // The swipe spinner stops at once because the fetch is asynchronous; the progress bar
        // covers the wait.
        onItemsLoadComplete()
    }

    private fun onItemsLoadComplete() {
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * Any state other than "show" hides the bar.
     */
    private fun toggleProcessing(state: String) {
        if (state == "show") {
            val pb = findViewById<ProgressBar>(R.id.progressBar)
            if (pb != null)
                pb.visibility = View.VISIBLE
        } else {
            val pb = findViewById<ProgressBar>(R.id.progressBar)
            if (pb != null)
                pb.visibility = View.GONE
        }
    }

    /**
     * Marks a load in flight so the scroll listener starts no second request; a full page in
     * updateList, or a failed or empty reply, clears it again.
     */
    private fun callGetSync() {
        isLoadMore = true
        toggleProcessing("show")
        // The number is taken before the call so the reply can be checked against the counter when
        // it lands. If refreshItems starts a new fetch first, the older reply no longer matches
        // and is not appended.
        val current = ++request
        // The request runs off the main thread, and views are touched only inside uiThread; an
        // empty result skips updateList and only hides the bar.
        doAsync {
            val result = runLongTask()
            Log.e("result", result)
            uiThread {
                // A dropped reply leaves the progress bar and isLoadMore to the newer request.
                if (current != request) return@uiThread
                if (result.length > 0) {
                    updateList(result)
                } else {
                    toggleProcessing("hide")
                    isLoadMore = false
                }
            }
        }
    }

    /**
     * Runs on the UI thread with the raw response of one page.
     */
    internal fun updateList(result: String) {
        toggleProcessing("hide")
        // JSArrayObject turns the raw reply into row strings, which the adapter appends after the
        // rows already shown.
        alist = JSArrayObject(result).JSObject
        wa.addDataArray(alist!!)
        // A page of exactly maxRows means more may follow, so the page index advances and paging
        // is re-enabled; a shorter page leaves isLoadMore true and ends scrolling loads.
        if (alist!!.size == maxRows) {
            // start counts pages, not rows: after two full pages of 30 it is 2.
            start += 1
            isLoadMore = false
        }
        // The empty message is shown only when the first page came back with nothing and the
        // adapter holds no items.
        if (start == 0) {
            if (wa.itemCount == 0) {
                show_status(true, "ไม่พบข้อมูล")
            }
        }
    }

    /**
     * Called inside doAsync, so the blocking execute runs off the main thread. The reply is
     * returned as the raw string.
     */
    internal fun runLongTask(): String {
        json = initSync()
        Log.e("json", json)
        Log.e("functionName", functionName)
        return HttpServiceCompetition(functionName, json).execute()
    }

    /**
     * The request body carries the page index, page size and user id, read at call time on the
     * background thread.
     */
    private fun initSync(): String {
        gsobj.start = start
        gsobj.rows = maxRows
        gsobj.uid = user.userId
        // getStringExtra returns null when the launching intent carries no menu extra.
        gsobj.menu = intent.getStringExtra("menu")
        return gson.toJson(gsobj)
    }

    /**
     * An open drawer is closed first instead of leaving the screen.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    private fun setTintMenuBottom() {
    }

    /**
     * Converts using the screen density: 8 dp at density 2.0 gives 16 px.
     */
    private fun dpToPx(dp: Int): Int {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics))
    }
}
