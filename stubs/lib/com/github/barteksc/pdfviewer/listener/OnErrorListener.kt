// Stand-in for OnErrorListener of com.github.barteksc.pdfviewer (the native PDF renderer can't run here):
// told why PDFView could not load a file.
package com.github.barteksc.pdfviewer.listener

fun interface OnErrorListener {
    fun onError(t: Throwable?)
}
