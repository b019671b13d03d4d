/*
 * Opens the location screen from home against a HospitalServer started per test and checks each of
 * its states: the first location drawn on the map, an empty list, a server error with retry, and
 * no network. Tests change the server's locations.json before opening the screen, then wait on the
 * view model's uiState or on the map before reading views.
 */
package com.ats.hospital.presenter

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.ats.hospital.AppRun
import com.ats.hospital.AppRun.screen
import com.ats.hospital.AppRun.waitUntil
import com.ats.hospital.R
import com.ats.hospital.idle
import com.ats.hospital.presenter.ui.fragments.general.LocationFragment
import com.ats.hospital.presenter.viewmodels.base.UIState
import com.ats.hospital.server.HospitalServer
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private lateinit var server: HospitalServer
    /**
     * A getter, so the file is resolved against the server of the running test.
     */
    private val locations get() = File(server.dataDir, "locations.json")

    @Before
    fun startServer() {
        server = AppRun.startServer()
    }

    @After
    fun stopServer() = server.stop()

    private fun location(): LocationFragment = AppRun.open(AppRun.home(), R.string.location).screen()

    /**
     * The map can be null until the map fragment has one, so callers use ?. inside waitUntil.
     */
    private fun LocationFragment.map(): GoogleMap? = (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).map

    @Test
    fun drawsTheFirstLocationAsCircleAndMarker() {
        val screen = location()
        waitUntil("the circle") { screen.map()?.circles?.isNotEmpty() == true }
        val map = screen.map()!!
        // The circle, of radius 50, and the marker share one centre.
        assertEquals(LatLng(31.9539, 35.9106), map.circles.single().center)
        assertEquals(50.0, map.circles.single().radius, 0.0)
        assertEquals(LatLng(31.9539, 35.9106), map.markers.single().position)
        assertTrue(map.mapStyle!!.json.contains("geometry"))
        assertEquals(View.GONE, screen.binding.lytLoading.root.visibility)
    }

    @Test
    fun anEmptyListShowsTheEmptyLayoutWithItsMessage() {
        locations.writeText("[]")
        val screen = location()
        waitUntil("the empty state") { screen.viewModel.uiState == UIState.EMPTY_LIST }
        idle()
        assertEquals(View.VISIBLE, screen.binding.lytEmpty.root.visibility)
        assertEquals(screen.getString(R.string.empty_data_list), screen.binding.lytEmpty.tvMessage.text.toString())
        // The map stays blank when the list is empty.
        assertTrue(screen.map()!!.circles.isEmpty())
    }

    @Test
    fun aServerErrorShowsTheErrorLayoutAndRetryFetchesAgain() {
        val data = locations.readText()
        // Deleting locations.json makes the request fail; its saved text is written back before
        // the retry.
        locations.delete()
        val screen = location()
        waitUntil("the error state") { screen.viewModel.uiState == UIState.SERVER_ERROR }
        idle()
        assertEquals(View.VISIBLE, screen.binding.serverError.root.visibility)

        locations.writeText(data)
        screen.binding.serverError.btnOk.performClick()
        waitUntil("the circle") { screen.map()?.circles?.isNotEmpty() == true }
        idle()
        assertEquals(View.GONE, screen.binding.serverError.root.visibility)
        // Two GETs: the failed one and the retry from the error layout's button.
        assertEquals(2, server.requests.count { it.startsWith("GET /carewaremob/locations") })
    }

    @Test
    fun offlineShowsTheNoInternetLayoutAndSendsNothing() {
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        // A null active network makes NetworkUtils.isNetworkAvailable false, since
        // activeNetworkInfo?.isConnected is then null rather than true; the screen must stop
        // before any request reaches the server.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val screen = location()
        waitUntil("the offline state") { screen.viewModel.uiState == UIState.NETWORK_ERROR }
        idle()
        assertEquals(View.VISIBLE, screen.binding.noInternet.root.visibility)
        assertTrue(server.requests.isEmpty())
    }
}
