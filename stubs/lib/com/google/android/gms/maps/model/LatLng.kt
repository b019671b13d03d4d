// Stand-in for LatLng of Google Maps (play-services-maps needs Play services): a point in degrees.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
