// Stand-in backend (local runs and tests): the computations over stored data — work-day plans,
// punch pairing and lateness, the month view, office-network matching, the approval risk rule,
// salary figures and the salary-slip PDF.
package stubs.server

import kotlinx.serialization.json.JsonObject
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/** Minutes after the scheduled start before a first IN counts as late. */
const val LATE_GRACE_MINUTES = 0

/** A punch within this many minutes of the previous one needs confirmDuplicatePunch. */
const val RAPID_REPEAT_MINUTES = 2

// ---- formatting and parsing

private val HM = DateTimeFormatter.ofPattern("HH:mm")
private val HMS = DateTimeFormatter.ofPattern("HH:mm:ss")
private val MONTH_NAME = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)

fun LocalTime.hm(): String = format(HM)
fun LocalTime.hms(): String = format(HMS)
fun LocalTime.display(): String = format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH))
fun YearMonth.displayName(): String = format(MONTH_NAME)
fun iso(instant: Instant?): String? = instant?.truncatedTo(ChronoUnit.SECONDS)?.toString()
fun money(x: Double): Double = Math.round(x * 100) / 100.0

/** A duration as "HH:mm:ss", or .NET TimeSpan "d.HH:mm:ss" from a day up. */
fun duration(minutes: Int): String {
    // Negative minutes are clamped to zero, so a negative length comes out as 00:00:00, where a
    // .NET TimeSpan would print it with a leading minus sign.
    val m = max(0, minutes)
    val days = m / 1440
    val clock = "%02d:%02d:00".format((m % 1440) / 60, m % 60)
    return if (days > 0) "$days.$clock" else clock
}

/** Hours and minutes as "HH:mm" (hours may exceed 24). */
fun hoursText(minutes: Int): String = "%02d:%02d".format(max(0, minutes) / 60, max(0, minutes) % 60)

private val TIME_FORMATS = listOf(
    DateTimeFormatter.ISO_LOCAL_TIME,
    DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("h:mm[:ss] a").toFormatter(Locale.ENGLISH),
    DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("H:mm[:ss]").toFormatter(Locale.ENGLISH),
)

fun parseTime(text: String?): LocalTime? {
    val s = text?.trim()?.ifEmpty { null } ?: return null
    val t = if ('T' in s) s.substringAfter('T').removeSuffix("Z") else s
    for (f in TIME_FORMATS) runCatching { return LocalTime.parse(t, f).truncatedTo(ChronoUnit.SECONDS) }
    return null
}

fun parseDate(text: String?): LocalDate? = text?.trim()?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }

fun parseMonth(text: String?): YearMonth? {
    val s = text?.trim()?.ifEmpty { null } ?: return null
    runCatching { return YearMonth.parse(s.take(7)) }
    for (p in listOf("MMMM yyyy", "MMM yyyy", "MM/yyyy", "MM-yyyy", "M/yyyy")) {
        runCatching { return YearMonth.parse(s, DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(p).toFormatter(Locale.ENGLISH)) }
    }
    return null
}

fun requireTime(text: String?, name: String): LocalTime = parseTime(text) ?: bad("$name must be a time like 09:00.")
fun requireDate(text: String?, name: String): LocalDate = parseDate(text) ?: bad("$name must be a date like 2025-01-31.")
fun requireMonth(text: String?): YearMonth = parseMonth(text) ?: bad("month must look like 2025-01.")

fun entryType(text: String?): String = text?.trim()?.uppercase()?.takeIf { it == "IN" || it == "OUT" }
    ?: bad("Entry type must be IN or OUT.")

fun dayName(dotnetDay: Int): String = listOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")[dotnetDay]
fun dotnetDay(d: LocalDate): Int = d.dayOfWeek.value % 7

fun dates(from: LocalDate, to: LocalDate): List<LocalDate> =
    generateSequence(from) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }.toList()

// ---- schedules and day plans

val Schedule.isOvernight: Boolean get() = !timeOut.isAfter(timeIn)
val Schedule.workingMinutes: Int
    get() {
        var span = Duration.between(timeIn, timeOut).toMinutes().toInt()
        if (span <= 0) span += 1440
        return max(0, span - tiffinMinutes)
    }

