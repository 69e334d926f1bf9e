/*
 * Turns JSON strings describing notices into rows of a RecyclerView, colors each row's category
 * label by its fn_name, and opens a detail screen when a row is tapped. addDataArray parses each
 * string into a ShowListObject, appends it to slo and signals one insertion per item.
 * clearDataArray empties slo and signals removal of the whole former range. onBindViewHolder and
 * getItemCount read slo directly, so every change to slo must be followed by the matching notify
 * call before the list draws again.
 */
package com.cv.edocsbr.app.library.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.admin.ListDetailActivity
import com.cv.edocsbr.app.library.Object.ShowListObject
import com.cv.edocsbr.app.main.DetailActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class NoticeAdapter(private val parent_view: FragmentActivity) : RecyclerView.Adapter<NoticeAdapter.ViewHolder>() {

    private lateinit var v: View
    private lateinit var slo: MutableList<ShowListObject>
    private var json = ""
    private var gson: Gson? = null

    // add array in adapter
    fun addDataArray(al: ArrayList<String>) {
        var i = 0
        val j = al.size
        while (i < j) {
            // Each string must parse to a JSON object holding topic_id, cate_name, subject,
            // fn_name and create_date. Input that is not an object fails the cast and throws, and
            // a missing key leaves a null element whose asInt or asString call throws, which stops
            // the loop and leaves the earlier rows already added.
            val jsonObject = JsonParser().parse(al[i]) as JsonObject
            val sl = ShowListObject()
            sl.id = jsonObject["topic_id"].asInt
            sl.cate_name = jsonObject["cate_name"].asString
            sl.subject = jsonObject["subject"].asString
            sl.fn_name = jsonObject["fn_name"].asString
            sl.create_date = jsonObject["create_date"].asString
            slo.add(sl)
            // Signals the index of the row just appended: with 3 rows already present, the new row
            // makes size 4 and position 3 is announced.
            notifyItemInserted(slo.size - 1)

            i++
        }
    }

    // clear array in adapter
    fun clearDataArray() {
        // The count is read before clear() because clear() sets it to 0; with 5 rows this
        // announces removal of positions 0 through 4, and an empty list announces a range of 0.
        val size = slo.size
        slo.clear()
        notifyItemRangeRemoved(0, size)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var view: View = view
        var list: ConstraintLayout = view.findViewById(R.id.list)
        var cate_name: TextView = view.findViewById(R.id.cate_name)
        var subject: TextView = view.findViewById(R.id.subject)
        var datetime: TextView = view.findViewById(R.id.datetime)
    }

    init {
        slo = mutableListOf()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        // Only the row inflated most recently stays in v; each holder keeps its own view
        // reference.
        v = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_notice, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val sl = slo[position]
        holder.subject.text = sl.subject
        holder.datetime.text = sl.create_date
        holder.cate_name.text = sl.cate_name

        // Gallery, news, version and activity entries get one category color, device-check entries
        // get red, and any other fn_name, including an unknown one, gets the default notice color.
        when (sl.fn_name){
            "galleryDetail",
            "newsDetail",
            "versionDetail",
            "activityDetail" -> {
                holder.cate_name.setTextColor(parent_view.resources.getColor(R.color.noti_cate2))
            }
            "checkDevice",
            "checkDeviceRefer" -> {
                holder.cate_name.setTextColor(parent_view.resources.getColor(R.color.red))
            }
            else -> {
                holder.cate_name.setTextColor(parent_view.resources.getColor(R.color.noti_cate))
            }
        }

        // The listener below captures and reassigns this intent on every tap, so a new Intent is
        // built each time.
        var intent : Intent? = null

        holder.list.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // DetailActivity gets a fixed title, the id as an Int and fn_name. Every other
                // value, whether it is physical, material, ambulance or unknown, opens
                // ListDetailActivity with the id as a String and fn_name under "cid".
                when (sl.fn_name){
                    "physical" -> {
                        intent = Intent(parent_view, ListDetailActivity::class.java)
                        // The id is always set by addDataArray from topic_id, so the non-null
                        // assertion holds for rows added there.
                        intent!!.putExtra("id", sl.id!!.toString())
                        intent!!.putExtra("cid", sl.fn_name)
                        parent_view.startActivity(intent)
                    }
                    "galleryDetail" -> {
                        // id=topic_id
                        intent = Intent(parent_view, DetailActivity::class.java)
                        intent!!.putExtra("title", "ภาพกิจกรรม")
                        intent!!.putExtra("id", sl.id!!)
                        intent!!.putExtra("fn_name", sl.fn_name)
                        parent_view.startActivity(intent)
                    }
                    "newsDetail" -> {
                        // id=topic_id
                        intent = Intent(parent_view, DetailActivity::class.java)
                        intent!!.putExtra("title", "ข่าวสาร")
                        intent!!.putExtra("id", sl.id!!)
                        intent!!.putExtra("fn_name", sl.fn_name)
                        parent_view.startActivity(intent)
                    }
                    "material" -> {
                        intent = Intent(parent_view, ListDetailActivity::class.java)
                        intent!!.putExtra("id", sl.id!!.toString())
                        intent!!.putExtra("cid", sl.fn_name)
                        parent_view.startActivity(intent)
                    }
                    "ambulance" -> {
                        intent = Intent(parent_view, ListDetailActivity::class.java)
                        intent!!.putExtra("id", sl.id!!.toString())
                        intent!!.putExtra("cid", sl.fn_name)
                        parent_view.startActivity(intent)
                    }
                    else -> {
                        intent = Intent(parent_view, ListDetailActivity::class.java)
                        intent!!.putExtra("id", sl.id!!.toString())
                        intent!!.putExtra("cid", sl.fn_name)
                        parent_view.startActivity(intent)
                    }
                }
            }
        })
    }

    /**
     * The row count comes straight from slo, so it matches the last notify call only if slo
     * changes only through the two methods above.
     */
    override fun getItemCount(): Int {
        return slo.size
    }

}
