// Stands in for the kotlinx.coroutines and kotlin.coroutines calls that ShareCoroutine makes as extensions.
package app.share

import j1.runCps
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

fun CoroutineScope.e(): CoroutineContext = coroutineContext

fun <E : CoroutineContext.Element> CoroutineContext.n(key: CoroutineContext.Key<E>): E? = get(key)

fun CoroutineContext.q(context: CoroutineContext): CoroutineContext = plus(context)

/** trySend: answers t1.h_2 when the channel is closed, t1.i_2 when the offer failed, else Unit. */
fun SendChannel<Any?>.o(element: Any?): Any? {
    val outcome = trySend(element)
    return when {
        outcome.isClosed -> t1.h_2(outcome.exceptionOrNull())
        outcome.isFailure -> t1.i_2()
        else -> Unit
    }
}

fun FlowCollector<Any?>.a(value: Any?, completion: Continuation<Any?>): Any? = runCps(completion) { emit(value) }
