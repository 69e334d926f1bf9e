/*
 * Lists records in a RecyclerView with a category, a name and a status line, and opens
 * ListDetailActivity with the record's id, cid and sign when a row is tapped. addDataArray parses
 * JSON strings into ShowListObject items and tolerates missing or null fields other than id, while
 * clearDataArray empties the list. Which status text a row shows depends on the user class read
 * from User, and that User is created in onCreateViewHolder.
 */
package com.cv.edocsbr.app.library.adapter

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.admin.ListDetailActivity
import com.cv.edocsbr.app.library.Object.ShowListObject
import com.cv.edocsbr.app.library.utils.User
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class InformAdapter(private val parent_view: FragmentActivity) : RecyclerView.Adapter<InformAdapter.ViewHolder>() {
    /**
     * Assigned in onCreateViewHolder, which RecyclerView calls before it binds a new holder, so
     * onBindViewHolder can read it.
     */
    private lateinit var user: User

    private val slo = mutableListOf<ShowListObject>()
    private var v: View? = null
    private var json = ""
    private var gson: Gson? = null

    /**
     * Returns "" both for an absent key and for a JSON null, so the string fields are never null;
     * {"sign":null} gives sign "".
     */
    private fun optString(json: JsonObject, value: String): String {
        return if (json.has(value)) {
            if (json.get(value).isJsonNull) "" else json.get(value).asString
        } else ""
    }

    fun addDataArray(al: ArrayList<String>) {
        for (aData in al) {
            val json = JsonParser().parse(aData) as JsonObject
            val item = ShowListObject()

            // Unlike the other fields, id is read directly, so a missing or null id throws.
            item.id = json.get("id").asInt
            item.cate_name = optString(json, "cate_name")
            item.fullname = optString(json, "fullname")
            item.status = optString(json, "status")
            item.status_citizen = optString(json, "status_citizen")
            item.color = optString(json, "color")
            item.cid = optString(json, "cid")
            item.sign = optString(json, "sign")

            slo.add(item)
            notifyItemInserted(slo.size - 1)
        }
    }

    fun clearDataArray() {
        // The size is taken before clearing, since clear resets it to 0.
        val size = this.slo.size
        this.slo.clear()
        notifyItemRangeRemoved(0, size)
    }

    inner class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var list: LinearLayout = view.findViewById(R.id.list)
        var cate_name: TextView = view.findViewById(R.id.tv_cate_name)
        var fullname: TextView = view.findViewById(R.id.tv_fullname)
        var status: TextView = view.findViewById(R.id.tv_status)
        var imageArrow: ImageView = view.findViewById(R.id.imageArrow)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): InformAdapter.ViewHolder {
        user = User(parent_view)
        v = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_inform, viewGroup, false)
        return ViewHolder(v!!)
    }

    override fun onBindViewHolder(holder: InformAdapter.ViewHolder, position: Int) {
        var sl = slo[position]
        holder.cate_name.text = sl.cate_name
        holder.fullname.text = sl.fullname
        // A non-empty color must be a format Color.parseColor accepts, such as "#RRGGBB", or it
        // throws. An empty value gives the layout's text color back to a recycled row.
        if (sl.color != "") {
            val checkedColor = Color.parseColor(sl.color)
            holder.status.setTextColor(ColorStateList.valueOf(checkedColor))
        } else {
            holder.status.setTextColor(ContextCompat.getColor(holder.view.context, R.color.text))
        }

        // Odd positions get a light tint and even ones white, so rows 0, 1 and 2 are white,
        // tinted, white. Both branches set a color, so a recycled row never keeps its old
        // background.
        if (position % 2 == 1 && position != 0) {
            holder.list.setBackgroundColor(Color.parseColor("#F6FBF7"))
        } else {
            holder.list.setBackgroundColor(Color.parseColor("#ffffff"))
        }

        holder.list.setOnClickListener {
            val intent = Intent(parent_view, ListDetailActivity::class.java)
            // Every extra is sent as a string through a template, so id 42 arrives as "42" and the
            // receiver must read it as a string.
            intent.putExtra("id", "${sl.id}")
            intent.putExtra("cid", "${sl.cid}")
            intent.putExtra("sign", "${sl.sign}")
            parent_view.startActivity(intent)
        }
        // Admins see a second line appended when sign is "1" and the status equals one fixed text.
        // Members see status_citizen for cid "ambulance" or "physical". Everyone else sees status.
        // Every branch sets the text, so a recycled row never shows a stale status.
        if (user.userClass == "superadmin" || user.userClass == "admin") {
            if (sl.sign == "1" && sl.status == "นัดวันส่งมอบ") {
                holder.status.text = "${sl.status}\nนายกเซ็นแล้ว"
            } else
                holder.status.text = sl.status
        } else if (user.userClass == "member") {
            if ((sl.cid == "ambulance" || sl.cid == "physical")) {
                holder.status.text = sl.status_citizen
            } else
                holder.status.text = sl.status
        } else holder.status.text = sl.status
    }

    override fun getItemCount(): Int {
        return slo.size
    }
}
