/*
 * Opens PdfActivity with intent extras and checks the PDFViewerFragment inside it: a file fetched
 * by URL, a report generated then fetched, a download whose screen is gone, a missing file, a file
 * that is not a PDF, and several URLs in turn. Files are put in the server's uploads folder and
 * served through FileViewerServlet; tests wait on the viewer's loadedFile or its view model's
 * uiState, and check the share button's visibility.
 */
package com.ats.hospital.presenter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.ats.hospital.AppRun
import com.ats.hospital.AppRun.waitUntil
import com.ats.hospital.R
import com.ats.hospital.domain.model.pdf.GeneratePDFRequest
import com.ats.hospital.idle
import com.ats.hospital.presenter.ui.activities.PdfActivity
import com.ats.hospital.presenter.ui.fragments.PDFViewerFragment
import com.ats.hospital.presenter.viewmodels.base.UIState
import com.ats.hospital.server.HospitalServer
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PdfTest {
    /**
     * A minimal body starting with the %PDF header; loaded files are compared to it as text.
     */
    private val pdf = "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n%%EOF\n"
    private val app = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var server: HospitalServer

    @Before
    fun startServer() {
        server = AppRun.startServer()
    }

    @After
    fun stopServer() = server.stop()

    /** A file the server holds, and the URL it serves it at. */
    private fun stored(name: String, content: String): String {
        // The URL has the form GeneralUtils builds for doctor photos: the server root,
        // FileViewerServlet, then the file name.
        File(server.dataDir, "uploads").apply { mkdirs() }.resolve(name).writeText(content)
        return server.rootUrl + "FileViewerServlet?filePath=" + name
    }

    private fun open(vararg extras: Pair<String, Any?>): PdfActivity =
        Robolectric.buildActivity(PdfActivity::class.java, Intent(app, PdfActivity::class.java).putExtras(bundleOf(*extras))).setup().get()

    private val PdfActivity.viewer get() = supportFragmentManager.findFragmentById(R.id.pdf_frame_layout) as PDFViewerFragment

    @Test
    fun viewsAPdfByUrlAndSharesIt() {
        val activity = open("KEY_URL" to stored("lab.pdf", pdf))
        waitUntil("the PDF") { activity.viewer.binding.pdfView.loadedFile != null }
        assertEquals(pdf, activity.viewer.binding.pdfView.loadedFile!!.readText())
        assertEquals(View.VISIBLE, activity.shareButton.visibility)

        activity.shareButton.performClick()
        // Sharing starts a chooser whose EXTRA_INTENT holds the send intent, and that intent's
        // EXTRA_STREAM is a uri of the app's FileProvider.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("ats.jo.jordanhospital.provider", uri.authority)
        // Reading through the content resolver proves the uri resolves to the downloaded bytes.
        assertEquals(pdf, app.contentResolver.openInputStream(uri)!!.reader().readText())
    }

    @Test
    fun generatesTheReportThenViewsIt() {
        val activity = open("KEY_NEED_TO_GENERATE" to true, "KEY_PDF_REQUEST" to GeneratePDFRequest("Lab results", "visit=501"))
        waitUntil("the report") { activity.viewer.binding.pdfView.loadedFile != null }
        assertTrue(activity.viewer.binding.pdfView.loadedFile!!.readText().startsWith("%PDF"))
        // Exactly two requests, in this order: the report is generated, then fetched as report_1.
        assertEquals(listOf("POST /carewaremob/generateReport", "GET /carewaremob/ReportViewer?reporturl=report_1"), server.requests)
        assertEquals(View.VISIBLE, activity.shareButton.visibility)
    }

    @Test
    fun leavingTheScreenWhileTheDownloadRunsDropsItsAnswer() {
        // A bare loopback socket accepts the viewer's connection but answers only when told, so
        // the download is held open while the screen is torn down.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { slowServer ->
            val screen = Robolectric.buildActivity(PdfActivity::class.java, Intent(app, PdfActivity::class.java)
                .putExtra("KEY_URL", "http://127.0.0.1:${slowServer.localPort}/lab.pdf")).setup()
            val viewer = screen.get().viewer
            val request = slowServer.accept()
            // The activity is destroyed before any byte of the answer is sent.
            screen.pause().stop().destroy()
            // An HTTP/1.0 answer with no headers; closing the socket marks the end of the body.
            request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n$pdf".toByteArray())
            request.close()
            // A .pdf in the cache shows the download finished; the ten short idles give any late
            // callback time to run.
            waitUntil("the download") { app.cacheDir.listFiles()!!.any { it.name.endsWith(".pdf") } }
            repeat(10) { Thread.sleep(20); idle() }
            assertNull(viewer.binding.pdfView.loadedFile)
        }
    }

    @Test
    fun aDownloadThatFailsShowsTheServerError() {
        val activity = open("KEY_URL" to server.rootUrl + "FileViewerServlet?filePath=missing.pdf")
        waitUntil("the error") { activity.viewer.viewModel.uiState == UIState.SERVER_ERROR }
        idle()
        assertEquals(View.VISIBLE, activity.viewer.binding.serverError.root.visibility)
        // Share stays hidden when there is nothing to share.
        assertEquals(View.INVISIBLE, activity.shareButton.visibility)
    }

    @Test
    fun aFileThatIsNotAPdfReachesOnError() {
        val activity = open("KEY_URL" to stored("notes.pdf", "plain text"))
        waitUntil("the error") { activity.viewer.viewModel.uiState == UIState.SERVER_ERROR }
        idle()
        assertNull(activity.viewer.binding.pdfView.loadedFile)
        // A download that succeeds but is not a PDF still leaves the view hidden and the server
        // error layout showing.
        assertEquals(View.INVISIBLE, activity.viewer.binding.pdfView.visibility)
        assertEquals(View.VISIBLE, activity.viewer.binding.serverError.root.visibility)
    }

    @Test
    fun eachUrlOpenedInTurnShowsItsOwnFile() {
        // The second body differs by one word, so showing the first file again would fail the
        // check.
        for ((name, content) in listOf("lab.pdf" to pdf, "scan.pdf" to pdf.replace("Page", "Pages"))) {
            val activity = open("KEY_URL" to stored(name, content))
            waitUntil(name) { activity.viewer.binding.pdfView.loadedFile != null }
            assertEquals(content, activity.viewer.binding.pdfView.loadedFile!!.readText())
        }
        // A missing file after good ones must still reach SERVER_ERROR.
        val missing = open("KEY_URL" to server.rootUrl + "FileViewerServlet?filePath=missing.pdf")
        waitUntil("the error") { missing.viewer.viewModel.uiState == UIState.SERVER_ERROR }
    }
}
