/*
 * Runs a live selfie liveness check in a full-screen dialog and turns the result into an
 * OutsidePunchProof. The dialog binds the front camera's preview, still capture and frame
 * analysis, then sends each analysis frame through ML Kit face detection and a
 * LiveSelfieChallengeTracker. When the tracker reports a pass, one still is captured to a cache
 * file and handed on for proof building. Atomic flags shared between the analyzer and the main
 * thread allow one frame in detection and one capture at a time. A stalled challenge is swapped
 * for another from the pool. The remaining helpers check a still image for the challenge, decode
 * it with EXIF rotation and compress it to JPEG under a size cap.
 */
package com.brivedex.Attendance.ui.attendance

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.util.Base64
import android.util.Size
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.CenterFocusStrong
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FaceRetouchingNatural
import androidx.compose.material.icons.filled.KeyboardDoubleArrowLeft
import androidx.compose.material.icons.filled.KeyboardDoubleArrowRight
import androidx.compose.material.icons.filled.SentimentVerySatisfied
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.brivedex.Attendance.ui.components.AppLanguage
import com.brivedex.Attendance.ui.theme.brandBlue
import com.brivedex.Attendance.ui.theme.brandOrange
import com.brivedex.Attendance.ui.theme.statusAbsent
import com.brivedex.Attendance.ui.theme.statusPresent
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Instant
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Time a challenge may run before it is swapped for another one from the pool, measured after the
 * 600 ms opening delay.
 */
private const val CHALLENGE_SWITCH_AFTER_MS = 10_000L
/**
 * Upper byte limit for the uploaded JPEG; compressForSelfieUpload throws if no attempt fits under
 * it.
 */
private const val SELFIE_HARD_MAX_BYTES = 512_000
/**
 * JPEG quality used by the camera capture and by the first compression attempt.
 */
private const val SELFIE_JPEG_QUALITY_HIGH = 82
/**
 * Long side of the capture target resolution (1080 x 1440) and of the first compression attempt.
 */
private const val SELFIE_MAX_LONG_SIDE = 1440
/**
 * Byte size at which compression stops early; a result between this and the hard maximum is kept
 * only as a fallback.
 */
private const val SELFIE_TARGET_MAX_BYTES = 358_400
/**
 * Long side used when decoding a stored selfie for verification, so face detection runs on at most
 * about 1600 px.
 */
private const val SELFIE_VERIFY_LONG_SIDE = 1600

/**
 * Smaller challenge pool that leaves out BLINK; callers can pass it as challengePool or to
 * randomSelfieChallenge.
 */
val KIOSK_SELFIE_CHALLENGES: List<SelfieChallengeType> = listOf(
    SelfieChallengeType.SMILE,
    SelfieChallengeType.TURN_HEAD_LEFT,
    SelfieChallengeType.TURN_HEAD_RIGHT,
)

/**
 * Picks one challenge at random; Kotlin's List.random throws NoSuchElementException if the pool is
 * empty.
 */
fun randomSelfieChallenge(
    pool: List<SelfieChallengeType> = SelfieChallengeType.entries,
): SelfieChallengeType = pool.random()

/**
 * Drives the whole live check: the effects below own the voice guide, the face detector, the
 * analysis thread and the camera binding, and each one releases its resource when the dialog
 * leaves composition.
 */
