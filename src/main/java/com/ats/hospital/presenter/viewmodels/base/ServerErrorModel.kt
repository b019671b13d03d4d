/*
 * Holds the message the server-error layout shows through serverErrorHint.
 */
package com.ats.hospital.presenter.viewmodels.base

data class ServerErrorModel(val message: String)
