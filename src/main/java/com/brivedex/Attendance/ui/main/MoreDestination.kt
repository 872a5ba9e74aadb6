/*
 * A closed set of destinations, mostly stateless singletons; the branch and employee entries are
 * data classes carrying the ids and names they need, and because the class is sealed, a when over
 * it can be exhaustive.
 */
package com.brivedex.Attendance.ui.main

sealed class MoreDestination {
    object None : MoreDestination()
    object Schedules : MoreDestination()
    object Profile : MoreDestination()
    object Salary : MoreDestination()
    object Employees : MoreDestination()
    data class BranchEmployees(val branchId: Int, val branchName: String) : MoreDestination()
    /**
     * Employee ids are Long while branch ids are Int; since these are data classes, two values
     * with the same employee id but a different branch compare unequal.
     */
    data class EmployeeDetail(val id: Long, val fromBranchId: Int, val fromBranchName: String) : MoreDestination()
    data class EmployeeEdit(val id: Long, val fromBranchId: Int, val fromBranchName: String) : MoreDestination()
    data class EmployeeCreate(val branchId: Int, val branchName: String) : MoreDestination()
    object Leave : MoreDestination()
    object AlarmSettings : MoreDestination()
    object RosterRules : MoreDestination()
    object BranchHoliday : MoreDestination()
    object ClassApprovals : MoreDestination()
    object WorkSetup : MoreDestination()
    object MyClasses : MoreDestination()
    object Team : MoreDestination()
    object ManualPunch : MoreDestination()
    object Notices : MoreDestination()
}
