// Stand-in for BiometricAuth of me.li2.android.biometric (not served by Maven; the sensor is a device):
// if androidx.biometric reports weak biometrics usable, an AlertDialog plays the sensor prompt, its
// positive button standing for a successful read; otherwise the callback gets false at once.
package me.li2.android.biometric

import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricManager
import androidx.fragment.app.FragmentActivity

object BiometricAuth {

    fun authenticate(
        activity: FragmentActivity,
        title: String,
        subtitle: String,
        description: String,
        negativeButtonText: String,
        callback: (Boolean) -> Unit
    ) {
        if (BiometricManager.from(activity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
            != BiometricManager.BIOMETRIC_SUCCESS
        ) {
            callback(false)
            return
        }
        val message = if (subtitle.isEmpty()) description else "$subtitle\n\n$description"
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Touch sensor") { _, _ -> callback(true) }
            .setNegativeButton(negativeButtonText) { _, _ -> callback(false) }
            .setOnCancelListener { callback(false) }
            .show()
    }
}
