// Stand-in backend (local runs and tests): salary previews, requests, the approval/payment flow,
// the admin salary list, the salary-slip PDF, and the app-version check.
package stubs.server

import java.time.LocalDateTime
import java.time.YearMonth

private val LOCAL_SECONDS = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
private val OPEN = setOf("PENDING", "GENERATED", "ADMIN_APPROVED", "EMPLOYEE_REQUESTED")

private fun Call.mySalary(id: Long): Salary =
    store.salaries[id]?.takeIf { it.employeeId == me.id } ?: notFound("Salary $id")

private fun Call.companySalary(id: Long): Salary =
    store.salaries[id]?.takeIf { store.employees[it.employeeId]?.companyId == me.companyId } ?: notFound("Salary $id")

private fun Salary.require(action: String, vararg allowed: String) {
    if (status !in allowed) conflict("Salary #$id is $status, so $action is not possible.")
}

private fun Call.previewMonth(text: String?): YearMonth = requireMonth(text).also {
    if (it.isAfter(YearMonth.from(today))) bad("Salary for a future month cannot be calculated.")
}

/** CL/MA days, commission, bonus % and advance from the body (names differ per request); validated before any is applied. */
private fun Call.extras(days: String): Salary.() -> Unit {
    val clma = body.int(days)?.also { if (it !in 0..31) bad("$days must be 0 to 31.") }
    val commission = body.dbl("Commission")?.also { if (it < 0) bad("Commission cannot be negative.") }
    val bonus = body.dbl("BonusPercentage")?.also { if (it !in 0.0..100.0) bad("BonusPercentage must be 0 to 100.") }
    val advance = body.dbl("Advance")?.also { if (it < 0) bad("Advance cannot be negative.") }
    return {
        clma?.let { clmaDays = it }
        commission?.let { this.commission = it }
        bonus?.let { bonusPct = it }
        advance?.let { this.advance = it }
    }
}

