/*
 * One test: with a local HospitalServer running, showImageFullScreen must open the image viewer on
 * the server's FileViewerServlet URL for the given file path and show its dialog. The server is
 * stopped in finally, even when an assertion fails.
 */
package com.ats.hospital.utils

import com.ats.hospital.AppRun
import com.stfalcon.frescoimageviewer.ImageViewer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttachmentsUtilsTest {
    @Test
    fun theFullScreenViewerLoadsTheImageFromTheServer() {
        val server = AppRun.startServer()
        try {
            val home = AppRun.home()
            AttachmentsUtils.showImageFullScreen(home, home.resources, "3_scan.png")
            val viewer = ImageViewer.lastShown!!
            assertEquals(server.rootUrl + "FileViewerServlet?filePath=3_scan.png", viewer.imageUrl)
            assertTrue(viewer.dialog.isShowing)
        } finally {
            server.stop()
        }
    }
}
