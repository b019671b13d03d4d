// Stand-in for Circle of Google Maps (play-services-maps needs Play services):
// the circle GoogleMap.addCircle recorded, holding the values of its CircleOptions.
package com.google.android.gms.maps.model

class Circle(options: CircleOptions) {
    val center: LatLng? = options.center
    val radius: Double = options.radius
    val isClickable: Boolean = options.isClickable
    val fillColor: Int = options.fillColor
    val strokeColor: Int = options.strokeColor
    val strokeWidth: Float = options.strokeWidth
}