fun Routes.salaryRoutes() {
    get("api/SalaryApi/GetMySalaries/{empId}") {
        val e = employeeRef(path("empId"))
        ja(store.salaries.values.filter { it.employeeId == e.id }.sortedByDescending { it.month }.map { store.salaryJson(it) })
    }

    get("api/SalaryApi/GetSalaryPreview") {
        val month = previewMonth(q("month"))
        store.salaries.values.firstOrNull { it.employeeId == me.id && it.month == month }
            ?.let { conflict("A salary for ${month.displayName()} already exists (status ${it.status}).") }
        store.calcSalary(me, month).json()
    }

    get("api/SalaryApi/GetAdminSalaryPreview", Auth.ADMIN) {
        val e = companyEmployee(qLong("employeeId") ?: bad("employeeId is required."))
        val month = previewMonth(q("month"))
        store.salaries.values.firstOrNull { it.employeeId == e.id && it.month == month }
            ?.let { conflict("A salary for ${e.name}, ${month.displayName()} already exists (status ${it.status}).") }
        store.calcSalary(e, month).json()
    }

    post("api/SalaryApi/CreateRequest") {
        val month = previewMonth(body.str("Month"))
        val s = store.newSalary(me, month, "PENDING")
        s.employeeNote = body.str("Note")?.trim()?.ifEmpty { null }
        s.employeeRequestedAt = now
        s.history += SalaryHistory("REQUESTED", "EMPLOYEE", me.name, s.employeeNote, now)
        jo("message" to "Salary request for ${month.displayName()} sent to the admin.", "salaryId" to s.id)
    }

    post("api/SalaryApi/SubmitSalaryRequest") {
        val month = previewMonth(body.str("Month"))
        val extras = extras("ClmaDays")
        val s = store.newSalary(me, month, "PENDING")
        s.extras()
        s.recomputeTotals()
        s.employeeNote = body.str("Note")?.trim()?.ifEmpty { null }
        s.employeeRequestedAt = now
        s.history += SalaryHistory("SUBMITTED", "EMPLOYEE", me.name, s.employeeNote, now)
        jo("message" to "Salary for ${month.displayName()} submitted: ${"%.2f".format(s.grand)}.", "salaryId" to s.id)
    }

    get("api/SalaryApi/GetRejectedSalaryForEdit/{salaryId}") {
        val s = mySalary(pathLong("salaryId"))
        s.require("editing", "REJECTED")
        jo("salaryId" to s.id, "monthKey" to s.month.toString(), "monthName" to s.month.displayName(), "approvalStatus" to s.status,
            "adminRejectNote" to s.adminNote, "employeeNote" to s.employeeNote,
            "editable" to jo("clmaDays" to s.clmaDays, "commission" to s.commission, "bonusPercentage" to s.bonusPct, "advance" to s.advance),
            "recalculated" to store.calcSalary(me, s.month).json())
    }

    post("api/SalaryApi/ResubmitRejectedSalary") {
        val s = mySalary(body.reqLong("SalaryId"))
        s.require("resubmitting", "REJECTED")
        val extras = extras("ClmaDays")
        s.applyCalc(store.calcSalary(me, s.month))
        s.extras()
        s.recomputeTotals()
        s.status = "PENDING"
        s.employeeNote = body.str("Note")?.trim()?.ifEmpty { null } ?: s.employeeNote
        s.employeeRequestedAt = now
        s.history += SalaryHistory("RESUBMITTED", "EMPLOYEE", me.name, s.employeeNote, now)
        jo("message" to "Salary for ${s.month.displayName()} resubmitted.")
    }

    post("api/SalaryApi/RequestApproval") {
        val s = mySalary(body.reqLong("SalaryId"))
        s.require("confirming", "ADMIN_APPROVED")
        s.status = "EMPLOYEE_REQUESTED"
        s.employeeNote = body.str("EmployeeNote")?.trim()?.ifEmpty { null } ?: s.employeeNote
        s.employeeRequestedAt = now
        s.history += SalaryHistory("EMPLOYEE_CONFIRMED", "EMPLOYEE", me.name, s.employeeNote, now)
        jo("message" to "Salary for ${s.month.displayName()} confirmed; waiting for final approval.")
    }

    post("api/SalaryApi/EmpMarkAsPaid") {
        val s = mySalary(body.reqLong("SalaryId"))
        s.require("marking as paid", "ADMIN_FINAL_APPROVED")
        s.status = "PAID"
        s.paymentNote = body.str("PaymentNote")?.trim()?.ifEmpty { null }
        s.paidAt = store.localNow().format(LOCAL_SECONDS)
        s.markedPaidAt = now
        s.history += SalaryHistory("PAID", "EMPLOYEE", me.name, s.paymentNote, now, s.paidAt)
        jo("message" to "Salary for ${s.month.displayName()} marked as received.")
    }

    post("api/SalaryApi/AdminMarkPaid", Auth.ADMIN) {
        val list = (body.arr("SalaryIds") ?: bad("SalaryIds is required.")).map { companySalary(it.asLong()) }.distinct()
        if (list.isEmpty()) bad("SalaryIds is empty.")
        list.forEach { it.require("marking as paid", "ADMIN_FINAL_APPROVED", "EMPLOYEE_REQUESTED") }
        val paidAt = body.str("PaidAt")?.ifBlank { null }?.let { text ->
            runCatching { LocalDateTime.parse(text.take(19)) }.getOrNull() ?: requireDate(text, "PaidAt").atStartOfDay()
        } ?: store.localNow()
        for (s in list) {
            s.status = "PAID"
            s.paymentNote = body.str("PaymentNote")?.trim()?.ifEmpty { null }
            s.paidAt = paidAt.format(LOCAL_SECONDS)
            s.markedPaidAt = now
            s.history += SalaryHistory("PAID", "ADMIN", me.name, s.paymentNote, now, s.paidAt)
        }
        jo("message" to "${list.size} salar${if (list.size == 1) "y" else "ies"} marked as paid.")
    }

    post("api/SalaryApi/AdminGenerateSalary", Auth.ADMIN) {
        val e = companyEmployee(body.reqLong("EmployeeId"))
        val month = previewMonth(body.str("Month"))
        val extras = extras("ClmaDays")
        val s = store.newSalary(e, month, "ADMIN_FINAL_APPROVED")
        s.extras()
        s.recomputeTotals()
        s.adminNote = body.str("AdminNote")?.trim()?.ifEmpty { null }
        s.adminApprovedAt = now
        s.adminFinalApprovedAt = now
        s.history += SalaryHistory("GENERATED", "ADMIN", me.name, s.adminNote, now)
        jo("message" to "Salary for ${e.name}, ${month.displayName()} generated and approved.", "salaryId" to s.id)
    }

    post("api/SalaryApi/AdminAction", Auth.ADMIN) {
        val s = companySalary(body.reqLong("SalaryId"))
        val action = body.reqStr("Action").uppercase()
        val note = body.str("AdminNote")?.trim()?.ifEmpty { null }
        val extras = extras("ClMaDay")
        fun adjust() {
            s.extras()
            s.recomputeTotals(body.dbl("BonusAmount"), body.dbl("CLMAAmount"), body.dbl("Round"))
        }
        when (action) {
            "APPROVE" -> { s.require("approval", "PENDING", "GENERATED"); adjust(); s.status = "ADMIN_APPROVED"; s.adminApprovedAt = now }
            "SEND_FOR_APPROVAL" -> {
                s.require("sending to the employee", "PENDING", "GENERATED", "ADMIN_APPROVED"); adjust()
                s.status = "ADMIN_APPROVED"; s.adminApprovedAt = s.adminApprovedAt ?: now; s.sentForApprovalAt = now
            }
            "REJECT" -> { s.require("rejection", *OPEN.toTypedArray()); s.status = "REJECTED" }
            "FINAL_APPROVE" -> {
                s.require("final approval", "ADMIN_APPROVED", "EMPLOYEE_REQUESTED"); adjust()
                s.status = "ADMIN_FINAL_APPROVED"; s.adminFinalApprovedAt = now
            }
            "DELETE" -> { if (s.status == "PAID") conflict("A paid salary cannot be deleted."); store.salaries.remove(s.id) }
            else -> bad("Action must be APPROVE, SEND_FOR_APPROVAL, REJECT, FINAL_APPROVE or DELETE.")
        }
        if (note != null) s.adminNote = note
        s.history += SalaryHistory(action, "ADMIN", me.name, note, now)
        jo("message" to "Salary #${s.id}: $action done (status ${if (action == "DELETE") "deleted" else s.status}).")
    }

    get("api/SalaryApi/GetSalaryPage", Auth.ADMIN) {
        q("companyId")?.let { if (it != me.companyId.toString()) fail(403, "That is not your company.") }
        val page = (qInt("page") ?: 1).coerceAtLeast(1)
        val size = 20
        val status = q("status")?.uppercase()?.takeIf { it != "ALL" }
        val month = q("month")?.let { requireMonth(it) }
        val branchId = qInt("branchId")
        val employeeId = qLong("employeeId")
        val search = q("search")
        val all = store.salaries.values.filter { store.employees[it.employeeId]?.companyId == me.companyId }
        fun emp(s: Salary) = store.employees.getValue(s.employeeId)
        val inMonth = all.filter { month == null || it.month == month }
        val inBranch = inMonth.filter { branchId == null || emp(it).branchId == branchId }
        val filtered = inBranch.filter {
            (employeeId == null || it.employeeId == employeeId) && (status == null || it.status == status) &&
                (search == null || emp(it).name.contains(search, true) || it.month.displayName().contains(search, true))
        }.sortedWith(compareByDescending<Salary> { it.month }.thenBy { emp(it).name }.thenBy { it.id })
        jo("page" to page, "pageSize" to size, "totalCount" to filtered.size, "hasMore" to (page * size < filtered.size),
            "items" to filtered.drop((page - 1) * size).take(size).map { store.salaryJson(it) },
            "months" to all.map { it.month }.distinct().sortedDescending().map { jo("key" to it.toString(), "label" to it.displayName()) },
            "branches" to inMonth.map { emp(it).branchId }.distinct().sorted().map { jo("id" to it, "name" to (store.branches[it]?.name ?: "")) },
            "employees" to inBranch.map { emp(it) }.distinctBy { it.id }.sortedBy { it.name }.map { jo("id" to it.id, "name" to it.name) })
    }

    get("api/SalaryApi/DownloadSlip/{salaryId}") {
        val s = store.salaries[pathLong("salaryId")] ?: notFound("Salary")
        val e = employeeRef(s.employeeId.toString())
        fun m(x: Double) = "%,.2f".format(x)
        val lines = listOf(
            store.company.name + (store.branchOf(e)?.let { " - ${it.name}" } ?: ""),
            "Employee: ${e.name} (ID ${e.id})",
            "Month: ${s.month.displayName()}    Status: ${s.status}",
            "",
            "Basic salary: ${m(s.basic)}",
            "Overtime (${s.otHours} h): ${m(s.otAmount)}",
            "Off time (${s.offTimeHours} h): -${m(s.offTimeAmount)}",
            "Absent (${s.absentDays} day(s)): -${m(s.absentAmount)}",
            "Net salary: ${m(s.net)}",
            "Commission: ${m(s.commission)}",
            "Bonus (${s.bonusPct}%): ${m(s.bonusAmount)}",
            "CL/MA (${s.clmaDays} day(s)): ${m(s.clmaAmount)}",
            "Advance: -${m(s.advance)}",
            "Total: ${m(s.total)}    Round: ${m(s.round)}",
            "Grand salary: ${m(s.grand)}",
            "",
            "Paid at: ${s.paidAt ?: "-"}",
            "Generated ${iso(now)} by the stand-in server.",
        )
        Binary("application/pdf", simplePdf("Salary slip", lines), "salary-slip-${s.id}.pdf")
    }

    get("api/app/android-version", Auth.NONE) {
        val current = qInt("currentVersionCode") ?: 0
        val r = store.releases.maxByOrNull { it.versionCode } ?: notFound("Release")
        jo("platform" to "android", "appName" to "Attendance", "versionCode" to r.versionCode, "versionName" to r.versionName,
            "minimumVersionCode" to r.minimumVersionCode, "forceUpdate" to (current < r.minimumVersionCode),
            "updateAvailable" to (r.versionCode > current), "allowLater" to (current >= r.minimumVersionCode),
            "remindAfterHours" to 24, "downloadUrl" to r.downloadUrl, "apkSizeBytes" to r.apkSizeBytes, "sha256" to r.sha256,
            "releaseNotes" to r.notes, "releaseNotesEn" to r.notes, "releaseNotesBn" to null, "mandatoryAfterUtc" to null,
            "serverTimeUtc" to iso(now), "publishedAtUtc" to iso(r.publishedAt))
    }
}
