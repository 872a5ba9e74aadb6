package com.brivedex.Attendance.ui.components

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Modifier that pads the container by the current IME (keyboard) insets so the
 * keyboard pushes the content up instead of overlapping it.
 */
@Composable
fun Modifier.imeAware(): Modifier = this.windowInsetsPadding(WindowInsets.ime)

/**
 * Scrolls the field into view shortly (180 ms) after it gains focus.
 */
@Composable
fun Modifier.bringIntoViewOnFocus(): Modifier {
    // Remembered so the requester attached below and the one called on focus stay the same
    // instance across recompositions.
    val bringIntoView = remember { BringIntoViewRequester() }
    // Tied to composition: pending scrolls are cancelled when this field leaves the screen.
    val coroutineScope = rememberCoroutineScope()
    return this
        .bringIntoViewRequester(bringIntoView)
        .onFocusChanged { state ->
            if (state.isFocused) {
                // onFocusChanged is not a suspend callback, so the delayed scroll runs in a
                // coroutine; every focus gain starts a new one, and earlier pending ones are not
                // cancelled.
                coroutineScope.launch {
                    delay(180)
                    bringIntoView.bringIntoView()
                }
            }
        }
}

/**
 * Standard keyboard actions for multi-field form screens: Done clears focus,
 * closes the keyboard and optionally submits, Search closes the keyboard and
 * optionally searches, Next/Prev move between fields.
 */
@Composable
fun formKeyboardActions(
    onDone: (() -> Unit)? = null,
    onSearch: (() -> Unit)? = null
): KeyboardActions {
    val focusManager = LocalFocusManager.current
    // May be null, hence the safe hide() calls.
    val keyboard = LocalSoftwareKeyboardController.current
    // Done force-clears focus before hiding and submitting, so onDone runs with no field focused;
    // Search leaves focus where it is.
    return KeyboardActions(
        onDone = {
            focusManager.clearFocus(force = true)
            keyboard?.hide()
            onDone?.invoke()
        },
        onSearch = {
            keyboard?.hide()
            onSearch?.invoke()
        },
        onNext = { focusManager.moveFocus(FocusDirection.Next) },
        onPrevious = { focusManager.moveFocus(FocusDirection.Previous) }
    )
}