/** What a day means for one employee: duty or off, which schedule, which holiday. */
class DayPlan(val date: LocalDate, val isDuty: Boolean, val isWeeklyOff: Boolean, val holiday: Holiday?,
              val schedule: Schedule?, val fromRule: Boolean) {
    val dutyMinutes: Int get() = if (isDuty) schedule?.workingMinutes ?: 0 else 0
}

fun Store.ruleOn(employeeId: Long, d: LocalDate): RosterRule? = rosterRules.values
    .filter { it.employeeId == employeeId && !d.isBefore(it.effectiveFrom) && (it.effectiveTo == null || !d.isAfter(it.effectiveTo)) }
    .maxByOrNull { it.effectiveFrom }

/** Roster rule for the weekday if one is in force, else default schedule and weekly off; a branch holiday is no duty day. */
fun Store.plan(e: Employee, d: LocalDate): DayPlan {
    val rule = ruleOn(e.id, d)
    val rosterDay = rule?.days?.get(dotnetDay(d))
    val working = rosterDay?.isDuty ?: (dotnetDay(d) != e.weeklyOff)
    val schedule = schedules[rosterDay?.scheduleId ?: e.scheduleId] ?: schedules[e.scheduleId]
    val holiday = holidays.values.firstOrNull { it.branchId == e.branchId && it.date == d }
    return DayPlan(d, working && holiday == null && schedule != null, !working, holiday, schedule, rule != null)
}

/** The work day a punch at [at] belongs to: the previous day while an overnight shift started then is still open. */
fun Store.workDayFor(e: Employee, at: LocalDateTime): LocalDate {
    val date = at.toLocalDate()
    val prev = date.minusDays(1)
    val prevPlan = plan(e, prev)
    val shift = prevPlan.schedule
    val openOvernight = shift != null && shift.isOvernight && punchesOn(e.id, prev).lastOrNull()?.entryType == "IN"
    return if (openOvernight && punchesOn(e.id, date).isEmpty() && at.toLocalTime().isBefore(shift!!.timeOut.plusHours(4))) prev else date
}

fun lateMinutes(plan: DayPlan, p: Punch): Int {
    val s = plan.schedule ?: return 0
    if (!plan.isDuty) return 0
    val late = Duration.between(plan.date.atTime(s.timeIn), p.effective).toMinutes().toInt()
    return if (late > LATE_GRACE_MINUTES && late < 12 * 60) late else 0
}

/** Re-derives lateness for a work day: only its first IN can be late. */
fun Store.refreshDay(e: Employee, d: LocalDate) {
    val plan = plan(e, d)
    val list = punchesOn(e.id, d)
    val firstIn = list.firstOrNull { it.entryType == "IN" }
    for (p in list) {
        if (p === firstIn) {
            p.lateByMinutes = lateMinutes(plan, p)
            p.status = if (p.lateByMinutes > 0) LATE_ENTRY else ON_TIME
        } else {
            p.lateByMinutes = 0
            p.status = null
        }
    }
}

/**
 * Minutes between each IN and the next OUT; unmatched punches add nothing. The schedule's unpaid
 * break ([breakMinutes]) is taken off when the day is one IN-OUT pair of more than four hours,
 * i.e. the employee did not punch out for the break.
 */
fun workedMinutes(list: List<Punch>, breakMinutes: Int = 0): Int {
    var open: LocalDateTime? = null
    var total = 0L
    var pairs = 0
    for (p in list) {
        if (p.entryType == "IN") { if (open == null) open = p.effective }
        else if (open != null) { total += max(0L, Duration.between(open, p.effective).toMinutes()); open = null; pairs++ }
    }
    return if (pairs == 1 && total > 240) max(0L, total - breakMinutes).toInt() else total.toInt()
}

class DayStats(val plan: DayPlan, val punches: List<Punch>, val worked: Int, val overtime: Int, val offTime: Int, val absent: Boolean) {
    val late: Boolean get() = punches.firstOrNull { it.entryType == "IN" }?.status == LATE_ENTRY
    val present: Boolean get() = punches.any { it.entryType == "IN" }
}

