/*
 * Holds what one share call and the sharer pass between steps.
 */
package app.share

import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

// One share call: the channel result to answer and the sharer's chain, which holds its state.
class ShareRequest(@JvmField val callResult: Any?, @JvmField val chain: Any?)

// The sharer's state: whether the current request has had its reply, and the callback still waiting for one.
class ShareState {
    /**
     * onChooserResult replies only when getAndSet(true) finds this still false.
     */
    @JvmField
    val completed = AtomicBoolean()

    @JvmField
    var callback: MethodChannel.Result? = null
}
