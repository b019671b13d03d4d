package com.ats.hospital.domain.model.general

/** An empty message means done; any text is the server's refusal. */
data class MessageResponse(val message: String?)
