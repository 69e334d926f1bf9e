/*
 * Shows news in a two-column grid, loaded once when the view is created. onCreateView inflates the
 * layout, sets up the Prefs helper and calls init. init turns a request with start 0 and maxRows
 * items into JSON, then wires the adapter and grid before starting callGetSync. That call runs the
 * HTTP request off the main thread and passes any reply that is not empty to updateView, which
 * hands the items to the adapter.
 */
package com.cv.edocsbr.app.main.fragment

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.adapter.NewsFragmentAdapter
import com.cv.edocsbr.app.library.module.GridSpacingItemDecoration
import com.cv.edocsbr.app.library.service.HttpService
import com.cv.edocsbr.app.library.service.JSArrayObject
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import kotlin.math.roundToInt

class NewsFragment2 : Fragment() {

  private var startPage:Int = 0
  private lateinit var v:View
  /**
   * Sent as rows in the request, so each call asks for two items, one grid row.
   */
  protected var maxRows = 2
  private var isLoadMore: Boolean = false
  private lateinit var nfa: NewsFragmentAdapter
  private val gsobj = GsonObject()
  private val gson = Gson()
  private var json:String = ""
  /**
   * The query string is part of the endpoint name, so the JSON body carries only paging.
   */
  private var fn_name:String = "newsList?cmd=news_deposit"
  private var fn_detail_name:String = "newsDetail"

  override fun onCreateView(
          inflater: LayoutInflater, container: ViewGroup?,
          savedInstanceState: Bundle?
  ): View? {
    v = inflater.inflate(R.layout.tab_fragment_news, container, false)
    // Sets up Prefs with the host activity's package name before init runs; activity!! depends on
    // the fragment being attached during onCreateView.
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
    gsobj.start = startPage
    gsobj.rows = this.maxRows
    // json is built once here, so later changes to startPage or maxRows only reach callGetSync if
    // this line runs again.
    json = gson.toJson(gsobj)
    nfa = NewsFragmentAdapter(v.context, fn_detail_name)
    val mLayoutManager = GridLayoutManager(v.context, 2)
    val spanCount = 2
    // A 5dp gap between cells, converted to pixels for the current screen.
    val spacing = dpToPx(5)
    val includeEdge = false

    v.findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(
      GridSpacingItemDecoration(
        spanCount,
        spacing,
        includeEdge
      )
    )

    v.findViewById<RecyclerView>(R.id.recyclerview).layoutManager = mLayoutManager
    v.findViewById<RecyclerView>(R.id.recyclerview).adapter = nfa

    // This must come last, because updateView writes to nfa, which is set above.
    this.callGetSync()
  }

  /**
   * applyDimension multiplies by the screen density: 5dp at density 2.0 gives 10.0, rounded to
   * 10px.
   */
  private fun dpToPx(dp: Int): Int {
    val r = resources
    val px = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
      r.displayMetrics
    ).roundToInt()
    return px
  }

  private fun callGetSync() {
    isLoadMore = true
    val obj = HttpService(fn_name, json)
    // obj.execute blocks, so it runs on a background thread, and the adapter is only touched
    // inside uiThread.
    doAsync {
      val rtnStr = obj.execute()

      uiThread {
        // Skips an empty reply and an empty JSON array, so nothing is parsed when there is no
        // news.
        if(rtnStr.count() > 0 && rtnStr != "[]") {
          this@NewsFragment2.updateView(rtnStr)
        }
      }
    }
  }

  internal fun updateView(result: String) {
    // Parses the JSON array reply into the item list the adapter receives.
    val newsList = JSArrayObject(result).JSObject
    nfa.addDataArray(newsList!!)
  }



}
