// Stand-in backend (local runs and tests): the admin side — dashboard, approvals and the rule-based
// "AI" review, branches and office networks, holidays, alarms, schedules, rosters, manual
// attendance and the payroll-setup check.
package stubs.server

import kotlinx.serialization.json.JsonObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

fun checkVersion(expected: String?, actual: String, what: String) {
    if (!expected.isNullOrBlank() && expected.trim() != actual) {
        conflict("$what was changed meanwhile (now version $actual). Reload and try again.")
    }
}

private fun Call.checkCompany(id: String) {
    if (id.trim() != me.companyId.toString()) fail(403, "That is not your company.")
}

fun Routes.adminRoutes() {
    dashboardRoutes()
    approvalRoutes()
    branchRoutes()
    holidayAndAlarmRoutes()
    scheduleAndRosterRoutes()
    manualAttendanceRoutes()
    payrollSetupRoutes()
}

// ---- dashboard

private fun Routes.dashboardRoutes() {
    get("api/AccountApi/GetBranchListWithCurrenctStatusByCompanyId/{companyId}", Auth.ADMIN) {
        checkCompany(path("companyId"))
        val date = q("date")?.let { requireDate(it, "date") } ?: today
        ja(store.branches.values.filter { it.companyId == me.companyId }.map { b ->
            val stats = store.companyEmployees().filter { it.branchId == b.id && it.isActive && !date.isBefore(it.joinDate) }
                .map { store.dayStats(it, date) }
            jo("branchIdF" to b.id, "branchName" to b.name, "branchId" to b.id, "companyIdF" to b.companyId,
                "totalEmp" to stats.size, "present" to stats.count { it.present }, "lateEntry" to stats.count { it.late },
                "absent" to stats.count { it.plan.isDuty && it.punches.isEmpty() && !date.isAfter(today) })
        })
    }

    get("api/AccountApi/GetAttenlistListCurrentDate", Auth.ADMIN) {
        val b = companyBranch(qInt("branchId") ?: bad("branchId is required."))
        val date = q("date")?.let { requireDate(it, "date") } ?: today
        ja(store.companyEmployees().filter { it.branchId == b.id && it.isActive }.sortedBy { it.name }.map { e ->
            val s = store.dayStats(e, date)
            val status = when {
                s.late -> "Late"
                s.punches.isNotEmpty() -> "Present"
                date.isBefore(e.joinDate) -> "Not Joined"
                s.plan.holiday != null -> "Holiday"
                s.plan.isWeeklyOff -> "Weekly Off"
                date.isAfter(today) -> "Upcoming"
                else -> "Absent"
            }
            jo("employeeId" to e.id, "employeeName" to e.name, "phoneNumber" to e.phone, "status" to status,
                "punchList" to s.punches.mapIndexed { i, p ->
                    jo("punchId" to p.id, "timeText" to p.effective.toLocalTime().display(), "isIn" to (p.entryType == "IN"),
                        "hasNext" to (i < s.punches.size - 1))
                }, *store.liveFields(e))
        })
    }

    get("api/AccountApi/GetBranchEmployees/{branchId}") {
        val b = companyBranch(pathInt("branchId"))
        if (!isAdmin && me.branchId != b.id) fail(403, "You can only see your own branch.")
        ja(store.companyEmployees().filter { it.branchId == b.id && it.isActive }.sortedBy { it.name }.map { e ->
            jo("userId" to store.userIdOf(e), "empId" to e.id, "name" to e.name, "phone" to e.phone, *store.liveFields(e))
        })
    }
}

// ---- approvals

private class AiView(val p: Punch, val risk: Risk, minimum: Int) {
    val auto = !risk.manual && !risk.duplicate && risk.confidence >= minimum
    fun json() = jo(
        "attendanceId" to p.id, "score" to risk.confidence,
        "recommendation" to if (risk.canAutoDelete) "Delete duplicate" else if (auto) "Approve" else "Review",
        "canAutoApprove" to auto, "canAutoDelete" to risk.canAutoDelete, "needsManualReview" to (!auto && !risk.canAutoDelete),
        "riskLevel" to risk.level, "suggestedAction" to risk.action,
        "adminReviewSummary" to (risk.reasons.joinToString(" ").ifEmpty { "No risk signals: office-network punch at the usual place." }),
        "suggestedNote" to "Rule review: score ${risk.confidence}/100" + (if (risk.reasons.isEmpty()) "." else " — ${risk.reasons.first()}"),
        "timeIn" to (p.requestedTime ?: p.effective.toLocalTime()).hms(), "entryType" to (p.requestedEntryType ?: p.entryType),
        "isPossibleDuplicate" to risk.duplicate, "isSuspiciousLocation" to risk.suspicious,
        "distanceFromUsualKm" to risk.distanceKm, "reasons" to risk.reasons,
    )
}

