// Stand-in backend (local runs and tests): the employee's attendance — month view, punches (phone
// and kiosk), late reasons, approval requests, reminders, office network checks, live tracking.
package stubs.server

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.temporal.ChronoUnit

// ---- scoping helpers shared by the route files

/** The employee named by a userId or employee id (the caller when blank); others only for an admin. */
fun Call.employeeRef(ref: String?): Employee {
    val e = if (ref.isNullOrBlank()) me else store.findEmployee(ref) ?: notFound("Employee $ref")
    if (e.id != me.id && (!isAdmin || e.companyId != me.companyId)) fail(403, "You can only see your own records.")
    return e
}

fun Call.companyEmployee(id: Long): Employee =
    store.employees[id]?.takeIf { it.companyId == me.companyId } ?: notFound("Employee $id")

fun Call.companyBranch(id: Int): Branch =
    store.branches[id]?.takeIf { it.companyId == me.companyId } ?: notFound("Branch $id")

fun Call.companyPunch(id: Long): Punch =
    store.punches[id]?.takeIf { store.employees[it.employeeId]?.companyId == me.companyId } ?: notFound("Attendance record $id")

fun Store.clockedIn(e: Employee): Punch? =
    punchesOn(e.id, workDayFor(e, localNow())).lastOrNull()?.takeIf { it.entryType == "IN" }

fun Store.latestPoint(e: Employee): LocationPoint? = points.values.filter { it.employeeId == e.id }.maxByOrNull { it.capturedAt }

/** Tracking on, clocked in, and a point received in the last 15 minutes. */
fun Store.liveActive(e: Employee): Boolean = e.liveTracking && clockedIn(e) != null &&
    latestPoint(e)?.receivedAt?.isAfter(now().minus(15, ChronoUnit.MINUTES)) == true

fun Store.liveFields(e: Employee): Array<Pair<String, Any?>> {
    val p = latestPoint(e)
    return arrayOf("liveTrackingEnabled" to e.liveTracking, "liveActive" to liveActive(e), "liveLatitude" to p?.latitude,
        "liveLongitude" to p?.longitude, "liveAccuracyMeters" to p?.accuracy, "liveAddress" to p?.address,
        "liveUpdatedAtUtc" to iso(p?.receivedAt))
}

fun Store.approvalStatusOf(p: Punch): String = p.requestStatus ?: when (p.verificationStatus) {
    "PENDING_REVIEW" -> "PENDING"
    "REJECTED" -> "REJECTED"
    else -> "APPROVED"
}

fun parseInstant(text: String, store: Store): Instant =
    runCatching { Instant.parse(text) }.getOrNull()
        ?: parseDate(text)?.let { d -> parseTime(text.drop(10).ifBlank { null })?.let { d.atTime(it) } ?: d.atStartOfDay() }
            ?.atZone(store.zone)?.toInstant()
        ?: bad("'$text' is not a date-time like 2025-01-31T10:00:00Z.")

