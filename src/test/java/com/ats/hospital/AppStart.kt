package com.ats.hospital

import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: the server stand-in, then the app in its host (Robolectric) from the
 * launcher; prints what the home screen shows. Not a test (surefire runs it only by name).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = AppRun.startServer()
        val home = AppRun.home()
        val list = home.findViewById<ListView>(R.id.listview)
        println("Home: " + home.findViewById<TextView>(R.id.tv_title).text)
        (0 until list.adapter.count).forEach { println("  - " + list.adapter.getItem(it)) }
        println("Server stand-in: " + server.rootUrl)
        server.stop()
    }
}
