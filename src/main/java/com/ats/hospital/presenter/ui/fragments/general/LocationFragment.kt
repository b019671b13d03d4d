/*
 * Shows a location on a Google map. Once the map has loaded asynchronously, it is styled, and
 * getLocations asks GeneralVM for location data, then draws a circle and a marker at the first
 * returned point. A single uiState in the view model drives the loading, server-error, no-internet
 * and empty-list layouts wired in onCreateView, and the fragment pushes state changes into it as
 * results arrive. Retry taps on those layouts come back through EmptyLayoutCallbacks into
 * getLocations. Data is requested only after the map is ready, so mMap is set before any result is
 * drawn.
 */
package com.ats.hospital.presenter.ui.fragments.general

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import com.ats.hospital.R
import com.ats.hospital.databinding.FragmentLocationBinding
import com.ats.hospital.domain.model.general.GeoLocationResponseItem
import com.ats.hospital.presenter.ui.activities.SharedActivity
import com.ats.hospital.presenter.ui.fragments.BaseFragment
import com.ats.hospital.presenter.viewmodels.GeneralVM
import com.ats.hospital.presenter.viewmodels.base.EmptyLayoutCallbacks
import com.ats.hospital.presenter.viewmodels.base.EmptyListModel
import com.ats.hospital.presenter.viewmodels.base.UIState
import com.ats.hospital.presenter.viewmodels.base.ValidationCallbacks
import com.ats.hospital.utils.NetworkUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.mindorks.retrofit.coroutines.utils.Status
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class LocationFragment : Hilt_LocationFragment(), EmptyLayoutCallbacks,
    ValidationCallbacks {
    lateinit var binding: FragmentLocationBinding

    @Inject
    lateinit var viewModelFactory: GeneralVM.Factory
    /**
     * Built lazily from the injected factory, passing this fragment twice to provideFactory.
     * Injection has already finished before onCreateView first reads it.
     */
    val viewModel: GeneralVM by viewModels {
        GeneralVM.provideFactory(viewModelFactory, this, this)
    }

    /**
     * Stays null until getMapAsync delivers the map, which is why all drawing goes through safe
     * calls.
     */
    private var mMap: GoogleMap? = null
    var markers = ArrayList<Marker>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_location, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        // Every status layout observes the same uiState, so the setUiState calls in getLocations
        // decide which one is visible.
        binding.lytLoading.setLoading(viewModel.uiState)
        binding.serverError.setUiStateServerError(viewModel.uiState)
        binding.serverError.setError(viewModel.serverErrorHint)
        binding.noInternet.setNoInternetConnection(viewModel.uiState)
        binding.lytEmpty.setUiEmptyList(viewModel.uiState)
        binding.lytEmpty.setEmpty(viewModel.emptyErrorHint)
        // Registers this fragment so that retry taps on the status layouts reach
        // onNoInternetRetryClicked and onServerErrorRetryClicked.
        viewModel.setEmptyLayoutCallbacks(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializationMap(binding.root)
    }

    /**
     * Casts the host to SharedActivity without a check, so this fragment must be hosted by it. The
     * back button is wired again on each resume to go through the activity's back handling.
     */
    override fun onResume() {
        super.onResume()
        (activity as SharedActivity).setTitle(getString(R.string.location))
        (activity as SharedActivity).getBackButton().setOnClickListener {
            (activity as SharedActivity).onBackPressed()
        }
    }

    private fun initializationMap(view: View) {
        // The layout must contain a SupportMapFragment with the id map, or this cast throws.
        val mapFragment =
            childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // Runs when the map is ready, and this is the only place the first load starts.
        mapFragment.getMapAsync {
            mMap = it
            mMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireActivity(), R.raw.style_uber))
            mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
            mMap?.isTrafficEnabled = true
            mMap?.isIndoorEnabled = true
            mMap?.isBuildingsEnabled = true
            getLocations()
        }
    }

    override fun onNoInternetRetryClicked() {
        getLocations()
    }

    override fun onServerErrorRetryClicked() {
        getLocations()
    }

    private fun getLocations() {
        // When no network is reported, no request is made and NETWORK_ERROR shows the no-internet
        // layout.
        if (NetworkUtils.isNetworkAvailable()) {
            // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so
            // binding is not touched afterwards.
            viewModel.getLocations().observe(viewLifecycleOwner, { res ->
                when (res.status) {
                    Status.LOADING -> {
                        viewModel.setUiState(UIState.LOADING)
                    }
                    Status.SUCCESS -> {
                        viewModel.setUiState(UIState.SUCCESS)
                        (res.data as? ArrayList<GeoLocationResponseItem>).let {
                            if (!it.isNullOrEmpty()) {
                                binding.lytContent.visibility = View.VISIBLE
                                // Only the first item is drawn. MAPX becomes latitude and MAPY
                                // longitude, because LatLng takes latitude first.
                                val mapX: Double =
                                    it[0].getMAPXPOSITION().toDouble()
                                val mapY: Double =
                                    it[0].getMAPYPOSITION().toDouble()
                                val appLatLng = LatLng(mapX, mapY)
                                mMap?.run {
                                    // Clearing first removes the shapes from an earlier success,
                                    // for example after a retry, so only one circle and one marker
                                    // remain.
                                    clear()
                                    // The radius is in meters, so the filled circle spans 50 m
                                    // around the point, with a transparent outline.
                                    addCircle(
                                        CircleOptions()
                                            .radius(50.0)
                                            .center(appLatLng)
                                            .clickable(false)
                                            .fillColor(
                                                ContextCompat.getColor(
                                                    requireContext(),
                                                    R.color.primary_color
                                                )
                                            )
                                            .strokeColor(
                                                ContextCompat.getColor(
                                                    requireContext(),
                                                    R.color.transparent
                                                )
                                            )
                                            .strokeWidth(1f)
                                    )
                                    // The marker sits at the same point. It is draggable, but
                                    // nothing here reacts to it being moved.
                                    addMarker(
                                        MarkerOptions()
                                            .position(appLatLng)
                                            .draggable(true)
                                    )
                                }
                            } else {
                                viewModel.setUiState(UIState.EMPTY_LIST)
                                viewModel.emptyErrorHint.value = EmptyListModel(
                                    getString(
                                        R.string.empty_data_list
                                    )
                                )
                            }
                        }
                    }
                    // FAILURE and ERROR both lead to the server-error layout, whose retry calls
                    // getLocations again. Any other status is ignored.
                    Status.FAILURE -> {
                        viewModel.setUiState(UIState.SERVER_ERROR)
                    }
                    Status.ERROR -> {
                        viewModel.setUiState(UIState.SERVER_ERROR)
                    }
                    else -> {}
                }
            })
        } else {
            viewModel.setUiState(UIState.NETWORK_ERROR)
        }
    }

    override fun onSuccess(message: String) {}
    override fun onFailure(message: String, resourceId: Int) {}

}
