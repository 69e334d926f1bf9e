/*
 * Carries one location's name, address and coordinates as text.
 */
package com.cv.edocsbr.app.library.adapter

data class InfoWindowData(
        val mLocatioName: String,
        val mLocationAddres: String,
        val mLocationLatitude: String,
        val mLocationLongitude: String
)
