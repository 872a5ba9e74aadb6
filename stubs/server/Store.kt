// Stand-in backend (local runs and tests): the in-memory entities, the store that holds them, and
// the seed every start() begins with.
package stubs.server

import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

const val LATE_ENTRY = "LATE ENTRY"
const val ON_TIME = "ON TIME"
val VALIDATION_MODES = setOf("IP_ONLY", "WIFI_ONLY", "IP_AND_WIFI", "IP_OR_WIFI")
val SALARY_TYPES = listOf("FixedMonthly", "MonthlyPlusPerClass", "PerClass")

class Company(val id: Int, var name: String)

class Branch(val id: Int, val companyId: Int, var name: String) {
    var billHeading1 = ""
    var billHeading2 = ""
    var mobileNo = ""
    var networkIp = ""
    var mode = "IP_ONLY"
    var wifiSsid = ""
    var wifiBssid = ""
    var version = 1
}

class OfficeRouter(val id: Int, val branchId: Int, var name: String, var networkIp: String, var mode: String,
                   var wifiSsid: String, var wifiBssid: String, var isActive: Boolean = true)

class Schedule(val id: Long, var name: String, var timeIn: LocalTime, var timeOut: LocalTime, var tiffinMinutes: Int) {
    var version = 1
}

class Holiday(val id: Long, var date: LocalDate, var details: String, var branchId: Int) {
    var version = 1
}

class Alarm(val id: Long, var branchId: Int, var name: String, var referenceType: String, var relation: String,
            var offsetMinutes: Int, var fixedTime: String?, var isEnabled: Boolean) {
    var version = 1
}

class Employee(val id: Long, val companyId: Int, var name: String, var branchId: Int, var scheduleId: Long) {
    var phone: String? = null
    var address: String? = null
    var joinDate: LocalDate = LocalDate.of(2024, 1, 1)
    var dateOfBirth: String? = null
    var salary = 0.0
    var salaryType = "FixedMonthly"
    var perClassRate = 0.0
    var weeklyOff = 5 // .NET DayOfWeek numbering: 0 = Sunday ... 5 = Friday
    var isActive = true
    var liveTracking = false
    var flexiblePayroll = false
    var employmentType = "FullTime"
    var overtimeEligible = true
    var overtimeMultiplier = 1.0
    var designation: String? = null
    var department: String? = null
    var photo: ByteArray? = null
    var photoType = "image/jpeg"
    var photoVersion: Long? = null
    val earnsPerClass get() = salaryType == "PerClass" || salaryType == "MonthlyPlusPerClass"
}

class Account(val userId: String, val employeeId: Long, var email: String, var passwordHash: String, var roles: List<String>) {
    var isLocked = false
    var failedLogins = 0
    val isAdmin get() = roles.any { it.contains("admin", ignoreCase = true) }
}

class Session(val userId: String, val deviceId: String?) {
    var accessToken = ""
    var refreshToken = ""
    var accessExpires: Instant = Instant.EPOCH
    var refreshExpires: Instant = Instant.EPOCH
}

class RosterDay(val isDuty: Boolean, val scheduleId: Long?)

class RosterRule(val id: Long, val employeeId: Long, var effectiveFrom: LocalDate, var effectiveTo: LocalDate?,
                 val days: Map<Int, RosterDay>, val note: String?) {
    var version = 1
    val dutyDays get() = days.values.count { it.isDuty }
}

class Punch(val id: Long, val employeeId: Long, var date: LocalDate, var at: LocalDateTime, var entryType: String) {
    var source = "MOBILE" // MOBILE, KIOSK, MANUAL
    var clientPunchId: String? = null
    var approvedTime: LocalTime? = null
    var ip: String? = null
    var wifiSsid: String? = null
    var wifiBssid: String? = null
    var networkName: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var address: String? = null
    var gpsAccuracy: Double? = null
    var deviceInfo: String? = null
    var status: String? = null
    var lateByMinutes = 0
    var lateReason: String? = null
    var lateReasonType: String? = null
    var note: String? = null
    var isApproved = true
    var verificationStatus = "VERIFIED" // VERIFIED, PENDING_REVIEW, APPROVED, REJECTED, MANUAL
    var isOutside = false
    var outsideReason: String? = null
    var selfie: ByteArray? = null
    var selfieType: String? = null
    var selfieRequired = false
    var challengeType: String? = null
    var challengePassed: Boolean? = null
    var challengePassedAt: String? = null
    var faceConfidence: Double? = null
    var isKiosk = false
    var scheduleId: Long? = null
    var capturedAt: Instant = Instant.EPOCH
    var updatedAt: Instant = Instant.EPOCH
    // the employee's approval request on this punch, if any
    var requestType: String? = null
    var requestStatus: String? = null
    var requestNote: String? = null
    var requestedTime: LocalTime? = null
    var requestedEntryType: String? = null
    var requestedOtMinutes: Int? = null
    var requestedAt: Instant? = null
    var reviewedAt: Instant? = null
    var reviewNote: String? = null
    var deleteReason: String? = null

