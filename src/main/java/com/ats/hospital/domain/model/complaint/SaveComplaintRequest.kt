/*
 * Body of saveComplaint. suggestions holds the attachments' stored names, the references are
 * optional, and the patient, purpose and group number are required.
 */
package com.ats.hospital.domain.model.complaint

data class SaveComplaintRequest(
    val suggestions: ArrayList<ComplaintAttachementsRequestBean>,
    val complaintProblembrief: String,
    val complaintDoctorId: Long?,
    val complaintDeptId: Long?,
    val complaintVisitAppointmentNo: Long?,
    val complaintBookingNo: Long?,
    val complaintType: Int?,
    val complaintPurpose: Int,
    val patientAccount: Long,
    val complaintGroupNo: Int,
)
