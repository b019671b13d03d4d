// Stand-in for MarkerOptions of Google Maps (play-services-maps needs Play services):
// a builder whose values GoogleMap.addMarker copies into a recorded Marker.
package com.google.android.gms.maps.model

class MarkerOptions {
    var position: LatLng? = null
        private set
    var isDraggable = false
        private set

    fun position(position: LatLng) = apply { this.position = position }
    fun draggable(draggable: Boolean) = apply { isDraggable = draggable }
}
