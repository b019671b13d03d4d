/*
 * Maps numeric status codes from several record types to a display color or label. Each method
 * compares the code with the value of each enum constant in a when and loads the matching color or
 * string resource from the Context. The starting value is always overwritten, and a code that
 * matches no constant falls back to status_others or an empty label. The two timeline methods take
 * the code as text and parse it first.
 */
package com.ats.hospital.utils

import android.content.Context
import com.ats.hospital.R

object StatusUtils {

    /**
     * DRAFT and unknown codes share status_others, so only CONFIRMED gets a distinct color.
     */
    fun getApprovalListStatusColor(context: Context, status: Int): Int {
        var color = context.getColor(R.color.status_others)

        color = when (status) {
            ApprovalListStatus.DRAFT.value -> {
                context.getColor(R.color.status_others)
            }
            ApprovalListStatus.CONFIRMED.value -> {
                context.getColor(R.color.status_confirmed)
            }
            else -> {
                context.getColor(R.color.status_others)
            }

        }
        return color
    }

    /**
     * PENDING, SENT and unknown codes all give status_others; cancelled, approved and rejected
     * each get their own color.
     */
    fun getApprovalDetailsStatusColor(context: Context, status: Int): Int {
        var color = context.getColor(R.color.status_others)

        color = when (status) {
            ApprovalDetailsStatus.PENDING.value -> {
                context.getColor(R.color.status_others)
            }
            ApprovalDetailsStatus.SENT.value -> {
                context.getColor(R.color.status_others)
            }
            ApprovalDetailsStatus.CANCELLED.value -> {
                context.getColor(R.color.status_cancelled)
            }
            ApprovalDetailsStatus.APPROVED.value -> {
                context.getColor(R.color.status_accepted)
            }
            ApprovalDetailsStatus.REJECTED.value -> {
                context.getColor(R.color.status_rejected)
            }
            else -> {
                context.getColor(R.color.status_others)
            }

        }
        return color
    }

    fun getTimelineRadiologyStatusColor(context: Context, status: String): Int {
        var color = context.getColor(R.color.status_others)

        // An empty string keeps status_others; any other text must parse as an Int or toInt throws
        // NumberFormatException to the caller, so "3" is compared against each constant's value
        // while "abc" throws.
        if (status.isNotEmpty())
            color = when (status.toInt()) {
                // NOT_ENTERED and PRODUCED are listed separately but give the same color as the
                // fallback.
                TimelineRadiology.NOT_ENTERED.value -> {
                    context.getColor(R.color.status_others)
                }
                TimelineRadiology.NEW.value -> {
                    context.getColor(R.color.status_new)
                }
                TimelineRadiology.IN_PROGRESS.value -> {
                    context.getColor(R.color.status_inprogress)
                }
                TimelineRadiology.PRODUCED.value -> {
                    context.getColor(R.color.status_others)
                }
                TimelineRadiology.CONFIRMED.value -> {
                    context.getColor(R.color.status_confirmed)
                }
                TimelineRadiology.REJECTED.value -> {
                    context.getColor(R.color.status_rejected)
                }
                TimelineRadiology.CANCELLED.value -> {
                    context.getColor(R.color.status_cancelled)
                }
                else -> {
                    context.getColor(R.color.status_others)
                }

            }
        return color
    }

    fun getTimelineMedicationStatusColor(context: Context, status: String): Int {
        var color = context.getColor(R.color.status_others)

        // Same parse rule as the radiology method: empty text means status_others, non-numeric
        // text throws.
        if (status.isNotEmpty())
            color = when (status.toInt()) {
                TimelineMedication.NEW.value -> {
                    context.getColor(R.color.status_new)
                }
                TimelineMedication.CANCELLED.value -> {
                    context.getColor(R.color.status_cancelled)
                }
                TimelineMedication.CLOSED.value -> {
                    context.getColor(R.color.status_closed)
                }
                TimelineMedication.OPENED.value -> {
                    context.getColor(R.color.status_opened)
                }
                // DISCONTINUED is kept apart from the else branch but resolves to the same color.
                TimelineMedication.DISCONTINUED.value -> {
                    context.getColor(R.color.status_others)
                }
                else -> {
                    context.getColor(R.color.status_others)
                }

            }
        return color
    }

    /**
     * Takes the code as an Int, so no parsing; the cases and colors match the timeline medication
     * method.
     */
    fun getPharmacyMedicationStatusColor(context: Context, status: Int): Int {
        var color = context.getColor(R.color.status_others)

        color = when (status) {
            PharmacyMedications.NEW.value -> {
                context.getColor(R.color.status_new)
            }
            PharmacyMedications.CANCELLED.value -> {
                context.getColor(R.color.status_cancelled)
            }
            PharmacyMedications.CLOSED.value -> {
                context.getColor(R.color.status_closed)
            }
            PharmacyMedications.OPENED.value -> {
                context.getColor(R.color.status_opened)
            }
            PharmacyMedications.DISCONTINUED.value -> {
                context.getColor(R.color.status_others)
            }
            else -> {
                context.getColor(R.color.status_others)
            }

        }

        return color
    }

    /**
     * Unknown codes give an empty string rather than a placeholder, so a view showing it renders
     * blank.
     */
    fun getPharmacyMedicationStatusName(context: Context, status: Int): String {
        var statusName = ""

        statusName = when (status) {
            PharmacyMedications.NEW.value -> {
                context.getString(R.string.ph_medication_status_new)
            }
            PharmacyMedications.CANCELLED.value -> {
                context.getString(R.string.ph_medication_status_cancelled)
            }
            PharmacyMedications.CLOSED.value -> {
                context.getString(R.string.ph_medication_status_closed)
            }
            PharmacyMedications.OPENED.value -> {
                context.getString(R.string.ph_medication_status_opened)
            }
            PharmacyMedications.DISCONTINUED.value -> {
                context.getString(R.string.ph_medication_status_discontinued)
            }
            else -> {
                ""
            }

        }
        return statusName
    }
}
