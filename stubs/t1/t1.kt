// Stands in for kotlinx.coroutines.channels: channels, offer outcomes, a producer and its close wait.
package t1

import j1.call
import j1.p_2
import j1.runCps
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

typealias c_2 = Channel<Any?>
typealias a_2 = BufferOverflow
typealias r_2 = ProducerScope<Any?>
typealias m_2 = ClosedSendChannelException

class h_2(@JvmField val a: Throwable?)

class i_2

object j_2 {
    fun a(capacity: Int, mask: Int, overflow: BufferOverflow): Channel<Any?> = Channel(capacity, overflow)

    fun b(producer: ProducerScope<Any?>, block: () -> Unit, completion: Continuation<Any?>): Any? = runCps(completion) {
        try {
            suspendCancellableCoroutine<Unit> { waiter -> producer.invokeOnClose { waiter.resumeWith(Result.success(Unit)) } }
        } finally {
            block()
        }
    }
}

class q_2(override val coroutineContext: CoroutineContext, private val sink: Channel<Any?>) :
    ProducerScope<Any?>, Channel<Any?> by sink {
    override val channel: SendChannel<Any?>
        get() = this

    fun Y(start: CoroutineStart, receiver: Any?, block: p_2) {
        CoroutineScope(coroutineContext).launch(start = start) {
            try {
                block.call(receiver)
            } catch (t: Throwable) {
                close(t)
                throw t
            }
            close()
        }
    }
}
