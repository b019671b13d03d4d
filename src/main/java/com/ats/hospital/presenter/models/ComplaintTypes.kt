package com.ats.hospital.presenter.models

/** The lookupCode values of the complaint types. */
enum class ComplaintTypes(val value: Int) {
    MY_VISITS(1), SERVICES(2), STAFF(3)
}
