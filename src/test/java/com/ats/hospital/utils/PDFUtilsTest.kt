/*
 * Checks that PDFUtils hands a file to other apps as a content stream. For shareFile, the started
 * intent wraps an ACTION_SEND intent in EXTRA_INTENT. For sendFile, the started intent is the send
 * itself. sentText opens the EXTRA_STREAM uri through the content resolver and reads the text
 * back. Before sendFile, the package manager gains a mail activity that accepts PDF sends.
 */
package com.ats.hospital.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.ats.hospital.AppRun
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PDFUtilsTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val home = AppRun.home().also { AppRun.forgetFileProviderRoots() }
    private val file = File(app.filesDir, "report.pdf").apply { writeText("%PDF-1.4 report") }

    /**
     * Reading through the content resolver proves the uri serves the file's content, not merely
     * that a uri was attached.
     */
    private fun Intent.sentText() = app.contentResolver.openInputStream(getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)!!.reader().readText()

    @Test
    fun shareAndSendHandTheFileOnAsTheirStream() {
        PDFUtils.shareFile(home, file, "application/pdf")
        val shared = shadowOf(home).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals("%PDF-1.4 report", shared.sentText())

        // An app that takes a PDF to send.
        val mail = ComponentName("com.example.mail", "com.example.mail.Send")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(mail)
            // The DEFAULT category lets the filter match the implicit send intent.
            addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND, "application/pdf").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        PDFUtils.sendFile(home, file)
        assertEquals("%PDF-1.4 report", shadowOf(home).nextStartedActivity.sentText())
    }
}
