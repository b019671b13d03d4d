/*
 * A support category from getSupportCategories, given as an id and a name.
 */
package com.ats.hospital.domain.model.support

data class TypeResponse(val id: Int, val name: String)
