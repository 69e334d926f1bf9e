// Plain stand-in for the Google Maps SDK's marker (a map renderer, not rebuilt): holds the tag.
package com.google.android.gms.maps.model;

public final class Marker {

    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
