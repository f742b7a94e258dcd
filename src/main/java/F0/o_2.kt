package F0

import java.util.function.Consumer
import kotlinx.coroutines.channels.SendChannel

// Listener that sends each reported layout into the producer [target].
class o_2(@JvmField val variant: Int, @JvmField val target: Any?) : Consumer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(layout: Any?) {
        (target as SendChannel<Any?>).trySend(layout)
    }
}
