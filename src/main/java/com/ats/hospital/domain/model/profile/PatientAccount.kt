/*
 * A patient's id and name, both nullable.
 */
package com.ats.hospital.domain.model.profile

data class PatientAccount(val patientId: Long?, val patientName: String?)
