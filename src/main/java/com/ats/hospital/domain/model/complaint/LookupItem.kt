/*
 * A getLookups entry. Adapters choose lookupNameEN or lookupNameAr by language.
 */
package com.ats.hospital.domain.model.complaint

import java.io.Serializable

data class LookupItem(val lookupNo: Int, val lookupCode: String, val lookupNameEN: String, val lookupNameAr: String) : Serializable
