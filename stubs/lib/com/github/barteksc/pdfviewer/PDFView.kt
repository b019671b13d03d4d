// Stand-in for PDFView of com.github.barteksc.pdfviewer (the native PDF renderer can't run here):
// a plain View that draws nothing. load() checks that the file exists and starts with "%PDF-",
// then records it as loadedFile and counts its "/Type /Page" objects as pageCount; otherwise it
// passes an IOException saying why to the error listener.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.File
import java.io.IOException

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var loadedFile: File? = null
        private set
    var pageCount = 0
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

        fun load() {
            loadedFile = null
            pageCount = 0
            try {
                if (!file.isFile) throw IOException("File not found: ${file.path}")
                val text = file.readBytes().toString(Charsets.ISO_8859_1)
                if (!text.startsWith("%PDF-")) throw IOException("Not a PDF file (no %PDF- header): ${file.path}")
                pageCount = PAGE_OBJECT.findAll(text).count()
                loadedFile = file
            } catch (e: IOException) {
                errorListener?.onError(e)
            }
        }
    }

    private companion object {
        val PAGE_OBJECT = Regex("/Type\\s*/Page(?!s)")
    }
}
