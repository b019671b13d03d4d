/*
 * Says which tele-appointments a list shows: the upcoming ones or the previous ones.
 */
package com.ats.hospital.presenter.models

enum class TeleAppointmentsType {
    UPCOMING_APPOINTMENT, PREVIOUS_APPOINTMENT
}
