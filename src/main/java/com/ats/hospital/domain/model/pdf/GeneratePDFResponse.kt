/*
 * Answer of generateReport. reportUrl is null when the server gives none.
 */
package com.ats.hospital.domain.model.pdf

data class GeneratePDFResponse(val reportUrl: String?)
