/*
 * Answer of createSupportRequest: the new request's number, as text.
 */
package com.ats.hospital.domain.model.support

data class SupportRequestResponse(val requestNo: String)