@Composable
fun LiveSelfieChallengeDialog(
    challenge: SelfieChallengeType,
    reasonProvider: () -> String,
    onProofReady: (OutsidePunchProof) -> Unit,
    onError: (String) -> Unit,
    onProcessingChanged: (Boolean) -> Unit,
    onDismiss: () -> Unit,
    challengePool: List<SelfieChallengeType> = SelfieChallengeType.entries,
    headline: String? = null,
    language: AppLanguage = AppLanguage.BANGLA,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // Camera callbacks and every UI state write from the analyzer are posted here, so Compose
    // state changes on the main thread.
    val mainExecutor = remember(context) { ContextCompat.getMainExecutor(context) }
    // A single thread keeps analyzer calls in order; it is shut down together with the detector
    // below.
    val analysisExecutor = remember { Executors.newSingleThreadExecutor() }
    // Set once the camera is bound and cleared on dispose, so a passing frame that arrives after
    // teardown finds null and reports an error instead of capturing.
    val imageCapture = remember { AtomicReference<ImageCapture?>(null) }
    // True while a frame is inside ML Kit; frames that arrive meanwhile are closed and skipped.
    val frameInFlight = remember { AtomicBoolean(false) }
    // Latched true when a capture begins so that later passing frames cannot start a second one;
    // reset only when the capture fails.
    val captureStarted = remember { AtomicBoolean(false) }
    // Tracker + challenge are read from the frame-processing thread, so keep
    // them behind references (and out of Compose restart dependencies) to
    // avoid closing over stale values in the camera setup effect.
    val challengeRef = remember { AtomicReference(challenge) }
    // Swapped for a fresh tracker when the challenge changes, so progress from the old challenge
    // does not carry over.
    val trackerRef = remember { AtomicReference(LiveSelfieChallengeTracker(challenge)) }
    // Compose-visible copy of the challenge; it keys the timeout effect and drives the overlay's
    // title and guide.
    var activeChallenge by remember { mutableStateOf(challenge) }
    var previewView by remember { mutableStateOf<PreviewView?>(null) }
    // Latest tracker output, seeded with the starting instruction so the bottom card has text
    // before the first frame is analyzed.
    var frameState by remember {
        mutableStateOf(LiveSelfieFrameState(challenge.instruction, challenge.instructionEn))
    }
    var cameraError by remember { mutableStateOf<String?>(null) }
    var isProcessing by remember { mutableStateOf(false) }
    // The voice starts on; the speaker button toggles it unless the guide reports a missing voice.
    var voiceEnabled by remember { mutableStateOf(true) }
    // Recreated when the language changes, so speech uses the matching voice.
    val voiceGuide = remember(language) { SelfieVoiceGuide(context, language) }
    // Each guide is released when a new language replaces it or the dialog closes.
    DisposableEffect(voiceGuide) { onDispose { voiceGuide.shutdown() } }
    // Fast mode with classification enabled yields smile and eye-open probabilities for live
    // frames; faces narrower than 0.16 of the image width are ignored.
    val faceDetector = remember {
        FaceDetection.getClient(
            FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .setMinFaceSize(0.16f)
                .build()
        )
    }
    // Closing the detector and stopping the thread together ensures neither outlives the dialog.
    DisposableEffect(faceDetector, analysisExecutor) {
        onDispose {
            faceDetector.close()
            analysisExecutor.shutdown()
        }
    }

    // Speak the opening instruction once the dialog settles.
    LaunchedEffect(activeChallenge) {
        // Short pause so the first spoken instruction is not cut off while the dialog appears.
        delay(600)
        // Speaks the challenge's action line once per challenge, because the effect restarts
        // whenever activeChallenge changes.
        if (voiceEnabled) voiceGuide.speak(activeChallenge.actionVoiceFor(language))
        // If the challenge is not completed within CHALLENGE_SWITCH_AFTER_MS,
        // switch to a different one from the pool.
        val alternatives = challengePool.filter { it != activeChallenge }
        // With a single-item pool there is nothing to switch to, so the challenge runs with no
        // time limit.
        if (alternatives.isEmpty()) return@LaunchedEffect
        // Example: the switch check happens 10.6 s after the challenge appears, and with all three
        // extensions used it happens at 16.6 s at the latest.
        delay(CHALLENGE_SWITCH_AFTER_MS)
        // Give up to three extra 2 s windows while progress is at least 50%.
        var extensions = 0
        // frameState is reread after each delay, so the loop stops as soon as progress drops below
        // half or the challenge passes.
        while (frameState.progress >= 0.5f && !frameState.passed && extensions < 3) {
            delay(2000)
            extensions++
        }
        // A challenge that has passed, or a capture already under way, must not be replaced while
        // it finishes.
        if (frameState.passed || captureStarted.get()) return@LaunchedEffect
        val next = alternatives.random()
        // The tracker and the challenge are swapped before the state changes, so the next analyzed
        // frame already sees the new pair.
        trackerRef.set(LiveSelfieChallengeTracker(next))
        challengeRef.set(next)
        // The prefixed message stays until the new tracker reports its first frame state.
        frameState = LiveSelfieFrameState(
            "নতুন চ্যালেঞ্জ: " + next.instruction,
            "New challenge: " + next.instructionEn,
        )
        // Changing this restarts the effect, which speaks the new instruction and arms a fresh
        // timeout against the remaining alternatives.
        activeChallenge = next
    }
    // The spoken guidance follows whatever the tracker reports.
    val currentVoiceMessage = frameState.voiceFor(language)
    // Keyed on the message text, so a repeated identical message is not spoken again; turning
    // voice back on repeats the current message.
    LaunchedEffect(currentVoiceMessage, voiceEnabled) {
        // A null voice message means the tracker has nothing to say for this frame.
        val message = frameState.voiceFor(language) ?: return@LaunchedEffect
        if (voiceEnabled) voiceGuide.speak(message)
    }
    // Runs once the AndroidView factory has stored the PreviewView; before that the key is null
    // and nothing is bound.
    DisposableEffect(previewView, lifecycleOwner) {
        val view = previewView ?: return@DisposableEffect onDispose { }
        // The provider future completes asynchronously, and its listener runs on the main executor
        // because the binding calls below need the main thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        cameraProviderFuture.addListener({
            try {
                val cameraProvider = cameraProviderFuture.get()
                // Preview and analysis both ask for 4:3, matching the portrait capture target of
                // 1080 x 1440.
                val preview = Preview.Builder()
                    .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    .build()
                    .also { it.setSurfaceProvider(view.surfaceProvider) }
                // Minimum-latency mode shortens the gap between the passing frame and the saved
                // still.
                val capture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .setTargetResolution(Size(1080, SELFIE_MAX_LONG_SIDE))
                    .setJpegQuality(SELFIE_JPEG_QUALITY_HIGH)
                    .build()
                imageCapture.set(capture)
                // Keep-only-latest drops stale frames while the analyzer is busy, so tracking
                // follows the user's current pose.
                val analysis = ImageAnalysis.Builder()
                    .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                // Every frame goes through analyzeLiveSelfieFrame, which is responsible for
                // closing the ImageProxy on every path.
                analysis.setAnalyzer(analysisExecutor) { imageProxy ->
                    analyzeLiveSelfieFrame(
                        imageProxy = imageProxy,
                        detector = faceDetector,
                        trackerProvider = { trackerRef.get() },
                        frameInFlight = frameInFlight,
                        captureStarted = captureStarted,
                        imageCaptureRef = imageCapture,
                        context = context,
                        challengeProvider = { challengeRef.get() },
                        reasonProvider = reasonProvider,
                        scope = scope,
                        mainExecutor = mainExecutor,
                        onFrameState = {
                            frameState = it
                            // A frame read without error ends an earlier detection or capture error.
                            if (!it.isError) cameraError = null
                        },
                        onProcessingChanged = {
                            isProcessing = it
                            onProcessingChanged(it)
                        },
                        onProofReady = onProofReady,
                        onError = {
                            cameraError = it
                            onError(it)
                        },
                    )
                }
                // Clears any earlier binding from this or another screen before the three use
                // cases are bound together to the front camera.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(
                    lifecycleOwner,
                    CameraSelector.DEFAULT_FRONT_CAMERA,
                    preview,
                    capture,
                    analysis,
                )
                // A successful bind clears an error left by an earlier attempt.
                cameraError = null
            } catch (e: Exception) {
                // Binding failures surface both in the overlay and to the caller, with a fallback
                // text when the exception has no message.
                val message = e.message ?: "Could not start live selfie camera."
                cameraError = message
                onError(message)
            }
        }, mainExecutor)
        onDispose {
            // Clearing the capture reference and the in-flight flag first leaves nothing for a
            // late analyzer callback to act on.
            imageCapture.set(null)
            frameInFlight.set(false)
            // runCatching keeps disposal from throwing if the provider future itself failed.
            runCatching { cameraProviderFuture.get().unbindAll() }
        }
    }
    // Outside taps and back presses are ignored while a capture is being processed, so the proof
    // flow is not cut off halfway.
    Dialog(
        onDismissRequest = { if (!isProcessing) onDismiss() },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color.Black,
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                AndroidView(
                    factory = { ctx ->
                        PreviewView(ctx).apply {
                            // FILL_CENTER crops the preview to fill the screen behind the face
                            // oval.
                            scaleType = PreviewView.ScaleType.FILL_CENTER
                            // COMPATIBLE mode renders the preview through a TextureView, which
                            // composes reliably inside a Compose dialog.
                            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                            // Storing the view triggers the camera-binding effect above.
                            previewView = this
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
                // The overlay only renders state; all decisions stay in this function's effects
                // and the analyzer.
                LiveSelfieOverlay(
                    challenge = activeChallenge,
                    headline = headline,
                    message = frameState.message,
                    messageEn = frameState.messageEn,
                    progress = frameState.progress,
                    passed = frameState.passed,
                    isError = frameState.isError,
                    isCapturing = isProcessing,
                    cameraError = cameraError,
                    voiceEnabled = voiceEnabled,
                    language = language,
                    onVoiceClick = {
                        if (voiceGuide.voiceMissing) {
                            // When the selected language has no installed voice, the button
                            // explains this and opens the voice install screen instead of
                            // toggling.
                            Toast.makeText(
                                context,
                                language.pick(
                                    "এই ফোনে বাংলা voice নেই। Install স্ক্রিনে 'বাংলা' বেছে download করুন।",
                                    "This phone has no English voice. Download one on the next screen.",
                                ),
                                Toast.LENGTH_LONG,
                            ).show()
                            BanglaVoice.openInstall(context)
                        } else {
                            // Turning voice off also stops any speech already in progress.
                            voiceEnabled = !voiceEnabled
                            if (!voiceEnabled) voiceGuide.stop()
                        }
                    },
                    onClose = onDismiss,
                )
            }
        }
    }
}

