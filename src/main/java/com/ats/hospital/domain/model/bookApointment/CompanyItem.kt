/*
 * A company from getCompanies with English and Arabic names, Serializable for Bundles.
 */
package com.ats.hospital.domain.model.bookApointment

import java.io.Serializable

data class CompanyItem(val groupNo: Int, val companyNameEn: String?, val companyNameAr: String?) : Serializable
