package com.ats.hospital.domain.model.pdf

import java.io.Serializable

/** A report the server is to build: its name and its parameters ("a=1&b=2"). */
data class GeneratePDFRequest(val reportName: String, val reportParams: String) : Serializable
