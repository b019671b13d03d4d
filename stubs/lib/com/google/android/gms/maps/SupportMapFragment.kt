// Stand-in for SupportMapFragment of Google Maps (play-services-maps needs Play services):
// a Fragment whose view is an empty FrameLayout; it makes one recording GoogleMap and hands it to
// getMapAsync callers on the main looper once its view exists. `map` lets a test read it.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {

    var map: GoogleMap? = null
        private set
    private val waiting = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        waiting.forEach(::post)
        waiting.clear()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (view == null) waiting += callback else post(callback)
    }

    private fun post(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post {
            callback.onMapReady(map ?: GoogleMap().also { map = it })
        }
    }
}
