/*
 * Holds image URLs and shows each one as an 80 dp square thumbnail built in code, loaded with
 * Glide. A tap packs every URL into the same {"img": url} array that
 * FullScreenImageAdapter.addDataArrayShowImage unpacks, and passes the tapped index with it.
 */
package com.cv.edocsbr.app.library.adapter

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cv.edocsbr.app.FullScreenImage
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Thumbnails of attached image URLs. A tap opens FullScreenImage with all of them, at the tapped
 * one.
 */
class AttachImageAdapter(private val parent_view: Context) : RecyclerView.Adapter<AttachImageAdapter.ViewHolder>() {

    private val paths = ArrayList<String>()

    /**
     * Appends to the URLs already held and rebinds the whole list.
     */
    fun addDataArrayPath(al: ArrayList<String>) {
        paths.addAll(al)
        notifyDataSetChanged()
    }

    inner class ViewHolder(val img: ImageView) : RecyclerView.ViewHolder(img)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Converted with the screen density, so 80 dp at density 2.0 is 160 px. toInt drops any
         * fraction.
         */
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, parent_view.resources.displayMetrics).toInt()
        val img = ImageView(viewGroup.context)
        /**
         * RecyclerView.LayoutParams are needed because the view is created without inflating a
         * layout.
         */
        img.layoutParams = RecyclerView.LayoutParams(size, size)
        img.scaleType = ImageView.ScaleType.CENTER_CROP
        return ViewHolder(img)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(parent_view).load(paths[position]).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img)
        holder.img.setOnClickListener {
            // The array is built at tap time, so it includes URLs added after this row was bound.
            val images = JsonArray()
            paths.forEach { path -> images.add(JsonObject().apply { addProperty("img", path) }) }
            val intent = Intent(parent_view, FullScreenImage::class.java)
            intent.putExtra("images", images.toString())
            // The index is the position captured at bind time.
            intent.putExtra("position", position)
            parent_view.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return paths.size
    }
}