fun Store.dayStats(e: Employee, d: LocalDate, approvedOnly: Boolean = false): DayStats {
    val plan = plan(e, d)
    val all = punchesOn(e.id, d)
    val used = if (approvedOnly) all.filter { it.isApproved } else all
    val worked = workedMinutes(used, plan.schedule?.tiffinMinutes ?: 0)
    val finished = d.isBefore(today()) || used.lastOrNull()?.entryType == "OUT"
    val overtime = if (plan.isDuty) max(0, worked - plan.dutyMinutes) else worked
    val offTime = if (plan.isDuty && used.isNotEmpty() && finished) max(0, plan.dutyMinutes - worked) else 0
    val absent = plan.isDuty && all.isEmpty() && d.isBefore(today()) && !d.isBefore(e.joinDate)
    return DayStats(plan, all, worked, overtime, offTime, absent)
}

// ---- the month view (attendancegrouped)

fun Store.recordJson(p: Punch, dayPlan: DayPlan? = null): JsonObject {
    val e = employees.getValue(p.employeeId)
    val plan = dayPlan ?: plan(e, p.date)
    val s = plan.schedule
    return jo(
        "id" to p.id, "dateF" to p.date.toString(), "empIdF" to p.employeeId, "companyIdF" to e.companyId,
        "timeinF" to p.at.toLocalTime().hms(), "approvedTimeF" to p.approvedTime?.hms(), "entryTypeF" to p.entryType,
        "networkIP" to p.ip, "latitude" to p.latitude, "longitude" to p.longitude, "locationAddress" to p.address,
        "statusAttendance" to p.status, "noteAttendance" to p.note, "isApproved" to p.isApproved,
        "approvalRequestType" to p.requestType, "approvalRequestStatus" to p.requestStatus,
        "approvalRequestedAtUtc" to iso(p.requestedAt), "approvalReviewNote" to p.reviewNote,
        "weeklyOffF" to e.weeklyOff, "scheduleIdF" to (p.scheduleId ?: s?.id),
        "scheduledIn" to s?.timeIn?.hm(), "scheduledOut" to s?.timeOut?.hm(),
        "workingHourF" to s?.let { duration(it.workingMinutes) }, "dutyHour" to duration(plan.dutyMinutes),
        "isOutsideOfficePunch" to p.isOutside, "selfiePath" to p.selfie?.let { "api/accountapi/attendance/${p.id}/selfie" },
        "selfieRequired" to p.selfieRequired, "outsideOfficeReason" to p.outsideReason,
        "verificationStatus" to p.verificationStatus, "gpsAccuracyMeters" to p.gpsAccuracy, "deviceInfo" to p.deviceInfo,
        "selfieChallengeType" to p.challengeType, "selfieChallengePassed" to p.challengePassed,
        "selfieChallengePassedAtUtc" to p.challengePassedAt, "selfieFaceConfidence" to p.faceConfidence,
    )
}

/** One group per day from the 1st (or joining day) up to today, newest first; month totals on every group. */
fun Store.monthGroups(e: Employee, month: YearMonth): List<JsonObject> {
    val first = maxOf(month.atDay(1), e.joinDate)
    val last = minOf(month.atEndOfMonth(), today())
    if (first.isAfter(last)) return emptyList()
    val days = dates(first, last).map { dayStats(e, it) }
    val worked = duration(days.sumOf { it.worked })
    val overtime = duration(days.sumOf { it.overtime })
    val offTime = duration(days.sumOf { it.offTime })
    val absent = days.count { it.absent }
    val late = days.count { it.late }
    return days.reversed().map { s ->
        jo(
            "date" to s.plan.date.toString(), "records" to s.punches.map { recordJson(it, s.plan) },
            "isAbsent" to s.absent, "isWeeklyOff" to s.plan.isWeeklyOff, "allApproved" to s.punches.all { it.isApproved },
            "totalWorked" to duration(s.worked), "overTime" to duration(s.overtime), "offTime" to duration(s.offTime),
            "dutyHour" to duration(s.plan.dutyMinutes),
            "totalWorkedDurationAll" to worked, "totalOTAll" to overtime, "totalOffTimeAll" to offTime, "totalAbsentDays" to absent,
            "totalOTAllapi" to overtime, "totalOffTimeAllapi" to offTime, "totalAbsentDaysapi" to absent,
            "totalLateEntry" to late, "totalWorkedDurationAllapi" to worked,
        )
    }
}

