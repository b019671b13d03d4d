/*
 * Approval detail statuses, each with its integer code in value.
 */
package com.ats.hospital.utils

enum class ApprovalDetailsStatus(val value: Int) {
    PENDING(0), SENT(1), CANCELLED(2), APPROVED(3), REJECTED(4)
}
