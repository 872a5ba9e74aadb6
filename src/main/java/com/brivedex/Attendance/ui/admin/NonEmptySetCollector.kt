/*
 * Passes each received set on to a Boolean collector as true when non-empty and false when empty.
 */
package com.brivedex.Attendance.ui.admin

import kotlinx.coroutines.flow.FlowCollector

class NonEmptySetCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Set<*>> {
    override suspend fun emit(value: Set<*>) {
        collector.emit(value.isNotEmpty())
    }
}
