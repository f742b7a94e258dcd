// Stands in for kotlinx.coroutines.flow's callback flow.
package v1

import app.share.ShareCoroutine
import j1.call
import j1.p_2
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class e_2(
    @JvmField val block: p_2,
    @JvmField val d: CoroutineContext = EmptyCoroutineContext,
    @JvmField val e: Int = -3,
    @JvmField val f: BufferOverflow = BufferOverflow.SUSPEND,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        coroutineScope { ShareCoroutine(collector, this@e_2, null, 4).call(this) }
    }
}
