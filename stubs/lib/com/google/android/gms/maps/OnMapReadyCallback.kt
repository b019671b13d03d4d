// Stand-in for OnMapReadyCallback of Google Maps (play-services-maps needs Play services):
// receives the GoogleMap a SupportMapFragment made.
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}
