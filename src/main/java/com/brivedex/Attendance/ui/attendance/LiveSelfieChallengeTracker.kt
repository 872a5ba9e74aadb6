/*
 * Turns consecutive ML Kit face detections into per-frame guidance for a single liveness challenge
 * (smile, blink, or a head turn to the left or right), returning a LiveSelfieFrameState on each
 * call. analyze first rejects frames with no face, several faces or a face that is too small, then
 * hands the one face to the check for the chosen challenge. The frame counters persist between
 * calls, so frames must be fed in order through one instance. Each counter rises on a good frame
 * and drops by one on a bad frame, so a single noisy frame costs one step rather than all
 * progress.
 */
package com.brivedex.Attendance.ui.attendance

import com.google.mlkit.vision.face.Face
import kotlin.math.abs
import kotlin.math.min

internal class LiveSelfieChallengeTracker(
    private val challenge: SelfieChallengeType
) {
    /**
     * Used only by the head-turn check; resetAction leaves it alone, so a frame with no face keeps
     * the centering step already earned, and only a frame with several faces clears it.
     */
    private var centerFrames = 0
    /**
     * Shared by the smile and head-turn checks; only one of them runs per instance because
     * challenge never changes.
     */
    private var actionFrames = 0
    // 0 = waiting for open eyes, 1 = waiting for closed eyes, 2 = waiting for eyes to reopen
    private var blinkStage = 0
    /**
     * resetAction leaves this and blinkStage untouched, so a frame with no face keeps the blink
     * stage but restarts the closed and reopen counts.
     */
    private var blinkOpenFrames = 0
    private var blinkClosedFrames = 0
    private var blinkReopenFrames = 0

    fun analyze(faces: List<Face>, imageWidth: Int, imageHeight: Int): LiveSelfieFrameState {
        if (faces.isEmpty()) {
            resetAction()
            return LiveSelfieFrameState(
                message = "মুখ দেখা যাচ্ছে না। ক্যামেরার সামনে আসুন।",
                messageEn = "No face detected. Move into the frame.",
                isError = true,
                voice = "ক্যামেরার সামনে আসুন",
                voiceEn = "Please come in front of the camera"
            )
        }
        // Several faces reset every counter and the blink stage, which is stricter than the
        // no-face and too-small cases.
        if (faces.size > 1) {
            resetAll()
            return LiveSelfieFrameState(
                message = "ফ্রেমে শুধু একজনের মুখ থাকবে।",
                messageEn = "Only one face is allowed in the selfie.",
                isError = true,
                voice = "ফ্রেমে শুধু একজন থাকুন",
                voiceEn = "Only one person in the frame, please"
            )
        }

        val face = faces.first()
        val box = face.boundingBox
        // coerceAtLeast(1) prevents division by zero. Example: a 480x640 image with a 100 px face
        // box gives 100/480 ≈ 0.21 and passes, while an 80 px box gives ≈ 0.17 and is rejected
        // below 0.18.
        val minSide = min(imageWidth, imageHeight).coerceAtLeast(1)
        val faceRatio = min(box.width(), box.height()).coerceAtLeast(0) / minSide.toFloat()
        if (faceRatio < 0.18f) {
            resetAction()
            return LiveSelfieFrameState(
                message = "আরও কাছে আসুন। মুখ ছোট দেখাচ্ছে।",
                messageEn = "Move closer. Your face is too small.",
                progress = 0.08f,
                isError = true,
                voice = "আরও কাছে আসুন",
                voiceEn = "Please come a little closer"
            )
        }

        return when (challenge) {
            SelfieChallengeType.SMILE -> analyzeSmile(face)
            SelfieChallengeType.BLINK -> analyzeBlink(face)
            SelfieChallengeType.TURN_HEAD_LEFT -> analyzeHeadTurn(face, turnLeft = true)
            SelfieChallengeType.TURN_HEAD_RIGHT -> analyzeHeadTurn(face, turnLeft = false)
        }
    }

    private fun analyzeSmile(face: Face): LiveSelfieFrameState {
        // Turning away by more than 16° zeroes the smile count outright instead of decaying it.
        if (abs(face.headEulerAngleY) > 16f) {
            actionFrames = 0
            return LiveSelfieFrameState(
                message = "মুখ সোজা রাখুন, তারপর হাসুন।",
                messageEn = "Keep your face straight, then smile.",
                progress = 0.18f
            )
        }
        // A null smile probability returns early without touching actionFrames.
        val smiling = face.smilingProbability
            ?: return LiveSelfieFrameState(
                message = "মুখে ভালো আলো রাখুন।",
                messageEn = "Keep your face well lit for smile detection.",
                progress = 0.15f
            )

        actionFrames = if (smiling >= 0.68f) actionFrames + 1 else (actionFrames - 1).coerceAtLeast(0)
        // Example: with 3 counted frames, progress is 0.25 + 0.6 × 0.75 = 0.70. The challenge
        // passes when the count reaches 5.
        val progress = 0.25f + (actionFrames / 5f) * 0.75f
        return if (actionFrames >= 5) {
            passed(smiling.toDouble())
        } else {
            LiveSelfieFrameState(
                message = if (smiling >= 0.68f) "হাসি ধরে রাখুন…" else "ক্যামেরার দিকে তাকিয়ে হাসুন।",
                messageEn = if (smiling >= 0.68f) "Hold the smile..." else "Smile clearly at the camera.",
                progress = progress.coerceIn(0f, 1f),
                confidence = smiling.toDouble(),
                voice = SelfieChallengeType.SMILE.actionVoice,
                voiceEn = SelfieChallengeType.SMILE.actionVoiceEn
            )
        }
    }

    private fun analyzeBlink(face: Face): LiveSelfieFrameState {
        // Unlike the smile check, a turned head here leaves every blink counter as it is.
        if (abs(face.headEulerAngleY) > 18f) {
            return LiveSelfieFrameState(
                message = "মুখ সোজা রাখুন।",
                messageEn = "Keep your face straight for blink detection.",
                progress = 0.10f
            )
        }
        val left = face.leftEyeOpenProbability
        val right = face.rightEyeOpenProbability
        if (left == null || right == null) {
            return LiveSelfieFrameState(
                message = "চোখ পরিষ্কার দেখা যাচ্ছে না। আলোর দিকে মুখ করুন।",
                messageEn = "Eyes are not clear. Improve light and face the camera.",
                progress = 0.12f
            )
        }

        // Readings between 0.34 and 0.62, or with one eye open and one closed, count as neither
        // open nor closed, so the counter of the current stage decays.
        val open = left >= 0.62f && right >= 0.62f
        val closed = left <= 0.34f && right <= 0.34f
        // The stages only move forward, from open to closed to reopened. Only resetAll returns
        // blinkStage to 0.
        return when (blinkStage) {
            0 -> {
                blinkOpenFrames = if (open) blinkOpenFrames + 1 else (blinkOpenFrames - 1).coerceAtLeast(0)
                // The stage can advance within this same call, so the returned message and
                // progress already describe the next stage.
                if (blinkOpenFrames >= 3) blinkStage = 1
                LiveSelfieFrameState(
                    message = if (blinkStage == 1) "এবার একবার চোখের পলক ফেলুন।" else "দুই চোখ খোলা রেখে ক্যামেরার দিকে তাকান।",
                    messageEn = if (blinkStage == 1) "Blink once now." else "Look at the camera with both eyes open.",
                    progress = if (blinkStage == 1) 0.35f else ((blinkOpenFrames / 3f) * 0.25f).coerceIn(0f, 0.25f),
                    confidence = ((left + right) / 2f).toDouble(),
                    voice = if (blinkStage == 1) SelfieChallengeType.BLINK.actionVoice else null,
                    voiceEn = if (blinkStage == 1) SelfieChallengeType.BLINK.actionVoiceEn else null
                )
            }
            1 -> {
                blinkClosedFrames = if (closed) blinkClosedFrames + 1 else (blinkClosedFrames - 1).coerceAtLeast(0)
                // Two net closed frames are enough, because a blink lasts only a few frames.
                if (blinkClosedFrames >= 2) blinkStage = 2
                LiveSelfieFrameState(
                    message = if (blinkStage == 2) "এবার চোখ খুলুন।" else "দুই চোখ একবার বন্ধ করুন।",
                    messageEn = if (blinkStage == 2) "Blink detected. Open your eyes." else "Close both eyes once.",
                    progress = if (blinkStage == 2) 0.68f else (0.35f + (blinkClosedFrames / 2f) * 0.25f).coerceIn(0.35f, 0.6f),
                    confidence = (((1f - left) + (1f - right)) / 2f).toDouble()
                )
            }
            else -> {
                blinkReopenFrames = if (open) blinkReopenFrames + 1 else (blinkReopenFrames - 1).coerceAtLeast(0)
                // Example: with 2 reopen frames, progress is 0.68 + (2/3) × 0.32 ≈ 0.89. At 3
                // frames the challenge passes.
                val progress = 0.68f + (blinkReopenFrames / 3f) * 0.32f
                if (blinkReopenFrames >= 3) {
                    passed((left + right).toDouble() / 2.0)
                } else {
                    LiveSelfieFrameState(
                        message = "চোখ খুলে স্থির থাকুন।",
                        messageEn = "Open your eyes and hold still.",
                        progress = progress.coerceIn(0.68f, 0.98f),
                        confidence = ((left + right) / 2f).toDouble()
                    )
                }
            }
        }
    }

    private fun analyzeHeadTurn(face: Face, turnLeft: Boolean): LiveSelfieFrameState {
        val yaw = face.headEulerAngleY
        // The head must first hold within 12° of straight for 3 net frames. Until then no turn
        // frames are counted, which stops a head that is already turned from passing at once.
        if (centerFrames < 3) {
            centerFrames = if (abs(yaw) <= 12f) centerFrames + 1 else (centerFrames - 1).coerceAtLeast(0)
            // The confidence falls linearly with yaw. For example, a yaw of 6° gives 1 − 6/30 =
            // 0.8.
            return LiveSelfieFrameState(
                message = "প্রথমে ক্যামেরার দিকে সোজা তাকান।",
                messageEn = "Look straight at the camera first.",
                progress = ((centerFrames / 3f) * 0.35f).coerceIn(0f, 0.35f),
                confidence = (1f - abs(yaw) / 30f).coerceIn(0f, 1f).toDouble(),
                voice = "প্রথমে ক্যামেরার দিকে সোজা তাকান",
                voiceEn = "First look straight at the camera"
            )
        }

        // A left turn requires a yaw of at least +18° and a right turn a yaw of at most −18°, so a
        // turn the wrong way counts as a bad frame.
        val turned = if (turnLeft) yaw >= 18f else yaw <= -18f
        actionFrames = if (turned) actionFrames + 1 else (actionFrames - 1).coerceAtLeast(0)
        // Example: a yaw of 27° gives 0.75, and any yaw of 36° or more saturates at 1.0.
        val confidence = (abs(yaw) / 36f).coerceIn(0f, 1f).toDouble()
        // The challenge passes after 4 net turned frames, and the progress before that is capped
        // at 0.95.
        return if (actionFrames >= 4) {
            passed(confidence)
        } else {
            val type = if (turnLeft) SelfieChallengeType.TURN_HEAD_LEFT else SelfieChallengeType.TURN_HEAD_RIGHT
            LiveSelfieFrameState(
                message = if (turnLeft) {
                    "এবার মাথা বাঁ দিকে ঘুরিয়ে ধরে রাখুন।"
                } else {
                    "এবার মাথা ডান দিকে ঘুরিয়ে ধরে রাখুন।"
                },
                messageEn = "Now turn your head ${if (turnLeft) "left" else "right"} and hold.",
                progress = (0.35f + (actionFrames / 4f) * 0.65f).coerceIn(0.35f, 0.95f),
                confidence = confidence,
                voice = type.actionVoice,
                voiceEn = type.actionVoiceEn
            )
        }
    }

    /**
     * This is the only place where passed = true and progress = 1 are set. The text comes from the
     * challenge that was fixed at construction.
     */
    private fun passed(confidence: Double): LiveSelfieFrameState =
        LiveSelfieFrameState(
            message = "${challenge.successText}। ছবি তোলা হচ্ছে…",
            messageEn = "${challenge.successTextEn}. Capturing selfie...",
            progress = 1f,
            passed = true,
            confidence = confidence,
            voice = "ধন্যবাদ, হয়ে গেছে",
            voiceEn = "Thank you, all done"
        )

    /**
     * This clears only the action counters. The centering count, the blink stage and the open-eye
     * count are kept.
     */
    private fun resetAction() {
        actionFrames = 0
        blinkClosedFrames = 0
        blinkReopenFrames = 0
    }

    private fun resetAll() {
        centerFrames = 0
        actionFrames = 0
        blinkStage = 0
        blinkOpenFrames = 0
        blinkClosedFrames = 0
        blinkReopenFrames = 0
    }
}
