/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.ats.hospital.utils

import android.util.Log

object LoggerHelper {
    private const val TAG = "HOSPITAL"

    fun error(message: String) {
        Log.e(TAG, message)
    }
}
