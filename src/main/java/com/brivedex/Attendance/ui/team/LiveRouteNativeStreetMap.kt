/*
 * Shows a recorded location route on a native street map inside Compose, and turns route history
 * into a GeoJSON string for that map. The composable creates one NativeStreetMapController for
 * each lifecycle owner and passes that owner's lifecycle events to it. It then pushes route and
 * focus changes into the controller and hosts the controller's mapView through AndroidView. The
 * builder functions drop unusable coordinates, then emit a route line, start, latest and waypoint
 * markers, and stop markers as a single FeatureCollection.
 */
package com.brivedex.Attendance.ui.team

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.brivedex.Attendance.data.remote.LiveLocationHistoryPoint
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

private const val TAG = "LiveRouteStreetMap"

/**
 * The controller reads interactive only when it is created, so a later change to interactive only
 * shows or hides the control row.
 */
@Composable
fun LiveRouteNativeStreetMap(
    prepared: PreparedRoute,
    modifier: Modifier = Modifier,
    onRouteRendered: () -> Unit,
    onMapEngineReady: () -> Unit,
    onBasemapReady: () -> Unit,
    onMapIssue: (String) -> Unit,
    onPointSelected: (LiveLocationHistoryPoint?) -> Unit = {},
    focusRequest: MapFocusRequest? = null,
    interactive: Boolean = true,
    onPreviewTap: () -> Unit = {}
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The controller is built once and keeps its lambdas, so each callback reads through updated
    // state to reach the lambda from the most recent recomposition.
    val latestOnRouteRendered by rememberUpdatedState(onRouteRendered)
    val latestOnMapEngineReady by rememberUpdatedState(onMapEngineReady)
    val latestOnBasemapReady by rememberUpdatedState(onBasemapReady)
    val latestOnMapIssue by rememberUpdatedState(onMapIssue)
    val latestOnPointSelected by rememberUpdatedState(onPointSelected)
    val latestOnPreviewTap by rememberUpdatedState(onPreviewTap)
    // The map engine may fail to initialise on some devices; fall back to reporting an issue. A new
    // lifecycle owner gets a new controller, because the effect below destroys the old one.
    val controller = remember(lifecycleOwner) {
        runCatching {
            NativeStreetMapController(
                context = context,
                onRouteRendered = { latestOnRouteRendered() },
                onMapEngineReady = { latestOnMapEngineReady() },
                onBasemapReady = { latestOnBasemapReady() },
                onMapIssue = { latestOnMapIssue(it) },
                onPointSelected = { latestOnPointSelected(it) },
                onPreviewTap = { latestOnPreviewTap() },
                interactive = interactive
            )
        }.onFailure { error ->
            Log.e(TAG, "Native map engine could not be created on this device.", error)
        }.getOrNull()
    }

    // When construction threw, the issue is reported once for this composition and nothing is
    // drawn; the effects below are skipped.
    if (controller == null) {
        LaunchedEffect(Unit) {
            latestOnMapIssue("Native map engine is unavailable on this device.")
        }
        return
    }

    // Keyed on both the owner and the controller, so a replaced controller is torn down here,
    // matching the remember key above.
    DisposableEffect(lifecycleOwner, controller) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> controller.start()
                Lifecycle.Event.ON_RESUME -> controller.resume()
                Lifecycle.Event.ON_PAUSE -> controller.pause()
                Lifecycle.Event.ON_STOP -> controller.stop()
                Lifecycle.Event.ON_DESTROY -> controller.destroy()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Brings the controller to the owner's current state as soon as the effect starts, rather
        // than waiting for the next lifecycle event.
        controller.syncTo(lifecycleOwner.lifecycle.currentState)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Destroys the controller on leaving composition as well as on ON_DESTROY, so the map
            // view is released in either case.
            controller.destroy()
        }
    }

    // Runs again only when `prepared` is no longer equal to the previous value, or the controller
    // is new.
    LaunchedEffect(controller, prepared) {
        controller.updateRoute(prepared)
    }
    // Runs again only when focusRequest changes by equality; a null request moves nothing.
    LaunchedEffect(focusRequest) {
        focusRequest?.let { controller.focusOn(it.latitude, it.longitude) }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // AndroidView calls its factory only once, so keying on the controller makes a new
        // controller's mapView replace the old view.
        key(controller) {
            AndroidView(
                factory = { controller.mapView },
                modifier = Modifier.fillMaxSize()
            )
        }

        if (interactive) {
            Row(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(10.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The zoom, fit and latest buttons act directly on the controller and change no
                // Compose state.
                NativeStreetMapControl("+") { controller.zoomIn() }
                NativeStreetMapControl("-") { controller.zoomOut() }
                NativeStreetMapControl("Fit") { controller.fitRoute(animated = true) }
                NativeStreetMapControl("Latest") { controller.focusLatest() }
            }
        }
    }
}

