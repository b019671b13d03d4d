/*
 * Drives the add-attachments screen under Robolectric against a local HospitalServer that each
 * test starts and then stops. Each test reaches the screen from the home screen and adds files
 * with the fragment's own addFile. It deletes rows by tapping them in the screen's list. It then
 * checks view visibility, the screen's file list, and what the server wrote to its data directory.
 * The submit test looks up the patient's entry in patient_attachments.json to find the stored
 * upload, then compares that upload's bytes with the image it sent.
 */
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
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonParser
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
        // An 8 by 8 RGB image encoded as PNG gives real image bytes, so the row's image view has a
        // picture to show and the stored upload can later be compared byte for byte.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        screen.addFile(AppRun.attachment("xray.png", png), "IMAGE")
        // The thumbnail appears after the test code has moved on, so the wait ends only when the
        // second row's drawee hierarchy holds an image.
        waitUntil("the thumbnail") { screen.binding.recList.row(1).findViewById<SimpleDraweeView>(R.id.iv_image).hierarchy.hasImage() }
        assertEquals(View.GONE, screen.binding.addAttachment.addAttachmentRoot.visibility)
        assertEquals(View.VISIBLE, screen.binding.btnSubmit.visibility)
        // Row 0 is the PDF added first, so deleting it leaves only the PNG, and that is the file
        // the upload check below expects.
        screen.binding.recList.row(0).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals(1, screen.files.size)

        screen.binding.btnSubmit.performClick()
        waitUntil("the screen to close") { activity.isFinishing }
        // Attachments are grouped by patient id, and single() fails unless exactly one file was
        // attached under "1001".
        val attached = JsonParser.parseString(File(server.dataDir, "patient_attachments.json").readText()).asJsonObject["1001"].asJsonArray
        assertArrayEquals(png, File(server.dataDir, "uploads/" + attached.single().asString).readBytes())
        assertEquals(screen.getString(R.string.has_successfully_done), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPhotoTakenWhileTheAppWasClosedReachesTheScreenMadeAgain() {
        // The lambda starts a capture and yields the uri the photo goes to; again is the screen
        // made afresh, which must list that uri as its only file.
        val (uri, again) = AppRun.photoAfterRestart<AddProfileAttachments>(activity) { captureImage(); uri }
        assertEquals(listOf(uri), again.files.map { it.fileURI })
        assertEquals(View.VISIBLE, again.binding.btnSubmit.visibility)
    }

    @Test
    fun deletingTheLastFileBringsTheAddCardBack() {
        screen.addFile(AppRun.attachment("scan.pdf", "%PDF-1.4 scan"), "PDF")
        screen.binding.recList.row(0).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals(View.VISIBLE, screen.binding.addAttachment.addAttachmentRoot.visibility)
        // With no files the submit button is INVISIBLE rather than GONE, so it still keeps its
        // space in the layout.
        assertEquals(View.INVISIBLE, screen.binding.btnSubmit.visibility)
    }

    @Test
    fun aRefusalShowsTheServerErrorLayout() {
        // The file name goes straight to addAttachment with no upload before it, and the server's
        // refusal text is what the error layout must show.
        screen.addAttachment("never_uploaded.pdf")
        waitUntil("the refusal") { screen.viewModel.uiState == UIState.SERVER_ERROR }
        // idle() runs pending main-thread work, so the layout has reacted to the SERVER_ERROR
        // state before its views are checked.
        idle()
        assertEquals(View.VISIBLE, screen.binding.serverError.root.visibility)
        assertEquals("File not found: never_uploaded.pdf", screen.binding.serverError.tvMessage.text.toString())
    }
}
