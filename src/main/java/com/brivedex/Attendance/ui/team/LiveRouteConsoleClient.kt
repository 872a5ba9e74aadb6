/*
 * Reports errors from the map page's JavaScript console: each ERROR-level message is logged with
 * its script file name and line, then passed to onMapIssue.
 */
package com.brivedex.Attendance.ui.team

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

class LiveRouteConsoleClient(
    private val onMapIssue: (String) -> Unit,
) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            val src = consoleMessage.sourceId().substringAfterLast('/')
            val message =
                "Map script error: ${consoleMessage.message()} " +
                    "($src:${consoleMessage.lineNumber()})"
            Log.w("LiveRouteWebMap", message)
            onMapIssue(message)
        }
        // Returning true marks every message as handled, including those of other levels.
        return true
    }
}
