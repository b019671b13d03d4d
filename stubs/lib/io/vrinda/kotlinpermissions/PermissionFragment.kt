// Stand-in for PermissionFragment of io.vrinda.kotlinpermissions (not served by Maven):
// a Fragment that checks runtime permissions and, when any is missing, asks the platform for them,
// then tells the callback whether all were granted.
package io.vrinda.kotlinpermissions

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

abstract class PermissionFragment : Fragment() {

    private var pendingCallback: PermissionCallBack? = null

    @Suppress("DEPRECATION")
    fun requestPermissions(arrays: Array<String>, permissionCallback: PermissionCallBack) {
        if (arrays.all { ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED }) {
            permissionCallback.permissionGranted()
            return
        }
        pendingCallback = permissionCallback
        requestPermissions(arrays, REQUEST_CODE)
    }

    @Deprecated("Deprecated in Fragment")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        val callback = pendingCallback ?: return
        pendingCallback = null
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback.permissionGranted()
        } else {
            callback.permissionDenied()
        }
    }

    private companion object {
        const val REQUEST_CODE = 4242
    }
}
