/*
 * Drives AttendanceScreen inside a Robolectric ComponentActivity against TestBackend's StubServer,
 * and checks what is shown as well as what lands in server.store. setUp starts the server, builds
 * the activity, signs in and opens an in-memory Room database. tearDown closes the database and
 * then stops the backend. Each test calls show, which builds a fresh AttendanceViewModel and sets
 * the content, then swipes or taps, then waits with waitFor, which polls the semantics tree for
 * text. The tests cover office and outside punches, a repeat punch, late reasons, month history
 * online and offline, opening a selfie and requesting a time fix.
 */
package com.brivedex.Attendance.ui.attendance

import android.Manifest
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.room.Room
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.local.room.AttendanceDatabase
import com.brivedex.Attendance.data.model.AttendanceGroupModel
import com.brivedex.Attendance.data.model.AttendanceRecordModel
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.AttendanceRepository
import com.brivedex.Attendance.testing.TestBackend
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import com.brivedex.Attendance.util.LiveLocationState
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.util.Locale
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.Punch
import stubs.server.StubServer
import stubs.server.TINY_JPEG
import stubs.server.monthGroups

/** The attendance screen as MainScreen shows it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AttendanceScreenTest {
    /**
     * An empty rule, because the content is set on the activity built in setUp and not on one the
     * rule creates.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer
    private lateinit var db: AttendanceDatabase
    private lateinit var activity: ComponentActivity
    private lateinit var prefs: PreferenceManager
    private lateinit var vm: AttendanceViewModel
    /**
     * Employee 101's record in the current server's store, read again on each access.
     */
    private val bina get() = server.store.employees.getValue(101)

    /**
     * The prefs returned by signIn are shared by every view model that show builds in the test.
     */
    @Before fun setUp() {
        server = TestBackend.start()
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        prefs = TestBackend.signIn(activity)
        db = Room.inMemoryDatabaseBuilder(activity, AttendanceDatabase::class.java).build()
    }

    @After fun tearDown() {
        db.close()
        TestBackend.stop()
    }

    /** MainActivity's office path: the network was verified, so the punch carries no location. */
    private fun officePunch(vm: AttendanceViewModel) = vm.punchAttendance(null, null, "127.0.0.1", deviceInfo = "Verified office network")

    /**
     * Each call builds a new view model, so a second call starts with no state in memory and only
     * the Room database carried over. onPunch defaults to the office path and can be swapped for a
     * test's own flow.
     */
    private fun show(showHistory: Boolean = false, onPunch: (AttendanceViewModel) -> Unit = ::officePunch) {
        // The repository's DAOs come from the in-memory database, so history loaded online is
        // still there after the backend stops.
        vm = AttendanceViewModel(prefs, AttendanceRepository(RetrofitClient.apiService, db.attendanceDao(), db.pendingPunchDao(), db.pendingLateReasonDao()) {})
        val location = LiveLocationState(isGpsEnabled = true, latitude = 23.8103, longitude = 90.4125, address = "Road 11")
        activity.setContent {
            AttendanceTheme(isDark = false) {
                // A swipe on the screen calls onPunch with this test's view model. The location
                // passed in has GPS on and fixed coordinates, which the outside test expects back
                // on the stored punch.
                AttendanceScreen(vm, "127.0.0.1", "127.0.0.1", { onPunch(vm) }, {}, showHistory, location, {}, {}, {})
            }
        }
    }

    /**
     * Polls for up to 10 seconds for any node whose text contains text. When the test has stopped
     * auto-advance, each poll moves the clock on 100 ms so delayed or animated content still
     * appears.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        if (!compose.mainClock.autoAdvance) compose.mainClock.advanceTimeBy(100)
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * The hint text is the swipe target: right to punch IN, left to punch OUT.
     */
    private fun swipe(inward: Boolean) = compose.onNodeWithText(if (inward) "Swipe right to punch IN" else "Swipe left to punch OUT")
        .performTouchInput { if (inward) swipeRight() else swipeLeft() }
    /**
     * Today's punches by employee 101 in the server store, sorted by id so the IN/OUT assertion
     * sees a stable order.
     */
    private fun todays() = server.store.punches.values.filter { it.employeeId == 101L && it.date == LocalDate.now() }.sortedBy { it.id }
    /**
     * Goes back one month and waits for its "MMMM yyyy" heading in the default locale.
     * java.sql.Date.valueOf turns the LocalDate into a Date that SimpleDateFormat can format.
     */
    private fun lastMonth() {
        compose.onNodeWithContentDescription("Previous month").performClick()
        waitFor(SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(java.sql.Date.valueOf(LocalDate.now().minusMonths(1))))
    }

    @Test fun officePunchIsRecordedAndALateOneAsksForAReason() {
        // No weekly off and no holidays, so today counts as a working day whatever date the test
        // runs on.
        bina.weeklyOff = -1
        server.store.holidays.clear()
        // The start time is 30 minutes before now. If that wraps past midnight, say at 00:10 where
        // 23:40 is not before now, LocalTime.MIN is used, so the punch is still 10 minutes late.
        server.store.schedules.getValue(bina.scheduleId).timeIn =
            LocalTime.now().minusMinutes(30).takeIf { it < LocalTime.now() } ?: LocalTime.MIN
        show()
        swipe(inward = true)
        waitFor("Punch IN recorded")
        waitFor("min late. Why?")
        waitFor("Swipe left to punch OUT")
        // Exactly one punch was stored, and it is the IN.
        assertEquals("IN", todays().single().entryType)
    }

    @Test fun outsidePunchSendsSelfieAndLocationAndAwaitsApproval() {
        // branches.getValue(1) throws if branch 1 is missing, so that branch must be in the seeded
        // store.
        server.store.branches.getValue(1).networkIp = "203.0.113.7" // this machine is now away from the office
        // With the camera permission granted, the selfie dialog goes on to bind the camera.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // The punch first asks for outside confirmation. The callback forwards every field of the
        // proof to punchAttendance, with the same coordinates and address that show passed to the
        // screen.
        show { vm ->
            vm.requestOutsidePunchConfirmation { proof ->
                vm.punchAttendance(
                    23.8103, 90.4125, "127.0.0.1", "Road 11", isOutsideOfficePunch = true,
                    selfieBase64 = proof.selfieBase64, selfieContentType = proof.selfieContentType, outsideOfficeReason = proof.reason,
                    selfieChallengeType = proof.selfieChallengeType, selfieChallengePassed = proof.selfieChallengePassed,
                    selfieChallengePassedAtUtc = proof.selfieChallengePassedAtUtc, selfieFaceConfidence = proof.selfieFaceConfidence,
                )
            }
        }
        swipe(inward = true)
        waitFor("Selfie Verification Required")
        compose.onNode(hasSetTextAction() and hasText("Reason (optional)")).performTextInput("Client visit")
        compose.mainClock.autoAdvance = false // the challenge's guide animates without end
        // Next leads from the reason step into the selfie challenge.
        compose.onNodeWithText("Next").performClick()
        // Robolectric's camera service has no camera, so binding fails into the dialog's own camera error.
        waitFor("No available camera can be found")
        // What the dialog hands over once a challenge has passed.
        vm.confirmOutsidePunch(OutsidePunchProof(Base64.encodeToString(TINY_JPEG, Base64.NO_WRAP), reason = "Client visit",
            selfieChallengeType = "SMILE", selfieChallengePassed = true, selfieFaceConfidence = 0.9))
        // confirmOutsidePunch, called above with a ready proof, runs the callback set up in show.
        // Auto-advance is turned back on so the result renders without waitFor moving the clock.
        compose.mainClock.autoAdvance = true
        waitFor("Waiting for admin approval.")
        val punch = todays().single()
        // The stored punch keeps the outside flag, reason, latitude and challenge type as they
        // were sent.
        assertEquals(listOf(true, "Client visit", 23.8103, "SMILE"), listOf(punch.isOutside, punch.outsideReason, punch.latitude, punch.challengeType))
        // The server's selfie bytes equal the JPEG before Base64 NO_WRAP encoding, so the image
        // survives the round trip.
        assertArrayEquals(TINY_JPEG, punch.selfie)
    }

    @Test fun repeatPunchIsSentOnlyAfterConfirmation() {
        show()
        swipe(inward = true)
        waitFor("Punch IN recorded")
        waitFor("Swipe left to punch OUT")
        // A second swipe on the same day first asks for confirmation and sends nothing.
        swipe(inward = false)
        waitFor("Your punch is already saved")
        // Still one punch on the server while the confirmation is shown.
        assertEquals(1, todays().size)
        // Only Submit Punch sends the OUT.
        compose.onNodeWithText("Submit Punch").performClick()
        waitFor("Punch OUT recorded")
        assertEquals(listOf("IN", "OUT"), todays().map { it.entryType })
    }

    @Test fun lateReasonStaysPendingUntilSent() {
        // The late IN is put straight into the store, so the screen learns of it only by loading
        // today's punches.
        val late = Punch(server.store.nextId("punch"), 101, LocalDate.now(), LocalDate.now().atTime(9, 25), "IN").apply {
            clientPunchId = "late-today"; status = "LATE ENTRY"; lateByMinutes = 25
        }
        // The store keeps this very object, so the server's later update to it can be read from
        // late.
        server.store.punches[late.id] = late
        show()
        waitFor("You were 25 min late. Why?")
        compose.onNode(hasSetTextAction() and hasText("Reason")).performTextInput("traffic")
        // Typing a word brings up a suggestion containing it; picking the suggestion sets the full
        // reason.
        waitFor("Traffic jam on the way")
        compose.onNodeWithText("Traffic jam on the way").performScrollTo().performClick()
        compose.onNodeWithText("Done").performScrollTo().performClick()
        // The prompt goes away once the reason has been sent.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("min late. Why?", substring = true).fetchSemanticsNodes().isEmpty() }
        assertEquals("Traffic jam on the way", late.lateReason)
    }

    @Test fun historySwitchesMonthShowsTotalsAndKeepsThemOffline() {
        // The expected total and latest time pass through the same model display functions the
        // screen uses, so the test fixes no format of its own. The total comes from the first
        // group of last month.
        val month = server.store.monthGroups(bina, YearMonth.now().minusMonths(1))
        val worked = AttendanceGroupModel(totalWorkedDurationAllapi = month.first()["totalWorkedDurationAllapi"]!!.jsonPrimitive.content)
            .getTotalWorkedDurationAllDisplay()
        // The latest punch of last month, with its time formatted by
        // AttendanceRecordModel.timeinDisplay.
        val latest = server.store.punches.values.filter { it.employeeId == 101L && YearMonth.from(it.date) == YearMonth.now().minusMonths(1) }
            .maxBy { it.at }.let { AttendanceRecordModel(timeinF = it.at.toLocalTime().toString()).timeinDisplay }
        show(showHistory = true)
        lastMonth()
        waitFor(worked)
        waitFor(latest)
        // With the backend stopped, the second show can only draw last month from what the first
        // pass saved in Room.
        TestBackend.stop()
        show(showHistory = true)
        lastMonth()
        waitFor(worked)
        waitFor(latest)
    }

    @Test fun punchSelfieOpensFromItsDay() {
        // Signs in as another account before show, so the view model works with that user's prefs.
        prefs = TestBackend.signIn(activity, "dev@example.com")
        show(showHistory = true)
        lastMonth()
        waitFor("Selfie")
        compose.onNodeWithText("Selfie").performClick()
        // The selfie counts as open once an image described as "Attendance selfie" appears.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Attendance selfie").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun timeFixIsRequestedFromADaysCard() {
        show(showHistory = true)
        lastMonth()
        waitFor("Fix")
        // Several days can offer Fix, and the first one is used.
        compose.onAllNodesWithText("Fix").onFirst().performScrollTo().performClick()
        compose.onNode(hasSetTextAction() and hasText("Reason")).performTextInput("Forgot to punch at the gate")
        compose.onNodeWithText("Send to Example Co").performScrollTo().performClick()
        waitFor("Request submitted")
        compose.onNodeWithText("Done").performClick()
        waitFor("Time fix awaiting approval")
        // single fails unless exactly one record is PENDING, so one request was made and no more.
        val requested = server.store.punches.values.single { it.requestStatus == "PENDING" }
        assertEquals(listOf(101L, "TIME_FIX", "Forgot to punch at the gate"), listOf(requested.employeeId, requested.requestType, requested.requestNote))
    }
}
