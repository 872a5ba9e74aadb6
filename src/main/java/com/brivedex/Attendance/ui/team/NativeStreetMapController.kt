/*
 * Wraps a MapLibre MapView that draws a raster street basemap and overlays a location-history
 * route as GeoJSON line and circle layers. The constructor builds the view and adds readiness and
 * tile listeners. It then loads the map and the style asynchronously. Route layers are installed
 * only once the style exists, so route updates that arrive earlier are stored and drawn when it
 * loads. Readiness, rendering, selection and error events go out through the constructor
 * callbacks. The host forwards lifecycle changes through syncTo, start, resume, pause, stop and
 * destroy.
 */
package com.brivedex.Attendance.ui.team

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import com.brivedex.Attendance.data.remote.LiveLocationHistoryPoint
import kotlin.math.hypot
import kotlin.math.roundToInt
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.module.http.HttpRequestUtil
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.android.tile.TileOperation

/**
 * When interactive is false, all map gestures are turned off and any tap calls onPreviewTap
 * instead of hit-testing route points.
 */
internal class NativeStreetMapController(
    context: Context,
    private val onRouteRendered: () -> Unit,
    private val onMapEngineReady: () -> Unit,
    private val onBasemapReady: () -> Unit,
    private val onMapIssue: (String) -> Unit,
    private val onPointSelected: (LiveLocationHistoryPoint?) -> Unit,
    private val onPreviewTap: () -> Unit,
    private val interactive: Boolean
) {
    /**
     * Used by onMain to move work onto the main thread when a listener fires on another thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Converts dp constants into pixels for the tap tolerance and the fit padding.
     */
    private val density = context.resources.displayMetrics.density
    /**
     * The two reported flags make each readiness callback fire at most once from the listeners;
     * resyncReadiness replays them on demand.
     */
    private var engineReported = false
    private var basemapReported = false
    /**
     * Set by destroy. Blocks that were posted or called back asynchronously check it because they
     * can run after teardown.
     */
    private var destroyed = false

    /**
     * Runs the block inline when the caller is already on the main looper, so its effect is
     * visible immediately; otherwise it is queued.
     */
    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    private fun markEngineReady() {
        onMain {
            if (destroyed || engineReported) return@onMain
            engineReported = true
            Log.d(TAG, "Map engine ready")
            onMapEngineReady()
        }
    }

    /**
     * Several signals can call this: map finished loading, map finished rendering, or any tile
     * loaded. Only the first one counts. It also resets the tile error counters, and the error
     * path stops counting once basemapReported is true.
     */
    private fun markBasemapReady(signal: String) {
        onMain {
            if (destroyed || basemapReported) return@onMain
            basemapReported = true
            tileFailureCount = 0
            tileIssueReported = false
            Log.d(TAG, "Basemap ready via $signal")
            onBasemapReady()
        }
    }

    val mapView: MapView
    private var map: MapLibreMap? = null
    private var style: Style? = null
    private var started = false
    private var resumed = false
    private var routePoints: List<LiveLocationHistoryPoint> = emptyList()
    private var routeStops: List<RouteStop> = emptyList()
    private var selectedPoint: LiveLocationHistoryPoint? = null
    /**
     * Starts at -1 so the first render reports onRouteRendered once, even when routeVersion is
     * still 0 and the route is empty.
     */
    private var renderedVersion = -1
    private var routeVersion = 0
    /**
     * The camera is auto-fitted only the first time a non-empty route renders. Later updates leave
     * the user's camera where it is.
     */
    private var initialCameraApplied = false
    private var tileFailureCount = 0
    private var tileIssueReported = false

    init {
        // The MapLibre singleton and the shared HTTP client are set up before any MapView is
        // built, so the view's first tile requests already use that client.
        MapLibre.getInstance(context.applicationContext)
        configureMapHttpClient()
        mapView = MapView(context)
        // Passes null, so no saved map instance state is restored.
        mapView.onCreate(null)
        mapView.addOnDidFailLoadingMapListener { message ->
            onMapIssue("Street map failed to load: $message")
        }
        mapView.addOnDidFinishLoadingMapListener { markBasemapReady("didFinishLoadingMap") }
        mapView.addOnDidFinishRenderingMapListener { rendered ->
            if (rendered) markBasemapReady("didFinishRenderingMap")
        }
        // Any tile, from any source, loaded from network or cache counts as the basemap being
        // ready. Tile errors are counted only until that happens.
        mapView.addOnTileActionListener { operation, _, _, _, _, _, sourceId ->
            when (operation) {
                TileOperation.LoadFromNetwork, TileOperation.LoadFromCache -> markBasemapReady("tile:$sourceId")
                TileOperation.Error -> onMain {
                    if (destroyed || basemapReported) return@onMain
                    tileFailureCount += 1
                    // With a threshold of 3, the third error before readiness reports one issue.
                    // Later errors stay silent because tileIssueReported stays true.
                    if (tileFailureCount >= TILE_FAILURE_THRESHOLD && !tileIssueReported) {
                        tileIssueReported = true
                        onMapIssue("Street tiles could not be loaded. Check the device network and retry.")
                    }
                }
                else -> Unit
            }
        }
        mapView.getMapAsync { loadedMap ->
            if (destroyed) return@getMapAsync
            map = loadedMap
            loadedMap.uiSettings.apply {
                isAttributionEnabled = true
                isLogoEnabled = false
                isCompassEnabled = false
                isRotateGesturesEnabled = false
                isTiltGesturesEnabled = false
                isScrollGesturesEnabled = interactive
                isZoomGesturesEnabled = interactive
                isDoubleTapGesturesEnabled = interactive
                isQuickZoomGesturesEnabled = interactive
            }
            // The map object is available, so the engine counts as ready.
            markEngineReady()
            // Returning true consumes the click, so no other map click handling runs.
            loadedMap.addOnMapClickListener { point ->
                if (interactive) selectNearestPoint(loadedMap, point) else onPreviewTap()
                true
            }
            loadedMap.setStyle(
                Style.Builder().fromJson(streetRasterStyleJson())
            ) { loadedStyle ->
                if (destroyed) return@setStyle
                Log.d(TAG, "Street style loaded")
                style = loadedStyle
                // Layers must exist before renderPendingRoute runs, because it returns early when
                // the route source is missing.
                installRouteLayers(loadedStyle)
                renderPendingRoute()
            }
        }
    }

    /**
     * Only moves forward. A state below STARTED does nothing, and this never pauses or stops the
     * view.
     */
    fun syncTo(state: Lifecycle.State) {
        if (state.isAtLeast(Lifecycle.State.STARTED)) start()
        if (state.isAtLeast(Lifecycle.State.RESUMED)) resume()
    }

    fun start() {
        if (destroyed || started) return
        mapView.onStart()
        started = true
    }

    /**
     * Calls start first when needed, so onStart always comes before onResume.
     */
    fun resume() {
        if (destroyed || resumed) return
        if (!started) start()
        mapView.onResume()
        resumed = true
    }

    fun pause() {
        if (destroyed || !resumed) return
        mapView.onPause()
        resumed = false
    }

    /**
     * Pauses first, so the view goes through onPause before onStop.
     */
    fun stop() {
        if (destroyed || !started) return
        pause()
        mapView.onStop()
        started = false
    }

    /**
     * stop runs before destroyed is set, because stop returns early once destroyed is true.
     * Nulling map and style turns later camera and render calls into no-ops.
     */
    fun destroy() {
        if (destroyed) return
        stop()
        destroyed = true
        mapView.onDestroy()
        map = null
        style = null
    }

    /** Hit-tests taps against the route points (44dp tolerance) and
     *  highlights the chosen one; taps away from any point clear the highlight. */
    private fun selectNearestPoint(map: MapLibreMap, tap: LatLng) {
        // With no route, any tap clears the selection.
        if (routePoints.isEmpty()) {
            clearSelection()
            return
        }
        val projection = map.projection
        val tapScreen = projection.toScreenLocation(tap)
        // For example, at density 2.75 the 44dp tolerance becomes 121 px.
        val tolerancePx = TAP_TOLERANCE_DP * density
        var best: LiveLocationHistoryPoint? = null
        var bestDistance = Float.MAX_VALUE
        // Linear scan that projects every point to screen pixels. The closest one wins, and on a
        // tie the earlier point is kept.
        for (point in routePoints) {
            val screen = projection.toScreenLocation(point.toLatLng())
            val distance = hypot(
                (screen.x - tapScreen.x).toDouble(),
                (screen.y - tapScreen.y).toDouble()
            ).toFloat()
            if (distance < bestDistance) {
                bestDistance = distance
                best = point
            }
        }
        // A tap farther than the tolerance from every point counts as a tap on empty map.
        if (best == null || bestDistance > tolerancePx) {
            clearSelection()
            return
        }
        selectedPoint = best
        highlightSelection()
        onPointSelected(best)
    }

    /**
     * Returns early when nothing is selected, so onPointSelected(null) is not sent again.
     */
    fun clearSelection() {
        if (selectedPoint == null) return
        selectedPoint = null
        highlightSelection()
        onPointSelected(null)
    }

    /**
     * Writes a collection with just the selected feature, or an empty one. Before the style loads
     * this is a no-op; installRouteLayers calls it later so the current selection shows up.
     */
    private fun highlightSelection() {
        val loadedStyle = style ?: return
        val source = loadedStyle.getSourceAs<GeoJsonSource>(SELECTED_SOURCE_ID) ?: return
        val point = selectedPoint
        source.setGeoJson(
            if (point == null) emptyNativeRouteFeatureCollection()
            else JSONObject()
                .put("type", "FeatureCollection")
                .put(
                    "features",
                    JSONArray().put(nativeRoutePointFeature(point, "selected"))
                )
                .toString()
        )
    }

    /**
     * Re-emits the readiness signals that were already reported, so callbacks
     * attached after the map became ready still receive them.
     */
    fun resyncReadiness() {
        onMain {
            if (destroyed) return@onMain
            if (engineReported) onMapEngineReady()
            if (basemapReported) onBasemapReady()
        }
    }

    fun updateRoute(prepared: PreparedRoute) {
        // Readiness is replayed first, so callbacks attached since the last signal still receive
        // it.
        resyncReadiness()
        val points = validNativeRoutePoints(prepared.path)
        // Compares the points from validNativeRoutePoints and the stops by list equality.
        // Unchanged input causes no version bump and no redraw.
        if (points == routePoints && prepared.stops == routeStops) return
        routePoints = points
        routeStops = prepared.stops
        // A version ahead of renderedVersion marks the route as changed, so renderPendingRoute
        // will call onRouteRendered.
        routeVersion += 1
        // A recalculated route may have dropped the selected point.
        selectedPoint?.let { if (it !in points) clearSelection() }
        // Before the style has loaded this returns without drawing, and the stored route is drawn
        // from the style callback.
        renderPendingRoute()
    }

    fun zoomIn() {
        map?.easeCamera(CameraUpdateFactory.zoomIn(), CAMERA_ANIMATION_MS)
    }

    fun zoomOut() {
        map?.easeCamera(CameraUpdateFactory.zoomOut(), CAMERA_ANIMATION_MS)
    }

    // Moves or eases the camera to the current route; a single distinct point or a
    // very compact route gets a fixed zoom instead of fitted bounds.
    fun fitRoute(animated: Boolean) {
        val loadedMap = map ?: return
        if (routePoints.isEmpty()) return
        // LinkedHashSet.add returns false for a repeated coordinate pair, so the filter keeps only
        // the first fix at each spot. For example, three fixes at one place plus one elsewhere
        // give two distinct points.
        val uniquePoints = LinkedHashSet<Pair<Double, Double>>()
        val distinctPoints = routePoints.filter { point ->
            uniquePoints.add(requireNotNull(point.latitude) to requireNotNull(point.longitude))
        }
        val update = if (distinctPoints.size == 1) {
            CameraUpdateFactory.newLatLngZoom(routePoints.first().toLatLng(), LATEST_ZOOM)
        } else {
            val builder = LatLngBounds.Builder()
            distinctPoints.forEach { point -> builder.include(point.toLatLng()) }
            val bounds = builder.build()
            // Diagonal span of the bounds, from the south-west corner to the north-east corner.
            val boundsSpan = distanceMeters(
                bounds.latitudeSouth, bounds.longitudeWest,
                bounds.latitudeNorth, bounds.longitudeEast
            )
            // A nearly stationary trail is centered at street zoom instead of fitted.
            if (boundsSpan < MINIMUM_FIT_SPAN_METERS) {
                CameraUpdateFactory.newLatLngZoom(bounds.center, COMPACT_ROUTE_ZOOM)
            } else {
                // Padding is 24dp in pixels; at density 3 that is 72 px.
                CameraUpdateFactory.newLatLngBounds(bounds, (24f * density).roundToInt())
            }
        }
        // Posted to the view's message queue. It checks destroyed again because the block may run
        // after teardown.
        mapView.post {
            if (destroyed) return@post
            if (animated) loadedMap.easeCamera(update, CAMERA_ANIMATION_MS)
            else loadedMap.moveCamera(update)
        }
    }

    // Eases the camera to one point at street zoom.
    fun focusOn(latitude: Double, longitude: Double) {
        val loadedMap = map ?: return
        loadedMap.easeCamera(
            CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), LATEST_ZOOM),
            CAMERA_ANIMATION_MS
        )
    }

    /**
     * Targets the last element of routePoints; does nothing without a map or a route.
     */
    fun focusLatest() {
        val loadedMap = map ?: return
        val point = routePoints.lastOrNull() ?: return
        loadedMap.easeCamera(
            CameraUpdateFactory.newLatLngZoom(point.toLatLng(), LATEST_ZOOM),
            CAMERA_ANIMATION_MS
        )
    }

    /**
     * Idempotent: every source and layer is added only when missing. Layers stack in the order
     * added: casing, line, waypoints, stops, start, latest, then the selected marker on top.
     */
    private fun installRouteLayers(loadedStyle: Style) {
        if (loadedStyle.getSource(ROUTE_SOURCE_ID) == null) {
            loadedStyle.addSource(GeoJsonSource(ROUTE_SOURCE_ID, emptyNativeRouteFeatureCollection()))
        }
        if (loadedStyle.getLayer(ROUTE_CASING_LAYER_ID) == null) {
            loadedStyle.addLayer(
                LineLayer(ROUTE_CASING_LAYER_ID, ROUTE_SOURCE_ID).withProperties(
                    PropertyFactory.lineColor(Color.WHITE),
                    PropertyFactory.lineWidth(zoomScaledWidth(1.8f, 3.2f, 4.4f)),
                    PropertyFactory.lineOpacity(0.75f),
                    PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                    PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND)
                )
            )
        }
        if (loadedStyle.getLayer(ROUTE_LINE_LAYER_ID) == null) {
            loadedStyle.addLayer(
                LineLayer(ROUTE_LINE_LAYER_ID, ROUTE_SOURCE_ID).withProperties(
                    PropertyFactory.lineColor("#0EA5E9"),
                    PropertyFactory.lineWidth(zoomScaledWidth(0.9f, 1.7f, 2.4f)),
                    PropertyFactory.lineOpacity(0.95f),
                    PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                    PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND)
                )
            )
        }
        // All four point layers read the shared route source and filter on the feature's kind
        // property, so one GeoJSON update refreshes all of them.
        addPointLayer(loadedStyle, WAYPOINT_LAYER_ID, "waypoint", "#0EA5E9", 2.5f)
        addPointLayer(loadedStyle, STOP_LAYER_ID, "stop", "#F59E0B", 7.0f)
        addPointLayer(loadedStyle, START_LAYER_ID, "start", "#16A34A", 5.5f)
        addPointLayer(loadedStyle, LATEST_LAYER_ID, "latest", "#F97316", 6.5f)
        if (loadedStyle.getSource(SELECTED_SOURCE_ID) == null) {
            loadedStyle.addSource(GeoJsonSource(SELECTED_SOURCE_ID, emptyNativeRouteFeatureCollection()))
        }
        if (loadedStyle.getLayer(SELECTED_LAYER_ID) == null) {
            loadedStyle.addLayer(
                CircleLayer(SELECTED_LAYER_ID, SELECTED_SOURCE_ID).withProperties(
                    PropertyFactory.circleColor("#0F172A"),
                    PropertyFactory.circleRadius(7.0f),
                    PropertyFactory.circleOpacity(0.95f),
                    PropertyFactory.circleStrokeColor(Color.WHITE),
                    PropertyFactory.circleStrokeWidth(3.5f)
                )
            )
        }
        // Re-applies any current selection to the new selection source.
        highlightSelection()
    }

    // Line width interpolated exponentially between zoom levels 10, 15 and 18.
    private fun zoomScaledWidth(atZoom10: Float, atZoom15: Float, atZoom18: Float) =
        Expression.interpolate(
            Expression.exponential(1.4f), Expression.zoom(),
            Expression.stop(10, Expression.literal(atZoom10)),
            Expression.stop(15, Expression.literal(atZoom15)),
            Expression.stop(18, Expression.literal(atZoom18))
        )

    private fun addPointLayer(loadedStyle: Style, layerId: String, kind: String, color: String, radius: Float) {
        if (loadedStyle.getLayer(layerId) != null) return
        loadedStyle.addLayer(
            CircleLayer(layerId, ROUTE_SOURCE_ID)
                .withFilter(Expression.eq(Expression.get("kind"), Expression.literal(kind)))
                .withProperties(
                    PropertyFactory.circleColor(color),
                    PropertyFactory.circleRadius(radius),
                    PropertyFactory.circleOpacity(0.96f),
                    PropertyFactory.circleStrokeColor(Color.WHITE),
                    PropertyFactory.circleStrokeWidth(if (kind == "waypoint") 1.2f else 2f)
                )
        )
    }

    /**
     * Pushes the whole feature collection on every call. onRouteRendered fires only when
     * routeVersion has moved past renderedVersion.
     */
    private fun renderPendingRoute() {
        val loadedStyle = style ?: return
        val source = loadedStyle.getSourceAs<GeoJsonSource>(ROUTE_SOURCE_ID) ?: return
        source.setGeoJson(buildNativeRouteFeatureCollection(routePoints, routeStops))
        if (renderedVersion != routeVersion) {
            renderedVersion = routeVersion
            onRouteRendered()
        }
        // The first non-empty render jumps the camera to the route without animation.
        if (!initialCameraApplied && routePoints.isNotEmpty()) {
            initialCameraApplied = true
            fitRoute(animated = false)
        }
    }

    /**
     * Builds a style JSON with spec version 8: one raster tile source with 256-pixel tiles at zoom
     * 0 to 19. A background layer sits under a desaturated, slightly transparent raster layer.
     */
    private fun streetRasterStyleJson(): String {
        val root = JSONObject()
        root.put("version", 8)
        root.put("name", "AttendXPro Street Map")
        root.put(
            "sources",
            JSONObject().put(
                STREET_SOURCE_ID,
                JSONObject()
                    .put("type", "raster")
                    .put("tiles", JSONArray().put("https://tile.openstreetmap.org/{z}/{x}/{y}.png"))
                    .put("tileSize", 256)
                    .put("minzoom", 0)
                    .put("maxzoom", 19)
                    .put("attribution", "&copy; OpenStreetMap contributors".replace("&copy;", "©"))
            )
        )
        root.put(
            "layers",
            JSONArray()
                .put(
                    JSONObject()
                        .put("id", BACKGROUND_LAYER_ID)
                        .put("type", "background")
                        .put("paint", JSONObject().put("background-color", "#EAF2F8"))
                )
                .put(
                    JSONObject()
                        .put("id", STREET_LAYER_ID)
                        .put("type", "raster")
                        .put("source", STREET_SOURCE_ID)
                        .put("minzoom", 0)
                        .put("maxzoom", 19)
                        .put(
                            "paint",
                            JSONObject()
                                .put("raster-saturation", -0.55)
                                .put("raster-contrast", -0.08)
                                .put("raster-opacity", 0.90)
                        )
                )
        )
        return root.toString()
    }

    /**
     * requireNotNull throws IllegalArgumentException if either coordinate is null.
     */
    private fun LiveLocationHistoryPoint.toLatLng() = LatLng(requireNotNull(latitude), requireNotNull(longitude))

    private companion object {
        const val TAG = "LiveRouteStreetMap"
        const val CAMERA_ANIMATION_MS = 450
        const val LATEST_ZOOM = 17.0
        // Routes whose bounds span less than this many metres are centered, not fitted.
        const val MINIMUM_FIT_SPAN_METERS = 220.0
        const val COMPACT_ROUTE_ZOOM = 16.5
        // Number of tile errors before the basemap is ready that triggers one issue report.
        const val TILE_FAILURE_THRESHOLD = 3
        const val TAP_TOLERANCE_DP = 44f
        const val STREET_SOURCE_ID = "attendance-street-source"
        const val STREET_LAYER_ID = "attendance-street-layer"
        const val BACKGROUND_LAYER_ID = "attendance-map-background"

        // Process-wide: MapLibre's HTTP client is replaced once, with a custom User-Agent.
        @Volatile
        private var httpClientConfigured = false
        private val HTTP_CLIENT_LOCK = Any()
        // Double-checked locking. The volatile read skips the lock after setup, and the second
        // check inside the lock keeps two threads from both replacing the client.
        private fun configureMapHttpClient() {
            if (httpClientConfigured) return
            synchronized(HTTP_CLIENT_LOCK) {
                if (httpClientConfigured) return
                // Installs the client for every MapLibre map request in the process. The network
                // interceptor adds the fixed User-Agent to each request.
                HttpRequestUtil.setOkHttpClient(
                    OkHttpClient.Builder()
                        .addNetworkInterceptor(
                            StreetMapUserAgentInterceptor("AttendXPro/1.0.21 (com.brivedex.Attendance)")
                        )
                        .build()
                )
                httpClientConfigured = true
            }
        }
        // A single source feeds the casing, the line and all four point layers.
        const val ROUTE_SOURCE_ID = "attendance-route-source"
        const val ROUTE_LINE_LAYER_ID = "attendance-route-line"
        const val ROUTE_CASING_LAYER_ID = "attendance-route-casing"
        const val WAYPOINT_LAYER_ID = "attendance-route-waypoints"
        const val STOP_LAYER_ID = "attendance-route-stops"
        const val START_LAYER_ID = "attendance-route-start"
        const val LATEST_LAYER_ID = "attendance-route-latest"
        // Kept separate from the route source, so changing the highlight never rewrites the route
        // data.
        const val SELECTED_SOURCE_ID = "attendance-route-selected-source"
        const val SELECTED_LAYER_ID = "attendance-route-selected"
    }
}
