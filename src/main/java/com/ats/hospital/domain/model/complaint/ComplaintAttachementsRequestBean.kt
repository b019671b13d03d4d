package com.ats.hospital.domain.model.complaint

/** One attachment of a complaint: the name the server stored the uploaded file under. */
data class ComplaintAttachementsRequestBean(val fileContent: String)
