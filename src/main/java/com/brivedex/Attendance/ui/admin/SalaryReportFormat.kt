/*
 * Each report format pairs a file extension with its MIME type.
 */
package com.brivedex.Attendance.ui.admin

enum class SalaryReportFormat(
    val extension: String,
    val mimeType: String
) {
    /**
     * EXCEL writes CSV text.
     */
    EXCEL("csv", "text/csv"),
    PDF("pdf", "application/pdf"),
    IMAGE("png", "image/png")
}
