// Stands in for kotlinx.coroutines.flow's collector and state-flow types and its channel emitter.
package u1

import j1.runCps
import kotlin.coroutines.Continuation
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

typealias e_2 = FlowCollector<Any?>
typealias t_2 = StateFlow<Any?>

class v_2(@JvmField val d: Throwable) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = throw d
}

object q_2 {
    fun c(collector: FlowCollector<Any?>, channel: ReceiveChannel<Any?>, consume: Boolean, completion: Continuation<Any?>): Any? =
        runCps(completion) {
            try {
                for (element in channel) collector.emit(element)
            } finally {
                if (consume) channel.cancel()
            }
        }
}
