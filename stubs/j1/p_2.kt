// Stands in for the Kotlin runtime's suspend-lambda interface and its calls into and out of suspend code.
package j1

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

fun interface p_2 {
    fun h(value: Any?, completion: Any?): Any?
}

/** Runs [body] for a caller that passes its continuation; answers COROUTINE_SUSPENDED when it suspends. */
fun runCps(completion: Continuation<Any?>, body: suspend () -> Any?): Any? =
    body.startCoroutineUninterceptedOrReturn(completion)

suspend fun p_2.call(value: Any?): Any? = suspendCoroutineUninterceptedOrReturn { h(value, it) }
