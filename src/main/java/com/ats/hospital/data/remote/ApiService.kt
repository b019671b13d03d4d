package com.ats.hospital.data.remote

import com.ats.hospital.domain.model.general.GeoLocationResponseItem
import retrofit2.http.GET

/** The hospital server's endpoints, relative to DataHelper.serverRoot. */
interface ApiService {
    @GET("locations")
    suspend fun getLocations(): ArrayList<GeoLocationResponseItem>
}
