// Stand-in for PDFView of com.github.barteksc.pdfviewer (the native PDF renderer can't run here):
// a plain View that draws nothing. After load() returns (on the main looper, as the real view
// loads in the background) it checks that the file exists and starts with "%PDF-", then records it
// as loadedFile; otherwise it passes an IOException saying why to the error listener.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.File
import java.io.IOException

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var loadedFile: File? = null
        private set

    fun fromFile(file: File) = Configurator(file)

    // Layout options only matter to a renderer, so they are taken and not kept.
    inner class Configurator(private val file: File) {
        private var errorListener: OnErrorListener? = null

        fun enableSwipe(enable: Boolean) = this
        fun swipeHorizontal(horizontal: Boolean) = this
        fun enableDoubletap(enable: Boolean) = this
        fun defaultPage(page: Int) = this
        fun spacing(spacing: Int) = this
        fun autoSpacing(autoSpacing: Boolean) = this
        fun pageFitPolicy(policy: FitPolicy) = this
        fun fitEachPage(fitEachPage: Boolean) = this
        fun onError(listener: OnErrorListener) = apply { errorListener = listener }

        /** Like the real view, it opens the file after load() returns (on the main looper). */
        fun load() {
            loadedFile = null
            Handler(Looper.getMainLooper()).post { open() }
        }

        private fun open() {
            try {
                if (!file.isFile) throw IOException("File not found: ${file.path}")
                val header = file.inputStream().use { String(it.readNBytes(5), Charsets.ISO_8859_1) }
                if (header != "%PDF-") throw IOException("Not a PDF file (no %PDF- header): ${file.path}")
                loadedFile = file
            } catch (e: IOException) {
                errorListener?.onError(e)
            }
        }
    }
}