// ---- office networks

class Net(val id: Int, val name: String, val ip: String, val ssid: String, val bssid: String, val mode: String, val isActive: Boolean) {
    fun json() = jo("id" to id, "routerName" to name, "networkIp" to ip, "wifiSsid" to ssid, "wifiBssid" to bssid,
        "validationMode" to mode, "isActive" to isActive)
}

/** The branch's primary network (id 0, when configured) and its routers. */
fun Store.networksOf(b: Branch, activeOnly: Boolean = true): List<Net> {
    val configured = b.networkIp.isNotBlank() || (b.wifiSsid.isNotBlank() && b.wifiBssid.isNotBlank())
    val primary = if (configured) Net(0, "${b.name} primary", b.networkIp, b.wifiSsid, b.wifiBssid, b.mode, true) else null
    val others = routers.values.filter { it.branchId == b.id && (!activeOnly || it.isActive) }
        .map { Net(it.id, it.name, it.networkIp, it.wifiSsid, it.wifiBssid, it.mode, it.isActive) }
    return listOfNotNull(primary) + others
}

class NetMatch(val net: Net, val ipOk: Boolean, val wifiOk: Boolean) {
    val source: String get() = if (ipOk && wifiOk) "IP_AND_WIFI" else if (ipOk) "IP" else "WIFI"
}

/** The app's own rule (OfficeNetworkCache.matches): IP prefix, SSID+BSSID equality, combined per mode. */
fun matchNetwork(nets: List<Net>, ip: String?, ssid: String?, bssid: String?): NetMatch? {
    val ipText = ip.orEmpty().trim()
    val ssidText = ssid.orEmpty().trim().trim('"')
    val bssidText = bssid.orEmpty().trim().uppercase()
    for (n in nets) {
        if (!n.isActive) continue
        val ipOk = n.ip.isNotBlank() && ipText.startsWith(n.ip.trim(), ignoreCase = true)
        val wifiOk = n.ssid.isNotBlank() && n.bssid.isNotBlank() &&
            ssidText.equals(n.ssid.trim(), ignoreCase = true) && bssidText.equals(n.bssid.trim(), ignoreCase = true)
        val ok = when (n.mode.ifBlank { "IP_ONLY" }.uppercase()) {
            "WIFI_ONLY" -> wifiOk
            "IP_AND_WIFI" -> ipOk && wifiOk
            "IP_OR_WIFI" -> ipOk || wifiOk
            else -> ipOk
        }
        if (ok) return NetMatch(n, ipOk, wifiOk)
    }
    return null
}

fun validateNetwork(ip: String, mode: String, ssid: String, bssid: String) {
    if (mode !in VALIDATION_MODES) bad("Validation mode must be one of ${VALIDATION_MODES.joinToString()}.")
    val hasIp = ip.isNotBlank()
    val hasWifi = ssid.isNotBlank() && bssid.isNotBlank()
    val ok = when (mode) {
        "IP_ONLY" -> hasIp
        "WIFI_ONLY" -> hasWifi
        "IP_AND_WIFI" -> hasIp && hasWifi
        else -> hasIp || hasWifi
    }
    if (!ok) bad("Mode $mode needs ${if (mode == "IP_ONLY") "an IP" else if (mode == "WIFI_ONLY") "a Wi-Fi SSID and BSSID" else "an IP and/or a Wi-Fi SSID and BSSID"}.")
    if (bssid.isNotBlank() && !Regex("([0-9A-F]{2}:){5}[0-9A-F]{2}").matches(bssid.uppercase())) bad("BSSID must look like AA:BB:CC:DD:EE:FF.")
}

// ---- approval risk (the "AI" review is this plain rule)

class Risk(val confidence: Int, val reasons: List<String>, val manual: Boolean, val duplicate: Boolean,
           val canAutoDelete: Boolean, val suspicious: Boolean, val distanceKm: Double?) {
    val riskScore: Int get() = 100 - confidence
    val level: String get() = if (riskScore >= 50) "HIGH" else if (riskScore >= 25) "MEDIUM" else "LOW"
    val action: String get() = if (canAutoDelete) "DELETE_DUPLICATE" else if (!manual && confidence >= AI_CONFIDENCE) "APPROVE" else "MANUAL_REVIEW"
    val quick: Boolean get() = !manual && !duplicate && confidence >= AI_CONFIDENCE
}

