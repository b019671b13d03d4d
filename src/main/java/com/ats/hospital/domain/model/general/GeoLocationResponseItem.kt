/*
 * A getLocations entry. Its coordinates arrive as strings under upper-case keys and are exposed
 * only through the two getters.
 */
package com.ats.hospital.domain.model.general

import com.google.gson.annotations.SerializedName

data class GeoLocationResponseItem(
    @SerializedName("MAP_X_POSITION") private val mapXPosition: String,
    @SerializedName("MAP_Y_POSITION") private val mapYPosition: String,
    @SerializedName("LOCATION_NAME") val locationName: String?,
) {
    fun getMAPXPOSITION(): String = mapXPosition
    fun getMAPYPOSITION(): String = mapYPosition
}