/**
 * Stateless overlay: the face oval, the animated guide, a top bar with the challenge text and
 * progress, and a bottom status card whose look is chosen from capture, error and pass flags.
 */
@Composable
fun LiveSelfieOverlay(
    challenge: SelfieChallengeType,
    headline: String?,
    message: String,
    messageEn: String,
    progress: Float,
    passed: Boolean,
    isError: Boolean,
    isCapturing: Boolean,
    cameraError: String?,
    voiceEnabled: Boolean,
    language: AppLanguage,
    onVoiceClick: () -> Unit,
    onClose: () -> Unit,
) {
    // In Bangla mode the English instruction and message are shown as smaller secondary lines.
    val isBn = language == AppLanguage.BANGLA
    Box(modifier = Modifier.fillMaxSize()) {
        // Oval guide for face placement; a large corner radius on a 0.78 aspect box gives a
        // rounded vertical shape that turns the pass colour once the check passes.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth(0.72f)
                .aspectRatio(0.78f)
                .border(
                    width = 2.dp,
                    color = if (passed) statusPresent else Color.White.copy(alpha = 0.7f),
                    shape = RoundedCornerShape(999.dp),
                ),
        )

        // Animated challenge guide — sits below the face oval.
        if (!passed) {
            // The animated cue is hidden once passed, so only the status card changes during
            // capture.
            ChallengeGuide(
                challenge = challenge,
                language = language,
                modifier = Modifier.fillMaxSize(),
            )
        }

        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.62f))
                .padding(horizontal = 16.dp, vertical = 14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Default.FaceRetouchingNatural,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = brandOrange,
                )
                Spacer(Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    if (headline != null) {
                        Text(
                            text = headline,
                            color = brandOrange,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                    }
                    Text(
                        text = challenge.titleFor(language),
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        text = challenge.instructionFor(language),
                        color = Color.White.copy(alpha = 0.86f),
                        fontSize = 14.sp,
                        lineHeight = 19.sp,
                    )
                    if (isBn) {
                        Text(
                            text = challenge.instructionEn,
                            color = Color.White.copy(alpha = 0.55f),
                            fontSize = 11.sp,
                            lineHeight = 14.sp,
                        )
                    }
                }
                IconButton(onClick = onVoiceClick) {
                    Icon(
                        imageVector = if (voiceEnabled) Icons.AutoMirrored.Filled.VolumeUp else Icons.AutoMirrored.Filled.VolumeOff,
                        contentDescription = if (voiceEnabled) "Mute voice" else "Unmute voice",
                        tint = Color.White,
                    )
                }
                // Close is disabled during capture, matching the dialog's dismiss guard.
                IconButton(onClick = onClose, enabled = !isCapturing) {
                    Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = Color.White)
                }
            }
            Spacer(Modifier.height(10.dp))
            // Progress is clamped, so out-of-range tracker values still draw a valid bar.
            LinearProgressIndicator(
                progress = { progress.coerceIn(0f, 1f) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .clip(RoundedCornerShape(999.dp)),
                color = if (passed) statusPresent else brandOrange,
                trackColor = Color.White.copy(alpha = 0.2f),
            )
        }
        // The border colour gives a camera error priority over a pass.
        Surface(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(18.dp),
            color = Color(0xFF07111F).copy(alpha = 0.88f),
            border = BorderStroke(
                1.dp,
                when {
                    cameraError != null -> statusAbsent.copy(alpha = 0.45f)
                    passed -> statusPresent.copy(alpha = 0.45f)
                    else -> Color.White.copy(alpha = 0.16f)
                },
            ),
        ) {
            Row(
                modifier = Modifier.padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(
                            when {
                                // Order matters: capturing wins over errors, and errors win over a
                                // pass, so a capture in progress always shows orange.
                                isCapturing -> brandOrange.copy(alpha = 0.18f)
                                cameraError != null || isError -> statusAbsent.copy(alpha = 0.18f)
                                passed -> statusPresent.copy(alpha = 0.18f)
                                else -> brandBlue.copy(alpha = 0.18f)
                            }
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon follows the same priority, except that a pass is checked before
                    // errors here.
                    when {
                        isCapturing -> CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = brandOrange,
                            strokeWidth = 2.dp,
                        )
                        passed -> Icon(
                            imageVector = Icons.Default.Verified,
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = statusPresent,
                        )
                        // Neutral focus icon only while there is no camera or frame error.
                        cameraError == null && !isError -> Icon(
                            imageVector = Icons.Default.CenterFocusStrong,
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = brandBlue,
                        )
                        else -> Icon(
                            imageVector = Icons.Default.Warning,
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = statusAbsent,
                        )
                    }
                }
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // The title uses capture, camera error and pass states, but not a frame-level
                    // isError, which shows only through the icon and the message text.
                    Text(
                        text = when {
                            isCapturing -> language.pick("ছবি তৈরি হচ্ছে…", "Creating verified selfie...")
                            cameraError != null -> language.pick("ক্যামেরায় সমস্যা", "Camera needs attention")
                            passed -> language.pick("যাচাই হয়েছে", "Verified")
                            else -> language.pick("লাইভ যাচাই", "Live check")
                        },
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    // A camera error replaces the tracker message entirely, and the English
                    // secondary line is then hidden.
                    Text(
                        text = cameraError ?: language.pick(message, messageEn),
                        color = Color.White.copy(alpha = 0.86f),
                        fontSize = 15.sp,
                        lineHeight = 20.sp,
                    )
                    if (cameraError == null && isBn) {
                        Text(
                            text = messageEn,
                            color = Color.White.copy(alpha = 0.5f),
                            fontSize = 11.sp,
                            lineHeight = 14.sp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Animated visual cue sitting just below the face oval so the user knows
 * exactly what to do. The cue pulses to draw attention.
 */
@Composable
private fun ChallengeGuide(
    challenge: SelfieChallengeType,
    language: AppLanguage,
    modifier: Modifier,
) {
    // pulse runs 0 to 1 over 800 ms and back, and every cue below is derived from it.
    val infinite = rememberInfiniteTransition(label = "challengeGuide")
    val pulse by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulse",
    )
    Box(modifier = modifier) {
        when (challenge) {
            // Both head-turn cues share one layout; the sign of the offset and which side carries
            // the arrow come from isLeft.
            SelfieChallengeType.TURN_HEAD_LEFT, SelfieChallengeType.TURN_HEAD_RIGHT -> {
                val isLeft = challenge == SelfieChallengeType.TURN_HEAD_LEFT
                // Example: at pulse 1 a left cue is shifted −18 dp and a right cue +18 dp, so the
                // pill swings toward the required turn.
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 150.dp)
                        .offset(
                            x = ((pulse * 18f) * (if (isLeft) -1 else 1)).dp,
                            y = 0.dp,
                        )
                        .clip(RoundedCornerShape(999.dp))
                        .background(Color.Black.copy(alpha = 0.55f))
                        .padding(horizontal = 12.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The arrow is placed on the outer side of the label in the direction of the
                    // turn.
                    if (isLeft) {
                        Icon(
                            imageVector = Icons.Default.KeyboardDoubleArrowLeft,
                            contentDescription = null,
                            modifier = Modifier.size(64.dp),
                            tint = brandOrange,
                        )
                    }
                    Text(
                        text = if (isLeft) language.pick("বাঁ দিকে", "Left") else language.pick("ডান দিকে", "Right"),
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.padding(horizontal = 6.dp),
                    )
                    if (!isLeft) {
                        Icon(
                            imageVector = Icons.Default.KeyboardDoubleArrowRight,
                            contentDescription = null,
                            modifier = Modifier.size(64.dp),
                            tint = brandOrange,
                        )
                    }
                }
            }
            SelfieChallengeType.SMILE -> {
                // Scale runs from 0.85 to 1.15 as pulse goes from 0 to 1, so the smile icon
                // breathes.
                Icon(
                    imageVector = Icons.Default.SentimentVerySatisfied,
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 150.dp)
                        .size(64.dp)
                        .scale(0.85f + pulse * 0.3f),
                    tint = brandOrange,
                )
            }
            SelfieChallengeType.BLINK -> {
                // The eye icon closes for the upper half of each pulse, giving about one simulated
                // blink per 1.6 s cycle.
                Icon(
                    imageVector = if (pulse > 0.5f) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 150.dp)
                        .size(64.dp)
                        .alpha(0.9f),
                    tint = brandOrange,
                )
            }
        }
    }
}

