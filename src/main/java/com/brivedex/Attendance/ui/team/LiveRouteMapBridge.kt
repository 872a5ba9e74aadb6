/*
 * Relays calls from the map page's JavaScript to Kotlin callbacks, and posts each one to the main
 * looper so it runs on the UI thread.
 */
package com.brivedex.Attendance.ui.team

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/** JavaScript bridge for in-WebView Leaflet callbacks. */
private class LiveRouteMapBridge(
    private val onRouteRendered: (Int) -> Unit,
    private val onMapEngineReady: () -> Unit,
    private val onBasemapReady: () -> Unit,
    private val onMapIssue: (String) -> Unit,
) {
    /**
     * WebView runs JavascriptInterface methods on a background thread, so this handler moves each
     * callback onto the UI thread in the order it arrived.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun onRouteRendered(nativePointCount: Int) {
        mainHandler.post { onRouteRendered.invoke(nativePointCount) }
    }

    @JavascriptInterface
    fun onMapEngineReady() {
        mainHandler.post { onMapEngineReady.invoke() }
    }

    @JavascriptInterface
    fun onBasemapReady() {
        mainHandler.post { onBasemapReady.invoke() }
    }

    @JavascriptInterface
    fun onMapIssue(message: String) {
        mainHandler.post { onMapIssue.invoke(message) }
    }
}
