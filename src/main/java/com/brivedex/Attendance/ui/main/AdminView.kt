/*
 * A closed set of admin views: plain singleton objects, plus BranchStatus, which carries a branch
 * id and name.
 */
package com.brivedex.Attendance.ui.main

sealed class AdminView {
    object Dashboard : AdminView()
    object PendingApprovals : AdminView()
    object Employees : AdminView()
    object Salary : AdminView()
    object Kiosk : AdminView()
    data class BranchStatus(val id: Int, val name: String) : AdminView()
}