/**
 * Feeds one analysis frame through face detection and the tracker, and starts the still capture
 * when the tracker first reports a pass. It must close imageProxy on every path, or CameraX stops
 * delivering frames.
 */
@OptIn(ExperimentalGetImage::class)
private fun analyzeLiveSelfieFrame(
    imageProxy: ImageProxy,
    detector: com.google.mlkit.vision.face.FaceDetector,
    trackerProvider: () -> LiveSelfieChallengeTracker,
    frameInFlight: AtomicBoolean,
    captureStarted: AtomicBoolean,
    imageCaptureRef: AtomicReference<ImageCapture?>,
    context: Context,
    challengeProvider: () -> SelfieChallengeType,
    reasonProvider: () -> String,
    scope: CoroutineScope,
    mainExecutor: Executor,
    onFrameState: (LiveSelfieFrameState) -> Unit,
    onProcessingChanged: (Boolean) -> Unit,
    onProofReady: (OutsidePunchProof) -> Unit,
    onError: (String) -> Unit,
) {
    // Only one frame may be in detection at a time; a frame that loses the race is closed at once.
    if (!frameInFlight.compareAndSet(false, true)) {
        imageProxy.close()
        return
    }
    val mediaImage = imageProxy.image
    // With no backing image there is nothing to detect, so the flag is released here because the
    // completion listener below is never attached.
    if (mediaImage == null) {
        frameInFlight.set(false)
        imageProxy.close()
        return
    }
    // The rotation is passed to ML Kit so faces are detected upright whatever the sensor
    // orientation.
    val inputImage = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
    // Dimensions are read before the proxy is closed in the completion listener, since the tracker
    // needs them after detection finishes.
    val frameWidth = imageProxy.width
    val frameHeight = imageProxy.height
    detector.process(inputImage)
        .addOnSuccessListener { faces ->
            if (captureStarted.get()) return@addOnSuccessListener
            // The challenge is read before the tracker, so the capture records the challenge
            // current at this frame.
            val challenge = challengeProvider()
            val tracker = trackerProvider()
            val nextState = tracker.analyze(faces, frameWidth, frameHeight)
            mainExecutor.execute {
                onFrameState(nextState)
                // compareAndSet on the main thread lets exactly one passing frame start the
                // capture.
                if (nextState.passed && captureStarted.compareAndSet(false, true)) {
                    val capture = imageCaptureRef.get()
                    // The capture reference is null before binding or after teardown; the latch is
                    // released so a later passing frame can retry.
                    if (capture == null) {
                        onError("Camera capture is not ready. Please reopen live verification.")
                        onProcessingChanged(false)
                        captureStarted.set(false)
                    } else {
                        onProcessingChanged(true)
                        // The tracker's confidence is clamped to 0..1 before it is wrapped, so the
                        // proof never carries an out-of-range score.
                        captureVerifiedSelfie(
                            context = context,
                            imageCapture = capture,
                            challenge = challenge,
                            // The live gesture score is passed along so the
                            // captured JPEG is not re-detected.
                            result = SelfieChallengeResult(nextState.confidence.coerceIn(0.0, 1.0)),
                            reason = reasonProvider(),
                            scope = scope,
                            onProofReady = onProofReady,
                            onError = {
                                captureStarted.set(false)
                                onError(it)
                            },
                            onProcessingChanged = onProcessingChanged,
                        )
                    }
                }
            }
        }
        .addOnFailureListener { error ->
            val message = error.message ?: "Face detection failed. Try again in better light."
            // A detection failure is shown as an error frame state and also reported to the
            // caller.
            mainExecutor.execute {
                onFrameState(
                    LiveSelfieFrameState(
                        message,
                        message,
                        isError = true,
                    )
                )
                onError(message)
            }
        }
        .addOnCompleteListener {
            // Runs after success or failure, so the proxy is always closed and the next frame can
            // enter detection.
            imageProxy.close()
            frameInFlight.set(false)
        }
}

