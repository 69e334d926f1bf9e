/*
 * Shows a paged, searchable list for one of three menu kinds, fetched from a remote service and
 * appended to an InformAdapter inside a RecyclerView. onResume reads the "menu" extra, sets the
 * title and checks connectivity. With a connection, init builds the list and calls callGetSync,
 * which runs runLongTask off the main thread and hands the reply to updateList on the UI thread.
 * The scroll listener, pull-to-refresh and search paths share three fields: start picks the page,
 * isLoadMore blocks overlapping fetches, and request drops stale replies. initSync reads start,
 * textSearch and menu when it is called, so these must be set before callGetSync.
 */
package com.cv.edocsbr.app.admin

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cv.edocsbr.app.MainActivity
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
import kotlinx.android.synthetic.main.activity_list.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ListActivity : AppCompatActivity() {

    private lateinit var user: User
    private val iService: ConnectionServices = ConnectionServices()
    private var header: View? = null
    private lateinit var lm: LinearLayoutManager
    private lateinit var wa: InformAdapter
    /**
     * maxRows is both the page size sent to the service and the size of a full page. A reply with
     * exactly 30 items advances start, and the scroll listener does not fetch until at least 30
     * items are loaded.
     */
    private var maxRows: Int = 30
    /**
     * start is the page value sent in each request. Only init and refreshItems reset it to 0, and
     * only updateList increments it, after a full page.
     */
    private var start: Int = 0

    // for endless scrolling
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisiblesItems: Int = 0
    private var isLoadMore: Boolean = false
    /**
     * functionName is passed to HttpServiceCompetition with each request and is not changed
     * anywhere in this class.
     */
    private var functionName: String = "adminList"
    private var alist: ArrayList<String>? = null

    private var json: String = ""
    private var gsobj: GsonObject = GsonObject()
    private var gson: Gson = Gson()

    private var textSearch:String=""
    /**
     * menu comes from the "menu" intent extra and stays empty when that extra is absent. It
     * chooses the title and is sent with every request.
     */
    private var menu:String=""
    // counts the page requests; a reply to one that a newer request has replaced is dropped
    private var request = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        retry.setOnClickListener {
            checkInternet()
        }
    }

    override fun onResume() {

        super.onResume()

        // User is rebuilt on each resume so login changes made elsewhere are seen. initSync later
        // reads userId and userClass from it.
        user = User(this)

        if(intent.extras!=null){
            menu = intent.extras!!.getString("menu") ?: ""
        }

        // Any value other than "physical" or "ambulance", including an empty one, shows the
        // material title.
        if(menu=="physical") {
            title_menu.text = getString(R.string.title_admin_physical)
        }else if(menu=="ambulance"){
            title_menu.text = getString(R.string.title_admin_ambulance)
        }else{
            title_menu.text = getString(R.string.title_admin_material)
        }

        btn_ic_back.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("menu","material")
            startActivity(intent)
            finish()

        }
        setTintMenuBottom()

        // This either shows the no-internet panel or calls init, so the list reloads from its
        // first page on every resume.
        checkInternetAlert()
        searchBtn.setOnClickListener{
            // The stored text is sent by initSync. init then rebuilds the adapter, so search
            // results replace the list instead of being appended to it.
            textSearch = textSearchVal.text.toString()
            Log.e("textSearch",textSearch)
            init()
        }

    }

    fun customClickBottom(v :View) {
        CustomNavigationBottom(this, v.id)
    }

    private fun checkLogin() {

        // check if user already login ?
        user = User(this)

        if(user.logInState) {
            header?.findViewById<LinearLayout>(R.id.not_login)?.visibility = View.GONE
            header?.findViewById<LinearLayout>(R.id.loged_in)?.visibility = View.VISIBLE
            setLogInNav()
        }
        else {
            header?.findViewById<LinearLayout>(R.id.not_login)?.visibility = View.VISIBLE
            header?.findViewById<LinearLayout>(R.id.loged_in)?.visibility = View.GONE
        }

    }

    private fun setLogInNav() {

        Log.e("userAvatar",user.userAvatar)

        Glide.with(this)
                .load(user.userAvatar)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(header?.findViewById<CircleImageView>(R.id.avatar))

        header?.findViewById<TextView>(R.id.fullname)?.text = user.userFullname

    }

    /**
     * The Facebook logout runs only for the "fb" login type. After the stored session is cleared,
     * checkLogin updates the header views from the cleared User.
     */
    fun logout() {

        if(user.logInType=="fb") {

            // fb logout
            LoginManager.getInstance().logOut()
        }
        // clear session
        user.clearUserData()
        checkLogin()
    }


    private fun checkInternetAlert() {

        // Without a connection the status panel replaces the list. The retry button then calls
        // checkInternet to try again.
        if(!iService.isInternetConnected(this)) {

            val msgText = this.resources.getString(R.string.no_internet)

            show_status(true,msgText)

        }
        else{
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
     * Shows either the list or the status panel, never both at once. The text is used only when
     * showing the panel.
     */
    private fun show_status(is_show: Boolean , text:String = ""){
        if(is_show){
            swipeRefreshLayout.visibility = View.GONE
            show_status.visibility = View.VISIBLE
            text_status.text =text
        }else{
            swipeRefreshLayout.visibility = View.VISIBLE
            show_status.visibility = View.GONE
        }
    }

    private fun init() {
        show_status(false)
        // A new list starts again at the first page.
        start = 0

        // prepare layout manger for recycle view
        lm = GridLayoutManager(this, 1)

        // create adapter
        wa = InformAdapter(this)

        // setup recycler animation
        recyclerview.itemAnimator = FadeInAnimator()
        // Change animation duration
        (recyclerview.itemAnimator as FadeInAnimator).addDuration = 200
        (recyclerview.itemAnimator as FadeInAnimator).removeDuration = 200
        (recyclerview.itemAnimator as FadeInAnimator).moveDuration = 200
        (recyclerview.itemAnimator as FadeInAnimator).changeDuration = 200

        // assign layout manager
        recyclerview.layoutManager = lm

        // assign adapter to recycler view
        recyclerview.adapter = wa

        // for endless scroll
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls, where dy is positive, can trigger a load.
                if (dy > 0) {
                    visibleItemCount = lm.childCount
                    totalItemCount = lm.itemCount
                    pastVisiblesItems = lm.findFirstVisibleItemPosition()
                    // Example: with 10 children on screen, the first visible position at 20 and 30
                    // items loaded, 10 + 20 >= 30 and 30 >= maxRows, so the next page is requested
                    // unless one is already loading.
                    if (!isLoadMore && visibleItemCount + pastVisiblesItems >= totalItemCount && totalItemCount >= maxRows) {
                        callGetSync()
                    }
                }
            }
        })

        // refresh
        swipeRefreshLayout.setOnRefreshListener { refreshItems() }

        // load first item
        callGetSync()

    }

    // function for refresh item
    private fun refreshItems() {
        // Refresh goes back to the first page and empties the adapter before fetching, so the
        // first page's items are not added twice.
        start = 0


        wa.clearDataArray()

        callGetSync()

        onItemsLoadComplete()
    }

    private fun onItemsLoadComplete() {
        // stop refresh loading
        swipeRefreshLayout?.setRefreshing(false)
    }

    private fun toggleProcessing(state: String) {

        if (state == "show") {
            progressBar?.visibility = View.VISIBLE
        } else {
            progressBar?.visibility = View.GONE
        }

    }

    private fun callGetSync() {

        // Set before the background call so repeated scroll events cannot start a second request.
        // A full page in updateList, or a failed or empty reply, clears it; after a short page
        // scrolling stops fetching.
        isLoadMore = true
        // show processing image
        toggleProcessing("show")
        // Each call takes the next number, and current keeps this call's number for the check in
        // uiThread.
        val current = ++request

        doAsync {
            // Do some background work.
            val result = runLongTask()
            Log.e("result",result)
            // Notify the Main Thread when finish long task.
            uiThread {
                // Example: a search starts request 2 while request 1 is still running. Request 1's
                // reply sees 1 != 2 and is ignored, leaving the progress bar and isLoadMore to
                // request 2.
                if (current != request) return@uiThread
                // An empty response skips updateList; the progress bar hides and scrolling may
                // ask again.
                if (result.length > 0)
                    updateList(result)
                else {
                    toggleProcessing("hide")
                    isLoadMore = false
                }
            }
        }

    }

    internal fun updateList(result: String) {

        // hide processing image
        toggleProcessing("hide")
        // convert string to arraylist

        alist = JSArrayObject(result).JSObject


        // add arraylist to adapter
        wa.addDataArray(alist!!)

        // a full page means more may follow: move to the next page


        if (alist != null) {
            // Example: a reply of 30 items moves start from 0 to 1. A reply of 12 items leaves
            // start unchanged.
            if (alist!!.size == maxRows) {
                start++
                isLoadMore = false
            }

        }

        // The empty message appears only while start is still 0 and the adapter holds no items. A
        // later short page never hides a list that already has items.
        if(start==0){
            if(wa.itemCount==0){
                show_status(true,"ไม่พบข้อมูล")
            }
        }


    }

    internal fun runLongTask(): String {

        // The request JSON is kept in the json field and logged before it is sent.
        json = initSync()

        Log.e("json",json)
        Log.e("functionName",functionName)

        // This runs inside doAsync, so execute blocks the worker thread and not the UI thread. Its
        // String result goes straight to callGetSync.
        return HttpServiceCompetition(functionName, json).execute()

    }

    /**
     * The shared gsobj has all six fields overwritten on every call, so no value from an earlier
     * request carries over.
     */
    private fun initSync(): String {
        // Parsing data to Json before post it
        gsobj.start = start
        gsobj.rows = maxRows
        gsobj.uid = user.userId
        gsobj.user_class = user.userClass
        gsobj.textSearch = textSearch
        gsobj.menu = menu

        return gson.toJson(gsobj)

    }

    // Close the drawer instead of going back when it is open

     override fun onBackPressed() {
         if(drawer_layout.isDrawerOpen(GravityCompat.START))
             drawer_layout.closeDrawer(GravityCompat.START)
         else
            super.onBackPressed()
     }


    // convert dp to pixel
    private fun dpToPx(dp: Int): Int {
        val r = resources
        // The dp value is scaled by the screen density and rounded. Example: 8dp at density 2.0
        // gives 16px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), r.displayMetrics))
    }

    private fun setTintMenuBottom() {
    }

}
