package com.ats.hospital.domain.model.appointment

/** A tele-appointment row; isItem false marks the loading row shown while the next page comes. */
data class TeleAppointmentItem(
    val visitDoctorName: String = "",
    val visitClinicName: String = "",
    val visitDateTime: String = "",
    val visitDoctorCode: String? = null,
    val visitDoctorImage: String? = null,
    val visitDoctorGender: String? = null,
    val visitReportName: String? = null,
    val visitReportParams: String? = null,
    val readyMeetingUrls: Int? = null,
    val visitSerialNo: String? = null,
    val isItem: Boolean = true,
)
