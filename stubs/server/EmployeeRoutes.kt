// Stand-in backend (local runs and tests): employees with their logins and photos, the pick lists
// of branches and schedules, and per-class pay entries.
package stubs.server

import kotlinx.serialization.json.JsonObject
import java.time.YearMonth

private fun Store.employeeFields(e: Employee): Array<Pair<String, Any?>> {
    val s = schedules[e.scheduleId]
    return arrayOf(
        "employeeId" to e.id, "firstName" to e.name, "phone" to e.phone, "address" to e.address, "joinDate" to e.joinDate.toString(),
        "dateOfBirth" to e.dateOfBirth, "salary" to e.salary, "salaryType" to e.salaryType, "perClassRate" to e.perClassRate,
        "isActive" to e.isActive, "liveTrackingEnabled" to e.liveTracking, "weeklyOff" to e.weeklyOff, "branchId" to e.branchId,
        "branchName" to branchOf(e)?.name, "scheduleId" to e.scheduleId, "scheduleName" to s?.name,
        "email" to accountOf(e.id)?.email, "hasAccount" to (accountOf(e.id) != null), "hasPhoto" to (e.photo != null),
        "photoVersion" to e.photoVersion,
    )
}

private fun Store.employeeDetail(e: Employee): JsonObject {
    val s = schedules[e.scheduleId]
    val issue = payrollIssue(e)
    return jo(*employeeFields(e), "timeIn" to s?.timeIn?.hm(), "timeOut" to s?.timeOut?.hm(),
        "isLocked" to (accountOf(e.id)?.isLocked ?: false), "rosterDutyDaysPerWeek" to ruleOn(e.id, today())?.dutyDays,
        "payrollSetupWarning" to issue?.get("summary")?.toString()?.trim('"'))
}

private fun Call.checkLogin(email: String, password: String, role: String) {
    if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) bad("Enter a valid email address.")
    if (store.accountByEmail(email) != null) conflict("The email $email is already used by another login.")
    if (password.length < 6) bad("The password must have at least 6 characters.")
    if (role !in setOf("User", "Admin")) bad("role must be User or Admin.")
}

private fun Store.createLogin(e: Employee, email: String, password: String, role: String) {
    val userId = "user-${e.id}"
    accounts[userId] = Account(userId, e.id, email.trim(), Passwords.hash(password), listOf(role))
}

/** Fields shared by create and update; validated before anything is changed. */
private fun Call.readEmployee(e: Employee) {
    val name = body.reqStr("firstName")
    val branch = companyBranch(body.reqInt("branchId"))
    val scheduleId = body.reqLong("scheduleId")
    if (store.schedules[scheduleId] == null) notFound("Schedule $scheduleId")
    val weeklyOff = body.int("weeklyOff") ?: bad("weeklyOff is required.")
    if (weeklyOff !in -1..6) bad("weeklyOff must be 0 (Sunday) to 6 (Saturday), or -1 for none.")
    val salary = body.dbl("salary") ?: bad("salary is required.")
    if (salary < 0) bad("salary cannot be negative.")
    val type = SALARY_TYPES.firstOrNull { it.equals(body.str("salaryType") ?: "FixedMonthly", ignoreCase = true) }
        ?: bad("salaryType must be one of ${SALARY_TYPES.joinToString()}.")
    val rate = body.dbl("perClassRate") ?: 0.0
    if (rate < 0) bad("perClassRate cannot be negative.")
    if (type != "FixedMonthly" && rate <= 0) bad("A per-class salary type needs a per-class rate.")
    e.name = name; e.branchId = branch.id; e.scheduleId = scheduleId; e.weeklyOff = weeklyOff; e.salary = salary
    e.salaryType = type; e.perClassRate = rate
    e.phone = body.str("phone")?.trim()?.ifEmpty { null }
    e.address = body.str("address")?.trim()?.ifEmpty { null }
    e.joinDate = requireDate(body.str("joinDate"), "joinDate")
    e.dateOfBirth = body.str("dateOfBirth")?.trim()?.ifEmpty { null }?.let { requireDate(it, "dateOfBirth").toString() }
}