const val AI_CONFIDENCE = 85

fun haversineMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val r = 6_371_000.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
    return 2 * r * asin(sqrt(a))
}

/** Centre of the employee's other approved in-office punches with a location. */
fun Store.usualLocation(p: Punch): Pair<Double, Double>? {
    val known = punches.values.filter {
        it.employeeId == p.employeeId && it.id != p.id && it.isApproved && !it.isOutside && it.latitude != null && it.longitude != null
    }
    if (known.isEmpty()) return null
    return known.map { it.latitude!! }.average() to known.map { it.longitude!! }.average()
}

fun Store.risk(p: Punch): Risk {
    var score = 100
    var manual = false
    val reasons = mutableListOf<String>()
    val day = punchesOn(p.employeeId, p.date)
    val earlier = day.getOrNull(day.indexOf(p) - 1)?.takeIf {
        it.entryType == p.entryType && abs(Duration.between(it.effective, p.effective).toMinutes()) <= 10
    }
    if (earlier != null) { score -= 40; reasons += "Same ${p.entryType} punch already recorded at ${earlier.effective.toLocalTime().hm()} (#${earlier.id})." }
    if (p.isOutside) { score -= 10; reasons += "Punched outside the office network." }
    if (p.isOutside && p.selfie == null) { score -= 25; manual = true; reasons += "No selfie attached." }
    if (p.challengePassed == false) { score -= 20; reasons += "Selfie liveness challenge not passed." }
    p.faceConfidence?.let { raw ->
        val f = if (raw > 1) raw / 100 else raw
        if (f < 0.6) { score -= 10; reasons += "Low face-match confidence (${(f * 100).roundToInt()}%)." }
    }
    if (p.isOutside && (p.latitude == null || p.longitude == null)) { score -= 15; manual = true; reasons += "No GPS location." }
    p.gpsAccuracy?.let { if (it > 100) { score -= 10; reasons += "Poor GPS accuracy (${it.roundToInt()} m)." } }
    val usual = usualLocation(p)
    val km = if (usual != null && p.latitude != null && p.longitude != null)
        Math.round(haversineMeters(usual.first, usual.second, p.latitude!!, p.longitude!!) / 100) / 10.0 else null
    if (km != null && km > 5) { score -= 30; manual = true; reasons += "$km km from the usual punch location." }
    else if (km != null && km > 1) { score -= 15; reasons += "$km km from the usual punch location." }
    if (p.requestStatus == "PENDING") when (p.requestType) {
        "DELETE" -> { score -= 30; manual = true; reasons += "Employee asked to delete this punch." }
        "TIME_FIX" -> { score -= 20; manual = true; reasons += "Time correction requested to ${p.requestedTime?.hm() ?: "?"}." }
        "OT" -> { score -= 10; reasons += "Overtime approval requested." }
    }
    if (p.requestStatus == "PENDING" && p.requestedEntryType != null && p.requestedEntryType != p.entryType) {
        score -= 15; manual = true; reasons += "Type change to ${p.requestedEntryType} requested."
    }
    val autoDelete = earlier != null && p.requestType == null && !p.isApproved
    return Risk(score.coerceIn(0, 100), reasons, manual, earlier != null, autoDelete, km != null && km > 1, km)
}