/**
 * Saves a full capture to a cache file, then builds the proof from it through saveVerifiedSelfie,
 * which deletes the file afterwards. Every exit calls onProcessingChanged(false).
 */
private fun captureVerifiedSelfie(
    context: Context,
    imageCapture: ImageCapture,
    challenge: SelfieChallengeType,
    result: SelfieChallengeResult,
    reason: String,
    scope: CoroutineScope,
    onProofReady: (OutsidePunchProof) -> Unit,
    onError: (String) -> Unit,
    onProcessingChanged: (Boolean) -> Unit,
) {
    // The still is written to a file rather than held in memory, so it can be decoded later by
    // URI.
    val selfieFile = createSelfieCaptureFile(context)
    val outputOptions = ImageCapture.OutputFileOptions.Builder(selfieFile).build()
    // Callbacks run on the main executor, matching the thread that started the capture.
    imageCapture.takePicture(
        outputOptions,
        ContextCompat.getMainExecutor(context),
        object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                // The scope belongs to the dialog's composition, so leaving the dialog cancels a
                // proof build still in progress.
                scope.launch {
                    saveVerifiedSelfie(context, selfieFile, reason, challenge, result, onProofReady, onError, onProcessingChanged)
                }
            }

            override fun onError(exception: ImageCaptureException) {
                // On failure the empty or partial file is removed and the busy state is cleared
                // before the error is reported.
                selfieFile.delete()
                onProcessingChanged(false)
                onError(exception.message ?: "Could not capture verified selfie. Please retry.")
            }
        },
    )
}