private fun Store.pendingJson(p: Punch): JsonObject {
    val e = employees.getValue(p.employeeId)
    val r = risk(p)
    return jo(
        "id" to p.id, "dateF" to p.date.toString(), "timeinF" to p.at.toLocalTime().hms(), "entryTypeF" to p.entryType,
        "network_IP" to p.ip, "latitude" to p.latitude, "longitude" to p.longitude, "isApproved" to p.isApproved,
        "noteAttendance" to p.note, "empIdF" to e.id, "empName" to e.name, "empPhone" to e.phone,
        "branchName" to (branchOf(e)?.name ?: ""), "requestType" to p.requestType?.takeIf { p.requestStatus == "PENDING" },
        "originType" to (if (p.isOutside) "OUTSIDE" else p.source), "approvedTimeinF" to p.approvedTime?.hms(),
        "requestedTime" to p.requestedTime?.hms(), "requestedEntryType" to p.requestedEntryType,
        "approvalStatus" to approvalStatusOf(p), "requestedOtMinutes" to p.requestedOtMinutes, "requestNote" to p.requestNote,
        "deleteReason" to p.deleteReason, "outsideReason" to p.outsideReason, "requestedAtUtc" to iso(p.requestedAt ?: p.capturedAt),
        "hasSelfie" to (p.selfie != null), "selfieRequired" to p.selfieRequired, "verificationStatus" to p.verificationStatus,
        "gpsAccuracyMeters" to p.gpsAccuracy, "deviceInfo" to p.deviceInfo, "isKioskPunch" to p.isKiosk,
        "hasProfilePhoto" to (e.photo != null), "profilePhotoVersion" to e.photoVersion, "lastUpdated" to iso(p.updatedAt),
        "riskScore" to r.riskScore, "riskLevel" to r.level, "riskReasons" to r.reasons, "needsManualReview" to r.manual,
        "isPossibleDuplicate" to r.duplicate, "isSuspiciousLocation" to r.suspicious, "distanceFromUsualKm" to r.distanceKm,
        "suggestedAction" to r.action, "canQuickApprove" to r.quick, "canBulkApprove" to (r.quick && !p.isOutside),
        "canAutoDelete" to r.canAutoDelete,
    )
}

private fun Call.ids(): List<Long> = (body.arr("attendanceIds") ?: bad("attendanceIds is required.")).map { it.asLong() }.distinct()

private fun Routes.approvalRoutes() {
    get("api/AccountApi/GetPendingApprovals/{companyId}", Auth.ADMIN) {
        checkCompany(path("companyId"))
        ja(store.punches.values.filter { it.isPendingReview && store.employees[it.employeeId]?.companyId == me.companyId }
            .sortedByDescending { it.at }.map { store.pendingJson(it) })
    }

    post("api/AccountApi/ApproveAttendance", Auth.ADMIN) {
        val p = companyPunch(body.reqLong("attendanceId"))
        val time = body.str("timeIn")?.ifBlank { null }?.let { requireTime(it, "timeIn") }
        jo("message" to store.decide(p, body.bool("isRejected") == true, time, body.str("entryType"), body.str("approvalNote"),
            body.bool("confirmDestructiveAction") == true))
    }

    post("api/AccountApi/BulkApproveAttendance", Auth.ADMIN) {
        val reject = body.bool("isRejected") == true
        val results = ids().map { id ->
            try {
                val p = companyPunch(id)
                val message = store.decide(p, reject, p.requestedTime, p.requestedEntryType, body.str("approvalNote"),
                    body.bool("confirmDestructiveAction") == true)
                jo("attendanceId" to id, "success" to true, "message" to message)
            } catch (e: ApiError) {
                jo("attendanceId" to id, "success" to false, "message" to e.message)
            }
        }
        val ok = results.count { it["success"].toString() == "true" }
        jo("requestedCount" to results.size, "successCount" to ok, "failedCount" to results.size - ok, "results" to results)
    }

    post("api/AccountApi/admin/attendance-approvals/ai-review", Auth.ADMIN) {
        val minimum = body.int("minimumConfidence") ?: AI_CONFIDENCE
        val includeManual = body.bool("includeManualReview") ?: true
        ja(ids().mapNotNull { id -> store.punches[id]?.takeIf { store.employees[it.employeeId]?.companyId == me.companyId } }
            .map { AiView(it, store.risk(it), minimum) }
            .filter { includeManual || it.auto || it.risk.canAutoDelete }
            .map { it.json() })
    }

    post("api/AccountApi/admin/attendance-approvals/ai-approve", Auth.ADMIN) {
        val minimum = body.int("minimumConfidence") ?: AI_CONFIDENCE
        val includeManual = body.bool("includeManualReview") ?: false
        val prefix = body.str("approvalNotePrefix")?.ifBlank { null } ?: "AI approved"
        val approved = mutableListOf<JsonObject>()
        val skipped = mutableListOf<JsonObject>()
        val requested = ids()
        for (id in requested) {
            val p = store.punches[id]?.takeIf { store.employees[it.employeeId]?.companyId == me.companyId } ?: continue
            val view = AiView(p, store.risk(p), minimum)
            val eligible = view.auto || (includeManual && view.risk.confidence >= minimum && p.requestType != "DELETE")
            when {
                !p.isPendingReview -> skipped += view.json()
                view.risk.canAutoDelete -> {
                    approved += view.json()
                    store.punches.remove(p.id)
                    store.refreshDay(store.employees.getValue(p.employeeId), p.date)
                }
                eligible -> {
                    approved += view.json()
                    store.decide(p, false, p.requestedTime, p.requestedEntryType, "$prefix (score ${view.risk.confidence}/100)", false)
                }
                else -> skipped += view.json()
            }
        }
        jo("requestedCount" to requested.size, "approvedCount" to approved.size, "skippedCount" to skipped.size,
            "approved" to approved, "skipped" to skipped)
    }

    // No model here: this measures how well the approval rule agrees with the admins' past decisions.
    post("api/AccountApi/admin/attendance-approvals/ai-train", Auth.ADMIN) {
        val rows = store.punches.values.filter { p ->
            store.employees[p.employeeId]?.companyId == me.companyId &&
                (p.requestStatus in setOf("APPROVED", "REJECTED") || p.verificationStatus in setOf("APPROVED", "REJECTED"))
        }.map { p ->
            val label = if (p.requestStatus in setOf("APPROVED", "REJECTED")) p.requestStatus == "APPROVED" else p.verificationStatus == "APPROVED"
            store.risk(p).confidence to label
        }
        val yes = rows.filter { it.second }.map { it.first }
        val no = rows.filter { !it.second }.map { it.first }
        if (yes.isEmpty() || no.isEmpty()) {
            return@post jo("success" to false, "trainingRows" to rows.size, "approvedRows" to yes.size, "notApprovedRows" to no.size,
                "message" to "Need at least one approved and one rejected reviewed entry to check the rule (have ${yes.size} approved, ${no.size} rejected).",
                "accuracy" to 0.0, "areaUnderRocCurve" to 0.0, "modelPath" to "")
        }
        val accuracy = rows.count { (it.first >= AI_CONFIDENCE) == it.second }.toDouble() / rows.size
        val auc = yes.sumOf { a -> no.sumOf { b -> if (a > b) 1.0 else if (a == b) 0.5 else 0.0 } } / (yes.size * no.size)
        jo("success" to true, "trainingRows" to rows.size, "approvedRows" to yes.size, "notApprovedRows" to no.size,
            "message" to "Checked the approval rule against ${rows.size} reviewed entries: accuracy ${"%.0f".format(accuracy * 100)}%, AUC ${"%.2f".format(auc)}.",
            "accuracy" to money(accuracy), "areaUnderRocCurve" to money(auc), "modelPath" to "")
    }
}

