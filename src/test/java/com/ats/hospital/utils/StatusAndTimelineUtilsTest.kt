/*
 * Robolectric tests that pin down how StatusUtils turns approval, timeline and pharmacy status
 * values into colours and names, and how TimelineUtils turns timeline category codes into icons
 * and titles. Each test maps enum entries to the resources they should yield and then checks the
 * fallback for a value outside the map. Colours are compared as the resolved ARGB ints from the
 * app's resources, not as resource ids.
 */
package com.ats.hospital.utils

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ats.hospital.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatusAndTimelineUtilsTest {
    /**
     * The Robolectric application context, so R.color and R.string resolve against the app's own
     * resources.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Resolves a colour id to its ARGB value, so a mapping to another resource with the same
     * colour value would still pass.
     */
    private fun color(id: Int) = context.getColor(id)

    @Test
    fun approvalColours() {
        assertEquals(color(R.color.status_confirmed), StatusUtils.getApprovalListStatusColor(context, ApprovalListStatus.CONFIRMED.value))
        assertEquals(color(R.color.status_others), StatusUtils.getApprovalListStatusColor(context, ApprovalListStatus.DRAFT.value))
        // A value no ApprovalListStatus matches, like DRAFT, is expected to give the status_others
        // colour.
        assertEquals(color(R.color.status_others), StatusUtils.getApprovalListStatusColor(context, 99))
        // The status name is the assertion message, so a failure names the entry that broke.
        mapOf(
            ApprovalDetailsStatus.PENDING to R.color.status_others, ApprovalDetailsStatus.SENT to R.color.status_others,
            ApprovalDetailsStatus.CANCELLED to R.color.status_cancelled, ApprovalDetailsStatus.APPROVED to R.color.status_accepted,
            ApprovalDetailsStatus.REJECTED to R.color.status_rejected,
        ).forEach { (status, colour) -> assertEquals(status.name, color(colour), StatusUtils.getApprovalDetailsStatusColor(context, status.value)) }
        assertEquals(color(R.color.status_others), StatusUtils.getApprovalDetailsStatusColor(context, -1))
    }

    @Test
    fun timelineColoursFromStrings() {
        // The timeline functions take the status as text, so each enum value goes in through
        // toString(); for example, CONFIRMED must come back as status_confirmed.
        mapOf(
            TimelineRadiology.NOT_ENTERED to R.color.status_others, TimelineRadiology.NEW to R.color.status_new,
            TimelineRadiology.IN_PROGRESS to R.color.status_inprogress, TimelineRadiology.PRODUCED to R.color.status_others,
            TimelineRadiology.CONFIRMED to R.color.status_confirmed, TimelineRadiology.REJECTED to R.color.status_rejected,
            TimelineRadiology.CANCELLED to R.color.status_cancelled,
        ).forEach { (status, colour) -> assertEquals(status.name, color(colour), StatusUtils.getTimelineRadiologyStatusColor(context, status.value.toString())) }
        mapOf(
            TimelineMedication.NEW to R.color.status_new, TimelineMedication.CANCELLED to R.color.status_cancelled,
            TimelineMedication.CLOSED to R.color.status_closed, TimelineMedication.OPENED to R.color.status_opened,
            TimelineMedication.DISCONTINUED to R.color.status_others,
        ).forEach { (status, colour) -> assertEquals(status.name, color(colour), StatusUtils.getTimelineMedicationStatusColor(context, status.value.toString())) }
        // An empty string must give the fallback colour rather than the NumberFormatException that
        // non-numeric text gives in aTimelineStatusThatIsNotANumberThrows.
        assertEquals(color(R.color.status_others), StatusUtils.getTimelineRadiologyStatusColor(context, ""))
        // "77" parses as a number but is expected to match no TimelineMedication, so it falls back
        // to status_others.
        assertEquals(color(R.color.status_others), StatusUtils.getTimelineMedicationStatusColor(context, "77"))
    }

    /**
     * This test passes only if the call throws NumberFormatException, so a non-numeric status must
     * not fall back to a default colour.
     */
    @Test(expected = NumberFormatException::class)
    fun aTimelineStatusThatIsNotANumberThrows() {
        StatusUtils.getTimelineRadiologyStatusColor(context, "new")
    }

    @Test
    fun pharmacyColoursAndNames() {
        mapOf(
            PharmacyMedications.NEW to (R.color.status_new to R.string.ph_medication_status_new),
            PharmacyMedications.CANCELLED to (R.color.status_cancelled to R.string.ph_medication_status_cancelled),
            PharmacyMedications.CLOSED to (R.color.status_closed to R.string.ph_medication_status_closed),
            PharmacyMedications.OPENED to (R.color.status_opened to R.string.ph_medication_status_opened),
            PharmacyMedications.DISCONTINUED to (R.color.status_others to R.string.ph_medication_status_discontinued),
        ).forEach { (status, expected) ->
            assertEquals(status.name, color(expected.first), StatusUtils.getPharmacyMedicationStatusColor(context, status.value))
            // Names are compared with getString, so the test follows whatever locale Robolectric
            // runs in.
            assertEquals(status.name, context.getString(expected.second), StatusUtils.getPharmacyMedicationStatusName(context, status.value))
        }
        assertEquals(color(R.color.status_others), StatusUtils.getPharmacyMedicationStatusColor(context, 0))
        // For a status that matches nothing, the colour falls back to status_others but the name
        // is empty.
        assertEquals("", StatusUtils.getPharmacyMedicationStatusName(context, 0))
    }

    @Test
    fun timelineCategories() {
        mapOf(
            0 to (R.drawable.ic_timeline_all to R.string.timeline_all), 19 to (R.drawable.ic_timeline_medication to R.string.timeline_pharmacy),
            4 to (R.drawable.ic_timeline_radiology to R.string.timeline_rad), 5 to (R.drawable.ic_timeline_lab to R.string.timeline_lab),
            109 to (R.drawable.ic_timeline_medical_reports to R.string.timeline_medical_reports),
            110 to (R.drawable.ic_timeline_appt to R.string.timeline_appointment), 111 to (R.drawable.ic_timeline_visits to R.string.timeline_visits),
        ).forEach { (code, expected) ->
            assertEquals(expected.first, TimelineUtils.mapCategoryImage(code))
            // Category names need the context, but mapCategoryImage returns a plain drawable id
            // compared directly.
            assertEquals(context.getString(expected.second), TimelineUtils.mapCategoryName(context, code))
            // The !! fails the test if a returned drawable id cannot be loaded, not just if it
            // differs.
            context.getDrawable(expected.first)!!
        }
        // Code 3 is in no mapping, yet its image falls back to ic_timeline_all while its name is
        // empty, so the two fallbacks differ.
        assertEquals(R.drawable.ic_timeline_all, TimelineUtils.mapCategoryImage(3))
        assertEquals("", TimelineUtils.mapCategoryName(context, 3))
    }
}