    /** The time that counts: the approved correction if any, else the recorded one. */
    val effective: LocalDateTime get() = approvedTime?.let { at.toLocalDate().atTime(it) } ?: at
    val isPendingReview get() = requestStatus == "PENDING" || (!isApproved && verificationStatus == "PENDING_REVIEW")
}

class LocationPoint(val id: Long, val employeeId: Long, val latitude: Double, val longitude: Double, val accuracy: Double?,
                    val address: String?, val capturedAt: Instant, val receivedAt: Instant)

class ClassEntryRec(val id: Long, val employeeId: Long, var classDate: LocalDate, var classCount: Int, var rate: Double) {
    var status = "PENDING"
    var subject: String? = null
    var employeeNote: String? = null
    var adminNote: String? = null
    var submittedAt: Instant = Instant.EPOCH
    var reviewedAt: Instant? = null
    var version = 1
    val amount get() = classCount * rate
}

class SalaryHistory(val action: String, val actorType: String, val actorName: String?, val note: String?, val at: Instant, val paidAt: String? = null)

class Salary(val id: Long, val employeeId: Long, val month: YearMonth) {
    var salaryDate: LocalDate = LocalDate.EPOCH
    var basic = 0.0
    var perDay = 0.0
    var otHours = "00:00"
    var otAmount = 0.0
    var offTimeHours = "00:00"
    var offTimeAmount = 0.0
    var absentDays = 0
    var absentAmount = 0.0
    var net = 0.0
    var commission = 0.0
    var bonusPct = 0.0
    var bonusAmount = 0.0
    var clmaDays = 0
    var clmaAmount = 0.0
    var advance = 0.0
    var total = 0.0
    var round = 0.0
    var grand = 0.0
    var status = "PENDING"
    var adminNote: String? = null
    var employeeNote: String? = null
    var paymentNote: String? = null
    var paidAt: String? = null
    var markedPaidAt: Instant? = null
    var sentForApprovalAt: Instant? = null
    var employeeRequestedAt: Instant? = null
    var adminApprovedAt: Instant? = null
    var adminFinalApprovedAt: Instant? = null
    val history = mutableListOf<SalaryHistory>()
}

class Release(val versionCode: Int, val versionName: String, val minimumVersionCode: Int, val downloadUrl: String,
              val apkSizeBytes: Long, val sha256: String, val notes: String, val publishedAt: Instant)

class SeedLogin(val email: String, val password: String, val role: String, val userId: String, val employeeId: Long)

private val rng = SecureRandom()

fun randomToken(bytes: Int = 32): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also(rng::nextBytes))

object Passwords {
    fun hash(password: String): String {
        val salt = ByteArray(16).also(rng::nextBytes)
        return "pbkdf2:" + b64(salt) + ":" + b64(derive(password, salt))
    }

    fun verify(password: String, stored: String): Boolean {
        val (_, salt, hash) = stored.split(':')
        return MessageDigest.isEqual(derive(password, Base64.getDecoder().decode(salt)), Base64.getDecoder().decode(hash))
    }

    private fun b64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)
    private fun derive(password: String, salt: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).encoded
}