// ---- branches and office networks

private fun Store.branchJson(b: Branch): JsonObject {
    val employeeCount = companyEmployees().count { it.branchId == b.id }
    val salaryCount = salaries.values.count { employees[it.employeeId]?.branchId == b.id }
    val nets = networksOf(b)
    return jo(
        "id" to b.id, "name" to b.name, "billHeading1" to b.billHeading1, "billHeading2" to b.billHeading2, "mobileNo" to b.mobileNo,
        "networkIp" to b.networkIp, "officeValidationMode" to b.mode, "officeWifiSsid" to b.wifiSsid, "officeWifiBssid" to b.wifiBssid,
        "isAttendanceNetworkReady" to nets.isNotEmpty(),
        "attendanceNetworkMessage" to if (nets.isNotEmpty()) "${nets.size} active office network(s)." else "No office IP or Wi-Fi is set; staff can only punch outside-office.",
        "employeeCount" to employeeCount, "holidayCount" to holidays.values.count { it.branchId == b.id }, "salaryCount" to salaryCount,
        "officeNetworkCount" to nets.size, "canDelete" to (employeeCount == 0 && salaryCount == 0),
        "deleteBlockReason" to when {
            employeeCount > 0 -> "$employeeCount employee(s) belong to this branch."
            salaryCount > 0 -> "$salaryCount salary record(s) belong to this branch."
            else -> null
        },
        "version" to b.version.toString(),
    )
}

private fun Call.readBranch(b: Branch) {
    val name = body.reqStr("name")
    if (store.branches.values.any { it.id != b.id && it.companyId == b.companyId && it.name.equals(name, ignoreCase = true) }) {
        conflict("A branch named $name already exists.")
    }
    val ip = body.str("networkIp")?.trim().orEmpty()
    val mode = body.str("officeValidationMode")?.trim()?.uppercase()?.ifEmpty { null } ?: "IP_ONLY"
    val ssid = body.str("officeWifiSsid")?.trim().orEmpty()
    val bssid = body.str("officeWifiBssid")?.trim()?.uppercase().orEmpty()
    if (ip.isNotEmpty() || ssid.isNotEmpty() || bssid.isNotEmpty()) validateNetwork(ip, mode, ssid, bssid)
    else if (mode !in VALIDATION_MODES) bad("Validation mode must be one of ${VALIDATION_MODES.joinToString()}.")
    b.name = name
    b.billHeading1 = body.str("billHeading1")?.trim().orEmpty()
    b.billHeading2 = body.str("billHeading2")?.trim().orEmpty()
    b.mobileNo = body.str("mobileNo")?.trim().orEmpty()
    b.networkIp = ip; b.mode = mode; b.wifiSsid = ssid; b.wifiBssid = bssid
}

