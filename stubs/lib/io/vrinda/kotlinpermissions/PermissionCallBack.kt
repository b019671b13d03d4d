// Stand-in for PermissionCallBack of io.vrinda.kotlinpermissions (not served by Maven):
// the answer to PermissionFragment.requestPermissions; both methods have empty default bodies.
package io.vrinda.kotlinpermissions

interface PermissionCallBack {
    fun permissionGranted() {}
    fun permissionDenied() {}
}
