/*
 * Approval list statuses, each with its integer code in value.
 */
package com.ats.hospital.utils

enum class ApprovalListStatus(val value: Int) {
    DRAFT(0), CONFIRMED(1)
}
