/*
 * Shows one patient's record fetched from a remote service. onResume checks connectivity and then
 * does one of two things: it shows a status panel with a retry button, or it runs init, which
 * reads the "id" extra and starts callGetSync. The background task turns the id into JSON with
 * Gson, sends it under the "PatientDetail" function name, and passes any non-empty reply to
 * updateList on the UI thread. updateList fills the text views, sets up a directions button when
 * coordinates exist, and builds two horizontal image lists from the "img" and "img_a" fields. The
 * lm, fa and alist fields are shared by both list builders, so after a load they refer to the
 * second list's objects.
 */
package com.cv.edocsbr.app.admin

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.adapter.AttachImageAdapter
import com.cv.edocsbr.app.library.service.ConnectionServices
import com.cv.edocsbr.app.library.service.HttpServiceCompetition
import com.cv.edocsbr.app.library.service.JSArrayObject
import com.cv.edocsbr.app.library.utils.User
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class PatientDetailActivity : AppCompatActivity() {

    private lateinit var fa: AttachImageAdapter
    private lateinit var lm: LinearLayoutManager
    private var alist: ArrayList<String>?= null

    private var user: User? = null
    private var header : View? = null
    private val iService = ConnectionServices()

    private var isLoadMore:Boolean = false
    private var start = 0
    private var maxRows = 30
    private var totalItemCount: Int = 0
    private var visibleItemCount: Int = 0;
    private var pastVisiblesItems:Int = 0;

    /**
     * Passed with the JSON body to HttpServiceCompetition as the name of the remote call.
     */
    private var functionName = "PatientDetail"
    private var json = ""
    private var gsobj = GsonObject()
    private var gson = Gson()
    private var id = ""
    private var file = ""
    private var file_a = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patient_detail)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Locking the drawer closed stops the layout's navigation drawer from being swiped open on
        // this screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        val back    : ImageView = findViewById(R.id.btn_ic_back)
        back.setOnClickListener {
            finish()
        }
        // Retry checks the connection again: if still offline the status text is shown again,
        // otherwise the screen loads.
        findViewById<Button>(R.id.retry).setOnClickListener { checkInternet() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen reads the extra again and fetches
        // the record again.
        checkInternetAlert()
    }
    private fun checkInternetAlert(){
        if (!iService.isInternetConnected(this)) {
            show_status(true,resources.getString(R.string.no_internet))
        }else{
            init()
        }
    }
    private fun checkInternet(){
        if (!iService.isInternetConnected(this)) {
            checkInternetAlert()
        }else{
            init()
        }
    }
    /**
     * Switches between the content (inside the SwipeRefreshLayout) and the status panel; str
     * defaults to empty so callers can hide the panel without passing a message.
     */
    private fun show_status(is_show:Boolean,str:String = ""){
        if(is_show){
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).visibility =View.GONE
            findViewById<LinearLayout>(R.id.show_status).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_status).text = str
        }else{
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).visibility =View.VISIBLE
            findViewById<LinearLayout>(R.id.show_status).visibility = View.GONE
        }
    }

    private fun init(){
        user = User(this)
        // Without the extra, id keeps its previous value; initSync converts it with toInt, so it
        // must hold a decimal integer string.
        if(intent.hasExtra("id")) {
            id = intent.extras!!.getString("id")!!
        }
        show_status(false)
        // Each init sets a new listener in place of the old one, so repeated resumes do not add
        // extra refresh handlers.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(
            SwipeRefreshLayout.OnRefreshListener { refreshItems() }
        )
        callGetSync()
    }

    /**
     * The pull-to-refresh spinner is cleared as soon as the request starts, not when the reply
     * arrives; the ProgressBar is what tracks the request itself.
     */
    private fun refreshItems() {
        start = 0
        callGetSync()
        onItemsLoadComplete()
    }
    private fun onItemsLoadComplete() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
    }
    /**
     * Any value other than "show" hides the bar.
     */
    private fun toggleProcessing(st:String){
        if(st=="show"){
            findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        }else{
            findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        }
    }
    private fun callGetSync() {
        isLoadMore = true
        toggleProcessing("show")
        // The network call runs off the main thread; the views are only changed inside uiThread.
        doAsync {
            val result = runLongTask()
            Log.e("result",result)
            uiThread {
                // On an empty reply updateList is skipped, so toggleProcessing("hide") is not
                // called and the earlier data stays on screen.
                if (result.isNotEmpty()) {
                    updateList(result)
                }
            }
        }
    }

    fun updateList(result: String) {
        toggleProcessing("hide")
        val jp = JsonParser()
        // The reply must be a JSON object whose named fields are all present and primitive;
        // otherwise the cast or asString throws.
        val response: JsonObject = jp.parse(result) as JsonObject
        findViewById<TextView>(R.id.tv_patient_name).text= response.get("fullname").asString
        findViewById<TextView>(R.id.tv_patient_age).text= response.get("age").asString
        findViewById<TextView>(R.id.tv_patient_citizen_id).text= response.get("citizen_id").asString
        findViewById<TextView>(R.id.tv_address).text= response.get("address").asString
        findViewById<TextView>(R.id.tv_detail).text= response.get("description").asString
        findViewById<TextView>(R.id.tv_near_location).text= response.get("near_location").asString
        val latitude= response.get("latitude").asString
        // An empty latitude hides the whole navigation row; otherwise a click builds a directions
        // URI with destination "latitude,longitude", for example 13.7,100.5, and starts a view
        // intent for it.
        if(latitude == ""){
            findViewById<LinearLayout>(R.id.tv_navigation_view).visibility = View.GONE
        }else{
            val longitude= response.get("longitude").asString
            findViewById<TextView>(R.id.tv_navigation).setOnClickListener {
                    val gmmIntentUri = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$latitude,$longitude")
                    val mapIntent = Intent(Intent.ACTION_VIEW).setData(gmmIntentUri)
                    startActivity(mapIntent)
            }
        }
        // The same reply is parsed a second time with org.json so that "img" and "img_a" can be
        // taken as raw strings through toString and given to JSArrayObject.
        var  reso = JSONObject(result)
        this.file=reso.get("img").toString()
        updateFile()

        this.file_a=reso.get("img_a").toString()
        updateFileA()

    }
    /**
     * A new layout manager and adapter are made on each call, so a refresh replaces the list
     * instead of adding to the old adapter.
     */
    private fun updateFile(){
        lm = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false)
        fa = AttachImageAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerFileView).layoutManager = lm
        findViewById<RecyclerView>(R.id.recyclerFileView).adapter = fa
        alist= JSArrayObject(file).JSObject
        Log.e("alistalist", alist!!.size.toString())
        // Only the RecyclerView is hidden when the list is empty; updateFileA also hides its
        // surrounding imageAView container.
        if(alist!!.size>0) {
            findViewById<RecyclerView>(R.id.recyclerFileView).visibility = View.VISIBLE
        }else
        findViewById<RecyclerView>(R.id.recyclerFileView).visibility = View.GONE

        fa.addDataArrayPath(alist!!)
    }
    /**
     * Works like updateFile but for the "img_a" list, and it replaces the lm, fa and alist values
     * that updateFile set.
     */
    private fun updateFileA(){
        lm = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false)
        fa = AttachImageAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerFileViewA).layoutManager = lm
        findViewById<RecyclerView>(R.id.recyclerFileViewA).adapter = fa
        alist= JSArrayObject(file_a).JSObject
        Log.e("alistalist", alist!!.size.toString())
        if(alist!!.size>0) {
            findViewById<LinearLayout>(R.id.imageAView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerFileViewA).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.imageAView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerFileViewA).visibility = View.GONE
        }
        fa.addDataArrayPath(alist!!)
    }
    /**
     * Runs on the background thread and returns whatever string execute() gives back, which
     * updateList then parses.
     */
    fun runLongTask(): String {
        json = initSync()
        Log.e("json", json)
        Log.e("functionName", functionName)
        return HttpServiceCompetition(functionName, json).execute()
    }
    private fun initSync():String {
        // The same gsobj is reused for every request, and only its id is set here before it is
        // written out as JSON.
        gsobj.id = id.toInt()
        return gson.toJson(gsobj)
    }
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
