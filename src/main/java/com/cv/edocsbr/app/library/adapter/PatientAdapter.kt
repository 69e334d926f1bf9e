/*
 * Turns JSON strings describing patients into rows that show a full name and citizen_id, and opens
 * PatientDetailActivity for the tapped patient. addDataArray parses each string into a
 * ShowListObject, appends it to slo and signals one insertion per item. clearDataArray empties slo
 * and signals removal of its former range. Binding reads slo by position, so slo and the
 * notifications must stay in step.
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
import com.cv.edocsbr.app.R
import com.cv.edocsbr.app.admin.PatientDetailActivity
import com.cv.edocsbr.app.library.Object.ShowListObject
import com.cv.edocsbr.app.library.utils.User
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class PatientAdapter(private val parent_view: FragmentActivity) :
    RecyclerView.Adapter<PatientAdapter.ViewHolder>() {

    private lateinit var v: View
    private lateinit var slo: MutableList<ShowListObject>
    private lateinit var user: User
    private var json = ""
    private var gson: Gson? = null

    // add array in adapter
    fun addDataArray(al: ArrayList<String>) {
        var i = 0
        val j = al.size
        while (i < j) {
            // Each string must parse to a JSON object with id, fullname and citizen_id. Any other
            // shape throws partway through, and the rows parsed before it stay in the list.
            val jsonObject = JsonParser().parse(al[i]) as JsonObject
            val sl = ShowListObject()
            sl.id = jsonObject["id"].asInt
            sl.fullname = jsonObject["fullname"].asString
            sl.citizen_id = jsonObject["citizen_id"].asString

            slo.add(sl)
            // With 2 rows already present, the appended row is announced at position 2.
            notifyItemInserted(slo.size - 1)
            i++
        }
    }

    // clear array in adapter
    fun clearDataArray() {
        // The size is read before clearing, so 4 rows announce removal of positions 0 through 3.
        val size = slo.size
        slo.clear()
        notifyItemRangeRemoved(0, size)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var view: View = view
        var list: LinearLayout = view.findViewById(R.id.list)
        var fullname: TextView = view.findViewById(R.id.tv_fullname)
        var status: TextView = view.findViewById(R.id.tv_status)
        var imageArrow: ImageView = view.findViewById(R.id.imageArrow)
    }

    init {
        slo = mutableListOf()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        // A new User is built from the activity each time a holder is created, replacing the
        // previous one.
        user = User(parent_view)
        v = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_patient, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val sl = slo[position]
        holder.fullname.text = sl.fullname
        // The status TextView shows the citizen_id.
        holder.status.text = sl.citizen_id

        holder.list.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(parent_view, PatientDetailActivity::class.java)
                // The id is passed as a String extra under "id", which is the row's only data sent
                // to the detail screen.
                intent.putExtra("id", sl.id.toString())
                parent_view.startActivity(intent)
            }
        })
    }

    override fun getItemCount(): Int {
        return slo.size
    }

}