fun Routes.attendanceRoutes() {
    get("api/AccountApi/attendancegrouped") {
        val e = employeeRef(q("id"))
        val month = YearMonth.of(qInt("curyear") ?: today.year, (qInt("curMonth") ?: today.monthValue).also {
            if (it !in 1..12) bad("curMonth must be 1 to 12.")
        })
        val data = store.monthGroups(e, month)
        jo("success" to true, "data" to data, "message" to "${data.size} day(s) for ${e.name}, ${month.displayName()}.")
    }

    post("api/v2/attendance/punch") { recordPunch(kiosk = false) }
    post("api/v2/kiosk/punch", Auth.ADMIN) { recordPunch(kiosk = true) }

    get("api/v2/attendance/punch-status/{clientPunchId}") {
        val id = path("clientPunchId")
        val p = store.punches.values.firstOrNull {
            it.clientPunchId == id && (it.employeeId == me.id || (isAdmin && it.isKiosk && store.employees[it.employeeId]?.companyId == me.companyId))
        } ?: notFound("Punch $id")
        punchReply(p, duplicate = true)
    }

    get("api/v2/attendance/pending-late-reason") {
        val pending = store.punches.values
            .filter { it.employeeId == me.id && it.status == LATE_ENTRY && it.lateReason == null && !it.clientPunchId.isNullOrBlank() }
            .sortedByDescending { it.at }
        val p = pending.firstOrNull()
        jo("required" to (p != null), "pendingCount" to pending.size, "attendanceId" to p?.id, "clientPunchId" to p?.clientPunchId,
            "punchDate" to p?.date?.toString(), "punchTime" to p?.effective?.toLocalTime()?.hms(),
            "lateByMinutes" to (p?.lateByMinutes ?: 0), "traceId" to p?.let { "late-${it.id}" })
    }

    val lateReason: Call.() -> Any = {
        val id = body.reqStr("ClientPunchId")
        val type = body.str("ReasonType")?.trim()?.ifEmpty { null }
        val text = body.str("Note")?.trim()?.ifEmpty { null } ?: type ?: bad("Please give the reason for being late.")
        val p = store.punches.values.firstOrNull { it.employeeId == me.id && it.clientPunchId == id } ?: notFound("Punch $id")
        if (p.status != LATE_ENTRY) bad("That punch was not late.")
        p.lateReason = text
        p.lateReasonType = type
        if (p.note.isNullOrBlank()) p.note = text
        p.updatedAt = now
        jo("message" to "Late reason saved.")
    }
    post("api/v2/attendance/late-reason", handler = lateReason)
    post("api/accountapi/late-reason", handler = lateReason)

    get("api/AccountApi/late-reason-suggestions") {
        val q = q("q").orEmpty()
        val limit = (qInt("limit") ?: 5).coerceIn(1, 20)
        val used = store.punches.values.filter { it.lateReason != null && store.employees[it.employeeId]?.companyId == me.companyId }
        val ranked = used.groupBy { it.lateReason!!.trim() }.filterKeys { it.contains(q, ignoreCase = true) }.entries
            .sortedWith(compareByDescending<Map.Entry<String, List<Punch>>> { en -> en.value.any { it.employeeId == me.id } }
                .thenByDescending { it.value.size }.thenByDescending { en -> en.value.maxOf { it.updatedAt } })
            .map { it.key }.distinctBy { it.lowercase() }.take(limit)
        ja(ranked)
    }

    get("api/accountapi/attendance/{attendanceId}/selfie") {
        val p = store.punches[pathLong("attendanceId")] ?: notFound("Attendance record")
        if (p.employeeId != me.id && !(isAdmin && store.employees[p.employeeId]?.companyId == me.companyId)) {
            fail(403, "You can only open your own selfies.")
        }
        Binary(p.selfieType ?: "image/jpeg", p.selfie ?: notFound("Selfie of attendance ${p.id}"))
    }

    post("api/accountapi/requestapproval") {
        val p = store.punches[body.reqLong("AttendanceId")]?.takeIf { it.employeeId == me.id } ?: notFound("Attendance record")
        val type = when (val t = body.reqStr("RequestType").uppercase()) {
            "TIME_CORRECTION" -> "TIME_FIX"
            "OUTSIDE_PUNCH" -> "OUTSIDE"
            else -> t
        }
        if (type !in setOf("TIME_FIX", "OUTSIDE", "OT", "DELETE")) bad("RequestType must be TIME_FIX, OUTSIDE, OT or DELETE.")
        val note = body.str("ApprovalNote")?.trim().orEmpty().ifEmpty { bad("Please give a reason for the request.") }
        if (p.requestStatus == "PENDING") conflict("A ${p.requestType} request for this punch is already waiting for approval.")
        if (type == "OUTSIDE" && !p.isOutside) bad("This punch was made on the office network.")
        val time = if (type == "TIME_FIX") requireTime(body.str("RequestedTime") ?: bad("RequestedTime is required for a time correction."), "RequestedTime") else null
        val newType = if (type == "TIME_FIX") body.str("RequestedEntryType")?.ifBlank { null }?.let(::entryType)?.takeIf { it != p.entryType } else null
        p.requestType = type
        p.requestStatus = "PENDING"
        p.requestNote = note
        p.requestedTime = time
        p.requestedEntryType = newType
        p.requestedAt = now
        p.reviewedAt = null
        p.reviewNote = null
        p.deleteReason = if (type == "DELETE") note else null
        p.requestedOtMinutes = if (type == "OT") store.dayStats(me, p.date).overtime else null
        p.updatedAt = now
        jo("message" to "Request sent for approval.", "requestType" to type, "approvalStatus" to "PENDING",
            "requestedTime" to time?.hms(), "autoApproved" to false, "appliedTime" to null)
    }

    get("api/AccountApi/GetMyRequests/{empId}") {
        val e = employeeRef(path("empId"))
        val list = store.punches.values.filter { it.employeeId == e.id && (it.requestType != null || it.isOutside) }
            .sortedByDescending { it.requestedAt ?: it.capturedAt }
        ja(list.map { p ->
            jo("id" to p.id, "dateF" to p.date.toString(), "timeinF" to p.at.toLocalTime().hms(), "entryTypeF" to p.entryType,
                "requestType" to (p.requestType ?: "OUTSIDE"), "originType" to (if (p.isOutside) "OUTSIDE" else p.source),
                "approvalStatus" to store.approvalStatusOf(p), "noteAttendance" to p.note, "approvedTimeinF" to p.approvedTime?.hms(),
                "requestedTime" to p.requestedTime?.hms(), "requestedEntryType" to p.requestedEntryType,
                "requestedOtMinutes" to p.requestedOtMinutes, "requestNote" to p.requestNote, "deleteReason" to p.deleteReason,
                "outsideReason" to p.outsideReason, "requestedAtUtc" to iso(p.requestedAt ?: p.capturedAt),
                "reviewedAtUtc" to iso(p.reviewedAt), "reviewNote" to p.reviewNote)
        })
    }

    get("api/AccountApi/mobile/reminder-context") {
        val e = me
        val date = q("date")?.let { requireDate(it, "date") } ?: today
        val plan = store.plan(e, date)
        val s = plan.schedule
        val list = store.punchesOn(e.id, date)
        val rule = store.ruleOn(e.id, date)
        jo("employeeId" to e.id, "workDate" to date.toString(), "isDutyDay" to plan.isDuty, "isWeeklyOff" to plan.isWeeklyOff,
            "isHoliday" to (plan.holiday != null), "holidayName" to plan.holiday?.details, "isOnLeave" to false,
            "scheduledIn" to (s?.timeIn?.hm() ?: "00:00"), "scheduledOut" to (s?.timeOut?.hm() ?: "00:00"),
            "scheduledWorkingMinutes" to (s?.workingMinutes ?: 0), "employmentType" to e.employmentType,
            "flexiblePayrollEnabled" to e.flexiblePayroll, "scheduleSource" to if (plan.fromRule) "Roster" else "Legacy",
            "hasPunchedIn" to list.any { it.entryType == "IN" }, "hasPunchedOut" to list.any { it.entryType == "OUT" },
            "currentlyInside" to (list.lastOrNull()?.entryType == "IN"), "reminderOffsetsMinutes" to listOf(15, 45),
            "alarmRules" to store.alarms.values.filter { it.branchId == e.branchId && it.isEnabled }.map { store.alarmJson(it) },
            "scheduleVersion" to "s${s?.id ?: 0}v${s?.version ?: 0}-r${rule?.id ?: 0}v${rule?.version ?: 0}")
    }

    get("api/AccountApi/office-network-settings") {
        val b = store.branchOf(me) ?: notFound("Your branch")
        jo("officeIp" to b.networkIp, "mode" to b.mode, "wifiSsid" to b.wifiSsid, "wifiBssid" to b.wifiBssid,
            "currentPublicIp" to remoteIp, "officeNetworks" to store.networksOf(b).map { it.json() })
    }

    post("api/AccountApi/office-network/verify") {
        val b = store.branchOf(me) ?: notFound("Your branch")
        val ssid = body.str("WifiSsid")
        val bssid = body.str("WifiBssid")
        val nets = store.networksOf(b)
        val m = matchNetwork(nets, remoteIp, ssid, bssid)
        val audit = if (m != null) "Matched ${m.net.name} (${m.net.mode}) by ${m.source}; public IP $remoteIp."
        else "No active network of ${b.name} matched public IP $remoteIp, SSID ${ssid ?: "-"}, BSSID ${bssid ?: "-"} (${nets.size} checked)."
        jo("isApproved" to (m != null), "source" to (m?.source ?: "NONE"), "publicIp" to remoteIp, "validationAudit" to audit)
    }

    get("api/v2/kiosk/employees", Auth.ADMIN) {
        val b = companyBranch(qInt("branchId") ?: bad("branchId is required."))
        ja(store.companyEmployees().filter { it.branchId == b.id && it.isActive }.sortedBy { it.name }.map { e ->
            val s = store.plan(e, today).schedule
            val last = store.punchesOn(e.id, store.workDayFor(e, store.localNow())).lastOrNull()
            jo("employeeId" to e.id, "name" to e.name, "scheduleId" to (s?.id ?: e.scheduleId), "scheduleName" to s?.name,
                "timeIn" to s?.timeIn?.hm(), "timeOut" to s?.timeOut?.hm(), "hasPhoto" to (e.photo != null),
                "photoVersion" to e.photoVersion, "lastEntryType" to last?.entryType, "lastPunchTime" to last?.effective?.toLocalTime()?.hms())
        })
    }

    get("api/AccountApi/live-tracking/policy") {
        val e = me
        val last = store.punchesOn(e.id, store.workDayFor(e, store.localNow())).lastOrNull()
        val clockedIn = last?.entryType == "IN"
        val enabled = e.liveTracking && !isAdmin
        val outside = clockedIn && last!!.isOutside
        val latest = store.latestPoint(e)
        jo("employeeId" to e.id, "activeAttendanceId" to (if (clockedIn) last!!.id else null), "isEnabled" to enabled,
            "isClockedIn" to clockedIn, "lastPunchType" to (last?.entryType ?: ""),
            "presenceState" to if (!clockedIn) "OFF_DUTY" else if (outside) "OUTSIDE_OFFICE" else "IN_OFFICE",
            "shouldMonitorOfficePresence" to (enabled && clockedIn), "shouldTrackLocation" to (enabled && clockedIn),
            "isOutsideOffice" to outside, "trackingIntervalSeconds" to 300, "minimumDistanceMeters" to 50.0,
            "heartbeatIntervalSeconds" to 900, "officeExitGraceSeconds" to 120, "requiredFailedOfficeChecks" to 3,
            "officeEntryStableSeconds" to 120, "officeNetworks" to (store.branchOf(e)?.let { b -> store.networksOf(b).map { it.json() } } ?: emptyList<Any>()),
            "latestUpdatedAtUtc" to iso(latest?.receivedAt), "latestIsActive" to store.liveActive(e),
            "lastHeartbeatAtUtc" to null, "lastMovementAtUtc" to iso(latest?.capturedAt),
            "diagnostic" to when {
                isAdmin -> "Administrators are not tracked."
                !e.liveTracking -> "Live tracking is off for this employee."
                !clockedIn -> "Not clocked in."
                else -> "Tracking while clocked in since ${last!!.effective.toLocalTime().hm()}."
            })
    }

    post("api/AccountApi/live-tracking/location-batch") {
        val e = me
        if (!e.liveTracking || isAdmin) fail(403, "Live tracking is turned off for your account.")
        if (store.clockedIn(e) == null) conflict("You are not clocked in, so no location is recorded.")
        val points = body.arr("points") ?: bad("points is required.")
        if (points.size > 500) bad("At most 500 points per batch.")
        var accepted = 0
        for (el in points) {
            val o = el.asObject()
            val lat = o.dbl("latitude") ?: bad("Every point needs latitude and longitude.")
            val lon = o.dbl("longitude") ?: bad("Every point needs latitude and longitude.")
            if (lat !in -90.0..90.0 || lon !in -180.0..180.0) continue
            val captured = o.str("capturedAtUtc")?.let { runCatching { Instant.parse(it) }.getOrNull() } ?: now
            if (store.points.values.any { it.employeeId == e.id && it.capturedAt == captured }) continue
            val id = store.nextId("point")
            store.points[id] = LocationPoint(id, e.id, lat, lon, o.dbl("accuracyMeters"), o.str("address"), captured, now)
            accepted++
        }
        jo("accepted" to accepted)
    }

    get("api/AccountApi/admin/live-tracking/employee/{employeeId}/history", Auth.ADMIN) {
        val e = companyEmployee(pathLong("employeeId"))
        val from = q("from")?.let { parseInstant(it, store) } ?: today.atStartOfDay(store.zone).toInstant()
        val to = q("to")?.let { parseInstant(it, store) } ?: from.plus(1, ChronoUnit.DAYS)
        val afterId = qLong("afterId") ?: 0
        val window = store.points.values.filter { it.employeeId == e.id && !it.capturedAt.isBefore(from) && !it.capturedAt.isAfter(to) }
            .sortedBy { it.id }
        val remaining = window.filter { it.id > afterId }
        val page = remaining.take(500)
        val latest = store.latestPoint(e)
        jo("employeeId" to e.id, "employeeName" to e.name, "fromUtc" to iso(from), "toUtc" to iso(to), "retentionDays" to 90,
            "totalPointCount" to window.size, "returnedPointCount" to page.size, "isDownsampled" to false,
            "nextCursor" to (if (remaining.size > page.size) page.last().id else 0L), "summary" to routeSummary(window),
            "trackingEnabled" to e.liveTracking, "liveActive" to store.liveActive(e),
            "presenceState" to if (store.clockedIn(e) == null) "OFF_DUTY" else if (store.clockedIn(e)!!.isOutside) "OUTSIDE_OFFICE" else "IN_OFFICE",
            "lastHeartbeatAtUtc" to null, "lastMovementAtUtc" to iso(latest?.capturedAt),
            "trackingDiagnostic" to if (e.liveTracking) "${window.size} point(s) in this window." else "Live tracking is off for this employee.",
            "latestLatitude" to latest?.latitude, "latestLongitude" to latest?.longitude, "latestAccuracyMeters" to latest?.accuracy,
            "latestAddress" to latest?.address, "latestCapturedAtUtc" to iso(latest?.capturedAt), "latestUpdatedAtUtc" to iso(latest?.receivedAt),
            "transitions" to emptyList<Any>(),
            "points" to page.map {
                jo("id" to it.id, "latitude" to it.latitude, "longitude" to it.longitude, "accuracyMeters" to it.accuracy,
                    "address" to it.address, "capturedAtUtc" to iso(it.capturedAt), "receivedAtUtc" to iso(it.receivedAt))
            })
    }
}

