/*
 * Turns a flow of sets into a flow of Booleans (true when non-empty) by collecting the source
 * through NonEmptySetCollector.
 */
package com.brivedex.Attendance.ui.admin

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NonEmptySetFlow(
    private val source: Flow<Set<*>>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(NonEmptySetCollector(collector))
    }
}
