package com.brivedex.Attendance.ui.admin

fun <T, K> mergeUniqueSalaryPage(
    existing: List<T>,
    incoming: List<T>,
    reset: Boolean,
    keySelector: (T) -> K
): List<T> {
    val source = if (reset) incoming else existing + incoming
    // distinctBy keeps the first item per key, so an already loaded slip wins over a repeated one.
    return source.distinctBy { item -> keySelector(item) }
}

fun canLoadNextSalaryPage(hasMore: Boolean, isLoading: Boolean, error: String?): Boolean {
    return hasMore && !isLoading && error == null
}
