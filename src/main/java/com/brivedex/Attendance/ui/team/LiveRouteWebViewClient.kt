/*
 * Controls the map WebView. The WebViewAssetLoader serves local asset URLs, navigation away from
 * the loader's domain is blocked, and the route script is injected each time a page finishes
 * loading. Load failures are always logged, but only failures of the main frame, or of URLs
 * containing "leaflet.", are passed to onMapIssue.
 */
package com.brivedex.Attendance.ui.team

import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.webkit.WebViewAssetLoader

class LiveRouteWebViewClient(
    private val assetLoader: WebViewAssetLoader,
    private val routeScript: String,
    private val onMapIssue: (String) -> Unit,
) : WebViewClient() {

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        // Returns null for URLs the loader does not handle, which lets WebView load them normally.
        return assetLoader.shouldInterceptRequest(request.url)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        // Returning true cancels the navigation, so only URLs on the loader's default domain can
        // load in place.
        return request.url.host != WebViewAssetLoader.DEFAULT_DOMAIN
    }

    override fun onPageFinished(view: WebView, url: String?) {
        // This runs after every page finish, so a reload injects the script again.
        view.evaluateJavascript(routeScript, null)
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError,
    ) {
        val url = request.url?.toString().orEmpty()
        val message = "Map resource failed: ${error.description} [$url]"
        Log.w("LiveRouteWebMap", message)
        when {
            request.isForMainFrame -> onMapIssue("Map page failed: ${error.description} [$url]")
            url.contains("leaflet.", ignoreCase = true) -> onMapIssue(
                "Map asset failed: ${error.description} [$url]",
            )
        }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse,
    ) {
        val url = request.url?.toString().orEmpty()
        val message = "HTTP ${errorResponse.statusCode} ${errorResponse.reasonPhrase} [$url]"
        Log.w("LiveRouteWebMap", "Map HTTP error: $message")
        when {
            request.isForMainFrame -> onMapIssue("Map HTTP error: $message")
            url.contains("leaflet.", ignoreCase = true) -> onMapIssue("Map HTTP error: $message")
        }
    }
}