/**
 * Uses external cache when available and falls back to internal cache; the millisecond timestamp
 * keeps successive captures from reusing a name.
 */
private fun createSelfieCaptureFile(context: Context): File {
    val baseDir = context.externalCacheDir ?: context.cacheDir
    val dir = File(baseDir, "attendance_selfies").apply { mkdirs() }
    return File(dir, "outside_selfie_${System.currentTimeMillis()}.jpg")
}

/**
 * Builds a proof from a stored image on the IO dispatcher. A verifiedResult skips face detection,
 * while a null one runs the still-image check, which throws on failure.
 */
internal suspend fun createOutsidePunchProof(
    context: Context,
    uri: Uri,
    reason: String?,
    challenge: SelfieChallengeType,
    verifiedResult: SelfieChallengeResult? = null,
): OutsidePunchProof {
    return withContext(Dispatchers.IO) {
        // Decoding is capped at SELFIE_VERIFY_LONG_SIDE to limit memory before detection and
        // compression.
        val originalBitmap = decodeSelfieBitmap(context, uri, maxDecodeSide = SELFIE_VERIFY_LONG_SIDE)
        try {
            val result = verifiedResult ?: verifySelfieChallenge(originalBitmap, challenge)
            val bytes = compressForSelfieUpload(originalBitmap)
            // The proof carries the Base64 JPEG without line breaks, its MIME type, the trimmed
            // reason (null when blank), its byte count, the challenge code, a true flag, an
            // ISO-8601 timestamp and the confidence.
            OutsidePunchProof(
                Base64.encodeToString(bytes, Base64.NO_WRAP),
                "image/jpeg",
                reason?.trim()?.takeIf { it.isNotBlank() },
                bytes.size,
                challenge.code,
                true,
                Instant.now().toString(),
                result.confidence,
            )
        } finally {
            // The decoded bitmap is recycled even when verification or compression throws.
            originalBitmap.recycle()
        }
    }
}

