/*
 * Gives each radiology status on the timeline its integer code, 0 to 6.
 */
package com.ats.hospital.utils

enum class TimelineRadiology(val value: Int) {
    NOT_ENTERED(0), NEW(1), IN_PROGRESS(2), PRODUCED(3), CONFIRMED(4), REJECTED(5), CANCELLED(6)
}
