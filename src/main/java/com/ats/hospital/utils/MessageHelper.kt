/*
 * Shows an error message to the user as a long toast.
 */
package com.ats.hospital.utils

import android.content.Context
import android.widget.Toast

object MessageHelper {
    fun showErrorMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
