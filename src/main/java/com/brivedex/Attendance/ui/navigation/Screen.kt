/*
 * Each destination is a singleton holding its route pattern; for example,
 * EmployeeDetail.createRoute(42) gives "employee_detail/42", which fills the
 * "employee_detail/{employeeId}" pattern.
 */
package com.brivedex.Attendance.ui.navigation

/** The routes of MainActivity's navigation graph; those with arguments build them with createRoute. */
sealed class Screen(val route: String) {
    object Login : Screen("login")
    object Main : Screen("main")
    object Kiosk : Screen("kiosk")
    object AdminPendingApprovals : Screen("admin_pending_approvals")
    object AdminSalary : Screen("admin_salary")
    object AdminClassApprovals : Screen("admin_class_approvals")
    object MyClasses : Screen("my_classes")
    object AdminBranchStatus : Screen("admin_branch_status/{branchId}/{branchName}") {
        /**
         * The arguments fill the pattern in order, id first and then name.
         */
        fun createRoute(branchId: Int, branchName: String) = "admin_branch_status/$branchId/$branchName"
    }
    object EmployeeList : Screen("employee_list")
    object EmployeeDetail : Screen("employee_detail/{employeeId}") {
        fun createRoute(employeeId: Long) = "employee_detail/$employeeId"
    }
    object EmployeeCreate : Screen("employee_create")
    object EmployeeEdit : Screen("employee_edit/{employeeId}") {
        fun createRoute(employeeId: Long) = "employee_edit/$employeeId"
    }
}