/**
 * Stricter still-image check: accurate mode with landmarks, exactly one face, and a face at least
 * 0.16 of the image width. Every failure throws IllegalStateException with a retake hint.
 */
private fun verifySelfieChallenge(
    bitmap: Bitmap,
    challenge: SelfieChallengeType,
): SelfieChallengeResult {
    // A new detector per call, closed in finally whether detection succeeds or fails.
    val detector = FaceDetection.getClient(
        FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
            .setMinFaceSize(0.16f)
            .build()
    )
    val faces = try {
        // Tasks.await blocks the calling thread, which is why this runs under Dispatchers.IO.
        Tasks.await(detector.process(InputImage.fromBitmap(bitmap, 0)))
    } catch (error: Exception) {
        throw IllegalStateException(
            "Face detection failed: ${error.message ?: "please retake the selfie in better light."}"
        )
    } finally {
        detector.close()
    }
    if (faces.isEmpty()) {
        throw IllegalStateException("No face detected. Retake the selfie with your face clearly visible.")
    }
    if (faces.size > 1) {
        throw IllegalStateException("Multiple faces detected. Retake the selfie with only your face in frame.")
    }
    val face = faces.first()
    val faceBox = face.boundingBox
    // Example: a 300 px wide face box on a 1200 px wide bitmap gives 0.25 and passes, while 150 px
    // gives 0.125 and is rejected; the coercions guard against a negative width and division by
    // zero.
    val faceWidthRatio = faceBox.width().coerceAtLeast(0).toFloat() / bitmap.width.coerceAtLeast(1)
    if (faceWidthRatio < 0.16f) {
        throw IllegalStateException("Face is too small in the selfie. Move closer and retake.")
    }

    return evaluateChallenge(face, challenge)
}

private fun evaluateChallenge(
    face: Face,
    challenge: SelfieChallengeType,
): SelfieChallengeResult {
    // headEulerAngleY is the head's yaw; left turns are checked as negative and right turns as
    // positive.
    val yaw = face.headEulerAngleY
    return when (challenge) {
        SelfieChallengeType.TURN_HEAD_LEFT -> {
            // Example: yaw −20 passes with confidence 20/35 ≈ 0.57, yaw −40 is clamped to 1.0, and
            // yaw −10 is rejected.
            if (yaw > -16f) {
                throw IllegalStateException("Head turn left was not clear enough. Turn left and retake.")
            }
            SelfieChallengeResult((kotlin.math.abs(yaw) / 35f).coerceIn(0f, 1f).toDouble())
        }
        SelfieChallengeType.TURN_HEAD_RIGHT -> {
            if (yaw < 16f) {
                throw IllegalStateException("Head turn right was not clear enough. Turn right and retake.")
            }
            SelfieChallengeResult((kotlin.math.abs(yaw) / 35f).coerceIn(0f, 1f).toDouble())
        }
        SelfieChallengeType.SMILE -> {
            // Smile and blink require a roughly frontal face, within 18 degrees of yaw either way.
            if (kotlin.math.abs(yaw) > 18f) {
                throw IllegalStateException("Keep your face straight for the smile challenge.")
            }
            // The smile probability is null when classification did not run on this face, which is
            // treated as a failure.
            val smiling = face.smilingProbability
                ?: throw IllegalStateException("Could not read smile confidence. Retake in better light.")
            // Below 0.65 is rejected; at or above it, the probability itself becomes the
            // confidence.
            if (smiling < 0.65f) {
                throw IllegalStateException("Smile was not clear enough. Smile and retake the selfie.")
            }
            SelfieChallengeResult(smiling.toDouble())
        }
        SelfieChallengeType.BLINK -> {
            if (kotlin.math.abs(yaw) > 18f) {
                throw IllegalStateException("Keep your face straight for the blink challenge.")
            }
            val leftEye = face.leftEyeOpenProbability
                ?: throw IllegalStateException("Could not read left eye confidence. Retake in better light.")
            val rightEye = face.rightEyeOpenProbability
                ?: throw IllegalStateException("Could not read right eye confidence. Retake in better light.")
            // Both eyes must read 0.35 or less as open; one open eye fails the blink.
            if (leftEye > 0.35f || rightEye > 0.35f) {
                throw IllegalStateException("Blink was not detected. Close both eyes and retake the selfie.")
            }
            // Example: eye-open readings of 0.1 and 0.2 give ((0.9 + 0.8) / 2) = 0.85.
            SelfieChallengeResult((((1f - leftEye) + (1f - rightEye)) / 2f).toDouble())
        }
    }
}

