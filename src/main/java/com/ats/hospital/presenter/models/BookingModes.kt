/*
 * Booking modes. Each value is an Int, the type that getCompanies' bookingMode takes.
 */
package com.ats.hospital.presenter.models

enum class BookingModes(val value: Int) {
    REGULAR(1), MOB_APPS(2)
}
