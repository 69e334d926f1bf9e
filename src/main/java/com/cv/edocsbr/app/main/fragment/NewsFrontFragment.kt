/*
 * Loads one batch of up to six news items for a category id and shows them in a horizontally
 * scrolling list. init puts cid, start 0 and rows into the request object and turns it into JSON
 * once. It then attaches the adapter and a horizontal LinearLayoutManager before callGetSync runs
 * the HTTP request on a background thread. A reply that is neither empty nor "[]" reaches
 * updateView on the UI thread, which logs the item count and passes the parsed items to the
 * adapter.
 */
package com.cv.edocsbr.app.main.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.adapter.NewsFrontFragmentAdapter
import com.cv.edocsbr.app.library.service.HttpService
import com.cv.edocsbr.app.library.service.JSArrayObject
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import kotlin.math.roundToInt

/**
 * Shows a horizontal list of news for the given cid, loading one batch when the view is created.
 * The cid is kept in the arguments, so the system can rebuild the fragment with no arguments.
 */
class NewsFrontFragment() : Fragment() {

  /**
   * Replaces any existing arguments with a new Bundle that holds only cid.
   */
  constructor(cid: String) : this() {
    arguments = Bundle().apply { putString("cid", cid) }
  }

  /**
   * Read from arguments on every access, and throws if the cid argument is missing or null.
   */
  private val cid: String get() = arguments!!.getString("cid")!!

  private var startPage:Int = 0
  private lateinit var v:View
  protected var maxRows = 6
  private var isLoadMore: Boolean = false
  private lateinit var nfa: NewsFrontFragmentAdapter
  private val gsobj = GsonObject()
  private val gson = Gson()
  private var json:String = ""
  /**
   * Unlike the grid fragment, this endpoint has no query string; the category is chosen by the cid
   * field in the JSON body.
   */
  private var fn_name:String = "newsList"
  private var fn_detail_name:String = "newsDetail"

  override fun onCreateView(
          inflater: LayoutInflater, container: ViewGroup?,
          savedInstanceState: Bundle?
  ): View? {
    v = inflater.inflate(R.layout.tab_fragment_news, container, false)
    Prefs.Builder()
            .setContext(activity)
            .setMode(Context.MODE_PRIVATE)
            .setPrefsName(activity!!.packageName)
            .setUseDefaultSharedPreference(true)
            .build()

    this.init()

    return v
  }

  private fun init() {
    startPage = 0
    // Reading cid here makes a missing argument fail during onCreateView, before any request is
    // sent.
    gsobj.cid = cid
    gsobj.start = startPage
    gsobj.rows = this.maxRows
     // callGetSync sends this exact string, so a later change to gsobj needs this line to run
     // again.
     json = gson.toJson(gsobj)

    nfa = NewsFrontFragmentAdapter(v.context, fn_detail_name)
    // Horizontal and not reversed, so items run left to right.
    val mLayoutManager = LinearLayoutManager(v.context, RecyclerView.HORIZONTAL, false)
    v.findViewById<RecyclerView>(R.id.recyclerview).layoutManager = mLayoutManager
    v.findViewById<RecyclerView>(R.id.recyclerview).adapter = nfa

    this.callGetSync()
  }

  private fun callGetSync() {
    isLoadMore = true
    // Logs the full request body at error level on every call.
    Log.e("jsonjsonjson", json)
    val obj = HttpService(fn_name, json)
    doAsync {
      val rtnStr = obj.execute()

      uiThread {
        // An empty string or an empty array means no news, so the adapter is left unchanged.
        if(rtnStr.count() > 0 && rtnStr != "[]") {
          this@NewsFrontFragment.updateView(rtnStr)
        }
      }
    }
  }

  internal fun updateView(result: String) {
    val newsList = JSArrayObject(result).JSObject
    // The !! makes a null parse result throw here, before the adapter is reached.
    Log.e("sizeeee", newsList!!.size.toString())
    nfa.addDataArray(newsList)
  }

  private fun dpToPx(dp: Int): Int {
    val r = resources
    val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
            r.displayMetrics
    ).roundToInt()
    return px
  }



}
