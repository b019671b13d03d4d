// Stand-in for Marker of Google Maps (play-services-maps needs Play services):
// the marker GoogleMap.addMarker recorded, holding the values of its MarkerOptions.
package com.google.android.gms.maps.model

class Marker(options: MarkerOptions) {
    val position: LatLng? = options.position
    val isDraggable: Boolean = options.isDraggable
}
