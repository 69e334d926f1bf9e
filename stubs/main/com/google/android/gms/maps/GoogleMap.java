// Plain stand-in for the Google Maps SDK (a map renderer, not rebuilt): the info-window contract
// the app's MarkerInfoWindowAdapter implements.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Only the adapter interface exists here; the SDK's GoogleMap also has setInfoWindowAdapter and
 * the rest of the map API.
 */
public final class GoogleMap {

    private GoogleMap() {
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
