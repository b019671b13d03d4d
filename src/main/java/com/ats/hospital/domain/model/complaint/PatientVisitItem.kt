/*
 * One visit from getPatientVisits, with every field nullable. FeedbackMyVisitsAdapter reads
 * visitDate as yyyy-MM-dd HH:mm:ss.
 */
package com.ats.hospital.domain.model.complaint

import java.io.Serializable

data class PatientVisitItem(
    val serialNo: Long?,
    val sectionNo: Long?,
    val doctorId: Long?,
    val doctorName: String?,
    val doctorSpeciality: String?,
    val sectionName: String?,
    val visitDate: String?,
    val patientType: Int?,
) : Serializable