private fun Store.classJson(c: ClassEntryRec, viewer: Employee?): JsonObject {
    val e = employees[c.employeeId]
    val block = when {
        e == null || !e.isActive -> "The employee is inactive."
        !e.earnsPerClass -> "${e.name} is not paid per class."
        else -> null
    }
    return jo("id" to c.id, "employeeId" to c.employeeId, "employeeName" to e?.name, "branchName" to e?.let { branchOf(it)?.name },
        "classDate" to c.classDate.toString(), "classCount" to c.classCount, "ratePerClass" to c.rate, "amount" to money(c.amount),
        "status" to c.status, "subject" to c.subject, "employeeNote" to c.employeeNote, "adminNote" to c.adminNote,
        "submittedAt" to iso(c.submittedAt), "reviewedAt" to iso(c.reviewedAt),
        "canEdit" to (viewer?.id == c.employeeId && c.status == "PENDING"),
        "canApprove" to (c.status == "PENDING" && block == null), "approvalBlockReason" to block, "version" to c.version.toString())
}

private fun Call.classCount(): Int = (body.int("classCount") ?: bad("classCount is required.")).also {
    if (it !in 1..20) bad("classCount must be 1 to 20.")
}

private fun Call.classDate(): java.time.LocalDate = requireDate(body.str("classDate"), "classDate").also {
    if (it.isAfter(today)) bad("A class cannot be entered for a future date.")
}

