/*
 * Answer of saveComplaint: the new complaint's number, as text.
 */
package com.ats.hospital.domain.model.complaint

data class SaveComplaintResponse(val complaintNo: String)
