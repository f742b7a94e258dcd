/*
 * Turns one share call into one reply. share resets the shared ShareState and launches the chooser
 * coroutine on the activity's main executor, and the chooser's return reaches onChooserResult,
 * which answers the stored callback.
 */
package app.share

import android.app.Activity
import android.content.Intent
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher

// The sharer: builds the send intent on [dispatcher] and starts its chooser from [activity].
class Sharer(@JvmField val activity: Activity, @JvmField val dispatcher: CoroutineDispatcher) {
    private val state = ShareState()
    private val chain = ChainedFlow(state)
    private val mainScope = CoroutineScope(activity.mainExecutor.asCoroutineDispatcher())

    fun share(extras: Map<*, *>, result: MethodChannel.Result) {
        // Reset before launching, so a new request is not taken as already answered.
        state.completed.set(false)
        state.callback = result
        mainScope.launch(ShareCoroutine(this, ShareRequest(result, chain), extras, null))
    }

    // The chooser returned: the pending callback gets its reply unless the request already completed.
    fun onChooserResult() {
        val callback = state.callback
        // Cleared first, so a repeated chooser result finds no callback.
        state.callback = null
        if (!state.completed.getAndSet(true)) callback?.success(null)
    }

    companion object {
        const val REQUEST_CODE = 22643

        @JvmStatic
        fun startChooser(sharer: Sharer, intent: Intent?) = sharer.activity.startActivityForResult(intent, REQUEST_CODE)
    }
}
