package com.ats.hospital

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import android.widget.ListView
import com.ats.hospital.domain.model.profile.PatientAccount
import com.ats.hospital.presenter.ui.activities.MainActivity
import com.ats.hospital.presenter.ui.activities.SharedActivity
import com.ats.hospital.presenter.ui.activities.SplashActivity
import com.ats.hospital.server.HospitalServer
import com.ats.hospital.utils.DataHelper
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the app as a person would: launcher, home, then a screen; the server stand-in behind it. */
object AppRun {
    /** Starts the server stand-in, points the app at it and signs a patient in, as sign-in would. */
    fun startServer(): HospitalServer = HospitalServer.withSeedData().start().also {
        forgetFileProviderRoots()
        DataHelper.serverRoot = it.rootUrl
        DataHelper.setSelectedPatientAccount(PatientAccount(1001, "Sara Ahmad"))
    }

    /** FileProvider keeps each authority's folders in a static cache that outlives a test's app folders. */
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    fun home(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    /** Taps the home's row with this title and returns the screen it opens. */
    fun open(home: MainActivity, title: Int): SharedActivity {
        val list = home.findViewById<ListView>(R.id.listview)
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == home.getString(title) }
        list.performItemClick(null, position, position.toLong())
        return Robolectric.buildActivity(SharedActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /**
     * Takes a photo on this screen opened anew; the system closes the app while the camera is open,
     * makes the screen again from its saved state, and the camera answers that one. Returns the
     * photo's uri and the screen made again.
     */
    fun <T : Fragment> photoAfterRestart(screen: SharedActivity, capture: T.() -> Uri): Pair<Uri, T> {
        val first = Robolectric.buildActivity(SharedActivity::class.java, screen.intent).setup()
        val uri = first.get().screen<T>().capture()
        val camera = shadowOf(first.get()).nextStartedActivityForResult
        val state = Bundle().also { first.saveInstanceState(it) }
        val again = Robolectric.buildActivity(SharedActivity::class.java, screen.intent).setup(state).get()
        again.activityResultRegistry.dispatchResult(camera.requestCode, Activity.RESULT_OK, null)
        return uri to again.screen()
    }

    /** A file the user picks, as the pickers hand it over: a content uri of the app's provider. */
    fun attachment(name: String, content: String): Uri = attachment(name, content.toByteArray())

    fun attachment(name: String, content: ByteArray): Uri {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val file = File(context.filesDir, name).apply { writeBytes(content) }
        return FileProvider.getUriForFile(context, "ats.jo.jordanhospital.provider", file)
    }

    /** Lays the list out at a tall phone's size, so every row binds. */
    fun RecyclerView.layOut() {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 1600)
    }

    /** Lays the list out and returns the row at this position. */
    fun RecyclerView.row(position: Int): View {
        layOut()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun RecyclerView.tapRow(position: Int) = row(position).performClick()

    fun <T> SharedActivity.screen(): T {
        @Suppress("UNCHECKED_CAST")
        return supportFragmentManager.findFragmentById(R.id.shared_frame_layout) as T
    }

    /** Lets the main looper run until the condition holds (network answers arrive on it). */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }
}

/** Runs what the main looper has due, frames included (data binding updates views on the next frame). */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