class Store(val clock: Clock) {
    val zone: ZoneId get() = clock.zone
    val company = Company(1, "Demo Trading Ltd.")
    val branches = linkedMapOf<Int, Branch>()
    val routers = linkedMapOf<Int, OfficeRouter>()
    val schedules = linkedMapOf<Long, Schedule>()
    val holidays = linkedMapOf<Long, Holiday>()
    val alarms = linkedMapOf<Long, Alarm>()
    val employees = linkedMapOf<Long, Employee>()
    val accounts = linkedMapOf<String, Account>() // by userId
    val rosterRules = linkedMapOf<Long, RosterRule>()
    val punches = linkedMapOf<Long, Punch>()
    val points = linkedMapOf<Long, LocationPoint>()
    val classEntries = linkedMapOf<Long, ClassEntryRec>()
    val salaries = linkedMapOf<Long, Salary>()
    val releases = mutableListOf<Release>()
    val seedLogins = mutableListOf<SeedLogin>()
    private val byAccess = HashMap<String, Session>()
    private val byRefresh = HashMap<String, Session>()
    private val counters = HashMap<String, Long>()

    val accessTtlMinutes = 60L
    val refreshTtlDays = 30L

    fun now(): Instant = clock.instant().truncatedTo(ChronoUnit.SECONDS)
    fun today(): LocalDate = LocalDate.now(clock)
    fun localNow(): LocalDateTime = LocalDateTime.ofInstant(now(), zone)
    fun nextId(kind: String, first: Long = 1): Long =
        (counters[kind]?.plus(1) ?: first).also { counters[kind] = it }

    // ---- accounts and sessions

