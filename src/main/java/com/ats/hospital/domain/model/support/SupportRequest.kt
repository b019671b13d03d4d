/*
 * Body of createSupportRequest, in which only filePath may be null.
 */
package com.ats.hospital.domain.model.support

data class SupportRequest(
    val typeId: Int,
    val notes: String,
    val locationDescription: String,
    val location: String,
    val filePath: String?,
)
