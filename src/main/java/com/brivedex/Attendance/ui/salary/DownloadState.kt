package com.brivedex.Attendance.ui.salary

import java.io.File

/**
 * Sealed class representing the download lifecycle of a salary file.
 */
sealed class DownloadState {

    /** No download in progress. */
    object Idle : DownloadState()

    /** A download is currently in progress. */
    object Downloading : DownloadState()

    /**
     * Download completed successfully.
     *
     * @param file The locally saved file.
     */
    data class Done(val file: File) : DownloadState()
}
