/*
 * Lists the signed-in user's contact-us messages with an inline adapter over the rows field.
 * loadList requests contactusList with the user's uid. Its callback parses each returned string
 * into a JsonObject, appends it to rows, and refreshes the adapter once at the end.
 */
package com.cv.edocsbr.app.contactus

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.library.Object.GsonObject
import com.cv.edocsbr.app.library.module.loadList
import com.cv.edocsbr.app.library.utils.User
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The signed-in user's contact-us messages, each with its status in the status colour.
 */
class FollowContactusActivity : AppCompatActivity() {

    /**
     * Shared by the adapter and the load callback. It only grows, and it is changed on the UI
     * thread inside the callback.
     */
    private val rows = ArrayList<JsonObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // The platform two-line item supplies text1 for the subject and text2 for the
                // status.
                val v = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
                return object : RecyclerView.ViewHolder(v) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val row = rows[position]
                holder.itemView.findViewById<TextView>(android.R.id.text1).text = row.get("subject").asString
                val status = holder.itemView.findViewById<TextView>(android.R.id.text2)
                status.text = row.get("status").asString
                // Color.parseColor takes strings such as "#FF0000" or "#80FF0000" and throws
                // IllegalArgumentException for text it cannot read.
                status.setTextColor(Color.parseColor(row.get("color").asString))
            }

            override fun getItemCount(): Int = rows.size
        }
        val gsobj = GsonObject()
        // The uid limits the reply to this user's messages.
        gsobj.uid = User(this).userId
        loadList(getString(R.string.title_follow_contactus), "contactusList", gsobj, LinearLayoutManager(this), adapter) { list ->
            list.forEach { rows.add(JsonParser().parse(it) as JsonObject) }
            // One full refresh after all rows are added, instead of a notification per row.
            adapter.notifyDataSetChanged()
        }
    }
}
