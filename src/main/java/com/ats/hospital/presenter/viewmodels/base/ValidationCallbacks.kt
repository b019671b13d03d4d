/*
 * Reports a validation result as a success message or a failure message/resource.
 */
package com.ats.hospital.presenter.viewmodels.base

interface ValidationCallbacks {

    fun onSuccess(message: String)
    fun onFailure(message:String = "",resourceId: Int = -1)
}
