/*
 * Drives the kiosk screen end to end against the test backend as a signed-in admin, in a
 * tablet-sized Robolectric activity. setUp starts the server, signs in and builds one
 * KioskViewModel. Its repositories share RetrofitClient.apiService, and its PreferenceManager
 * holds the kiosk state that the tests assert on. Each test either walks the setup screen
 * (startKiosk) or starts the view model directly before composing (reopenActiveKiosk), then checks
 * both the UI and the server's store. The punch test also fakes location, text-to-speech and the
 * selfie proof so that a kiosk punch reaches the server.
 */
package com.brivedex.Attendance.ui.kiosk

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.brivedex.Attendance.data.local.PreferenceManager
import com.brivedex.Attendance.data.model.BranchOption
import com.brivedex.Attendance.data.remote.RetrofitClient
import com.brivedex.Attendance.data.repository.EmployeeRepository
import com.brivedex.Attendance.data.repository.KioskRepository
import com.brivedex.Attendance.testing.TestBackend
import com.brivedex.Attendance.ui.attendance.OutsidePunchProof
import com.brivedex.Attendance.ui.theme.AttendanceTheme
import com.brivedex.Attendance.utils.NetworkUtils
import java.time.Instant
import java.util.Base64
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import stubs.server.Punch
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h1280dp") // a tablet, as kiosks are
class KioskScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var server: StubServer
    private lateinit var activity: ComponentActivity
    private lateinit var prefs: PreferenceManager
    private lateinit var vm: KioskViewModel
    /**
     * Set only by KioskScreen's exit callback, so it records whether a correct PIN left kiosk
     * mode.
     */
    private var left = false

    @Before fun setUp() {
        server = TestBackend.start()
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        prefs = TestBackend.signIn(activity, TestBackend.ADMIN_EMAIL, TestBackend.ADMIN_PASSWORD)
        // Built once per test and passed to every composition, so state set through vm.start
        // before show() is what the screen first renders.
        vm = KioskViewModel(KioskRepository(RetrofitClient.apiService), EmployeeRepository(RetrofitClient.apiService), prefs)
    }

    /**
     * Stops the backend after each test, since setUp starts a fresh one.
     */
    @After fun tearDown() = TestBackend.stop()

    private fun show() = activity.setContent { AttendanceTheme(false) { KioskScreen(vm) { left = true } } }
    /**
     * Polls the semantics tree for up to 10 s until some node contains the text, so content loaded
     * from the network is there before assertions run.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
    /**
     * Matches an editable node whose text or label contains the string. "PIN (4" is a prefix of
     * the first PIN field's label and is not contained in "Confirm PIN" or "Exit PIN".
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label, substring = true))

    /** The admin picks Head Office and sets the exit PIN 2468 on the setup screen. */
    private fun startKiosk() {
        show()
        // North Branch appearing means the branch list has loaded, so Head Office can be clicked.
        waitFor("North Branch")
        compose.onNodeWithText("Head Office").performClick()
        field("PIN (4").performTextInput("2468")
        field("Confirm PIN").performTextInput("2468")
        compose.onNodeWithText("Start Kiosk").performClick()
        // Bina Das is listed once the kiosk has switched to its employee list.
        waitFor("Bina Das")
    }

    /** Kiosk mode left active for Head Office, as the app finds it when it opens the kiosk again. */
    private fun reopenActiveKiosk() {
        // Skips the setup form: the view model is put into Head Office (branch 1) with PIN 2468
        // before the screen is composed.
        vm.start(BranchOption(1, "Head Office"), "2468")
        show()
        waitFor("Bina Das")
    }

    private fun tryExit(pin: String) {
        compose.onNodeWithContentDescription("Exit kiosk").performClick()
        field("Exit PIN").performTextInput(pin)
        compose.onNodeWithText("Exit").performClick()
    }

    @Test fun adminOpensKioskForABranch() {
        startKiosk()
        assertTrue(prefs.kioskActive)
        // The chosen branch must be saved as id 1 together with its name.
        assertEquals(1 to "Head Office", prefs.kioskBranchId to prefs.kioskBranchName)
        compose.onNodeWithText("Head Office").assertExists()
        // Eva Stone is expected only outside Head Office, so her absence shows that the list is
        // limited to the branch.
        assertTrue(compose.onAllNodesWithText("Eva Stone").fetchSemanticsNodes().isEmpty())
    }

    @Test fun listsTheBranchEmployeesWithTheirLastEntry() {
        // Seeds an IN punch at 08:55 today for employee 102 directly in the store, before the
        // screen loads it.
        server.store.apply { Punch(nextId("punch"), 102, today(), today().atTime(8, 55), "IN").also { punches[it.id] = it } }
        reopenActiveKiosk()
        waitFor("Chen Li")
        // The last entry is shown with seconds, so 08:55 reads as 08:55:00.
        compose.onNodeWithText("Last: IN 08:55:00").assertExists()
        compose.onNodeWithText("Alex Morgan").assertExists()
    }

    @Test fun employeePunchesInWithSpokenAndWrittenResult() {
        // Lets the shadow TTS engine accept US English, so speaking the result can succeed.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        // This kiosk is off the office network, so the server takes its punch only with the device's location.
        server.store.branches.getValue(1).networkIp = "203.0.113.7"
        // Coarse location is granted and a network fix is simulated, so the punch can carry
        // latitude 23.8103 to the server.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 23.8103; longitude = 90.4125; time = System.currentTimeMillis() })
        reopenActiveKiosk()
        // The init listener is called by hand with SUCCESS, so the screen treats its engine as
        // ready before the punch is made.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        val voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        compose.onNodeWithText("Bina Das").performClick()
        compose.onNodeWithText("Punch IN").assertExists()
        compose.mainClock.autoAdvance = false // the challenge's guide animates without end
        compose.onNodeWithText("Yes, continue").performClick()
        // Robolectric has no camera, so the selfie dialog ends in its own error and makes no proof:
        // close it and hand on a proof as its callback does.
        compose.waitUntil(10_000) {
            // With autoAdvance off, each check moves the clock forward 100 ms itself; otherwise
            // the dialog would never reach its error.
            compose.mainClock.advanceTimeBy(100)
            compose.onAllNodesWithText("No available camera can be found", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("Close").performClick()
        compose.mainClock.autoAdvance = true
        // Read from the view model's list state, so the punch uses the same employee record that
        // the screen shows.
        val bina = vm.listState.value.employees.single { it.name == "Bina Das" }
        // A four-byte payload in Base64 with a passed SMILE challenge timestamped now, passed to
        // submitPunch just as the dialog's callback would pass it.
        val proof = OutsidePunchProof(Base64.getEncoder().encodeToString(byteArrayOf(-1, -40, -1, -39)),
            selfieChallengeType = "SMILE", selfieChallengePassed = true, selfieChallengePassedAtUtc = Instant.now().toString())
        // Runs on idle so the submit starts after the closed dialog has settled; the wifi identity
        // is the device's own.
        compose.runOnIdle { vm.submitPunch(bina, proof, NetworkUtils.getWifiIdentity(activity)) }
        waitFor("IN recorded at")
        // single fails unless exactly one kiosk punch exists for employee 101, so a duplicate
        // punch also fails the test.
        val punch = server.store.punches.values.single { it.employeeId == 101L && it.isKiosk }
        // The latitude matching the simulated fix shows that the device location reached the
        // server.
        assertEquals(listOf("IN", "SMILE", 23.8103), listOf(punch.entryType, punch.challengeType, punch.latitude))
        assertTrue(voice.lastSpokenText!!.startsWith("Bina Das. IN recorded at"))
        compose.onNodeWithText("OK").performClick()
        // After OK, the list row must reflect the new punch.
        waitFor("Last: IN")
    }

    @Test fun exitPinLeavesKioskMode() {
        startKiosk()
        // 2468 is the PIN set in startKiosk.
        tryExit("2468")
        assertTrue(left)
        assertFalse(prefs.kioskActive)
    }

    @Test fun wrongExitPinKeepsTheKioskOpen() {
        startKiosk()
        // 1357 differs from the 2468 set in startKiosk.
        tryExit("1357")
        compose.onNodeWithText("Wrong PIN").assertExists()
        assertFalse(left)
        assertTrue(prefs.kioskActive)
    }
}
