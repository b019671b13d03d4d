/*
 * Body of addPatientAttachment: the patient's id and the file path.
 */
package com.ats.hospital.domain.model.general

data class PatientAttachmentRequest(val patientId: Long, val path: String)
