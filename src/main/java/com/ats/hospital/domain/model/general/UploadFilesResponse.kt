package com.ats.hospital.domain.model.general

/** The stored names of the uploaded files, joined by "&&" in upload order. */
data class UploadFilesResponse(val filesPath: String)
