package com.cv.edocsbr.app.library.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import com.cv.edocsbr.app.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class MarkerInfoWindowAdapter(val context: Context) : GoogleMap.InfoWindowAdapter {

    /**
     * Returning null keeps the default window frame and uses getInfoContents for the body.
     */
    override fun getInfoWindow(marker: Marker?): View? {
        return null
    }

    /**
     * context must be an Activity, or the cast throws.
     */
    override fun getInfoContents(marker: Marker?): View {

        // Getting view from the layout file
        val view = (context as Activity).layoutInflater.inflate(R.layout.map_marker_info_window, null)

        // A marker with no tag leaves both texts empty. A tag of another type throws.
        val infoWindowData = marker?.tag as InfoWindowData?

        // Getting reference to tv_subject - to set the title
        val tvSubject = view.findViewById<TextView>(R.id.tv_subject)

        // Setting the title
        tvSubject.text = infoWindowData?.mLocatioName

        // Getting reference to tv_address - to set the address
        val tvAddress = view.findViewById<TextView>(R.id.tv_address)

        // Setting the address
        tvAddress.text = infoWindowData?.mLocationAddres

        return view
    }
}
