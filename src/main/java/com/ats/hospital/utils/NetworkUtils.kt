/*
 * Reports whether the app context's ConnectivityManager has a connected active network; no active
 * network at all counts as offline.
 */
package com.ats.hospital.utils

import android.content.Context
import android.net.ConnectivityManager
import com.ats.hospital.App

object NetworkUtils {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
