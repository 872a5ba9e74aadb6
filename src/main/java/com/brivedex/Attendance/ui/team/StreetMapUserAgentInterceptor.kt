package com.brivedex.Attendance.ui.team

import okhttp3.Interceptor
import okhttp3.Response

/** Sends [userAgent] with every street-tile request, as the tile server's usage policy asks. */
internal class StreetMapUserAgentInterceptor(private val userAgent: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
}
