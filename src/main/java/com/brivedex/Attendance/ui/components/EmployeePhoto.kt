/*
 * Shows an employee avatar and turns a picked image into upload bytes. EmployeePhoto draws a
 * coloured initial when there is no photo. Otherwise it loads the photo URL through the shared
 * EmployeePhotoLoader, cached under the employee id and photo version, and shows the initial while
 * loading or on error. prepareEmployeePhoto opens the Uri three times, for bounds, sampled pixels
 * and EXIF orientation, then center-crops, rotates and scales the image to JPEG bytes.
 */
package com.brivedex.Attendance.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import coil.ImageLoader
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.brivedex.Attendance.data.remote.RetrofitClient
import java.io.ByteArrayOutputStream
import kotlin.math.min

/**
 * Target edge in pixels; the sampling loop also keeps the decoded short side at or above it.
 */
private const val EMPLOYEE_PHOTO_SIDE = 512

private val avatarPalette = listOf(
    Color(0xFF0284C7),
    Color(0xFF7C3AED),
    Color(0xFF059669),
    Color(0xFFDB2777),
    Color(0xFFEA580C),
    Color(0xFF0891B2),
    Color(0xFF4F46E5),
    Color(0xFFCA8A04)
)

/**
 * The base URL from the property is joined without a separator, so it must end with a slash. A
 * fixed host is used when the property is unset.
 */
fun employeePhotoUrl(employeeId: Long): String =
    System.getProperty(RetrofitClient.BASE_URL_PROPERTY)?.let { "${it}api/EmployeeApi/$employeeId/photo" }
        ?: "https://portal.example/api/EmployeeApi/$employeeId/photo"

/**
 * One Coil loader for employee photos, built on RetrofitClient's client so each request carries the
 * stored token (and its refresh) like the API calls.
 */
object EmployeePhotoLoader {
    @Volatile private var loader: ImageLoader? = null

    /**
     * The volatile read skips the lock once the loader is built, and the second check inside it
     * stops two threads from each building one.
     */
    fun get(context: Context): ImageLoader = loader ?: synchronized(this) {
        loader ?: ImageLoader.Builder(context.applicationContext)
            .okHttpClient { RetrofitClient.getAuthorizedHttpClient() }
            .build().also { loader = it }
    }
}

@Composable
fun EmployeePhoto(
    employeeId: Long,
    name: String,
    hasPhoto: Boolean,
    photoVersion: Long?,
    size: Dp,
    modifier: Modifier = Modifier,
    shape: Shape = CircleShape
) {
    val context = LocalContext.current
    // Takes the first non-blank character, uppercased, so "  rana" gives "R"; an empty or blank
    // name gives "?".
    val initial = name.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "?"
    val initials: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(size)
                .clip(shape)
                .background(avatarColor(employeeId)),
            contentAlignment = Alignment.Center
        ) {
            // The font scales with the avatar, so 40.dp gives 16.8sp.
            Text(
                initial,
                color = Color.White,
                fontSize = (size.value * 0.42f).sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }

    // No network request is made here; the wrapper keeps the caller's modifier applied to the
    // fallback.
    if (!hasPhoto) {
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) { initials() }
        return
    }

    // The version makes a new upload miss both caches, so employee 7 at version 3 gives
    // "employee-photo-7-3". A null version shares the key with version 0.
    val cacheKey = "employee-photo-$employeeId-${photoVersion ?: 0L}"
    // Rebuilt only when the id or version changes, so recomposition reuses the same request.
    val request = remember(employeeId, photoVersion) {
        ImageRequest.Builder(context)
            .data(employeePhotoUrl(employeeId))
            .memoryCacheKey(cacheKey)
            .diskCacheKey(cacheKey)
            .build()
    }

    val imageLoader = EmployeePhotoLoader.get(context)

    SubcomposeAsyncImage(
        model = request,
        contentDescription = name,
        imageLoader = imageLoader,
        modifier = modifier
            .size(size)
            .clip(shape),
        loading = { initials() },
        error = { initials() },
        contentScale = ContentScale.Crop
    )
}

private fun avatarColor(employeeId: Long): Color {
    // Kotlin's % keeps the dividend's sign, so -11 % 8 is -3, which is flipped to index 3.
    val index = (employeeId % avatarPalette.size).toInt().let { if (it < 0) -it else it }
    return avatarPalette[index]
}

/**
 * Crops to square, scales to max 512px and encodes as JPEG.
 */
fun prepareEmployeePhoto(context: Context, uri: Uri): ByteArray {
    // First pass fills only the dimensions and allocates no pixels.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
    // A missing stream or an undecodable image leaves no positive size, so this throws via
    // error().
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) error("ছবিটি পড়া যায়নি। অন্য ছবি দিন।")

    var inputSample = 1
    // For a 3000x4000 image, 1500 and 750 pass and 375 stops the loop, so the sample is 4 and the
    // short side decodes to 750.
    while (min(bounds.outWidth, bounds.outHeight) / (inputSample * 2) >= EMPLOYEE_PHOTO_SIDE) {
        inputSample *= 2
    }

    val bitmap = context.contentResolver.openInputStream(uri)?.use { stream ->
        val sampled = BitmapFactory.Options().apply { inSampleSize = inputSample }
        BitmapFactory.decodeStream(stream, null, sampled)
    } ?: error("ছবিটি পড়া যায়নি। অন্য ছবি দিন।")

    // Any failure or missing stream means no rotation, and flipped orientations also fall to 0.
    val rotation = runCatching {
        context.contentResolver.openInputStream(uri)?.use { stream ->
            val exif = ExifInterface(stream)
            when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } ?: 0f
    }.getOrDefault(0f)

    val side = min(bitmap.width, bitmap.height)
    // Scaling only ever shrinks: 750 gives about 0.683, reaching 512, while a short side under 512
    // keeps 1.
    val scale = (EMPLOYEE_PHOTO_SIDE / side.toFloat()).coerceAtMost(1f)
    val matrix = Matrix().apply {
        postRotate(rotation)
        postScale(scale, scale)
    }
    // The crop is centered, so a 750x1000 bitmap starts at y = 125.
    val squareAndScaled = Bitmap.createBitmap(
        bitmap,
        (bitmap.width - side) / 2,
        (bitmap.height - side) / 2,
        side,
        side,
        matrix,
        true
    )
    // createBitmap may return the source itself, so the source is recycled only when a new bitmap
    // was made.
    if (squareAndScaled != bitmap) bitmap.recycle()

    return ByteArrayOutputStream().use { out ->
        squareAndScaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
        // Safe to free here because the JPEG bytes are already in the stream.
        squareAndScaled.recycle()
        out.toByteArray()
    }
}
