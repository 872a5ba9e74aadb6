// Stand-in for ML Kit's InputImage (com.google.mlkit:face-detection is not served here), with only
// the members the app calls. It carries no pixels: see Face.kt for what the face detection
// stand-in does with it.
package com.google.mlkit.vision.common

import android.graphics.Bitmap
import android.media.Image

class InputImage private constructor(val rotationDegrees: Int) {
    companion object {
        @JvmStatic fun fromMediaImage(image: Image, rotationDegrees: Int) = InputImage(rotationDegrees)
        @JvmStatic fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(rotationDegrees)
    }
}
