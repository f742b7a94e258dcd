/*
 * Bridges backend callbacks into a channel; trySend never suspends, so a closed or full channel
 * drops the layout.
 */
package app.window

import java.util.function.Consumer
import kotlinx.coroutines.channels.SendChannel

// Listener that sends each reported layout into [producer].
class LayoutListener(@JvmField val variant: Int, @JvmField val producer: Any?) : Consumer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(layout: Any?) {
        (producer as SendChannel<Any?>).trySend(layout)
    }
}