/**
 * A compact white button used for each overlay map control.
 */
@Composable
private fun NativeStreetMapControl(label: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.height(36.dp),
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.White,
            contentColor = Color(0xFF0F172A)
        ),
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp)
    ) {
        Text(label, fontSize = 11.sp, maxLines = 1)
    }
}

/**
 * Keeps points whose latitude and longitude are both present, finite and in range. For example,
 * latitude 86.0 or longitude 181.0 is dropped, and an empty list gives an empty list.
 */
fun validNativeRoutePoints(
    points: List<LiveLocationHistoryPoint>
): List<LiveLocationHistoryPoint> =
    points.filter { point ->
        val latitude = point.latitude
        val longitude = point.longitude
        // Latitude is limited to the Web Mercator range.
        latitude != null &&
            longitude != null &&
            abs(latitude).isFinite() &&
            abs(longitude).isFinite() &&
            latitude in -85.05112878..85.05112878 &&
            longitude in -180.0..180.0
    }

internal fun buildNativeRouteFeatureCollection(
    points: List<LiveLocationHistoryPoint>,
    stops: List<RouteStop> = emptyList()
): String {
    val validPoints = validNativeRoutePoints(points)
    // With no usable points the map still gets a valid, empty FeatureCollection.
    if (validPoints.isEmpty()) return emptyNativeRouteFeatureCollection()
    val features = JSONArray()
    // Drop consecutive duplicates so the line geometry has no zero-length segments.
    val routePoints = validPoints.filterIndexed { index, point ->
        if (index == 0) true else {
            val previous = validPoints[index - 1]
            // Only exact repeats of the point directly before are removed, so revisiting a spot
            // later still stays in the line.
            point.latitude != previous.latitude || point.longitude != previous.longitude
        }
    }
    // A LineString needs two positions. If two valid points are identical, routePoints holds one,
    // so no line is written, but both points still get markers below.
    if (routePoints.size > 1) {
        features.put(
            JSONObject()
                .put("type", "Feature")
                .put("properties", JSONObject().put("kind", "route"))
                .put(
                    "geometry",
                    JSONObject()
                        .put("type", "LineString")
                        .put(
                            "coordinates",
                            JSONArray().also { coordinates ->
                                routePoints.forEach { point ->
                                    coordinates.put(JSONArray().put(point.longitude).put(point.latitude))
                                }
                            }
                        )
                )
        )
    }
    // Intermediate waypoints are sampled only when there are no stops to show.
    val step = (validPoints.size / 14).coerceAtLeast(1)
    // Markers come from validPoints, not the de-duplicated list. The size check comes first so
    // that a lone point is marked latest, not start. With 30 points and no stops, step is 30 / 14
    // = 2: index 0 is start, 29 is latest, and even indices 2 to 28 are waypoints. With fewer than
    // 28 points, step is 1, so every middle point is a waypoint.
    validPoints.forEachIndexed { index, point ->
        val kind = when {
            validPoints.size == 1 -> "latest"
            index == 0 -> "start"
            index == validPoints.lastIndex -> "latest"
            stops.isEmpty() && index % step == 0 -> "waypoint"
            else -> null
        }
        if (kind != null) {
            features.put(nativeRoutePointFeature(point, kind))
        }
    }
    // Stop features are appended after all route features, in the order the stops are given.
    stops.forEach { stop ->
        features.put(
            JSONObject()
                .put("type", "Feature")
                .put("properties", JSONObject().put("kind", "stop"))
                .put(
                    "geometry",
                    JSONObject()
                        .put("type", "Point")
                        .put("coordinates", JSONArray().put(stop.longitude).put(stop.latitude))
                )
        )
    }
    // The collection is returned as serialized text rather than as a JSONObject.
    return JSONObject()
        .put("type", "FeatureCollection")
        .put("features", features)
        .toString()
}

/**
 * GeoJSON positions are written longitude first, then latitude, and kind is stored so the map can
 * style each marker.
 */
internal fun nativeRoutePointFeature(point: LiveLocationHistoryPoint, kind: String): JSONObject =
    JSONObject()
        .put("type", "Feature")
        .put("properties", JSONObject().put("kind", kind))
        .put(
            "geometry",
            JSONObject()
                .put("type", "Point")
                .put("coordinates", JSONArray().put(point.longitude).put(point.latitude))
        )

/**
 * Returned as a fixed string, so the empty case builds no JSON objects.
 */
private const val EMPTY_FEATURE_COLLECTION = """{"type":"FeatureCollection","features":[]}"""

internal fun emptyNativeRouteFeatureCollection(): String = EMPTY_FEATURE_COLLECTION
