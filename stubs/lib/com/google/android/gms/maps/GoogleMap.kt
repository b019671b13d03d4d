// Stand-in for GoogleMap of Google Maps (play-services-maps needs Play services):
// draws nothing; it records the style, map settings, circles and markers the app gives it.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap {

    private var style: MapStyleOptions? = null
    private val circleList = mutableListOf<Circle>()
    private val markerList = mutableListOf<Marker>()

    var mapType = MAP_TYPE_NORMAL
    var isTrafficEnabled = false
    var isIndoorEnabled = false
    var isBuildingsEnabled = false

    val mapStyle: MapStyleOptions? get() = style
    val circles: List<Circle> get() = circleList.toList()
    val markers: List<Marker> get() = markerList.toList()

    /**
     * Always returns true and never parses the JSON, unlike Google Maps, where false reports a
     * style it could not parse.
     */
    fun setMapStyle(style: MapStyleOptions?): Boolean {
        this.style = style
        return true
    }

    fun clear() {
        circleList.clear()
        markerList.clear()
    }

    fun addCircle(options: CircleOptions): Circle = Circle(options).also { circleList += it }

    fun addMarker(options: MarkerOptions): Marker? = Marker(options).also { markerList += it }

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }
}
