/*
 * Turns JSON strings into ShowListObject rows and shows each in a list_before_follower row with
 * brand and version, code and next check date. addDataArray and clearDataArray both change the
 * shared slo list and send matching insert or remove notices, and getItemCount and
 * onBindViewHolder read that same list.
 */
package com.cv.edocsbr.app.library.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.ShowListObject
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class BeforeFollowerAdapter(private val parent_view: Context) : RecyclerView.Adapter<BeforeFollowerAdapter.ViewHolder>() {
    private var slo: MutableList<ShowListObject> = ArrayList()
    private var gson: Gson? = null
    private var json:String = ""
    var selectedItem: Int = -1

    /**
     * Each string must be a JSON object with id, table, brand, version, code and check_date_next.
     * A string that is not an object fails the cast, and a missing key gives null, which then
     * throws. Any items parsed before the failure stay added and notified.
     */
    fun addDataArray(al: ArrayList<String>) {

        val size = al.size
        var di: String

        for (i in 0 until size) {
            di = al[i]

            val fb = JsonParser().parse(di) as JsonObject
            val sl = ShowListObject()

            sl.id = fb.get("id").asInt
            sl.table = fb.get("table").asString

            sl.brand = fb.get("brand").asString
            sl.version = fb.get("version").asString
            sl.code = fb.get("code").asString
            sl.check_date_next = fb.get("check_date_next").asString

            slo.add(sl)
            notifyItemInserted(slo.size - 1)
        }
        // Points at the last row. For example, 3 existing rows plus 2 added gives 4; an empty list
        // with empty input gives -1.
        selectedItem = slo.size -1
    }

    fun clearDataArray() {
        // The size is read before clear so the removal range covers the old rows. Read after
        // clear, it would be 0 and no removal would be reported.
        val size = slo.size
        slo.clear()
        notifyItemRangeRemoved(0, size)
    }

    inner class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var list: LinearLayout = view.findViewById(R.id.list)
        var brandVersion: TextView = view.findViewById(R.id.brandVersion)
        var code: TextView = view.findViewById(R.id.code)
        var check_date_next: TextView = view.findViewById(R.id.check_date_next)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): BeforeFollowerAdapter.ViewHolder {

        val v: View
        v = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_before_follower, viewGroup, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: BeforeFollowerAdapter.ViewHolder, position: Int) {

        val sl = slo[position]

        holder.brandVersion.text = sl.brand + " รุ่น " + sl.version
        holder.code.text = "รหัสเครื่อง   "+ sl.code
        // An empty check_date_next shows a fixed placeholder text in place of a date.
        if(sl.check_date_next == ""){
            holder.check_date_next.text = "ตรวจครั้งถัดไป  - ยังไม่ได้ทดสอบ "
        }else{
            holder.check_date_next.text = "ตรวจครั้งถัดไป   "+sl.check_date_next
        }
    }

    override fun getItemCount(): Int {
        return slo.size
    }
}