/** Applies an admin decision to a punch and returns what happened. */
fun Store.decide(p: Punch, reject: Boolean, timeIn: LocalTime?, type: String?, note: String?, confirmDelete: Boolean): String {
    val e = employees.getValue(p.employeeId)
    if (!p.isPendingReview) conflict("Entry #${p.id} has nothing waiting for a decision.")
    if (!reject && p.requestType == "DELETE" && p.requestStatus == "PENDING" && !confirmDelete) {
        conflict("Approving this delete request removes punch #${p.id}. Confirm the delete to continue.")
    }
    p.reviewedAt = now()
    p.reviewNote = note?.trim()?.ifEmpty { null }
    p.updatedAt = now()
    if (reject) {
        if (p.requestStatus == "PENDING") p.requestStatus = "REJECTED"
        if (!p.isApproved && p.verificationStatus == "PENDING_REVIEW") p.verificationStatus = "REJECTED"
        return "Entry #${p.id} rejected."
    }
    if (p.requestType == "DELETE" && p.requestStatus == "PENDING") {
        punches.remove(p.id)
        refreshDay(e, p.date)
        return "Punch #${p.id} deleted as requested."
    }
    if (timeIn != null && timeIn != p.at.toLocalTime().truncatedTo(ChronoUnit.SECONDS)) p.approvedTime = timeIn
    type?.trim()?.uppercase()?.takeIf { it == "IN" || it == "OUT" }?.let { p.entryType = it }
    p.isApproved = true
    if (p.verificationStatus == "PENDING_REVIEW" || p.verificationStatus == "REJECTED") p.verificationStatus = "APPROVED"
    if (p.requestStatus == "PENDING") p.requestStatus = "APPROVED"
    refreshDay(e, p.date)
    return "Entry #${p.id} approved."
}

// ---- salary

class SalaryCalc(
    val basic: Double, val dailyMinutes: Int, val expectedMinutes: Int, val perDay: Double, val perHour: Double,
    val otMinutes: Int, val otAmount: Double, val offMinutes: Int, val offAmount: Double,
    val absentDays: Int, val absentAmount: Double, val classAmount: Double, val net: Double,
    val version: String, val employmentType: String, val approvedMinutes: Int, val pendingMinutes: Int,
) {
    fun json() = jo(
        "basicSalary" to basic, "dailyWorkHour" to hoursText(dailyMinutes), "monthlyWorkHour" to hoursText(expectedMinutes),
        "perHourSalary" to money(perHour), "perDaySalary" to money(perDay), "otHours" to hoursText(otMinutes),
        "otAmount" to otAmount, "offTimeHours" to hoursText(offMinutes), "offTimeAmount" to offAmount,
        "absentDays" to absentDays, "absentAmount" to absentAmount, "netSalary" to net,
        "calculationVersion" to version, "employmentType" to employmentType, "expectedMinutes" to expectedMinutes,
        "approvedWorkedMinutes" to approvedMinutes, "pendingApprovalMinutes" to pendingMinutes,
    )
}

/**
 * Salary for a month from approved attendance: per day = basic / 30 (legacy) or basic / duty days
 * (flexible, roster-based); per hour = per day / daily schedule hours; overtime and off time are
 * paid/deducted per hour, absent days per day; approved class amounts are added for per-class pay.
 */
fun Store.calcSalary(e: Employee, month: YearMonth): SalaryCalc {
    val days = dates(month.atDay(1), month.atEndOfMonth()).filter { !it.isBefore(e.joinDate) }
    val plans = days.map { plan(e, it) }
    val dutyDays = plans.count { it.isDuty }
    val expected = plans.sumOf { it.dutyMinutes }
    val daily = schedules[e.scheduleId]?.workingMinutes ?: 480
    val basic = if (e.salaryType == "PerClass") 0.0 else e.salary
    val perDay = if (e.flexiblePayroll) (if (dutyDays > 0) basic / dutyDays else 0.0) else basic / 30
    val perHour = if (daily > 0) perDay / (daily / 60.0) else 0.0
    val counted = days.filter { !it.isAfter(today()) }
    val approved = counted.map { dayStats(e, it, approvedOnly = true) }
    val allWorked = counted.sumOf { dayStats(e, it).worked }
    val absent = counted.count { dayStats(e, it).absent }
    val ot = approved.sumOf { it.overtime }
    val off = approved.sumOf { it.offTime }
    val worked = approved.sumOf { it.worked }
    val otAmount = money(if (e.overtimeEligible) ot / 60.0 * perHour * e.overtimeMultiplier else 0.0)
    val offAmount = money(off / 60.0 * perHour)
    val absentAmount = money(absent * perDay)
    val classAmount = if (e.earnsPerClass) classEntries.values
        .filter { it.employeeId == e.id && it.status == "APPROVED" && YearMonth.from(it.classDate) == month }.sumOf { it.amount } else 0.0
    val net = money(max(0.0, basic + otAmount - offAmount - absentAmount + classAmount))
    return SalaryCalc(basic, daily, expected, perDay, perHour, ot, otAmount, off, offAmount, absent, absentAmount, classAmount, net,
        if (e.flexiblePayroll) "RosterV2" else "LegacyV1", e.employmentType, worked, max(0, allWorked - worked))
}

