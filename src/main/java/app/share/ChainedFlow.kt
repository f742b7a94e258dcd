/*
 * Wraps one kotlinx.coroutines operator over an upstream flow as a Flow object whose block is a
 * two-argument function run through call. Nothing happens until collect builds the chosen operator
 * and collects it.
 */
package app.share

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile

/**
 * A flow step over an upstream flow; [form] picks it: 24 runs a block on start, 25 drops while a
 * predicate holds, 23 runs a block on completion, and 0 takes while a predicate holds. The
 * sharer's instance is no flow: it only holds [state].
 */
class ChainedFlow(private val form: Int, private val first: Any?, private val second: Any?) : Flow<Any?> {
    @JvmField
    var state: Any? = null

    constructor(state: ShareState) : this(0, null, null) {
        this.state = state
    }

    constructor(upstream: Any?, predicate: (Any?, Any?) -> Any?) : this(0, upstream, predicate)

    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Form 24 stores its block first and the upstream second; all other forms store the
        // upstream first.
        val upstream = (if (form == 24) second else first) as Flow<Any?>
        val block = (if (form == 24) first else second) as (Any?, Any?) -> Any?
        when (form) {
            24 -> upstream.onStart { block.call(this) }
            // Only a literal true keeps dropping or taking; false, null or any other answer ends
            // it.
            25 -> upstream.dropWhile { block.call(it) == true }
            23 -> upstream.onCompletion { block.call(it) }
            else -> upstream.takeWhile { block.call(it) == true }
        }.collect(collector)
    }
}
