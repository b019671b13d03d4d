/*
 * Exercises the facility services support request form against a local HospitalServer that each
 * test starts and stops. chooseCategory opens the categories bottom sheet held in the form's child
 * fragment manager, waits for its list adapter, and taps a row. submitAndConfirm presses submit
 * and waits until a SuccessDialog is added to the activity's fragment manager. Results are read
 * from support_requests.json in the server's data directory. The server's list of received
 * requests, matched by text, lets tests assert that nothing was POSTed or uploaded.
 */
package com.ats.hospital.presenter

import android.content.Context
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import com.ats.hospital.AppRun
import com.ats.hospital.AppRun.screen
import com.ats.hospital.AppRun.tapRow
import com.ats.hospital.AppRun.waitUntil
import com.ats.hospital.R
import com.ats.hospital.idle
import com.ats.hospital.presenter.ui.activities.SharedActivity
import com.ats.hospital.presenter.ui.fragments.complaint.SuccessDialog
import com.ats.hospital.presenter.ui.fragments.support.AddSupportRequestFragment
import com.ats.hospital.presenter.ui.fragments.support.SupportCategoriesBottomSheet
import com.ats.hospital.server.HospitalServer
import com.google.gson.JsonParser
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SupportRequestTest {
    private lateinit var server: HospitalServer
    private lateinit var activity: SharedActivity
    private lateinit var screen: AddSupportRequestFragment

    @Before
    fun open() {
        server = AppRun.startServer()
        activity = AppRun.open(AppRun.home(), R.string.service_cate_facility_services)
        screen = activity.screen()
    }

    @After
    fun stopServer() = server.stop()

    private fun chooseCategory(position: Int) {
        screen.binding.lytCategory.performClick()
        idle()
        // single() fails if the sheet was not added, or was added more than once.
        val sheet = screen.childFragmentManager.fragments.filterIsInstance<SupportCategoriesBottomSheet>().single()
        // The sheet's adapter is set later, so tapping a row before it exists would find nothing
        // to tap.
        waitUntil("the categories") { sheet.binding.recyclerView.adapter != null }
        sheet.binding.recyclerView.tapRow(position)
        idle()
    }

    private fun submitAndConfirm(): SuccessDialog {
        screen.binding.btnSubmit.performClick()
        waitUntil("the success dialog") { activity.supportFragmentManager.fragments.any { it is SuccessDialog } }
        return activity.supportFragmentManager.fragments.filterIsInstance<SuccessDialog>().single()
    }

    /**
     * The file must hold exactly one stored request; single() fails on none or several.
     */
    private fun storedRequest() = JsonParser.parseString(File(server.dataDir, "support_requests.json").readText()).asJsonArray.single().asJsonObject

    @Test
    fun aRequestWithAnImageReachesTheServerAndOkClosesTheScreen() {
        // Position 1 is the second category, expected to read "Maintenance" and to be stored with
        // typeId 2.
        chooseCategory(1)
        assertEquals("Maintenance", screen.binding.tvCateName.text.toString())
        screen.binding.edtLocationDescription.setText("Room 204, second floor")
        screen.binding.edtNotes.setText("The tap leaks")
        screen.addFile(AppRun.attachment("leak.jpg", "photo bytes"), "IMAGE")

        val dialog = submitAndConfirm()
        assertEquals(screen.getString(R.string.service_has_been_requested_successfully), dialog.binding.tvMessage.text.toString())
        val request = storedRequest()
        assertEquals(2, request["typeId"].asInt)
        assertEquals("Room 204, second floor", request["locationDescription"].asString)
        assertEquals("The tap leaks", request["notes"].asString)
        // filePath names the stored upload under uploads, so reading that file back proves the
        // image bytes reached the server.
        assertEquals("photo bytes", File(server.dataDir, "uploads/" + request["filePath"].asString).readText())

        dialog.binding.btnOk.performClick()
        idle()
        // Pressing OK on the success dialog must finish the host activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPhotoTakenWhileTheAppWasClosedReachesTheScreenMadeAgain() {
        val (uri, again) = AppRun.photoAfterRestart<AddSupportRequestFragment>(activity) { captureImage(); uri }
        assertEquals(listOf(uri), again.files.map { it.fileURI })
    }

    @Test
    fun withoutAttachmentsTheRequestIsSentWithNoFile() {
        chooseCategory(0)
        screen.binding.edtLocationDescription.setText("Lobby")
        submitAndConfirm()
        // filePath may be missing or JSON null; either one counts as no file.
        assertTrue(storedRequest()["filePath"]?.isJsonNull ?: true)
        // No received request mentions uploadFiles, so no upload was attempted.
        assertTrue(server.requests.none { it.contains("uploadFiles") })
    }

    @Test
    fun validationShowsTheFirstMissingFieldOnce() {
        screen.binding.btnSubmit.performClick()
        // An empty location is reported first; the issue type check is reached only once a
        // location is filled in.
        assertEquals(screen.getString(R.string.plz_enter_location_desc), ShadowToast.getTextOfLatestToast())
        screen.binding.edtLocationDescription.setText("Lobby")
        screen.binding.btnSubmit.performClick()
        assertEquals(screen.getString(R.string.plz_check_issue_type), ShadowToast.getTextOfLatestToast())
        // Two presses give exactly two toasts, so each press shows only its first failing check.
        assertEquals(2, ShadowToast.shownToastCount())
        assertTrue(server.requests.none { it.startsWith("POST") })
    }

    @Test
    fun offlineShowsTheMessageAndSendsNothing() {
        chooseCategory(0)
        screen.binding.edtLocationDescription.setText("Lobby")
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        // A null active network is what makes the app see no connection here.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        screen.binding.btnSubmit.performClick()
        waitUntil("the message") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.no_internet_connection) }
        // The offline check must stop the request before any POST reaches the server.
        assertTrue(server.requests.none { it.startsWith("POST") })
    }
}
