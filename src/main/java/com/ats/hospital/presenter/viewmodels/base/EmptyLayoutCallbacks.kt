package com.ats.hospital.presenter.viewmodels.base

/** The retry buttons of the no-internet and server-error layouts. */
interface EmptyLayoutCallbacks {
    fun onNoInternetRetryClicked()
    fun onServerErrorRetryClicked()
}
