/*
 * Displays one geofence as a red circle on a map and lets the user view, edit or create it. In
 * onCreate the presenter is built from the optional "geofence" intent extra, and it picks the
 * mode. The activity renders what the presenter asks for and hands back the typed name and the
 * circle's center and radius. Once the map fragment is ready, the presenter has the geofence
 * drawn, and after that the circle exists. Outside viewing mode, panning the map drags the circle
 * with the camera, so the saved area is whatever lies under the screen center.
 */
package com.fenlevan.scorpionapp.ui.geofences.geofenceDetails

import android.app.Activity
import android.os.Bundle
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.SphericalUtil
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Geofence
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.map.CustomMapFragment
import com.fenlevan.scorpionapp.ui.util.extensions.getColor
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.ToolbarSearchView
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.TextToolbarButton
import kotlinx.android.synthetic.main.geofences_geofence_details.*
import org.jetbrains.anko.withAlpha

class GeofenceDetailsActivity : BaseActivity(), CustomMapFragment.OnMapReadyListener, GeofenceDetailsContract.View {

    private lateinit var presenter: GeofenceDetailsContract.Presenter
    /**
     * Set only in onMapReady. Because it is lateinit, reading it earlier throws, for example from
     * the location button.
     */
    lateinit var map: CustomMapFragment
    private var name: String? = null
    /**
     * Null until drawGeofence runs. getCurrentLatLngAndRadius and the bounds calculation depend on
     * it being set.
     */
    private var circle: Circle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geofences_geofence_details)
        val bundle = intent.extras
        presenter = GeofenceDetailsPresenter(this, bundle?.getString("geofence"))

        locationButton.setOnClickListener {
            map.zoomToCurrentLocation()
        }
    }

    override fun toolbar(): CustomToolbar {
        // Viewing mode shows only Back. Editing and creating also get a Save button, which
        // forwards to the presenter, and an address search.
        return if (presenter.isDetailsMode()) {
            CustomToolbar(
                    this,
                    name,
                    BackToolbarButton(this))
        } else {
            CustomToolbar(
                    this,
                    name,
                    BackToolbarButton(this),
                    rightButton = TextToolbarButton(this, "Save") {
                        presenter.optionPressed()
                    }, search = ToolbarSearchView(this, null) {
            }).apply {
                // The search listener is attached after the toolbar finishes building. Moving the
                // camera to the chosen address also moves the circle through the camera listener.
                setCustomToolbarFinishedBuilding {
                    setOnSearchDoneListener { address ->
                        map.moveToAddress(address)
                    }
                }
            }
        }
    }

    override fun onMapReady(customMapFragment: CustomMapFragment) {
        map = customMapFragment
        presenter.mapReady()

        // Registered after mapReady has had the geofence drawn, so circle is normally set. The
        // safe calls skip it otherwise.
        map.gMap!!.setOnCameraMoveListener {
            if (!presenter.isDetailsMode()) {
                val projection = map.gMap!!.projection
                val visibleRegion = projection.visibleRegion
                // The radius is 80% of half the width across the top of the view. A 1000 m span
                // gives 1000 / 2 * 0.8 = 400 m, which keeps the circle inside the screen.
                circle?.radius = SphericalUtil.computeDistanceBetween(visibleRegion.farLeft, visibleRegion.farRight) / 2 * 0.8
                circle?.center = map.gMap!!.cameraPosition.target
            }
        }
    }

    override fun drawGeofence(geofence: Geofence) {
        val coordinates = LatLng(geofence.lat, geofence.lng)
        circle = map.gMap!!.addCircle(CircleOptions().center(coordinates).radius(geofence.radius).strokeColor(R.color.fleet_red.getColor()).fillColor(R.color.fleet_red.getColor().withAlpha(50)))
        // A center of exactly 0,0 is treated as having no position, so the camera goes to the
        // user's location instead.
        if (coordinates.latitude == 0.0 && coordinates.longitude == 0.0) {
            map.zoomToCurrentLocation()
        } else {
            // Points east (bearing 90) and west (bearing 270) of the center, at the radius
            // distance, span the circle's full width, so the zoom fits the whole circle
            // horizontally.
            val bounds = LatLngBounds.Builder()
                    .include(SphericalUtil.computeOffset(circle!!.center, circle!!.radius, 90.0))
                    .include(SphericalUtil.computeOffset(circle!!.center, circle!!.radius, 270.0))
                    .build()
            map.zoomToBounds(bounds)
        }
    }

    /**
     * The text field keeps the text set earlier by showNormalMode. Only its focusability changes.
     */
    override fun showEditMode(name: String) {
        this.name = name
        reloadToolbar()
        geofenceName.isFocusable = true
    }

    override fun showNormalMode(name: String) {
        this.name = name
        reloadToolbar()
        geofenceName.setText(name)
        geofenceName.isFocusable = false
    }

    override fun showCreateMode() {
        name = getString(R.string.geofences_title_new)
        reloadToolbar()
        geofenceName.setHint(R.string.geofences_enter_name)
        geofenceName.isFocusable = true
    }

    override fun getCurrentLatLngAndRadius(): Triple<Double, Double, Double> {
        // Returns latitude, longitude and radius in meters, in that order. drawGeofence must
        // already have run.
        return Triple(circle!!.center.latitude, circle!!.center.longitude, circle!!.radius)
    }

    override fun getName(): String {
        return geofenceName.text.toString()
    }

    override fun showCreateError() {
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.geofences_create_error))
    }

    override fun showNameNeeded() {
        DropdownToast.show(DropdownToast.ERROR, getString(R.string.geofences_create_error_name))
    }

    override fun close() {
        // The presenter calls close only after a create succeeds, so RESULT_OK marks a newly
        // created geofence.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