/**
 * Decodes a content URI in three reads of the stream: bounds only, a downsampled decode, then EXIF
 * orientation, rotating the pixels when needed.
 */
private fun decodeSelfieBitmap(
    context: Context,
    uri: Uri,
    maxDecodeSide: Int = 2600,
): Bitmap {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    context.contentResolver.openInputStream(uri)?.use { input ->
        BitmapFactory.decodeStream(input, null, bounds)
    }
    // Non-positive bounds mean the stream was missing or not a decodable image.
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
        throw IllegalStateException("Could not read selfie image. Please retake the photo.")
    }
    val longSide = maxOf(bounds.outWidth, bounds.outHeight)
    var sampleSize = 1
    // Example: a 4000 px long side with a 1600 limit goes 4000 → 2000 → 1000, giving sampleSize 4;
    // doubling keeps the value a power of two.
    while (longSide / sampleSize > maxDecodeSide) sampleSize *= 2
    val decodeOptions = BitmapFactory.Options().apply {
        inSampleSize = sampleSize
        inPreferredConfig = Bitmap.Config.ARGB_8888
    }
    val bitmap = context.contentResolver.openInputStream(uri)?.use { input ->
        BitmapFactory.decodeStream(input, null, decodeOptions)
    } ?: throw IllegalStateException("Could not load selfie image. Please retake the photo.")
    // An unreadable EXIF block or stream falls back to normal orientation instead of failing the
    // decode.
    val orientation = runCatching {
        context.contentResolver.openInputStream(uri)?.use { exifInput ->
            ExifInterface(exifInput).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL,
            )
        } ?: ExifInterface.ORIENTATION_NORMAL
    }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
    // Only the three pure rotations are handled; other orientation values, such as mirrored ones,
    // leave the image unrotated.
    val degrees = when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> 0f
    }
    if (degrees == 0f) return bitmap
    val matrix = Matrix().apply { postRotate(degrees) }
    // The source is recycled only when createBitmap returned a new object, so the returned bitmap
    // is never recycled.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        .also { if (it !== bitmap) bitmap.recycle() }
}

/**
 * In-memory counterpart of decodeSelfieBitmap, without downsampling; it returns null instead of
 * throwing when the bytes do not decode.
 */
fun decodeSelfieBytes(bytes: ByteArray): Bitmap? {
    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
    val orientation = runCatching {
        ExifInterface(bytes.inputStream()).getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL,
        )
    }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
    val degrees = when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> 0f
    }
    if (degrees == 0f) return bitmap
    val matrix = Matrix().apply { postRotate(degrees) }
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        .also { if (it !== bitmap) bitmap.recycle() }
}

private fun compressForSelfieUpload(bitmap: Bitmap): ByteArray {
    // Each attempt lowers both the long side and the quality, trading detail for size.
    val attempts = listOf(
        SELFIE_MAX_LONG_SIDE to SELFIE_JPEG_QUALITY_HIGH,
        1366 to 80,
        1280 to 78,
    )
    // Holds the most recent attempt that fit under the hard maximum but not the target, so a later
    // fitting attempt replaces an earlier one.
    var lastAcceptable: ByteArray? = null
    attempts.forEach { (maxSide, quality) ->
        val longSide = maxOf(bitmap.width, bitmap.height).coerceAtLeast(1)
        // The scale is capped at 1, so small images are never enlarged. Example: 1600 x 1200
        // becomes 1440 x 1080, then about 1366 x 1025, then 1280 x 960.
        val scale = (maxSide.toFloat() / longSide.toFloat()).coerceAtMost(1f)
        val target = if (scale < 1f) {
            Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * scale).roundToInt().coerceAtLeast(1),
                (bitmap.height * scale).roundToInt().coerceAtLeast(1),
                true,
            )
        } else {
            // No scaled copy is made when the image is already small enough, so only scaled copies
            // are recycled below.
            bitmap
        }
        val bytes = ByteArrayOutputStream().use { output ->
            if (!target.compress(Bitmap.CompressFormat.JPEG, quality, output)) {
                throw IllegalStateException("Selfie image could not be encoded. Please retake the photo.")
            }
            output.toByteArray()
        }
        if (target !== bitmap) target.recycle()
        // Example: sizes of 600,000, 450,000 and 420,000 bytes return the third result, and a
        // first result of 300,000 returns at once.
        if (bytes.size <= SELFIE_HARD_MAX_BYTES) {
            if (bytes.size <= SELFIE_TARGET_MAX_BYTES) return bytes
            lastAcceptable = bytes
        }
    }
    // Reached only when no attempt met the target; if none even met the hard maximum, the selfie
    // is rejected.
    return lastAcceptable
        ?: throw IllegalStateException("Selfie is too detailed to upload safely. Please retake it in normal light with a plain background.")
}
