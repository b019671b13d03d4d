// Stand-in for CircleOptions of Google Maps (play-services-maps needs Play services):
// a builder whose values GoogleMap.addCircle copies into a recorded Circle.
package com.google.android.gms.maps.model

class CircleOptions {
    var center: LatLng? = null
        private set
    var radius = 0.0
        private set
    var isClickable = false
        private set
    var fillColor = 0
        private set
    var strokeColor = 0
        private set
    var strokeWidth = 0f
        private set

    fun center(center: LatLng) = apply { this.center = center }
    fun radius(radius: Double) = apply { this.radius = radius }
    fun clickable(clickable: Boolean) = apply { isClickable = clickable }
    fun fillColor(color: Int) = apply { fillColor = color }
    fun strokeColor(color: Int) = apply { strokeColor = color }
    fun strokeWidth(width: Float) = apply { strokeWidth = width }
}
