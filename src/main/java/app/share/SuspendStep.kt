/*
 * Two-argument step functions for the share and store code; invoke always answers at once and
 * never returns a suspension marker.
 */
package app.share

import android.content.Intent
import app.store.Data
import app.store.State
import kotlin.coroutines.Continuation

/**
 * Variant 0 builds the share chooser from the extras "text" and "subject"; variant 1 tells whether a
 * state is data no newer than the start state, so the data flow drops what it already emitted.
 */
class SuspendStep private constructor(private val variant: Int, private val source: Any?, private val extras: Map<*, *>?) : (Any?, Any?) -> Any? {
    constructor(sharer: Sharer, extras: Map<*, *>, completion: Continuation<Any?>?) : this(0, sharer, extras)

    constructor(startState: State, completion: Continuation<Any?>?, variant: Int) : this(variant, startState, null)

    override fun invoke(value: Any?, completion: Any?): Any? {
        // Start at version 2: a Data at version 2 gives true and is skipped, and one at version 3
        // gives false; non-Data states give false.
        if (variant == 1) return value is Data && value.version <= (source as Data).version
        // Missing text fails the String cast and throws, while a missing subject is allowed.
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, extras!!["text"] as String)
            .putExtra(Intent.EXTRA_SUBJECT, extras["subject"] as String?)
        return Intent.createChooser(send, null)
    }
}
