// Stand-in for FitPolicy of com.github.barteksc.pdfviewer (the native PDF renderer can't run here):
// how pages would be fitted; the stand-in view draws nothing, so it only takes the value.
package com.github.barteksc.pdfviewer.util

enum class FitPolicy { WIDTH, HEIGHT, BOTH }