fun Routes.employeeRoutes() {
    get("api/EmployeeApi/GetBranches") {
        ja(store.branches.values.filter { it.companyId == me.companyId }.map { jo("id" to it.id, "name" to it.name) })
    }

    get("api/EmployeeApi/GetSchedules") {
        ja(store.schedules.values.map { jo("id" to it.id, "name" to it.name, "timeIn" to it.timeIn.hm(), "timeOut" to it.timeOut.hm()) })
    }

    get("api/EmployeeApi/GetEmployees", Auth.ADMIN) {
        ja(store.companyEmployees().sortedBy { it.name }.map { jo(*store.employeeFields(it)) })
    }

    get("api/EmployeeApi/GetEmployeeDetail/{id}") {
        val e = store.employees[pathLong("id")] ?: notFound("Employee")
        store.employeeDetail(employeeRef(e.id.toString()))
    }

    post("api/EmployeeApi/CreateEmployee", Auth.ADMIN) {
        val e = Employee(0, me.companyId, "", 0, 0)
        readEmployee(e)
        val email = body.str("email")?.trim()?.ifEmpty { null }
        val password = body.str("password").orEmpty()
        val role = body.str("role")?.ifBlank { null } ?: "User"
        if (email != null) checkLogin(email, password, role)
        val saved = Employee(store.nextId("employee"), me.companyId, e.name, e.branchId, e.scheduleId).apply {
            phone = e.phone; address = e.address; joinDate = e.joinDate; dateOfBirth = e.dateOfBirth; salary = e.salary
            salaryType = e.salaryType; perClassRate = e.perClassRate; weeklyOff = e.weeklyOff
        }
        store.employees[saved.id] = saved
        if (email != null) store.createLogin(saved, email, password, role)
        jo("message" to "Employee ${saved.name} created${if (email != null) " with login $email" else ""}.", "employeeId" to saved.id)
    }

    post("api/EmployeeApi/CreateAccount", Auth.ADMIN) {
        val e = companyEmployee(body.reqLong("employeeId"))
        if (store.accountOf(e.id) != null) conflict("${e.name} already has a login.")
        val email = body.reqStr("email")
        val role = body.str("role")?.ifBlank { null } ?: "User"
        checkLogin(email, body.str("password").orEmpty(), role)
        store.createLogin(e, email, body.str("password").orEmpty(), role)
        jo("message" to "Login $email created for ${e.name}.", "employeeId" to e.id)
    }

    put("api/EmployeeApi/UpdateEmployee", Auth.ADMIN) {
        val e = companyEmployee(body.reqLong("employeeId"))
        val probe = Employee(e.id, e.companyId, "", 0, 0)
        readEmployee(probe)
        e.name = probe.name; e.branchId = probe.branchId; e.scheduleId = probe.scheduleId; e.weeklyOff = probe.weeklyOff
        e.salary = probe.salary; e.salaryType = probe.salaryType; e.perClassRate = probe.perClassRate; e.phone = probe.phone
        e.address = probe.address; e.joinDate = probe.joinDate; e.dateOfBirth = probe.dateOfBirth
        jo("message" to "Employee ${e.name} saved.", "employeeId" to e.id)
    }

    post("api/EmployeeApi/SetEmployeeActive", Auth.ADMIN) {
        val e = companyEmployee(body.reqLong("employeeId"))
        val active = body.bool("isActive") ?: bad("isActive is required.")
        if (!active && e.id == me.id) bad("You cannot deactivate yourself.")
        e.isActive = active
        if (!active) store.accountOf(e.id)?.let { store.revokeAll(it.userId) }
        jo("message" to "${e.name} is now ${if (active) "active" else "inactive"}.", "employeeId" to e.id)
    }

    post("api/EmployeeApi/PermanentDelete", Auth.ADMIN) {
        val e = companyEmployee(body.reqLong("employeeId"))
        if (e.id == me.id) bad("You cannot delete yourself.")
        val salaries = store.salaries.values.count { it.employeeId == e.id }
        if (salaries > 0) conflict("${e.name} has $salaries salary record(s); deactivate the employee instead.")
        store.accountOf(e.id)?.let { store.revokeAll(it.userId); store.accounts.remove(it.userId) }
        store.punches.values.removeIf { it.employeeId == e.id }
        store.points.values.removeIf { it.employeeId == e.id }
        store.classEntries.values.removeIf { it.employeeId == e.id }
        store.rosterRules.values.removeIf { it.employeeId == e.id }
        store.employees.remove(e.id)
        jo("message" to "${e.name} and all their records were deleted.", "employeeId" to e.id)
    }

    post("api/EmployeeApi/ResetPassword", Auth.ADMIN) {
        val e = companyEmployee(body.reqLong("employeeId"))
        val account = store.accountOf(e.id) ?: bad("${e.name} has no login.")
        val temporary = "Tmp-" + randomToken(6).filter { it.isLetterOrDigit() }.take(6) + "9"
        account.passwordHash = Passwords.hash(temporary)
        account.isLocked = false
        account.failedLogins = 0
        store.revokeAll(account.userId)
        jo("message" to "Password of ${account.email} reset. Temporary password: $temporary", "employeeId" to e.id)
    }

    post("api/EmployeeApi/{id}/photo", Auth.ADMIN) {
        val e = companyEmployee(pathLong("id"))
        val part = parts.firstOrNull { it.name.equals("photo", ignoreCase = true) } ?: parts.firstOrNull { it.fileName != null }
            ?: bad("The photo part is missing.")
        if (part.bytes.isEmpty()) bad("The photo is empty.")
        if (part.bytes.size > 2_000_000) bad("The photo is larger than 2 MB.")
        val jpeg = part.bytes.size > 2 && part.bytes[0] == 0xFF.toByte() && part.bytes[1] == 0xD8.toByte()
        val png = part.bytes.size > 4 && part.bytes[1] == 'P'.code.toByte() && part.bytes[2] == 'N'.code.toByte()
        if (!jpeg && !png) bad("The photo must be a JPEG or PNG image.")
        e.photo = part.bytes
        e.photoType = if (png) "image/png" else "image/jpeg"
        e.photoVersion = maxOf(now.toEpochMilli(), (e.photoVersion ?: 0) + 1)
        jo("message" to "Photo of ${e.name} saved.", "employeeId" to e.id)
    }

    delete("api/EmployeeApi/{id}/photo", Auth.ADMIN) {
        val e = companyEmployee(pathLong("id"))
        e.photo = null
        e.photoVersion = null
        jo("message" to "Photo of ${e.name} removed.", "employeeId" to e.id)
    }

    get("api/EmployeeApi/{id}/photo") {
        val e = companyEmployee(pathLong("id"))
        Binary(e.photoType, e.photo ?: notFound("Photo of ${e.name}"))
    }

    post("api/AccountApi/admin/employees/{employeeId}/live-tracking", Auth.ADMIN) {
        val e = companyEmployee(pathLong("employeeId"))
        e.liveTracking = body.bool("isEnabled") ?: bad("isEnabled is required.")
        jo("message" to "Live tracking ${if (e.liveTracking) "enabled" else "disabled"} for ${e.name}.", "employeeId" to e.id)
    }

    // ---- classes

    get("api/ClassEntryApi/my-classes") {
        val e = me
        val month = requireMonth(q("month") ?: today.toString())
        val entries = store.classEntries.values.filter { it.employeeId == e.id && YearMonth.from(it.classDate) == month }
            .sortedByDescending { it.classDate }
        fun sum(status: String) = entries.filter { it.status == status }
        jo("month" to month.toString(), "salaryType" to e.salaryType, "perClassRate" to e.perClassRate,
            "approvedClasses" to sum("APPROVED").sumOf { it.classCount }, "approvedAmount" to money(sum("APPROVED").sumOf { it.amount }),
            "pendingClasses" to sum("PENDING").sumOf { it.classCount }, "pendingAmount" to money(sum("PENDING").sumOf { it.amount }),
            "rejectedClasses" to sum("REJECTED").sumOf { it.classCount }, "entries" to entries.map { store.classJson(it, e) })
    }

    post("api/ClassEntryApi/my-classes") {
        val e = me
        if (!e.earnsPerClass || e.perClassRate <= 0) bad("Your salary type does not pay per class.")
        val date = classDate()
        val count = classCount()
        val id = body.long("id")?.takeIf { it > 0 }
        val c = if (id == null) ClassEntryRec(store.nextId("class"), e.id, date, count, e.perClassRate).also { store.classEntries[it.id] = it }
        else store.classEntries[id]?.takeIf { it.employeeId == e.id } ?: notFound("Class entry $id")
        if (c.status != "PENDING") conflict("Only a pending class entry can be changed.")
        c.classDate = date; c.classCount = count; c.rate = e.perClassRate
        c.subject = body.str("subject")?.trim()?.ifEmpty { null }
        c.employeeNote = body.str("note")?.trim()?.ifEmpty { null }
        c.submittedAt = now
        if (id != null) c.version++
        jo("message" to if (id == null) "Class entry submitted for approval." else "Class entry updated.", "entry" to store.classJson(c, e))
    }

    delete("api/ClassEntryApi/my-classes/{id}") {
        val c = store.classEntries[pathLong("id")]?.takeIf { it.employeeId == me.id } ?: notFound("Class entry")
        if (c.status != "PENDING") conflict("Only a pending class entry can be withdrawn.")
        store.classEntries.remove(c.id)
        jo("message" to "Class entry withdrawn.")
    }

    get("api/ClassEntryApi/admin/class-entries", Auth.ADMIN) {
        val status = q("status")?.uppercase()?.takeIf { it != "ALL" }
        val month = q("month")?.let { requireMonth(it) }
        val employeeId = qLong("employeeId")
        val search = q("search")
        val company = store.classEntries.values.filter { store.employees[it.employeeId]?.companyId == me.companyId }
        val entries = company.filter { c ->
            val e = store.employees.getValue(c.employeeId)
            (status == null || c.status == status) && (month == null || YearMonth.from(c.classDate) == month) &&
                (employeeId == null || c.employeeId == employeeId) &&
                (search == null || e.name.contains(search, true) || c.subject?.contains(search, true) == true)
        }.sortedWith(compareByDescending<ClassEntryRec> { it.classDate }.thenByDescending { it.id })
        val pending = company.filter { it.status == "PENDING" }
        jo("totalCount" to entries.size, "pendingClaimCount" to pending.size, "pendingCount" to pending.sumOf { it.classCount },
            "pendingAmount" to money(pending.sumOf { it.amount }), "entries" to entries.map { store.classJson(it, null) })
    }

    post("api/ClassEntryApi/admin/class-entries/decision", Auth.ADMIN) {
        val decision = body.reqStr("decision").uppercase().let { if (it == "APPROVE") "APPROVED" else if (it == "REJECT") "REJECTED" else it }
        if (decision !in setOf("APPROVED", "REJECTED")) bad("decision must be APPROVED or REJECTED.")
        val override = body.int("overrideClassCount")?.also { if (it !in 1..20) bad("overrideClassCount must be 1 to 20.") }
        val versions = body.obj("entryVersions")?.mapValues { it.value.toString().trim('"') }.orEmpty()
        val ids = (body.arr("entryIds") ?: bad("entryIds is required.")).map { it.asLong() }.distinct()
        val updated = mutableListOf<ClassEntryRec>()
        val skipped = mutableListOf<String>()
        for (id in ids) {
            val c = store.classEntries[id]?.takeIf { store.employees[it.employeeId]?.companyId == me.companyId }
            val e = c?.let { store.employees[it.employeeId] }
            when {
                c == null || e == null -> skipped += "#$id not found"
                c.status != "PENDING" -> skipped += "#$id is already ${c.status.lowercase()}"
                versions[id.toString()]?.let { it != c.version.toString() } == true -> skipped += "#$id was changed meanwhile"
                decision == "APPROVED" && !e.earnsPerClass -> skipped += "#$id: ${e.name} is not paid per class"
                else -> {
                    c.status = decision
                    if (decision == "APPROVED" && override != null) c.classCount = override
                    c.adminNote = body.str("adminNote")?.trim()?.ifEmpty { null }
                    c.reviewedAt = now
                    c.version++
                    updated += c
                }
            }
        }
        if (updated.isEmpty() && skipped.any { "changed meanwhile" in it }) conflict("Nothing was updated: ${skipped.joinToString("; ")}.")
        jo("message" to "${updated.size} class entr${if (updated.size == 1) "y" else "ies"} ${decision.lowercase()}" +
            (if (skipped.isEmpty()) "." else "; skipped ${skipped.joinToString("; ")}."),
            "updatedCount" to updated.size, "approvedAmount" to money(updated.filter { it.status == "APPROVED" }.sumOf { it.amount }),
            "entries" to updated.map { store.classJson(it, null) })
    }

    get("api/ClassEntryApi/admin/class-employees", Auth.ADMIN) {
        ja(store.companyEmployees().sortedBy { it.name }.map { e ->
            val block = when {
                !e.isActive -> "Inactive employee."
                !e.earnsPerClass -> "Salary type ${e.salaryType} does not pay per class."
                e.perClassRate <= 0 -> "No per-class rate is set."
                else -> null
            }
            jo("employeeId" to e.id, "employeeName" to e.name, "branchName" to store.branchOf(e)?.name, "salaryType" to e.salaryType,
                "perClassRate" to e.perClassRate, "isActive" to e.isActive, "canAddApprovedClass" to (block == null), "blockReason" to block)
        })
    }

    post("api/ClassEntryApi/admin/class-entries", Auth.ADMIN) {
        val e = companyEmployee(body.reqLong("employeeId"))
        if (!e.isActive || !e.earnsPerClass || e.perClassRate <= 0) bad("${e.name} cannot be paid per class.")
        val c = ClassEntryRec(store.nextId("class"), e.id, classDate(), classCount(), e.perClassRate).apply {
            status = "APPROVED"; subject = body.str("subject")?.trim()?.ifEmpty { null }
            adminNote = body.str("adminNote")?.trim()?.ifEmpty { null }; submittedAt = now; reviewedAt = now
        }
        store.classEntries[c.id] = c
        jo("message" to "Approved class entry added for ${e.name}.", "entry" to store.classJson(c, null))
    }
}
