/*
 * Runs the feedback form from the home screen against a HospitalServer started for each test, then
 * checks what the form shows, the toasts it raises, and what the server wrote to complaints.json
 * and its uploads folder. feedback() opens the form, waits for its companies and sets activity,
 * which the other helpers read; pick() opens a lookup sheet and taps a row, attach() hands a file
 * uri to addFile, and submit() waits for the success dialog.
 */
package com.ats.hospital.presenter

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.ats.hospital.AppRun
import com.ats.hospital.AppRun.screen
import com.ats.hospital.AppRun.waitUntil
import com.ats.hospital.R
import com.ats.hospital.idle
import com.ats.hospital.presenter.ui.activities.SharedActivity
import com.ats.hospital.presenter.ui.fragments.complaint.AddFeedbackFragment
import com.ats.hospital.presenter.ui.fragments.complaint.ComplainTypesBottomSheet
import com.ats.hospital.presenter.ui.fragments.complaint.FeedbackTypesBottomSheet
import com.ats.hospital.presenter.ui.fragments.complaint.MyVisitsFeedbackFragment
import com.ats.hospital.presenter.ui.fragments.complaint.SuccessDialog
import com.ats.hospital.presenter.viewmodels.base.UIState
import com.ats.hospital.server.HospitalServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var server: HospitalServer
    /**
     * Set by feedback(); every screen() lookup through it needs that call first.
     */
    private lateinit var activity: SharedActivity

    /**
     * A fresh server for each test; AppRun.startServer also signs in patient account 1001, the
     * value the saved complaint's patientAccount must carry.
     */
    @Before
    fun startServer() {
        server = AppRun.startServer()
    }

    @After
    fun stopServer() = server.stop()

    /** The feedback screen from the home, once its companies have come. */
    private fun feedback(): AddFeedbackFragment {
        activity = AppRun.open(AppRun.home(), R.string.feedback)
        val screen = activity.screen<AddFeedbackFragment>()
        // EMPTY_LIST counts as loaded too, for the test that empties companies.json; without this
        // wait, taps could land before the company rows exist.
        waitUntil("the companies") { screen.companyViewModel.uiState in setOf(UIState.SUCCESS, UIState.EMPTY_LIST) }
        return screen
    }

    private fun RecyclerView.tap(text: String) {
        // Only attached children are searched, and first() fails the test when no row contains the
        // text.
        waitUntil("the row $text") { childCount > 0 }
        val rows = (0 until childCount).map { getChildAt(it) }
        // A row that is itself a TextView is matched on its own text, any other row on its
        // tv_doctor_name child.
        rows.first { row -> text in (row as? TextView ?: row.findViewById(R.id.tv_doctor_name)).text }.performClick()
        idle()
    }

    /** Opens a lookup sheet with the view and taps the row with this name. */
    private fun AddFeedbackFragment.pick(opener: View, name: String) {
        opener.performClick()
        idle()
        // single() fails if no sheet, or more than one, is open.
        val sheet = childFragmentManager.fragments.single { it is FeedbackTypesBottomSheet || it is ComplainTypesBottomSheet }
        (sheet.requireView() as RecyclerView).tap(name)
        // A pick must also close its sheet.
        assertTrue(childFragmentManager.fragments.none { it is FeedbackTypesBottomSheet || it is ComplainTypesBottomSheet })
    }

    /** As the pickers do: a FileProvider uri of a file in filesDir. */
    private fun AddFeedbackFragment.attach(name: String, type: String): ByteArray {
        addFile(AppRun.attachment(name, "the bytes of $name"), type)
        idle()
        return "the bytes of $name".toByteArray()
    }

    private fun submit(screen: AddFeedbackFragment): SuccessDialog {
        screen.binding.btnSubmit.performClick()
        // waitUntil rather than idle, because the save goes over the network before the dialog is
        // shown.
        waitUntil("the success dialog") {
            screen.childFragmentManager.findFragmentByTag("SuccessDialog")?.isResumed == true
        }
        return screen.childFragmentManager.findFragmentByTag("SuccessDialog") as SuccessDialog
    }

    private fun savedComplaints() =
        JsonParser.parseString(File(server.dataDir, "complaints.json").readText()).asJsonArray.map { it.asJsonObject }

    /**
     * Null both for a missing key and for an explicit JSON null, so assertNull covers either.
     */
    private fun JsonObject.long(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asLong

    @Test
    fun aComplaintAboutAVisitWithTwoAttachmentsIsUploadedSavedAndConfirmed() {
        var screen = feedback()
        screen.pick(screen.binding.tvType, "Complaint")
        assertEquals("Complaint", screen.binding.tvType.text.toString())
        screen.pick(screen.binding.lytComplaintType, "My visits")

        val visits = activity.screen<MyVisitsFeedbackFragment>()
        // Choosing a visit must bring back the form with the visit's clinic, doctor and time
        // filled in.
        visits.binding.rvVisits.tap("Dr. Sami Haddad")
        screen = activity.screen()
        assertEquals(View.VISIBLE, screen.binding.lytDoctor.visibility)
        assertEquals("Heart clinic", screen.binding.tvClinicName.text.toString())
        assertEquals("02:05 PM", screen.binding.tvTime.text.toString())

        screen.binding.edtNotes.setText("The clinic kept me waiting")
        // The notes text has 26 characters, shown against a limit of 500.
        assertEquals("26/500", screen.binding.tvTextCount.text.toString())
        val image = screen.attach("scan.png", "IMAGE")
        val pdf = screen.attach("letter.pdf", "PDF")

        val dialog = submit(screen)
        assertEquals("Your Complaint has been sent successfully. Its number is 1", dialog.binding.tvMessage.text.toString())
        val saved = savedComplaints().single()
        val names = saved["suggestions"].asJsonArray.map { it.asJsonObject["fileContent"].asString }
        // Uploads are renamed with a running number in attach order, scan.png first, so 1_scan.png
        // then 2_letter.pdf; the stored bytes must match what was attached.
        assertEquals(listOf("1_scan.png", "2_letter.pdf"), names)
        assertArrayEquals(image, File(server.dataDir, "uploads/1_scan.png").readBytes())
        assertArrayEquals(pdf, File(server.dataDir, "uploads/2_letter.pdf").readBytes())
        // The appointment, department and doctor ids follow the chosen visit, and no booking
        // number is saved for a visit complaint.
        assertEquals(501L, saved.long("complaintVisitAppointmentNo"))
        assertNull(saved.long("complaintBookingNo"))
        assertEquals(12L, saved.long("complaintDeptId"))
        assertEquals(77L, saved.long("complaintDoctorId"))
        // A complaint saves purpose 10 and group 1; the suggestion test below expects purpose 11,
        // group 2 and no type.
        assertEquals(1L, saved.long("complaintType"))
        assertEquals(10L, saved.long("complaintPurpose"))
        assertEquals(1001L, saved.long("patientAccount"))
        assertEquals(1L, saved.long("complaintGroupNo"))
        assertEquals("The clinic kept me waiting", saved["complaintProblembrief"].asString)

        // OK on the dialog finishes the whole SharedActivity, not only the dialog.
        dialog.binding.btnOk.performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSuggestionWithoutAttachmentsIsSavedWithoutAnUpload() {
        val screen = feedback()
        screen.binding.recCompanies.tap("Hill Medical Center")
        screen.pick(screen.binding.tvType, "Suggestion")
        assertEquals(View.GONE, screen.binding.lytComplaintType.visibility)
        screen.binding.edtNotes.setText("More parking, please")

        val dialog = submit(screen)
        assertEquals("Your Suggestion has been sent successfully. Its number is 1", dialog.binding.tvMessage.text.toString())
        val saved = savedComplaints().single()
        assertEquals(0, saved["suggestions"].asJsonArray.size())
        assertEquals(11L, saved.long("complaintPurpose"))
        assertEquals(2L, saved.long("complaintGroupNo"))
        assertNull(saved.long("complaintType"))
        assertNull(saved.long("complaintVisitAppointmentNo"))
        // With no attachments the save goes out alone: the server's request log holds no
        // uploadFiles call.
        assertTrue(server.requests.none { "uploadFiles" in it })
    }

    /**
     * Each submit must raise exactly one toast naming the first field still missing, in the order
     * feedback type, complaint type, visit, then notes; no save or upload may be sent.
     */
    @Test
    fun validationShowsOnlyTheFirstMissingFieldEachTime() {
        var screen = feedback()
        fun submitExpecting(message: Int) {
            // Counting toasts before and after proves one new toast per tap, not a stale one.
            val before = ShadowToast.shownToastCount()
            screen.binding.btnSubmit.performClick()
            idle()
            assertEquals(before + 1, ShadowToast.shownToastCount())
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
        }
        submitExpecting(R.string.select_feedback_type)
        screen.pick(screen.binding.tvType, "Complaint")
        submitExpecting(R.string.select_complaint_rtpe)

        screen.pick(screen.binding.lytComplaintType, "My visits")
        waitUntil("the visits") { activity.screen<Any>() is MyVisitsFeedbackFragment }
        // Backing out of the visit list without a pick leaves the visit unset, which becomes the
        // next missing field.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        screen = activity.screen()
        submitExpecting(R.string.select_visit)

        // With Services no visit is asked for, so the notes become the first missing field.
        screen.pick(screen.binding.lytComplaintType, "Services")
        submitExpecting(R.string.please_enter_feedback_problem)
        assertTrue(server.requests.none { "saveComplaint" in it || "uploadFiles" in it })
    }

    @Test
    fun withoutACompanyTheFormAsksForOneAndMyVisitsResetsTheComplaintType() {
        // With an empty company list the form demands a company before anything else, even before
        // the feedback type.
        File(server.dataDir, "companies.json").writeText("[]")
        val screen = feedback()
        screen.binding.btnSubmit.performClick()
        assertEquals(app.getString(R.string.select_feedback_company), ShadowToast.getTextOfLatestToast())

        screen.pick(screen.binding.tvType, "Complaint")
        // Without a company, My visits is refused: a second toast asks for the company, the
        // complaint type returns to its placeholder and to null, and the visit list never opens.
        screen.pick(screen.binding.lytComplaintType, "My visits")
        assertEquals(app.getString(R.string.choose_complaint_type), screen.binding.tvComplaintType.text.toString())
        assertNull(screen.selectedComplaintType)
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.select_feedback_company), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.screen<Any>() is AddFeedbackFragment)
    }

    @Test
    fun aPhotoTakenWhileTheAppWasClosedReachesTheScreenMadeAgain() {
        feedback()
        // The lambda launches the camera and reads the uri the form holds for the photo; the
        // screen made from saved state must list that same uri as its only file.
        val (uri, again) = AppRun.photoAfterRestart<AddFeedbackFragment>(activity) { captureImage(); uri }
        assertEquals(listOf(uri), again.files.map { it.fileURI })
    }

    @Test
    fun deletingAnAttachmentRemovesItFromTheList() {
        val screen = feedback()
        screen.attach("first.png", "IMAGE")
        screen.attach("second.pdf", "PDF")
        val second = screen.files[1]
        // Row 0 is the first attachment; its delete icon must leave only the second, both in files
        // and in the RecyclerView.
        screen.binding.recyclerView.getChildAt(0).findViewById<View>(R.id.iv_delete).performClick()
        idle()
        assertEquals(listOf(second), screen.files)
        assertEquals(1, screen.binding.recyclerView.childCount)
    }
}