private fun Routes.branchRoutes() {
    get("api/AccountApi/admin/branches", Auth.ADMIN) {
        val all = store.branches.values.filter { it.companyId == me.companyId }
        val search = q("search")
        val items = all.filter { search == null || it.name.contains(search, true) || it.mobileNo.contains(search, true) }
        jo("totalCount" to all.size, "filteredCount" to items.size, "items" to items.map { store.branchJson(it) })
    }

    post("api/AccountApi/admin/branches", Auth.ADMIN) {
        val b = Branch(store.nextId("branch").toInt(), me.companyId, "")
        readBranch(b)
        store.branches[b.id] = b
        jo("message" to "Branch ${b.name} created.", "branch" to store.branchJson(b))
    }

    put("api/AccountApi/admin/branches/{branchId}", Auth.ADMIN) {
        val b = companyBranch(pathInt("branchId"))
        checkVersion(body.str("expectedVersion"), b.version.toString(), "Branch ${b.name}")
        readBranch(b)
        b.version++
        jo("message" to "Branch ${b.name} saved.", "branch" to store.branchJson(b))
    }

    delete("api/AccountApi/admin/branches/{branchId}", Auth.ADMIN) {
        val b = companyBranch(pathInt("branchId"))
        checkVersion(q("expectedVersion"), b.version.toString(), "Branch ${b.name}")
        val item = store.branchJson(b)
        item["deleteBlockReason"]?.takeIf { it.toString() != "null" }?.let { conflict("Branch ${b.name} cannot be deleted: ${it.toString().trim('"')}") }
        store.branches.remove(b.id)
        store.holidays.values.removeIf { it.branchId == b.id }
        store.alarms.values.removeIf { it.branchId == b.id }
        store.routers.values.removeIf { it.branchId == b.id }
        jo("message" to "Branch ${b.name} deleted.", "branch" to item)
    }

    get("api/AccountApi/branches/{branchId}/office-network", Auth.ADMIN) {
        val b = companyBranch(pathInt("branchId"))
        jo("branchId" to b.id, "branchName" to b.name, "officeIp" to b.networkIp, "officeValidationMode" to b.mode,
            "officeWifiSsid" to b.wifiSsid, "officeWifiBssid" to b.wifiBssid, "currentPublicIp" to remoteIp,
            "officeNetworks" to store.networksOf(b, activeOnly = false).filter { it.id != 0 }.map { it.json() })
    }

    post("api/AccountApi/branches/{branchId}/office-network", Auth.ADMIN) {
        val b = companyBranch(pathInt("branchId"))
        val ip = body.str("officeIp", "networkIp", "ip")?.trim().orEmpty()
        val mode = body.str("officeValidationMode", "mode", "validationMode")?.trim()?.uppercase()?.ifEmpty { null } ?: "IP_ONLY"
        val ssid = body.str("officeWifiSsid", "wifiSsid", "ssid")?.trim().orEmpty()
        val bssid = body.str("officeWifiBssid", "wifiBssid", "bssid")?.trim()?.uppercase().orEmpty()
        if (ip.isNotEmpty() || ssid.isNotEmpty() || bssid.isNotEmpty()) validateNetwork(ip, mode, ssid, bssid)
        else if (mode !in VALIDATION_MODES) bad("Validation mode must be one of ${VALIDATION_MODES.joinToString()}.")
        b.networkIp = ip; b.mode = mode; b.wifiSsid = ssid; b.wifiBssid = bssid
        b.version++
        jo("message" to "Office network of ${b.name} saved.")
    }

    post("api/AccountApi/branches/{branchId}/office-routers", Auth.ADMIN) {
        val b = companyBranch(pathInt("branchId"))
        val id = body.int("id") ?: 0
        val name = body.reqStr("routerName")
        val ip = body.str("networkIp")?.trim().orEmpty()
        val mode = body.str("validationMode")?.trim()?.uppercase()?.ifEmpty { null } ?: "IP_ONLY"
        val ssid = body.str("wifiSsid")?.trim().orEmpty()
        val bssid = body.str("wifiBssid")?.trim()?.uppercase().orEmpty()
        validateNetwork(ip, mode, ssid, bssid)
        val active = body.bool("isActive") ?: true
        if (id <= 0) {
            val r = OfficeRouter(store.nextId("router").toInt(), b.id, name, ip, mode, ssid, bssid, active)
            store.routers[r.id] = r
            jo("message" to "Router $name added to ${b.name}.")
        } else {
            val r = store.routers[id]?.takeIf { it.branchId == b.id } ?: notFound("Router $id of ${b.name}")
            r.name = name; r.networkIp = ip; r.mode = mode; r.wifiSsid = ssid; r.wifiBssid = bssid; r.isActive = active
            jo("message" to "Router $name saved.")
        }
    }

    post("api/AccountApi/branches/{branchId}/office-routers/{routerId}/disable", Auth.ADMIN) {
        val b = companyBranch(pathInt("branchId"))
        val r = store.routers[pathInt("routerId")]?.takeIf { it.branchId == b.id } ?: notFound("Router of ${b.name}")
        r.isActive = false
        jo("message" to "Router ${r.name} disabled.")
    }
}

// ---- holidays and alarms

fun Store.alarmJson(a: Alarm) = jo(
    "id" to a.id, "branchId" to a.branchId, "branchName" to (branches[a.branchId]?.name ?: ""), "name" to a.name,
    "referenceType" to a.referenceType, "relation" to a.relation, "offsetMinutes" to a.offsetMinutes, "fixedTime" to a.fixedTime,
    "isEnabled" to a.isEnabled, "version" to a.version.toString(),
)

private fun Store.holidayJson(h: Holiday) = jo(
    "id" to h.id, "date" to h.date.toString(), "displayDate" to h.date.format(DateTimeFormatter.ofPattern("dd MMM yyyy, EEEE", Locale.ENGLISH)),
    "details" to h.details, "branchId" to h.branchId, "branchName" to (branches[h.branchId]?.name ?: ""), "canDelete" to true,
    "version" to h.version.toString(),
)

/** Lateness depends on holidays and rosters, so punches of affected days are re-evaluated. */
private fun Store.refreshBranchDay(branchId: Int, date: LocalDate) =
    companyEmployees().filter { it.branchId == branchId }.forEach { refreshDay(it, date) }

private fun Call.readHoliday(h: Holiday) {
    val date = requireDate(body.str("date"), "date")
    val branch = companyBranch(body.reqInt("branchId"))
    if (store.holidays.values.any { it.id != h.id && it.branchId == branch.id && it.date == date }) {
        conflict("${branch.name} already has a holiday on $date.")
    }
    val old = h.branchId to h.date
    h.date = date
    h.branchId = branch.id
    h.details = body.str("details")?.trim()?.ifEmpty { null } ?: "Holiday"
    store.refreshBranchDay(old.first, old.second)
    store.refreshBranchDay(h.branchId, h.date)
}

private fun Call.readAlarm(a: Alarm) {
    val branch = companyBranch(body.reqInt("branchId"))
    val name = body.reqStr("name")
    val ref = body.reqStr("referenceType").uppercase()
    if (ref !in setOf("FIXED_TIME", "DUTY_START", "DUTY_END")) bad("referenceType must be FIXED_TIME, DUTY_START or DUTY_END.")
    val relation = body.reqStr("relation").uppercase()
    if (relation !in setOf("BEFORE", "AFTER", "AT")) bad("relation must be BEFORE, AFTER or AT.")
    val offset = body.int("offsetMinutes") ?: 0
    if (offset !in 0..720) bad("offsetMinutes must be 0 to 720.")
    a.branchId = branch.id
    a.name = name
    a.referenceType = ref
    a.relation = relation
    a.offsetMinutes = offset
    a.fixedTime = if (ref == "FIXED_TIME") requireTime(body.str("fixedTime"), "fixedTime").hm() else null
    a.isEnabled = body.bool("isEnabled") ?: true
}

private fun Routes.holidayAndAlarmRoutes() {
    get("api/AccountApi/admin/holidays", Auth.ADMIN) {
        val all = store.holidays.values.filter { store.branches[it.branchId]?.companyId == me.companyId }
        val search = q("search")
        val branchId = qInt("branchId")
        val year = qInt("year")
        val items = all.filter {
            (search == null || it.details.contains(search, true) || store.branches[it.branchId]?.name?.contains(search, true) == true) &&
                (branchId == null || it.branchId == branchId) && (year == null || it.date.year == year)
        }.sortedWith(compareBy({ it.date }, { it.branchId }))
        jo("totalCount" to all.size, "filteredCount" to items.size, "items" to items.map { store.holidayJson(it) })
    }

    post("api/AccountApi/admin/holidays", Auth.ADMIN) {
        val h = Holiday(store.nextId("holiday"), LocalDate.MIN, "", 0)
        readHoliday(h)
        store.holidays[h.id] = h
        jo("message" to "Holiday on ${h.date} added.", "holiday" to store.holidayJson(h))
    }

    put("api/AccountApi/admin/holidays/{holidayId}", Auth.ADMIN) {
        val h = store.holidays[pathLong("holidayId")]?.takeIf { store.branches[it.branchId]?.companyId == me.companyId } ?: notFound("Holiday")
        checkVersion(body.str("expectedVersion"), h.version.toString(), "This holiday")
        readHoliday(h)
        h.version++
        jo("message" to "Holiday on ${h.date} saved.", "holiday" to store.holidayJson(h))
    }

    delete("api/AccountApi/admin/holidays/{holidayId}", Auth.ADMIN) {
        val h = store.holidays[pathLong("holidayId")]?.takeIf { store.branches[it.branchId]?.companyId == me.companyId } ?: notFound("Holiday")
        checkVersion(q("expectedVersion"), h.version.toString(), "This holiday")
        store.holidays.remove(h.id)
        store.refreshBranchDay(h.branchId, h.date)
        jo("message" to "Holiday on ${h.date} deleted.", "holiday" to store.holidayJson(h))
    }

    get("api/AccountApi/admin/branch-alarms", Auth.ADMIN) {
        val b = companyBranch(qInt("branchId") ?: bad("branchId is required."))
        jo("branchId" to b.id, "branchName" to b.name,
            "items" to store.alarms.values.filter { it.branchId == b.id }.map { store.alarmJson(it) })
    }

    post("api/AccountApi/admin/branch-alarms", Auth.ADMIN) {
        val a = Alarm(store.nextId("alarm"), 0, "", "", "", 0, null, true)
        readAlarm(a)
        store.alarms[a.id] = a
        jo("message" to "Alarm ${a.name} added.", "alarm" to store.alarmJson(a))
    }

    put("api/AccountApi/admin/branch-alarms/{alarmId}", Auth.ADMIN) {
        val a = store.alarms[pathLong("alarmId")]?.takeIf { store.branches[it.branchId]?.companyId == me.companyId } ?: notFound("Alarm")
        checkVersion(body.str("expectedVersion"), a.version.toString(), "Alarm ${a.name}")
        readAlarm(a)
        a.version++
        jo("message" to "Alarm ${a.name} saved.", "alarm" to store.alarmJson(a))
    }

    delete("api/AccountApi/admin/branch-alarms/{alarmId}", Auth.ADMIN) {
        val a = store.alarms[pathLong("alarmId")]?.takeIf { store.branches[it.branchId]?.companyId == me.companyId } ?: notFound("Alarm")
        checkVersion(q("expectedVersion"), a.version.toString(), "Alarm ${a.name}")
        store.alarms.remove(a.id)
        jo("message" to "Alarm ${a.name} deleted.", "alarm" to store.alarmJson(a))
    }
}

// ---- schedules and rosters

private class ScheduleUsage(val defaultEmployees: Int, val activeRules: Int, val totalRules: Int, val records: Int, val affected: Int) {
    val total get() = defaultEmployees + totalRules + records
}

private fun Store.usage(s: Schedule): ScheduleUsage {
    val defaults = companyEmployees().filter { it.scheduleId == s.id }
    val rules = rosterRules.values.filter { r -> r.days.values.any { it.scheduleId == s.id } }
    val active = rules.filter { ruleOn(it.employeeId, today()) === it }
    val affected = (defaults.map { it.id } + rules.map { it.employeeId }).toSet().size
    return ScheduleUsage(defaults.size, active.size, rules.size, punches.values.count { it.scheduleId == s.id }, affected)
}

private fun Store.scheduleJson(s: Schedule): JsonObject {
    val u = usage(s)
    return jo(
        "id" to s.id, "name" to s.name, "timeIn" to s.timeIn.hm(), "timeOut" to s.timeOut.hm(), "tiffinMinutes" to s.tiffinMinutes,
        "workingHours" to hoursText(s.workingMinutes), "workingMinutes" to s.workingMinutes, "isOvernight" to s.isOvernight,
        "defaultEmployeeCount" to u.defaultEmployees, "activeRuleCount" to u.activeRules, "totalRuleCount" to u.totalRules,
        "attendanceRecordCount" to u.records, "totalUsageCount" to u.total, "affectedEmployeeCount" to u.affected,
        "canDelete" to (u.total == 0),
        "deleteBlockReason" to if (u.total == 0) null else
            "Used by ${u.defaultEmployees} employee(s) as default, ${u.totalRules} roster rule(s) and ${u.records} attendance record(s).",
        "version" to s.version.toString(),
    )
}

fun Store.rosterVersion(rule: RosterRule?) = if (rule == null) "0" else "${rule.id}.${rule.version}"

fun Store.payrollIssue(e: Employee): JsonObject? {
    if (!e.isActive || e.flexiblePayroll || e.salary <= 0 || e.salaryType == "PerClass") return null
    val duty = ruleOn(e.id, today())?.dutyDays ?: return null
    if (duty >= 6) return null
    val factor = money(6.0 / duty)
    return jo("employeeId" to e.id, "employeeName" to e.name, "branchName" to branchOf(e)?.name, "salary" to e.salary,
        "dutyDaysPerWeek" to duty, "flexiblePayrollEnabled" to false, "employmentType" to e.employmentType,
        "summary" to "${e.name} works $duty day(s) a week by roster, but salary is still divided by 30 days, so absence deductions are about ×$factor too small.",
        "deductionShortfallFactor" to factor)
}

private fun Store.rosterJson(e: Employee, date: LocalDate): JsonObject {
    val rule = ruleOn(e.id, date)
    val days = (0..6).map { dow ->
        val rd = rule?.days?.get(dow)
        val duty = rd?.isDuty ?: (dow != e.weeklyOff)
        val s = if (duty) schedules[rd?.scheduleId ?: e.scheduleId] else null
        jo("dayOfWeek" to dow, "dayName" to dayName(dow), "isDutyDay" to duty, "scheduleId" to s?.id, "scheduleName" to s?.name,
            "timeIn" to s?.timeIn?.hm(), "timeOut" to s?.timeOut?.hm(), "workingMinutes" to (s?.workingMinutes ?: 0),
            "workingHours" to hoursText(s?.workingMinutes ?: 0), "fromRule" to (rd != null))
    }
    val dutyDays = days.count { it["isDutyDay"].toString() == "true" }
    val weekly = (0..6).sumOf { dow -> rule?.days?.get(dow)?.takeIf { it.isDuty }?.let { schedules[it.scheduleId ?: e.scheduleId]?.workingMinutes }
        ?: if (rule == null && dow != e.weeklyOff) schedules[e.scheduleId]?.workingMinutes ?: 0 else 0 }
    val mixed = rosterRules.values.count { r ->
        r.employeeId == e.id && !r.effectiveFrom.isAfter(date.plusDays(6)) && (r.effectiveTo == null || !r.effectiveTo!!.isBefore(date))
    } > 1
    val needsConfirm = dutyDays < 6 && !e.flexiblePayroll
    return jo(
        "employeeId" to e.id, "employeeName" to e.name, "isEmployeeActive" to e.isActive, "branchId" to e.branchId,
        "branchName" to (branchOf(e)?.name ?: ""), "flexiblePayrollEnabled" to e.flexiblePayroll, "employmentType" to e.employmentType,
        "overtimeEligible" to e.overtimeEligible, "overtimeMultiplier" to e.overtimeMultiplier,
        "effectiveFrom" to (rule?.effectiveFrom ?: date).toString(), "effectiveTo" to rule?.effectiveTo?.toString(),
        "hasMixedEffectivePeriods" to mixed, "version" to rosterVersion(rule), "weeklyWorkingMinutes" to weekly,
        "requiresPayrollConfirmation" to needsConfirm,
        "payrollImpactMessage" to if (needsConfirm) "$dutyDays duty day(s) a week on the 30-day salary divisor under-deducts absences; saving switches ${e.name} to roster-based salary." else null,
        "schedules" to schedules.values.map {
            jo("id" to it.id, "name" to it.name, "timeIn" to it.timeIn.hm(), "timeOut" to it.timeOut.hm(), "tiffinMinutes" to it.tiffinMinutes,
                "workingHours" to hoursText(it.workingMinutes), "workingMinutes" to it.workingMinutes, "isOvernight" to it.isOvernight)
        },
        "days" to days,
    )
}

/** Puts a rule in force over [from]..[to] (open-ended when null), trimming or splitting the rules it overlaps. */
private fun Store.replaceRoster(employeeId: Long, from: LocalDate, to: LocalDate?, days: Map<Int, RosterDay>, note: String?) {
    for (r in rosterRules.values.filter { it.employeeId == employeeId }.toList()) {
        val end = r.effectiveTo
        if ((end != null && end.isBefore(from)) || (to != null && r.effectiveFrom.isAfter(to))) continue
        val tailStart = to?.plusDays(1)
        val keepsTail = tailStart != null && (end == null || end.isAfter(to))
        if (r.effectiveFrom.isBefore(from)) {
            if (keepsTail) RosterRule(nextId("roster"), employeeId, tailStart!!, end, r.days, r.note).also { rosterRules[it.id] = it }
            r.effectiveTo = from.minusDays(1)
            r.version++
        } else if (keepsTail) {
            r.effectiveFrom = tailStart!!
            r.version++
        } else {
            rosterRules.remove(r.id)
        }
    }
    RosterRule(nextId("roster"), employeeId, from, to, days, note).also { rosterRules[it.id] = it }
}

private fun Call.readSchedule(s: Schedule) {
    val name = body.reqStr("name")
    if (store.schedules.values.any { it.id != s.id && it.name.equals(name, ignoreCase = true) }) conflict("A schedule named $name already exists.")
    val timeIn = requireTime(body.str("timeIn"), "timeIn")
    val timeOut = requireTime(body.str("timeOut"), "timeOut")
    val tiffin = body.int("tiffinMinutes") ?: 0
    if (timeIn == timeOut) bad("timeIn and timeOut must differ.")
    val probe = Schedule(0, name, timeIn, timeOut, 0)
    if (tiffin < 0 || tiffin >= probe.workingMinutes) bad("tiffinMinutes must be 0 or more and shorter than the shift.")
    val changesTimes = s.id != 0L && (s.timeIn != timeIn || s.timeOut != timeOut || s.tiffinMinutes != tiffin)
    val affected = if (s.id != 0L) store.usage(s).affected else 0
    if (changesTimes && affected > 0 && body.bool("confirmImpact") != true) {
        conflict("Changing ${s.name} affects $affected employee(s) and their attendance from now on. Confirm to continue.")
    }
    s.name = name; s.timeIn = timeIn; s.timeOut = timeOut; s.tiffinMinutes = tiffin
}

private fun Routes.scheduleAndRosterRoutes() {
    get("api/AccountApi/admin/schedules", Auth.ADMIN) {
        val all = store.schedules.values.toList()
        val search = q("search")
        val type = q("type")?.uppercase()
        val usage = q("usage")?.uppercase()
        val items = all.filter { s ->
            (search == null || s.name.contains(search, true)) &&
                when (type) { "OVERNIGHT", "NIGHT" -> s.isOvernight; "DAY", "REGULAR", "STANDARD" -> !s.isOvernight; else -> true } &&
                when (usage) { "USED", "IN_USE" -> store.usage(s).total > 0; "UNUSED" -> store.usage(s).total == 0; else -> true }
        }
        val used = all.count { store.usage(it).total > 0 }
        jo("totalCount" to all.size, "filteredCount" to items.size, "usedCount" to used, "unusedCount" to all.size - used,
            "items" to items.map { store.scheduleJson(it) })
    }

    post("api/AccountApi/admin/schedules", Auth.ADMIN) {
        val s = Schedule(0, "", java.time.LocalTime.MIDNIGHT, java.time.LocalTime.NOON, 0)
        readSchedule(s)
        val saved = Schedule(store.nextId("schedule"), s.name, s.timeIn, s.timeOut, s.tiffinMinutes)
        store.schedules[saved.id] = saved
        jo("message" to "Schedule ${saved.name} created.", "schedule" to store.scheduleJson(saved))
    }

    put("api/AccountApi/admin/schedules/{scheduleId}", Auth.ADMIN) {
        val s = store.schedules[pathLong("scheduleId")] ?: notFound("Schedule")
        checkVersion(body.str("expectedVersion"), s.version.toString(), "Schedule ${s.name}")
        readSchedule(s)
        s.version++
        jo("message" to "Schedule ${s.name} saved.", "schedule" to store.scheduleJson(s))
    }

    delete("api/AccountApi/admin/schedules/{scheduleId}", Auth.ADMIN) {
        val s = store.schedules[pathLong("scheduleId")] ?: notFound("Schedule")
        val item = store.scheduleJson(s)
        if (store.usage(s).total > 0) conflict("Schedule ${s.name} cannot be deleted: ${item["deleteBlockReason"].toString().trim('"')}")
        store.schedules.remove(s.id)
        jo("message" to "Schedule ${s.name} deleted.", "schedule" to item)
    }

    get("api/AccountApi/admin/employees/{employeeId}/schedule-roster", Auth.ADMIN) {
        val e = companyEmployee(pathLong("employeeId"))
        store.rosterJson(e, q("effectiveDate")?.let { requireDate(it, "effectiveDate") } ?: today)
    }

    post("api/AccountApi/admin/employees/{employeeId}/schedule-roster", Auth.ADMIN) {
        val e = companyEmployee(pathLong("employeeId"))
        val from = body.str("effectiveFrom", "effectiveDate", "fromDate")?.ifBlank { null }?.let { requireDate(it, "effectiveFrom") } ?: today
        val to = if (body.bool("continueUntilChanged", "untilChanged") == true) null
        else body.str("effectiveTo", "toDate")?.ifBlank { null }?.let { requireDate(it, "effectiveTo") }
        if (to != null && to.isBefore(from)) bad("effectiveTo is before effectiveFrom.")
        val days = (0..6).associateWith { RosterDay(false, null) }.toMutableMap()
        for (el in body.arr("days", "weekDays", "rosterDays") ?: bad("days is required.")) {
            val o = el.asObject()
            val dow = o.int("dayOfWeek") ?: bad("Every day needs dayOfWeek (0 = Sunday).")
            if (dow !in 0..6) bad("dayOfWeek must be 0 (Sunday) to 6 (Saturday).")
            val duty = o.bool("isDutyDay") == true
            val scheduleId = if (duty) o.long("scheduleId") ?: e.scheduleId else null
            if (scheduleId != null && store.schedules[scheduleId] == null) notFound("Schedule $scheduleId")
            days[dow] = RosterDay(duty, scheduleId)
        }
        val dutyDays = days.values.count { it.isDuty }
        if (dutyDays == 0) bad("Choose at least one work day.")
        checkVersion(body.str("expectedVersion", "version", "rosterVersion"), store.rosterVersion(store.ruleOn(e.id, from)), "The roster of ${e.name}")
        var autoEnabled = false
        if (dutyDays < 6 && !e.flexiblePayroll) {
            if (body.bool("confirmPayrollImpact", "payrollConfirmed", "confirmPayroll", "confirmImpact", "confirmed") != true) {
                conflict("${e.name} would work $dutyDays day(s) a week, but salary is still divided by 30 days. Confirm to switch to roster-based salary.")
            }
            e.flexiblePayroll = true
            autoEnabled = true
        }
        store.replaceRoster(e.id, from, to, days, body.str("note", "reason")?.ifBlank { null })
        store.punches.values.filter { it.employeeId == e.id && !it.date.isBefore(from) }.map { it.date }.distinct()
            .forEach { store.refreshDay(e, it) }
        jo("message" to "Roster of ${e.name} saved from $from${to?.let { " to $it" } ?: " until changed"}.",
            "autoEnabledFlexiblePayroll" to autoEnabled, "roster" to store.rosterJson(e, from))
    }
}

// ---- manual attendance

private fun Store.dayVersion(employeeId: Long, date: LocalDate) = sha256Hex(
    punchesOn(employeeId, date).joinToString("|") { "${it.id}:${it.entryType}:${it.effective}:${it.isApproved}" }.toByteArray()
).take(12)

private fun Store.manualDayJson(e: Employee, date: LocalDate, message: String): JsonObject {
    val list = punchesOn(e.id, date)
    return jo("employeeId" to e.id, "employeeName" to e.name, "date" to date.toString(), "version" to dayVersion(e.id, date),
        "totalWorkedMinutes" to workedMinutes(list, plan(e, date).schedule?.tiffinMinutes ?: 0),
        "punches" to list.map {
            jo("attendanceId" to it.id, "entryType" to it.entryType, "time" to it.effective.toLocalTime().hms(),
                "source" to if (it.isOutside) "OUTSIDE" else it.source)
        }, "message" to message)
}

private fun Call.manualPunch(e: Employee, date: LocalDate, time: java.time.LocalTime, type: String, note: String?): Punch {
    val p = Punch(store.nextId("punch"), e.id, date, date.atTime(time), type).apply {
        source = "MANUAL"; verificationStatus = "MANUAL"; isApproved = true; this.note = note
        deviceInfo = "Entered by ${me.name}"; scheduleId = store.plan(e, date).schedule?.id; capturedAt = now; updatedAt = now
    }
    store.punches[p.id] = p
    return p
}

private fun Call.manualDate(vararg names: String): LocalDate =
    requireDate(body.str(*names), names.first()).also { if (it.isAfter(today)) bad("Attendance cannot be entered for a future date.") }

private fun Routes.manualAttendanceRoutes() {
    get("api/AccountApi/admin/manual-attendance-day", Auth.ADMIN) {
        val e = companyEmployee(qLong("employeeId") ?: bad("employeeId is required."))
        store.manualDayJson(e, requireDate(q("date"), "date"), "")
    }

    put("api/AccountApi/admin/manual-attendance-day", Auth.ADMIN) {
        val e = companyEmployee(body.reqLong("employeeId"))
        val date = manualDate("date", "attendanceDate")
        checkVersion(body.str("expectedVersion", "dayVersion"), store.dayVersion(e.id, date), "The attendance of ${e.name} on $date")
        val reason = body.str("reason", "note")?.trim()?.ifEmpty { null }
        val existing = store.punchesOn(e.id, date).associateBy { it.id }
        val inputs = (body.arr("punches") ?: bad("punches is required.")).map { el ->
            val o = el.asObject()
            val id = o.long("attendanceId")?.takeIf { it > 0 }
            if (id != null && id !in existing) bad("Punch $id is not on ${e.name}'s $date.")
            Triple(id, entryType(o.str("entryType")), requireTime(o.str("time"), "time"))
        }
        val keep = inputs.mapNotNull { it.first }.toSet()
        existing.values.filter { it.id !in keep }.forEach { store.punches.remove(it.id) }
        for ((id, type, time) in inputs) {
            if (id == null) { manualPunch(e, date, time, type, reason); continue }
            val p = existing.getValue(id)
            if (p.source == "MANUAL") p.at = date.atTime(time)
            else if (time != p.effective.toLocalTime()) p.approvedTime = time
            p.entryType = type
            p.isApproved = true
            if (p.verificationStatus == "PENDING_REVIEW") p.verificationStatus = "APPROVED"
            p.updatedAt = now
        }
        store.refreshDay(e, date)
        store.manualDayJson(e, date, "Attendance of ${e.name} on $date saved.")
    }

    post("api/AccountApi/admin/manual-attendance-punch", Auth.ADMIN) {
        val e = companyEmployee(body.reqLong("employeeId"))
        val date = manualDate("punchDate", "attendanceDate", "date")
        val time = requireTime(body.str("punchTime", "time"), "punchTime")
        val p = manualPunch(e, date, time, entryType(body.str("entryType", "punchType")), body.str("note")?.trim()?.ifEmpty { null })
        store.refreshDay(e, date)
        jo("attendanceId" to p.id, "employeeId" to e.id, "employeeName" to e.name, "date" to date.toString(), "time" to time.hms(),
            "entryType" to p.entryType, "statusAttendance" to p.status, "isApproved" to p.isApproved,
            "message" to "Punch ${p.entryType} at ${time.display()} added for ${e.name}.")
    }
}

// ---- payroll setup

private fun Routes.payrollSetupRoutes() {
    get("api/PayrollSetupApi/issues", Auth.ADMIN) {
        val issues = store.companyEmployees().mapNotNull { store.payrollIssue(it) }
        jo("issueCount" to issues.size, "issues" to issues)
    }

    post("api/PayrollSetupApi/fix", Auth.ADMIN) {
        val wanted = body.arr("employeeIds")?.map { it.asLong() }.orEmpty()
        val fixed = store.companyEmployees().filter { (wanted.isEmpty() || it.id in wanted) && store.payrollIssue(it) != null }
        fixed.forEach { it.flexiblePayroll = true }
        jo("message" to if (fixed.isEmpty()) "Nothing to fix." else "${fixed.size} employee(s) switched to roster-based salary for future calculations.",
            "fixedCount" to fixed.size, "fixedEmployeeIds" to fixed.map { it.id })
    }
}
