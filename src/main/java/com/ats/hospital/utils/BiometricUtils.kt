/*
 * Checks three conditions for biometric sign-in: platform version, permission and sensor.
 */
package com.ats.hospital.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.biometric.BiometricManager
import androidx.core.content.ContextCompat

object BiometricUtils {
    /**
     * True on API 23 (Android M) and later.
     */
    val isSdkVersionSupported: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun isPermissionGranted(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC) == PackageManager.PERMISSION_GRANTED

    /** False when the device has no biometric sensor or it is unavailable. */
    fun isHardwareSupported(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK).let {
            // Only the no-hardware and unavailable results count as unsupported. A device with a
            // sensor but nothing enrolled still returns true.
            it != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE && it != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
        }
}
