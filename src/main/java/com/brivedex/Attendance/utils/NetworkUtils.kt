package com.brivedex.Attendance.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import java.net.Inet4Address

enum class NetworkType { WIFI, CELLULAR, ETHERNET, OTHER, NONE }

/** The connected Wi-Fi's name and access-point address; blank when unknown or not on Wi-Fi. */
data class WifiIdentity(val ssid: String, val bssid: String)

object NetworkUtils {
    /** The active network's transport, or NONE when there is no active network. */
    fun getNetworkType(context: Context): NetworkType {
        val connectivity = context.getSystemService(ConnectivityManager::class.java) ?: return NetworkType.NONE
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: return NetworkType.NONE
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
            else -> NetworkType.OTHER
        }
    }

    /** The active network's first IPv4 address, or "Unavailable". */
    fun getLocalIpAddress(context: Context): String {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        return connectivity?.getLinkProperties(connectivity.activeNetwork)?.linkAddresses
            ?.map { it.address }
            ?.firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
            ?.hostAddress ?: "Unavailable"
    }

    /** Android hides these values without location permission: they then come back blank. */
    @Suppress("DEPRECATION")
    fun getWifiIdentity(context: Context): WifiIdentity {
        val info = context.applicationContext.getSystemService(WifiManager::class.java)?.connectionInfo
        val ssid = info?.ssid.orEmpty().removeSurrounding("\"").takeUnless { it == WifiManager.UNKNOWN_SSID }
        val bssid = info?.bssid.takeUnless { it == "02:00:00:00:00:00" }
        return WifiIdentity(ssid.orEmpty(), bssid.orEmpty())
    }
}
