/*
 * Returns a callback flow; each collection registers its own backend listener, and nothing
 * registers until it is collected.
 */
package app.window

import android.app.Activity
import app.share.CallbackFlowBuilder
import app.share.ShareCoroutine

// Tracks window layouts through [backend].
class WindowInfoTracker(@JvmField val backend: WindowBackend) {
    fun windowLayoutInfo(activity: Activity): CallbackFlowBuilder = CallbackFlowBuilder(ShareCoroutine(this, activity, null, 3))
}