/** Distance over points with usable accuracy (<= 100 m, no jumps faster than 70 m/s); moving when faster than 0.5 m/s. */
private fun routeSummary(points: List<LocationPoint>): JsonObject {
    val byTime = points.sortedBy { it.capturedAt }
    val usable = byTime.filter { (it.accuracy == null || it.accuracy in 0.0..100.0) && !(it.latitude == 0.0 && it.longitude == 0.0) }
    var meters = 0.0
    var moving = 0L
    var stopped = 0L
    for ((a, b) in usable.zipWithNext()) {
        val secs = Duration.between(a.capturedAt, b.capturedAt).seconds
        if (secs <= 0) continue
        val d = haversineMeters(a.latitude, a.longitude, b.latitude, b.longitude)
        if (d / secs > 70) continue
        meters += d
        if (d / secs > 0.5 && d > 25) moving += secs else stopped += secs
    }
    val accuracies = points.mapNotNull { it.accuracy }.sorted()
    val median = if (accuracies.isEmpty()) null else if (accuracies.size % 2 == 1) accuracies[accuracies.size / 2]
    else (accuracies[accuracies.size / 2 - 1] + accuracies[accuracies.size / 2]) / 2
    val tracking = if (byTime.size < 2) 0 else Duration.between(byTime.first().capturedAt, byTime.last().capturedAt).toMinutes().toInt()
    return jo("validatedDistanceMeters" to Math.round(meters * 10) / 10.0, "trackingMinutes" to tracking,
        "movingMinutes" to (moving / 60).toInt(), "stoppedMinutes" to (stopped / 60).toInt(), "medianAccuracyMeters" to median)
}

