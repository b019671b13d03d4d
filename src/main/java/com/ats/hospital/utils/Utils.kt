/*
 * Runs a callback only when the app already holds both fine and coarse location permission; if
 * either is missing nothing happens and no permission request is made.
 */
package com.ats.hospital.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

object Utils {
    fun checkLocationPermission(context: Context, activity: Activity, callback: () -> Unit) {
        if ((ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED) && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        )
            callback()

    }
}
