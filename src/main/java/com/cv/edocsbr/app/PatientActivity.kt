/*
 * Shows a searchable, paged list of patient records loaded from a remote service, with
 * pull-to-refresh and loading on scroll. onCreate checks for a connection and then calls init,
 * which builds a new adapter and list. Every load goes through callGetSync: on a background
 * thread, runLongTask has initSync turn the paging, user and search fields into JSON, then runs
 * HttpServiceCompetition with it under "patientList". The reply goes to updateList on the UI
 * thread. The scroll listener and this load path share start, isLoadMore and request, which limit
 * loads to one at a time, count full pages and drop stale replies.
 */
package com.cv.edocsbr.app

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.EditText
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
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.adapter.PatientAdapter
import com.cv.edocsbr.app.library.module.CustomNavigationBottom
import com.cv.edocsbr.app.library.service.ConnectionServices
import com.cv.edocsbr.app.library.service.HttpServiceCompetition
import com.cv.edocsbr.app.library.service.JSArrayObject
import com.cv.edocsbr.app.library.utils.User
import com.cv.edocsbr.app.main.LoginActivity
import com.cv.edocsbr.app.webview.WebViewActivity
import com.google.gson.Gson
import jp.wasabeef.recyclerview.animators.FadeInAnimator
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PatientActivity : AppCompatActivity() {
    /**
     * Used here only to test whether the device is online.
     */
    private val iService = ConnectionServices()

    /**
     * Replaced on every init; the scroll listener reads this field, so it always measures the
     * current manager.
     */
    private lateinit var lm: LinearLayoutManager
    /**
     * Recomputed on every downward scroll and read only inside the scroll listener.
     */
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisiblesItems: Int = 0

    /**
     * True from the start of a request until a full page or an empty reply arrives; while true,
     * scrolling asks for nothing. After a page shorter than maxRows it stays true, so that list
     * stops growing.
     */
    private var isLoadMore: Boolean = false

    private lateinit var user: User

    /**
     * Sent as the page size; a reply with exactly this many rows counts as full and allows one
     * more page.
     */
    private var maxRows: Int = 30
    /**
     * Counts full pages received, not rows, and is sent with each request as the page position.
     */
    private var start: Int = 0

    /**
     * Function name given to HttpServiceCompetition with every request.
     */
    private var functionName: String = "patientList"

    private lateinit var wa: PatientAdapter

    private var alist: ArrayList<String>? = null

    /**
     * Last request body built, kept for logging.
     */
    private var json: String = ""

    private var gsobj: GsonObject = GsonObject()
    private var gson: Gson = Gson()

    private var header: View? = null
    private var menu: String = ""

    /**
     * Set only by the search button, sent with every page, and kept across pull-to-refresh.
     */
    private var textSearch: String = "";
    // counts the page requests; a reply to one that a newer request has replaced is dropped
    private var request = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patient)

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer cannot be swiped open; onBackPressed still closes it if it is open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // Must be set before checkInternet, because the first load reads user class and id from
        // it.
        user = User(this)

        findViewById<Button>(R.id.retry).setOnClickListener { checkInternet() }
        checkInternet()

        findViewById<ImageView>(R.id.btn_ic_back).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.searchBtn).setOnClickListener {
            // A new search rebuilds the list through init, so results start again from page zero.
            textSearch = findViewById<EditText>(R.id.textSearchVal).text.toString()
            Log.e("textSearch", textSearch)
            init()
        }

        findViewById<Button>(R.id.addPatient).setOnClickListener {
            val activity = "addPatient"
            // Both branches finish this activity, so going back from the next screen does not
            // return here.
            if (user.logInState == true) {
                this.startActivity(
                    Intent(
                        this@PatientActivity,
                        WebViewActivity::class.java
                    ).putExtra("menu", activity)
                )
                finish()
            } else {
                startActivity(
                    Intent(
                        this@PatientActivity,
                        LoginActivity::class.java,
                    )
                )
                finish()
            }
        }
    }

    //custom bottom Navigation
    fun customClickBottom(v: View) {
        CustomNavigationBottom(this, v.id)
    }

    private fun checkInternetAlert() {
        // With no connection the status panel shows the no_internet text in place of the list.
        if (!iService.isInternetConnected(this)) {
            val no_internet = resources.getString(R.string.no_internet)
            show_status(true, no_internet)
        } else {
            init()
        }
    }

    private fun checkInternet() {
        if (!iService.isInternetConnected(this)) {
            checkInternetAlert()
        } else {
            init()
        }
    }

    /**
     * The status panel and the list are never shown together; hiding the panel leaves its old text
     * in place.
     */
    private fun show_status(is_show: Boolean, str: String = "") {
        if (is_show == true) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.show_status).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_status).text = str
        } else {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.show_status).visibility = View.GONE
        }
    }

    private fun init() {
        show_status(false)
        // A new list starts again at the first page.
        start = 0

        // A grid with one span lays rows out in a single column, and it still fits the
        // LinearLayoutManager field.
        lm = GridLayoutManager(this@PatientActivity, 1)
        // A fresh adapter drops the rows of the previous search or load.
        wa = PatientAdapter(this@PatientActivity)

        // Every kind of item animation runs for 200 ms.
        findViewById<RecyclerView>(R.id.recyclerview).itemAnimator = FadeInAnimator()
        (findViewById<RecyclerView>(R.id.recyclerview).itemAnimator as FadeInAnimator).addDuration =
            200L
        (findViewById<RecyclerView>(R.id.recyclerview).itemAnimator as FadeInAnimator).removeDuration =
            200L
        (findViewById<RecyclerView>(R.id.recyclerview).itemAnimator as FadeInAnimator).moveDuration =
            200L
        (findViewById<RecyclerView>(R.id.recyclerview).itemAnimator as FadeInAnimator).changeDuration =
            200L

        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = lm
        findViewById<RecyclerView>(R.id.recyclerview).adapter = wa

        findViewById<RecyclerView>(R.id.recyclerview).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = lm.childCount
                    totalItemCount = lm.itemCount
                    pastVisiblesItems = lm.findFirstVisibleItemPosition()

                    if (!isLoadMore) {
                        // The bottom has been reached when the first visible position plus the
                        // visible count covers the total, e.g. 20 + 10 >= 30.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // A list shorter than one page is never extended by scrolling.
                            if (totalItemCount >= maxRows) {
                                callGetSync()
                            }
                        }
                    }
                }
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener { refreshItems() }

        callGetSync()
    }

    private fun refreshItems() {
        // Keeps the adapter but empties it and goes back to the first page before loading again.
        start = 0
        wa.clearDataArray()
        callGetSync()
        // The swipe spinner stops as soon as the request starts; the progress bar shows the load
        // that is still running.
        onItemsLoadComplete()
    }

    private fun onItemsLoadComplete() {
        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
        // Stop refresh animation
    }

    private fun toggleProcessing(str: String) {
        // Any value other than "show" hides the bar.
        if (str == "show") {
            if (findViewById<ProgressBar>(R.id.progressBar) != null) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            }
        } else {
            if (findViewById<ProgressBar>(R.id.progressBar) != null) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        }
    }

    // Implement Async Example
    private fun callGetSync() {
        // Set before the thread starts, so scroll events that fire meanwhile cannot start a second
        // load.
        isLoadMore = true
        toggleProcessing("show");
        Log.e("sss", "sss");
        // The number is taken before the work runs, so only the newest request's reply reaches the
        // list.
        val current = ++request
        doAsync {
            // Thread Background Code
            val result = runLongTask()
            Log.e("resultcallGetSync", result)
            // Update UI
            uiThread {
                if (current != request) return@uiThread
                // An empty response skips updateList; the progress bar hides and scrolling may
                // ask again.
                if (result.length > 0) {
                    // show result
                    updateList(result)
                } else {
                    toggleProcessing("hide")
                    isLoadMore = false
                }
            }
        }
    }

    /**
     * Appends the parsed rows. For example, 30 rows move start from 0 to 1 and allow more loads;
     * 12 rows leave start unchanged and isLoadMore true.
     */
    public fun updateList(result: String) {
        toggleProcessing("hide");
        // show result
        alist = JSArrayObject(result).JSObject
        wa.addDataArray(alist!!)
        if (alist != null && alist!!.size == maxRows) {
            start++
            isLoadMore = false
        }

        // When the first page gives an empty adapter, a fixed message replaces the list in the
        // status panel.
        if (start == 0 && wa.getItemCount() == 0) {
            show_status(true, "\u0e44\u0e21\u0e48\u0e1e\u0e1a\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25")
        }
    }

    /**
     * Runs inside callGetSync's doAsync block and returns what execute() gives; callGetSync treats
     * an empty string as no data.
     */
    fun runLongTask(): String {
        json = initSync()
        Log.e("json", json)
        Log.e("functionName", functionName)
        return HttpServiceCompetition(functionName, json).execute()
    }

    /**
     * Reuses one GsonObject and overwrites all five fields, so each body carries the page number
     * at the moment the request starts.
     */
    private fun initSync(): String {
        gsobj.start = start
        gsobj.rows = maxRows
        gsobj.userclass = user.userClass
        gsobj.textSearch = textSearch
        gsobj.uid = user.userId

        //Convert obj to json for upload
        return gson.toJson(gsobj)
    }

    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Back closes an open drawer first and only leaves the screen when the drawer is shut.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    private fun dpToPx(dp: Int): Int {
        return Math.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                resources.displayMetrics
            )
        )
    }
}
