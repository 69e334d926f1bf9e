/*
 * Shows events parsed from JSON strings in a RecyclerView. The first row uses the list_event_full
 * layout and the rest use list_event, chosen through getItemViewType and onCreateViewHolder. Each
 * bound row loads its image with Glide, shows the subject, a countdown and a date range, opens
 * DetailActivity on tap, and offers a plain-text share of the link. addDataArray, clearDataArray
 * and binding all work on the same slo list.
 */
package com.cv.edocsbr.app.library.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.ShowListObject
import com.cv.edocsbr.app.main.DetailActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class CalendarAdapter(private val parent_view: FragmentActivity) : RecyclerView.Adapter<CalendarAdapter.ViewHolder>() {

    private var slo: MutableList<ShowListObject> = ArrayList()
    private var gson: Gson = Gson()

    private var json: String = ""
    private var like_fn: String = ""
    private var fn_detail: String = ""

    /**
     * Every listed key must be present. id is read as an int and all others as strings, so a
     * missing key or a non-object string throws partway, and any earlier items stay added and
     * notified.
     */
    fun addDataArray(al: ArrayList<String>) {

        val size = al.size
        var di: String

        for (i in 0 until size) {
            di = al[i]

            val fbObj = JsonParser().parse(di) as JsonObject
            val sl = ShowListObject()

            sl.id = fbObj.get("id").asInt
            sl.subject = fbObj.get("subject").asString
            sl.display_image = fbObj.get("display_image").asString
            sl.fn_name = fbObj.get("fn_name").asString
            sl.link = fbObj.get("link").asString
            sl.table = fbObj.get("table").asString
            sl.comment = fbObj.get("comment").asString
            sl.uploadKey = fbObj.get("uploadKey").asString
            sl.countdown = fbObj.get("countdown").asString
            sl.location = fbObj.get("location").asString
            // The JSON keys sdate and edate fill sDay and eDay; month and year keep their own
            // names.
            sl.sDay = fbObj.get("sdate").asString
            sl.sMonth = fbObj.get("smonth").asString
            sl.sYear = fbObj.get("syear").asString
            sl.eDay = fbObj.get("edate").asString
            sl.eMonth = fbObj.get("emonth").asString
            sl.eYear = fbObj.get("eyear").asString
            sl.title_detail = fbObj.get("title_detail").asString


            slo.add(sl)
            notifyItemInserted(slo.size - 1)
        }
    }

    /**
     * The size is captured before clear so notifyItemRangeRemoved covers the rows that were there.
     */
    fun clearDataArray() {
        val size = slo.size
        slo.clear()
        notifyItemRangeRemoved(0, size)
    }

    inner class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var list: LinearLayout
        var img: ImageView
        var txt_subj: TextView
        var action_share: ImageView
        var txt_countdown: TextView
        var txt_date: TextView
        var txt_date2: TextView
        var txt_month: TextView
        var nottoday: TextView
        var start_in: TextView

        init {
            list = view.findViewById(R.id.list)
            img = view.findViewById(R.id.img)
            txt_subj = view.findViewById(R.id.subject)
            action_share = view.findViewById(R.id.action_share)
            txt_countdown = view.findViewById(R.id.countdown)
            txt_date = view.findViewById(R.id.date)
            txt_date2 = view.findViewById(R.id.date2)
            txt_month = view.findViewById(R.id.month)
            nottoday = view.findViewById(R.id.nottoday)
            start_in = view.findViewById(R.id.start_in)

        }
    }


    /**
     * The Int passed here is the view type from getItemViewType, not a row position. A value of 0
     * therefore means the first row, which gets the full layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): ViewHolder {

        val v: View
        if(position == 0){

            v = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_event_full, viewGroup, false)
        }else{
            v = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_event, viewGroup, false)
        }
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val sl = slo[position]
        // start_in is set in both branches because holders are recycled and could keep an earlier
        // visibility. It shows only on the first row when the event is not today.
        if(position == 0 && sl.countdown != "0"){
            holder.start_in.visibility = View.VISIBLE
        }else{
            holder.start_in.visibility = View.GONE
        }
        // DiskCacheStrategy.ALL keeps both the source image and the cropped result on disk.
        Glide.with(parent_view).load(sl.display_image)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.img)

        holder.txt_subj.text = sl.subject

        // A countdown of "0" is treated as today: the text comes from the today string resource
        // and nottoday is hidden.
        if(sl.countdown == "0"){
            holder.txt_countdown.text = parent_view.resources.getString(R.string.today)
            holder.nottoday.visibility  = View.GONE
        }
        else{
            holder.txt_countdown.text = sl.countdown
            holder.nottoday.visibility  = View.VISIBLE
        }
        holder.txt_date2.text = sl.sDay
        holder.txt_month.text = sl.sMonth

        // The start part is the today text or sDay. The start month and year are added only when
        // they differ from the end ones and the event is not today. For example, countdown "3",
        // sDay "28", sMonth M1, eDay "2", eMonth M2, with equal years Y, gives "28 M1 - 2 M2 Y";
        // countdown "0" gives the today text followed by " - 2 M2 Y".
        holder.txt_date.text =  (if (sl.countdown == "0") parent_view.resources.getString(R.string.today) else sl.sDay )+
                (if (sl.sMonth != sl.eMonth && sl.countdown != "0" )" "+sl.sMonth+"" else "")+
                (if (sl.sYear != sl.eYear && sl.countdown != "0" )" "+sl.sYear+"" else "")+
                " - "+sl.eDay+" "+sl.eMonth+" "+sl.eYear

        // Listeners are set again on every bind and capture this row's sl, so a recycled holder
        // opens the item it now shows.
        holder.list.setOnClickListener{view ->
            val intent = Intent(parent_view , DetailActivity::class.java)
            intent.putExtra("id", sl.id)
            intent.putExtra("fn_name", sl.fn_name)
            intent.putExtra("title", sl.title_detail)
            parent_view.startActivity(intent)
        }
        // Sends the subject and link as plain text through a chooser, so the user picks the target
        // app.
        holder.action_share.setOnClickListener{view ->
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.setType("text/plain")
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, sl.subject)
            sendIntent.putExtra(Intent.EXTRA_TEXT, sl.link)
            parent_view.startActivity(Intent.createChooser(sendIntent, "Share URL"))
        }
    }

    override fun getItemCount(): Int {
        return slo.size
    }

    /**
     * These two types keep the first row's holder apart from the others, so RecyclerView does not
     * reuse a full-layout holder for a normal row or the reverse.
     */
    override fun getItemViewType(position: Int): Int{
        if(position == 0){
            return 0
        }
        else{
            return 1
        }
    }
}