    fun accountByEmail(email: String) = accounts.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }
    fun accountOf(employeeId: Long) = accounts.values.firstOrNull { it.employeeId == employeeId }

    fun openSession(account: Account, deviceId: String?): Session = Session(account.userId, deviceId).also { rotate(it) }

    /** Issues a new token pair for [session]; the previous pair stops working. */
    fun rotate(session: Session) {
        byAccess.remove(session.accessToken)
        byRefresh.remove(session.refreshToken)
        session.accessToken = randomToken()
        session.refreshToken = randomToken(48)
        session.accessExpires = now().plus(accessTtlMinutes, ChronoUnit.MINUTES)
        session.refreshExpires = now().plus(refreshTtlDays, ChronoUnit.DAYS)
        byAccess[session.accessToken] = session
        byRefresh[session.refreshToken] = session
    }

    fun revoke(session: Session) {
        byAccess.remove(session.accessToken)
        byRefresh.remove(session.refreshToken)
    }

    fun revokeAll(userId: String, except: Session? = null) =
        byRefresh.values.filter { it.userId == userId && it !== except }.forEach(::revoke)

    fun sessionForAccess(token: String) = byAccess[token]?.takeIf { it.accessExpires.isAfter(now()) }
    fun sessionForRefresh(token: String) = byRefresh[token]?.takeIf { it.refreshExpires.isAfter(now()) }

    // ---- lookups

    fun branchOf(e: Employee): Branch? = branches[e.branchId]
    fun companyEmployees() = employees.values.filter { it.companyId == company.id }

    /** An employee by account userId, or by numeric employee id. */
    fun findEmployee(ref: String): Employee? =
        accounts.values.firstOrNull { it.userId.equals(ref.trim(), ignoreCase = true) }?.let { employees[it.employeeId] }
            ?: ref.trim().toLongOrNull()?.let { employees[it] }

    /** The userId the app uses for an employee: its login's, or the employee id for one without a login. */
    fun userIdOf(e: Employee) = accountOf(e.id)?.userId ?: e.id.toString()

    fun punchesOn(employeeId: Long, date: LocalDate): List<Punch> =
        punches.values.filter { it.employeeId == employeeId && it.date == date }.sortedWith(compareBy({ it.effective }, { it.id }))

    // ---- seed

    fun seed() {
        val today = today()
        val hq = Branch(1, company.id, "Head Office").apply {
            billHeading1 = "Demo Trading Ltd."; billHeading2 = "12 Lake Road"; mobileNo = "+10000000001"
            networkIp = "127.0.0.1"; mode = "IP_OR_WIFI"; wifiSsid = "HQ-Office"; wifiBssid = "AA:BB:CC:00:00:01"
        }
        val north = Branch(2, company.id, "North Branch").apply {
            billHeading1 = "Demo Trading Ltd."; billHeading2 = "7 Hill Street"; mobileNo = "+10000000002"
            networkIp = "198.51.100.20"; mode = "IP_OR_WIFI"; wifiSsid = "North-Office"; wifiBssid = "AA:BB:CC:00:00:02"
        }
        listOf(hq, north).forEach { branches[it.id] = it; nextId("branch") }
        routers[1] = OfficeRouter(1, 1, "HQ 2nd floor", "", "WIFI_ONLY", "HQ-Office-2F", "AA:BB:CC:00:00:11")
        routers[2] = OfficeRouter(2, 2, "North backup line", "203.0.113.", "IP_ONLY", "", "")
        nextId("router"); nextId("router")

        val day = Schedule(nextId("schedule"), "Day Shift", LocalTime.of(9, 0), LocalTime.of(17, 0), 60)
        val evening = Schedule(nextId("schedule"), "Evening Shift", LocalTime.of(14, 0), LocalTime.of(22, 0), 30)
        val night = Schedule(nextId("schedule"), "Night Shift", LocalTime.of(22, 0), LocalTime.of(6, 0), 30)
        listOf(day, evening, night).forEach { schedules[it.id] = it }

        for (b in listOf(hq, north)) {
            val h = Holiday(nextId("holiday"), LocalDate.of(today.year, 1, 1), "New Year's Day", b.id)
            holidays[h.id] = h
        }
        Holiday(nextId("holiday"), LocalDate.of(today.year, 12, 25), "Christmas Day", hq.id).also { holidays[it.id] = it }

        fun alarm(branch: Int, name: String, ref: String, rel: String, offset: Int, fixed: String? = null) =
            Alarm(nextId("alarm"), branch, name, ref, rel, offset, fixed, true).also { alarms[it.id] = it }
        alarm(1, "Punch-in reminder", "DUTY_START", "BEFORE", 15)
        alarm(1, "Punch-out reminder", "DUTY_END", "AFTER", 5)
        alarm(2, "Morning check", "FIXED_TIME", "AT", 0, "08:30")

        fun employee(id: Long, name: String, branch: Int, schedule: Long, setup: Employee.() -> Unit) =
            Employee(id, company.id, name, branch, schedule).apply(setup).also { employees[id] = it }
        fun login(e: Employee, email: String, password: String, role: String) {
            val userId = "user-${e.id}"
            accounts[userId] = Account(userId, e.id, email, Passwords.hash(password), listOf(role))
            seedLogins += SeedLogin(email, password, role, userId, e.id)
        }
        val admin = employee(100, "Alex Morgan", 1, day.id) {
            phone = "+10000000100"; salary = 60000.0; designation = "Owner"; department = "Management"; overtimeEligible = false
        }
        val bina = employee(101, "Bina Das", 1, day.id) {
            phone = "+10000000101"; salary = 30000.0; designation = "Sales Officer"; department = "Sales"
        }
        val chen = employee(102, "Chen Li", 1, day.id) {
            phone = "+10000000102"; salary = 20000.0; salaryType = "MonthlyPlusPerClass"; perClassRate = 500.0
            liveTracking = true; flexiblePayroll = true; designation = "Trainer"; department = "Training"
        }
        val dev = employee(103, "Dev Patel", 2, evening.id) {
            phone = "+10000000103"; salaryType = "PerClass"; perClassRate = 800.0; designation = "Visiting Tutor"
        }
        val eva = employee(104, "Eva Stone", 2, day.id) {
            phone = "+10000000104"; salary = 18000.0; designation = "Store Keeper"; department = "Stores"
        }
        nextId("employee", 104)
        login(admin, "admin@example.com", "Admin@123", "Admin")
        login(bina, "bina@example.com", "Employee@123", "User")
        login(chen, "chen@example.com", "Employee@123", "User")
        login(dev, "dev@example.com", "Employee@123", "User")

        // Chen works Monday to Friday (roster, flexible payroll); Eva has a five-day roster on the
        // legacy 30-day payroll, which the payroll-setup check reports.
        val weekdays = (0..6).associateWith { RosterDay(it in 1..5, if (it in 1..5) day.id else null) }
        val sunToThu = (0..6).associateWith { RosterDay(it in 0..4, if (it in 0..4) day.id else null) }
        listOf(chen.id to weekdays, eva.id to sunToThu).forEach { (emp, days) ->
            RosterRule(nextId("roster"), emp, LocalDate.of(2024, 1, 1), null, days, "Seeded roster").also { rosterRules[it.id] = it }
        }

        seedLastMonth(bina, chen, dev)
        releases += Release(22, "1.0.21", 1, "https://attendance-portal.example/downloads/attendance-1.0.21.apk",
            0, sha256Hex("attendance-1.0.21".toByteArray()), "Current release.", Instant.parse("2025-01-01T00:00:00Z"))
    }

    /** Last month's office punches for Bina and Chen, one outside-office punch of Dev awaiting review,
     *  approved classes for Chen and a final-approved salary for Bina. */
    private fun seedLastMonth(bina: Employee, chen: Employee, dev: Employee) {
        val month = YearMonth.from(today()).minusMonths(1)
        val hq = branches.getValue(1)
        for (e in listOf(bina, chen)) {
            for (d in 1..month.lengthOfMonth()) {
                val date = month.atDay(d)
                if (!plan(e, date).isDuty) continue
                val lateDay = d % 9 == (e.id % 9).toInt()
                val inTime = if (lateDay) LocalTime.of(9, 12) else LocalTime.of(8, 50).plusMinutes(d % 7L)
                val outTime = LocalTime.of(17, 0).plusMinutes((d * 3 % 25).toLong())
                for ((type, time) in listOf("IN" to inTime, "OUT" to outTime)) {
                    val p = Punch(nextId("punch"), e.id, date, date.atTime(time), type).apply {
                        clientPunchId = "seed-${e.id}-$date-$type"; ip = hq.networkIp; networkName = "${hq.name} primary"
                        latitude = 23.7808 + (d % 5) * 0.0001; longitude = 90.4152; gpsAccuracy = 12.0
                        deviceInfo = "Seeded phone"; scheduleId = e.scheduleId
                        capturedAt = at.atZone(zone).toInstant(); updatedAt = capturedAt
                    }
                    punches[p.id] = p
                }
                refreshDay(e, date)
                punchesOn(e.id, date).filter { it.status == LATE_ENTRY }.forEach {
                    it.lateReason = if (d % 2 == 0) "Traffic jam on the way" else "Bus was late"; it.lateReasonType = "TRAFFIC"
                    it.note = it.lateReason
                }
            }
        }
        val visitDay = (month.lengthOfMonth() downTo 1).map { month.atDay(it) }.first { plan(dev, it).isDuty }
        val visit = Punch(nextId("punch"), dev.id, visitDay, visitDay.atTime(14, 7), "IN").apply {
            clientPunchId = "seed-${dev.id}-$visitDay-IN"; ip = "192.0.2.55"; latitude = 23.8103; longitude = 90.4125
            address = "Client site, Road 11"; gpsAccuracy = 18.0; deviceInfo = "Seeded phone"; scheduleId = dev.scheduleId
            isOutside = true; outsideReason = "Class at a client site"; isApproved = false; verificationStatus = "PENDING_REVIEW"
            selfie = TINY_JPEG; selfieType = "image/jpeg"; selfieRequired = true
            challengeType = "BLINK"; challengePassed = true; faceConfidence = 0.93
            capturedAt = at.atZone(zone).toInstant(); updatedAt = capturedAt
        }
        punches[visit.id] = visit
        refreshDay(dev, visitDay)
        for ((d, count) in listOf(3 to 2, 10 to 1)) {
            ClassEntryRec(nextId("class"), chen.id, month.atDay(d), count, chen.perClassRate).apply {
                status = "APPROVED"; subject = "Spreadsheet basics"; submittedAt = month.atDay(d).atTime(18, 0).atZone(zone).toInstant()
                reviewedAt = submittedAt.plus(1, ChronoUnit.DAYS); adminNote = "Checked against the class log"
            }.also { classEntries[it.id] = it }
        }
        val salary = newSalary(bina, month, "ADMIN_FINAL_APPROVED")
        salary.adminApprovedAt = now(); salary.adminFinalApprovedAt = now()
        salary.history += SalaryHistory("GENERATED", "ADMIN", "Alex Morgan", "Seeded salary", now())
    }
}

/** A small grey JPEG, used where the seed needs a selfie. */
val TINY_JPEG: ByteArray by lazy {
    val image = java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB)
    for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, 0x808080)
    java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "jpg", it) }.toByteArray()
}

fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
