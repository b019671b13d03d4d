/*
 * Gives each pharmacy medication status its integer code, 1 to 5.
 */
package com.ats.hospital.utils

enum class PharmacyMedications(val value: Int) {
    NEW(1), CANCELLED(2), CLOSED(3), OPENED(4), DISCONTINUED(5)
}
