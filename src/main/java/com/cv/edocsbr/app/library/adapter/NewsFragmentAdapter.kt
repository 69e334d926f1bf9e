/*
 * Turns JSON row strings into ShowListObject items and shows each as a card inflated from
 * itemLayout. The image is loaded with Glide and the subject is shown as text. A tap on a card's
 * list container opens DetailActivity with the item id, fn_detail and a title chosen from
 * fn_detail. Subclasses change only the card layout.
 */
package com.cv.edocsbr.app.library.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.ShowListObject
import com.cv.edocsbr.app.main.DetailActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * News items (id, subject, display_image) as cards. A tap opens DetailActivity with the item's id,
 * fn_detail, the function that loads its detail, and the title NoticeAdapter gives that detail.
 */
open class NewsFragmentAdapter(private val parent_view: Context, private val fn_detail: String, private val itemLayout: Int = R.layout.list_normal) : RecyclerView.Adapter<NewsFragmentAdapter.ViewHolder>() {

    /**
     * Appended to by addDataArray and read by position in onBindViewHolder.
     */
    private val slo = mutableListOf<ShowListObject>()

    /**
     * New rows go after the existing ones. Each insert is notified on its own, so rows already
     * shown are not rebound.
     */
    fun addDataArray(al: ArrayList<String>) {
        for (aData in al) {
            val json = JsonParser().parse(aData) as JsonObject
            val item = ShowListObject()
            item.id = json.get("id").asInt
            item.subject = json.get("subject").asString
            item.display_image = json.get("display_image").asString
            slo.add(item)
            // slo.size - 1 is the index of the item just added.
            notifyItemInserted(slo.size - 1)
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Any itemLayout must provide views with the ids list, img and subject.
         */
        var list: LinearLayout = view.findViewById(R.id.list)
        var img: ImageView = view.findViewById(R.id.img)
        var subject: TextView = view.findViewById(R.id.subject)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(itemLayout, viewGroup, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val sl = slo[position]
        Glide.with(parent_view).load(sl.display_image).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img)
        holder.subject.text = sl.subject
        // Only the list container takes the tap, not the whole item view.
        holder.list.setOnClickListener {
            val intent = Intent(parent_view, DetailActivity::class.java)
            // The id is always set by addDataArray before a row can be bound.
            intent.putExtra("id", sl.id!!)
            intent.putExtra("fn_name", fn_detail)
            // Only an exact match with "galleryDetail" gets the first title. Every other function
            // name gets the second.
            intent.putExtra("title", if (fn_detail == "galleryDetail") "ภาพกิจกรรม" else "ข่าวสาร")
            parent_view.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return slo.size
    }
}
