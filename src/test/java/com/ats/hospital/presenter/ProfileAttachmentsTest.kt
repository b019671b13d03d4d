package com.ats.hospital.presenter

import android.view.View
import com.ats.hospital.AppRun
import com.ats.hospital.AppRun.screen
import com.ats.hospital.AppRun.row
import com.ats.hospital.AppRun.waitUntil
import com.ats.hospital.R
import com.ats.hospital.idle
import com.ats.hospital.presenter.ui.activities.SharedActivity
import com.ats.hospital.presenter.ui.fragments.attachments.AddProfileAttachments
import com.ats.hospital.presenter.viewmodels.base.UIState
import com.ats.hospital.server.HospitalServer
import com.google.gson.JsonParser
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileAttachmentsTest {
    private lateinit var server: HospitalServer
    private lateinit var activity: SharedActivity
    private lateinit var screen: AddProfileAttachments

    @Before
    fun open() {
        server = AppRun.startServer()
        activity = AppRun.open(AppRun.home(), R.string.add_attachments)
        screen = activity.screen()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun addTwoDeleteOneAndSubmitAttachesTheOtherToThePatient() {
        screen.addFile(AppRun.attachment("scan.pdf", "%PDF-1.4 scan"), "PDF")
        screen.addFile(AppRun.attachment("xray.jpg", "x-ray"), "IMAGE")
        assertEquals(View.GONE, screen.binding.addAttachment.addAttachmentRoot.visibility)
        assertEquals(View.VISIBLE, screen.binding.btnSubmit.visibility)
        screen.binding.recList.row(0).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals(1, screen.files.size)

        screen.binding.btnSubmit.performClick()
        waitUntil("the screen to close") { activity.isFinishing }
        val attached = JsonParser.parseString(File(server.dataDir, "patient_attachments.json").readText()).asJsonObject["1001"].asJsonArray
        assertEquals("x-ray", File(server.dataDir, "uploads/" + attached.single().asString).readText())
        assertEquals(screen.getString(R.string.has_successfully_done), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deletingTheLastFileBringsTheAddCardBack() {
        screen.addFile(AppRun.attachment("scan.pdf", "%PDF-1.4 scan"), "PDF")
        screen.binding.recList.row(0).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals(View.VISIBLE, screen.binding.addAttachment.addAttachmentRoot.visibility)
        assertEquals(View.INVISIBLE, screen.binding.btnSubmit.visibility)
    }

    @Test
    fun aRefusalShowsTheServerErrorLayout() {
        screen.addAttachment("never_uploaded.pdf")
        waitUntil("the refusal") { screen.viewModel.uiState == UIState.SERVER_ERROR }
        idle()
        assertEquals(View.VISIBLE, screen.binding.serverError.root.visibility)
        assertEquals("File not found: never_uploaded.pdf", screen.binding.serverError.tvMessage.text.toString())
    }
}