/** The v2 punch (phone or kiosk): multipart with a selfie part and a "metadata" JSON part. */
private fun Call.recordPunch(kiosk: Boolean): JsonObject {
    val metaPart = parts.firstOrNull { it.name.equals("metadata", ignoreCase = true) } ?: bad("The metadata part is missing.")
    val meta = runCatching { Json.parseToJsonElement(metaPart.text) }.getOrNull() as? JsonObject ?: bad("metadata must be a JSON object.")
    val selfie = parts.firstOrNull { it !== metaPart && it.bytes.isNotEmpty() }
    val clientPunchId = meta.str("clientPunchId")?.trim()?.ifEmpty { null } ?: bad("clientPunchId is required.")
    val e = if (kiosk) {
        companyEmployee(meta.long("kioskEmployeeId") ?: bad("kioskEmployeeId is required for a kiosk punch."))
            .also { if (!it.isActive) bad("${it.name} is inactive.") }
    } else {
        meta.str("userId")?.ifBlank { null }?.let { ref ->
            if (store.findEmployee(ref)?.id != me.id) fail(403, "This punch names another user.")
        }
        me
    }
    store.punches.values.firstOrNull { it.employeeId == e.id && it.clientPunchId == clientPunchId }?.let { return punchReply(it, duplicate = true) }

    val captured = meta.str("capturedAtUtc")?.let { runCatching { Instant.parse(it) }.getOrNull() }
        ?.takeIf { !it.isAfter(now.plusSeconds(300)) && !it.isBefore(now.minus(1, ChronoUnit.DAYS)) }
    val instant = captured ?: now
    val at = LocalDateTime.ofInstant(instant, store.zone).truncatedTo(ChronoUnit.SECONDS)
    val workDay = store.workDayFor(e, at)
    val type = if (store.punchesOn(e.id, workDay).lastOrNull()?.entryType == "IN") "OUT" else "IN"
    val last = store.punches.values.filter { it.employeeId == e.id }.maxByOrNull { it.at }
    if (last != null && meta.bool("confirmDuplicatePunch") != true) {
        val ago = Duration.between(last.at, at).toMinutes()
        if (ago in 0 until RAPID_REPEAT_MINUTES) {
            return jo("status" to "confirm_required", "confirmed" to false, "code" to "RAPID_REPEAT",
                "message" to "${e.name} punched ${last.entryType} $ago min ago. Punch $type again now?", "type" to type,
                "clientPunchId" to clientPunchId, "existingType" to last.entryType, "existingTime" to last.at.toLocalTime().display(),
                "existingNetwork" to (last.networkName ?: last.ip), "minutesAgo" to ago.toInt(), "nextType" to type,
                "nextTime" to at.toLocalTime().display(), "windowMinutes" to RAPID_REPEAT_MINUTES, "traceId" to randomToken(6))
        }
    }

    val branch = store.branchOf(e) ?: bad("${e.name} has no branch.")
    val ssid = meta.str("wifiSsid")?.ifBlank { null }
    val bssid = meta.str("wifiBssid")?.ifBlank { null }
    val lat = meta.dbl("latitude")?.also { if (it !in -90.0..90.0) bad("latitude is out of range.") }
    val lon = meta.dbl("longitude")?.also { if (it !in -180.0..180.0) bad("longitude is out of range.") }
    val reason = meta.str("outsideOfficeReason")?.trim()?.ifEmpty { null }
    val match = matchNetwork(store.networksOf(branch), remoteIp, ssid, bssid)
    val outside = match == null
    if (outside && kiosk && (lat == null || lon == null)) {
        fail(403, "This kiosk is not on the ${branch.name} office network and sent no GPS location. Connect to the office Wi-Fi or turn on Location.")
    }
    if (outside && !kiosk) {
        if (meta.bool("isOutsideOfficePunch") != true) {
            fail(403, "You are not on the ${branch.name} office network (IP $remoteIp). Connect to the office Wi-Fi, or make an outside-office punch with a selfie and a reason.")
        }
        if (selfie == null) bad("An outside-office punch needs a selfie.")
        if (reason == null) bad("An outside-office punch needs a reason.")
        if (lat == null || lon == null) bad("An outside-office punch needs the GPS location.")
    }
    val challenge = meta.str("selfieChallengeType")?.ifBlank { null }
    val p = Punch(store.nextId("punch"), e.id, workDay, at, type).apply {
        source = if (kiosk) "KIOSK" else "MOBILE"
        this.clientPunchId = clientPunchId
        ip = remoteIp; wifiSsid = ssid; wifiBssid = bssid?.uppercase(); networkName = match?.net?.name
        latitude = lat; longitude = lon; address = meta.str("address"); gpsAccuracy = meta.dbl("gpsAccuracyMeters")
        deviceInfo = meta.str("deviceInfo"); isKiosk = kiosk; scheduleId = store.plan(e, workDay).schedule?.id
        this.selfie = selfie?.bytes; selfieType = selfie?.contentType ?: "image/jpeg"; selfieRequired = outside
        challengeType = challenge; challengePassed = if (challenge != null) meta.bool("selfieChallengePassed") == true else null
        challengePassedAt = meta.str("selfieChallengePassedAtUtc"); faceConfidence = meta.dbl("selfieFaceConfidence")
        isOutside = outside; outsideReason = if (outside) reason ?: "Kiosk punch outside the office network" else null
        isApproved = !outside; verificationStatus = if (outside) "PENDING_REVIEW" else "VERIFIED"
        capturedAt = instant; updatedAt = now
    }
    store.punches[p.id] = p
    store.refreshDay(e, workDay)
    return punchReply(p, duplicate = false)
}

private fun Call.punchReply(p: Punch, duplicate: Boolean): JsonObject {
    val late = p.status == LATE_ENTRY
    val message = buildString {
        append(if (duplicate) "Punch ${p.entryType} was already recorded at " else "Punch ${p.entryType} recorded at ")
        append(p.effective.toLocalTime().display()).append('.')
        if (late) append(" ${p.lateByMinutes} min late.")
        if (!p.isApproved) append(" Waiting for admin approval.")
    }
    return jo("status" to "success", "confirmed" to true, "message" to message, "type" to p.entryType, "attendanceId" to p.id,
        "clientPunchId" to p.clientPunchId, "duplicate" to duplicate, "isLate" to late, "lateByMinutes" to p.lateByMinutes,
        "lateReasonRequired" to (late && p.lateReason == null && !p.isKiosk), "traceId" to "punch-${p.id}",
        "code" to if (duplicate) "ALREADY_RECORDED" else "RECORDED", "minutesAgo" to 0, "windowMinutes" to RAPID_REPEAT_MINUTES,
        "isApproved" to p.isApproved, "verificationStatus" to p.verificationStatus)
}
