/*
 * Shows places in a RecyclerView, each row with an image and a subject, and opens DetailActivity
 * for the tapped place. Callers pass raw JSON object strings to addDataArray, which turns each one
 * into a ShowListObject and appends it, and clearDataArray empties the list. onBindViewHolder
 * loads the item's image URL with Glide and sends the item's id and fn_name to the detail screen.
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

class ImportantPlaceAdapter(private val parent_view: FragmentActivity) : RecyclerView.Adapter<ImportantPlaceAdapter.ViewHolder>() {

    private val slo = mutableListOf<ShowListObject>()
    private var v: View? = null
    private var json = ""
    private var gson: Gson? = null

    /**
     * Each string must parse to a JSON object whose id, subject, display_image and fn_name keys
     * are present and not null, or the parse, cast or field read throws. Items are appended in
     * input order and each insertion is announced on its own, so with 3 rows and 2 new strings the
     * adapter reports positions 3 and then 4.
     */
    fun addDataArray(al: ArrayList<String>) {
        for (aData in al) {
            val json = JsonParser().parse(aData) as JsonObject
            val item = ShowListObject()
            item.id = json.get("id").asInt
            item.subject = json.get("subject").asString
            item.display_image = json.get("display_image").asString
            item.fn_name = json.get("fn_name").asString

            slo.add(item)
            notifyItemInserted(slo.size - 1)
        }
    }
    fun clearDataArray() {
        // The size is read before clearing because it is 0 afterwards; with 5 rows the adapter
        // reports range 0 to 4 as removed.
        val size = this.slo.size
        this.slo.clear()
        notifyItemRangeRemoved(0, size)
    }
    inner class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

        var list: LinearLayout = view.findViewById(R.id.list)
        var img: ImageView = view.findViewById(R.id.img)
        var subject: TextView = view.findViewById(R.id.subject)

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ImportantPlaceAdapter.ViewHolder {
        v = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_normal, viewGroup, false)
        return ViewHolder(v!!)
    }

    override fun onBindViewHolder(holder: ImportantPlaceAdapter.ViewHolder, position: Int) {
        val sl = slo[position]
        // Glide is tied to the activity, so loads follow its lifecycle, and DiskCacheStrategy.ALL
        // caches both the source and the cropped image.
        Glide.with(parent_view)
                .load(sl.display_image)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img)
        holder.subject.text = sl.subject
        // The listener captures this bind's item, and rebinding a recycled row replaces it, so a
        // tap always opens the item the row now shows.
        holder.list.setOnClickListener {
            val intent = Intent(parent_view, DetailActivity::class.java)
            intent.putExtra("id", sl.id)
            intent.putExtra("title", "รายละเอียดสถานที่สำคัญ")
            intent.putExtra("fn_name", sl.fn_name)
            parent_view.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return slo.size
    }
}
