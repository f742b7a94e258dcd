// Stands in for kotlinx.coroutines' scope, dispatcher, start, builders and completable deferred.
package r1

import j1.call
import j1.p_2
import j1.runCps
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

typealias s_2 = CoroutineScope
typealias q_2 = CoroutineDispatcher
typealias t_2 = CoroutineStart

object B_2 {
    @JvmField
    val a: CoroutineDispatcher = Dispatchers.Default
}

object u_2 {
    fun p(context: CoroutineContext, block: p_2, completion: Continuation<Any?>): Any? =
        runCps(completion) { withContext(context) { block.call(this) } }

    fun i(scope: CoroutineScope, block: p_2): Job = scope.launch { block.call(this) }

    fun d(a: CoroutineContext, b: CoroutineContext, copy: Boolean): CoroutineContext = a + b
}

class m_2(active: Boolean) {
    lateinit var deferred: CompletableDeferred<Any?>

    fun H(parent: Job?) {
        deferred = CompletableDeferred(parent)
    }

    fun W(completion: Continuation<Any?>): Any? = runCps(completion) { deferred.await() }
}
