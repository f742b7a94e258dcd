// Stands in for the Kotlin runtime and kotlinx.coroutines internals that compiled suspend code calls; the work goes to the real libraries.
package app.share

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/** Base of a compiled suspend lambda: resumeWith passes the value (or a failure value) to [invokeSuspend] and, unless it suspended, resumes the completion. */
abstract class SuspendLambda(arity: Int, private val completion: Continuation<Any?>?) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = completion!!.context

    abstract fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?>

    abstract fun invokeSuspend(resumeValue: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            Result.success(invokeSuspend(result.getOrElse { Result.failure<Any?>(it) }))
        } catch (t: Throwable) {
            Result.failure(t)
        }
        // Resumes the completion by a nested call, so each finished frame deepens the stack; the
        // Kotlin runtime's BaseContinuationImpl instead walks the completion chain in a loop and
        // first releases the intercepted continuation.
        if (outcome.getOrNull() !== COROUTINE_SUSPENDED) completion!!.resumeWith(outcome)
    }
}

/** Throws if [value] is a failure value. */
fun throwOnFailure(value: Any?) {
    if (value is Result<*>) value.getOrThrow()
}

/** Runs [body] for a caller that passes its continuation; answers COROUTINE_SUSPENDED when it suspends. */
fun runCps(completion: Continuation<Any?>, body: suspend () -> Any?): Any? =
    body.startCoroutineUninterceptedOrReturn(completion)

/** Calls a compiled suspend lambda from suspend code. */
suspend fun ((Any?, Any?) -> Any?).call(value: Any?): Any? = suspendCoroutineUninterceptedOrReturn { invoke(value, it) }

fun withContext(context: CoroutineContext, block: (Any?, Any?) -> Any?, completion: Continuation<Any?>): Any? =
    runCps(completion) { kotlinx.coroutines.withContext(context) { block.call(this) } }

fun CoroutineScope.launch(block: (Any?, Any?) -> Any?): Job = launch(EmptyCoroutineContext) { block.call(this) }

fun Deferred<Any?>.await(completion: Continuation<Any?>): Any? = runCps(completion) { await() }

fun FlowCollector<Any?>.emit(value: Any?, completion: Continuation<Any?>): Any? = runCps(completion) { emit(value) }

fun FlowCollector<Any?>.emitAll(channel: ReceiveChannel<Any?>, completion: Continuation<Any?>): Any? =
    runCps(completion) { emitAll(channel) }

fun Flow<Any?>.collect(collector: FlowCollector<Any?>, completion: Continuation<Any?>): Any? = runCps(completion) { collect(collector) }

/** Suspends until the producer's channel closes or the caller is cancelled, then runs [block]. */
fun ProducerScope<Any?>.awaitClose(block: () -> Unit, completion: Continuation<Any?>): Any? = runCps(completion) {
    // Unlike kotlinx.coroutines' awaitClose, which first checks that it runs in the producer's own
    // context and throws IllegalStateException otherwise, this stub makes no such check.
    try {
        suspendCancellableCoroutine<Unit> { waiter -> invokeOnClose { waiter.resumeWith(Result.success(Unit)) } }
    } finally {
        block()
    }
}

/** A producer: a ProducerScope over [sink] that is also read as a channel. */
class ProducerCoroutine(override val coroutineContext: CoroutineContext, private val sink: Channel<Any?>) :
    ProducerScope<Any?>, Channel<Any?> by sink {
    override val channel: SendChannel<Any?>
        get() = this

    /** Starts [block] on [receiver] as a coroutine, closing the channel when it ends (with its exception if it fails). */
    fun start(start: CoroutineStart, receiver: Any?, block: (Any?, Any?) -> Any?) {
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

/** A collector whose emit throws [e]. */
class ThrowingCollector(@JvmField val e: Throwable) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = throw e
}

/** A callback flow: collecting it runs its producer [block] (capacity -3 is optional). */
class CallbackFlowBuilder(
    @JvmField val block: (Any?, Any?) -> Any?,
    @JvmField val context: CoroutineContext = EmptyCoroutineContext,
    @JvmField val capacity: Int = -3,
    @JvmField val onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        coroutineScope { ShareCoroutine(collector, this@CallbackFlowBuilder, null, 4).call(this) }
    }
}
