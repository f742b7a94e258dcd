package B

import G.K_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds [e]. Variant 8 is a flow over the states in [e] that emits each data value and throws a
 * read error; the store's actor uses another variant to hold its message counter.
 */
class f(@JvmField val variant: Int, @JvmField val e: Any?) : Flow<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        (e as Flow<Any?>).collect { state ->
            if (state is K_2) throw state.b
            collector.emit((state as G.c_2).b)
        }
    }
}
