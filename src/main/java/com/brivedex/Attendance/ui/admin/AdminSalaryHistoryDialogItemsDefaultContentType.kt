package com.brivedex.Attendance.ui.admin

/** Default content type for the salary history list items: always null. */
class AdminSalaryHistoryDialogItemsDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Ignores the item, so every item shares the same null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