fun Salary.applyCalc(c: SalaryCalc) {
    basic = c.basic; perDay = c.perDay; otHours = hoursText(c.otMinutes); otAmount = c.otAmount
    offTimeHours = hoursText(c.offMinutes); offTimeAmount = c.offAmount; absentDays = c.absentDays
    absentAmount = c.absentAmount; net = c.net
    recomputeTotals()
}

/** bonus = basic x bonus% ; CL/MA = days x per-day pay ; total = net + commission + bonus + CL/MA - advance ; grand = whole units. */
fun Salary.recomputeTotals(bonusOverride: Double? = null, clmaOverride: Double? = null, roundOverride: Double? = null) {
    bonusAmount = money(bonusOverride ?: (basic * bonusPct / 100))
    clmaAmount = money(clmaOverride ?: (clmaDays * perDay))
    total = money(net + commission + bonusAmount + clmaAmount - advance)
    round = money(roundOverride ?: (Math.round(total) - total))
    grand = money(total + round)
}

fun Store.newSalary(e: Employee, month: YearMonth, status: String): Salary {
    salaries.values.firstOrNull { it.employeeId == e.id && it.month == month }?.let {
        conflict("A salary for ${month.displayName()} already exists for ${e.name} (status ${it.status}).")
    }
    return Salary(nextId("salary"), e.id, month).apply {
        this.status = status
        salaryDate = today()
        applyCalc(calcSalary(e, month))
    }.also { salaries[it.id] = it }
}

fun Store.salaryJson(s: Salary): JsonObject {
    val e = employees[s.employeeId]
    return jo(
        "id" to s.id, "monthKey" to s.month.toString(), "monthName" to s.month.displayName(), "salaryDate" to s.salaryDate.toString(),
        "employeeId" to s.employeeId, "employeeName" to (e?.name ?: ""), "branchId" to (e?.branchId ?: 0),
        "branchName" to (e?.let { branchOf(it)?.name } ?: ""), "basicSalary" to s.basic, "otAmount" to s.otAmount,
        "otHours" to s.otHours, "commission" to s.commission, "bonusAmount" to s.bonusAmount, "bonusPercentage" to s.bonusPct,
        "clmaAmount" to s.clmaAmount, "clMaDay" to s.clmaDays, "offTimeAmount" to s.offTimeAmount, "offTimeHours" to s.offTimeHours,
        "absentDayAmount" to s.absentAmount, "absentDay" to s.absentDays, "advance" to s.advance, "totalSalary" to s.total,
        "round" to s.round, "grandSalary" to s.grand, "salaryApprovalStatus" to s.status, "adminNote" to s.adminNote,
        "employeeNote" to s.employeeNote, "paymentNote" to s.paymentNote, "paidAt" to s.paidAt, "markedPaidAt" to iso(s.markedPaidAt),
        "sentForApprovalAt" to iso(s.sentForApprovalAt), "employeeRequestedAt" to iso(s.employeeRequestedAt),
        "adminApprovedAt" to iso(s.adminApprovedAt), "adminFinalApprovedAt" to iso(s.adminFinalApprovedAt),
        "history" to s.history.map {
            jo("action" to it.action, "actorType" to it.actorType, "actorName" to it.actorName, "note" to it.note,
                "actionAt" to iso(it.at), "paidAt" to it.paidAt)
        },
    )
}

// ---- a one-page PDF built by hand

fun simplePdf(title: String, lines: List<String>): ByteArray {
    fun esc(s: String) = s.map { if (it.code in 32..126) it else '?' }.joinToString("")
        .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    val content = buildString {
        append("BT /F1 18 Tf 50 790 Td (${esc(title)}) Tj ET\n")
        lines.forEachIndexed { i, line -> append("BT /F1 11 Tf 50 ${755 - i * 17} Td (${esc(line)}) Tj ET\n") }
    }
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
        "<< /Length ${content.length} >>\nstream\n$content\nendstream",
    )
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, body ->
        out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") }
    }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.US_ASCII)
}
