/*
 * Unwraps the store's state flow for collectors: each Data passes on just its value, and a
 * ReadError rethrows its cause, which ends the collection with that exception.
 */
package app.store

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds [held]. Variant 8 is a flow over the states in [held] that emits each data value and throws a
 * read error; the store's actor uses another variant to hold its message counter.
 */
class Holder(@JvmField val variant: Int, @JvmField val held: Any?) : Flow<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        (held as Flow<Any?>).collect { state ->
            if (state is ReadError) throw state.error
            collector.emit((state as Data).value)
        }
    }
}
