package app.share

import android.app.Activity
import android.content.Intent

import app.store.ChannelStep
import app.store.Data
import app.store.Final
import app.store.FinishStep
import app.store.Holder
import app.store.NotFinal
import app.store.ReadError
import app.store.ReadState
import app.store.SettingsStore
import app.store.State
import app.store.Unread
import app.store.Update

import app.window.DirectExecutor
import app.window.LayoutListener
import app.window.Unregister
import app.window.WindowInfoTracker

import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

// One suspend lambda body shared by several call sites; [variant] selects which one runs
// and [label] is the resume point of its state machine.
@Suppress("UNCHECKED_CAST")
class ShareCoroutine : SuspendLambda, (Any?, Any?) -> Any? {
    /**
     * Resume point: 0 means not started. Each branch sets the next label before a call that may
     * suspend, so the next invokeSuspend call skips the finished steps. Any label a branch does not expect
     * throws.
     */
    @JvmField
    var label: Int = 0

    /**
     * Fixed by the constructor: 0 is the share request, 1 and 2 take a SettingsStore, and 3 and 4 come
     * through the generic constructor. invokeSuspend and create both dispatch on it.
     */
    @JvmField
    val variant: Int

    @JvmField
    val payload: Any?

    @JvmField
    var target: Any? = null

    @JvmField
    var current: Any? = null

    constructor(store: SettingsStore, completion: Continuation<Any?>?) : super(2, completion) {
        variant = 1
        payload = store
    }

    constructor(store: SettingsStore, block: (Any?, Any?) -> Any?, completion: Continuation<Any?>?) : super(2, completion) {
        variant = 2
        target = store
        payload = block
    }

    constructor(sharer: Sharer, request: ShareRequest, extras: Map<*, *>, completion: Continuation<Any?>?) : super(2, completion) {
        variant = 0
        current = sharer
        target = request
        payload = extras
    }

    /**
     * Used for variants 3 and 4. In create, variant 3 expects target WindowInfoTracker and payload Activity, and
     * variant 4 expects target FlowCollector and payload CallbackFlowBuilder.
     */
    constructor(target: Any?, payload: Any?, completion: Continuation<Any?>?, variant: Int) : super(2, completion) {
        this.variant = variant
        this.target = target
        this.payload = payload
    }

    /**
     * Each invocation runs on a fresh copy made by create, started from label 0 with Unit, so a shared
     * template instance keeps no per-call state.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        return when (variant) {
            0 -> {
                val scope = value as CoroutineScope
                (create(completion as Continuation<Any?>, scope) as ShareCoroutine).invokeSuspend(Unit)
            }
            1 -> {
                val collector = value as FlowCollector<Any?>
                (create(completion as Continuation<Any?>, collector) as ShareCoroutine).invokeSuspend(Unit)
            }
            2 -> {
                val scope = value as CoroutineScope
                (create(completion as Continuation<Any?>, scope) as ShareCoroutine).invokeSuspend(Unit)
            }
            3 -> {
                val producer = value as ProducerScope<Any?>
                (create(completion as Continuation<Any?>, producer) as ShareCoroutine).invokeSuspend(Unit)
            }
            else -> {
                val scope = value as CoroutineScope
                (create(completion as Continuation<Any?>, scope) as ShareCoroutine).invokeSuspend(Unit)
            }
        }
    }

    /**
     * Copies the fixed fields and stores the invocation argument where invokeSuspend reads it: target for
     * variant 1, current for variants 2 to 4. Variant 0 ignores the argument.
     */
    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        when (variant) {
            0 -> return ShareCoroutine(current as Sharer, target as ShareRequest, payload as Map<*, *>, completion)
            1 -> {
                val created = ShareCoroutine(payload as SettingsStore, completion)
                created.target = value
                return created
            }
            2 -> {
                val created = ShareCoroutine(target as SettingsStore, payload as (Any?, Any?) -> Any?, completion)
                created.current = value
                return created
            }
            3 -> {
                val created = ShareCoroutine(target as WindowInfoTracker, payload as Activity, completion, 3)
                created.current = value
                return created
            }
            else -> {
                val created = ShareCoroutine(target as FlowCollector<Any?>, payload as CallbackFlowBuilder, completion, 4)
                created.current = value
                return created
            }
        }
    }

    override fun invokeSuspend(resumeValue: Any?): Any? {
        var result = resumeValue
        when (this.variant) {
            0 -> {
                // Builds the share intent off the caller's thread and reports a failure through the channel result.
                val request = this.target as ShareRequest
                val channelResult = request.callResult as MethodChannel.Result
                val chain = request.chain as ChainedFlow
                val sharer = this.current as Sharer
                val currentLabel = label
                val unit: Any? = Unit
                var failure: Throwable? = null
                run attempt@{
                    if (currentLabel != 0) {
                        if (currentLabel != 1) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        try {
                            throwOnFailure(result)
                        } catch (cancelled: CancellationException) {
                            throw cancelled
                        } catch (t: Throwable) {
                            failure = t
                            return@attempt
                        }
                    } else {
                        throwOnFailure(result)
                        try {
                            val context = sharer.dispatcher
                            val step = SuspendStep(sharer, this.payload as Map<*, *>, null)
                            // Label is set before the call. If withContext suspends, the resume lands in
                            // the label 1 branch with the built result.
                            label = 1
                            result = withContext(context, step, this)
                        } catch (cancelled: CancellationException) {
                            throw cancelled
                        } catch (t: Throwable) {
                            failure = t
                            return@attempt
                        }
                        val suspended = COROUTINE_SUSPENDED
                        if (result === suspended) {
                            return suspended
                        }
                    }
                    try {
                        Sharer.startChooser(sharer, result as Intent?)
                        val error = Result.success(unit).exceptionOrNull()
                        if (error == null) {
                            return unit
                        }
                        // The request is marked completed and its callback cleared before the
                        // error reply, so the same request gets no second reply.
                        val state = chain.state as ShareState
                        state.completed.set(true)
                        state.callback = null
                        channelResult.error("Share failed", error.message, error)
                        return unit
                    } catch (cancelled: CancellationException) {
                        throw cancelled
                    } catch (t: Throwable) {
                        failure = t
                    }
                }
                // Every non-cancellation throwable from either stage ends here and is reported
                // through the channel result with its message.
                val failed = Result.failure<Any?>(failure!!)
                val error = failed.exceptionOrNull()
                if (error == null) {
                    return unit
                }
                val state = chain.state as ShareState
                state.completed.set(true)
                state.callback = null
                channelResult.error("Share failed", error.message, error)
                return unit
            }
            1 -> {
                val store = this.payload as SettingsStore
                val currentLabel = label
                var unit: Any? = Unit
                val suspended = COROUTINE_SUSPENDED
                val storeState: State
                val collector: FlowCollector<Any?>
                run resumed@{
                    if (currentLabel != 0) {
                        if (currentLabel != 1) {
                            if (currentLabel != 2) {
                                if (currentLabel != 3) {
                                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                                }
                                throwOnFailure(result)
                                return unit
                            }
                            storeState = this.current as Data
                            collector = this.target as FlowCollector<Any?>
                            throwOnFailure(result)
                            return@resumed
                        }
                        collector = this.target as FlowCollector<Any?>
                        throwOnFailure(result)
                    } else {
                        throwOnFailure(result)
                        collector = this.target as FlowCollector<Any?>
                        this.target = collector
                        label = 1
                        // Label 1 resumes with the loaded state, which is read on the context from
                        // store.scope.coroutineContext.
                        val loaded = withContext(store.scope.coroutineContext, ReadState(store, null, 2), this)
                        if (loaded === suspended) {
                            return suspended
                        }
                        result = loaded
                    }
                    // Data emits its value to the collector first (label 2), Unread and ReadError throw, and
                    // Final ends with no emission. Other states go straight to following updates.
                    storeState = result as State
                    if (storeState is Data) {
                        val data = storeState.value
                        this.target = collector
                        this.current = storeState
                        label = 2
                        if (collector.emit(data, this) === suspended) {
                            return suspended
                        }
                    } else {
                        if (storeState is Unread) {
                            throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        }
                        if (storeState is ReadError) {
                            throw storeState.error
                        }
                        if (storeState is Final) {
                            return unit
                        }
                    }
                }
                val updates = store.cache.flow
                val readBlock = ReadState(store, null, 0)
                val firstStage = ChainedFlow(24, readBlock, updates)
                val distinctBlock = NotFinal(2, null)
                val secondStage = ChainedFlow(firstStage, distinctBlock)
                val stateStep = SuspendStep(storeState, null, 1)
                val thirdStage = ChainedFlow(25, secondStage, stateStep)
                val wrappedStage = Holder(8, thirdStage)
                val finishBlock = FinishStep(store, null)
                val fullFlow = ChainedFlow(23, wrappedStage, finishBlock)
                // Fields are cleared before the last suspension, so the finished instance holds no
                // collector or state. Label 3 only returns Unit.
                this.target = null
                this.current = null
                label = 3
                // A ThrowingCollector is not collected into; its stored e is thrown.
                if (collector is ThrowingCollector) {
                    throw collector.e
                }
                val collected = fullFlow.collect(collector, this)
                // Returns Unit whenever collection completed without suspending, otherwise
                // COROUTINE_SUSPENDED.
                if ((if (collected !== suspended) unit else collected) !== suspended) {
                    return unit
                }
                unit = suspended
                return unit
            }
            2 -> {
                val store = this.target as SettingsStore
                val currentLabel = label
                if (currentLabel != 0) {
                    if (currentLabel != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    val scope = this.current as CoroutineScope
                    val ack = CompletableDeferred<Any?>()
                    val lastState: State = store.cache.current()
                    // The message carries the block, the ack to await, the last known state and
                    // the caller's context. Label 1 resumes with the value produced by ack.await.
                    val message = Update(this.payload as (Any?, Any?) -> Any?, ack, lastState, scope.coroutineContext)
                    val actor = store.actor
                    val offered = actor.messages.trySend(message)
                    // A closed channel rethrows its close cause, or ClosedSendChannelException when it
                    // closed without one. A failed offer also throws, so a message is never silently lost.
                    if (offered.isClosed) {
                        val cause = offered.exceptionOrNull()
                        throw cause ?: ClosedSendChannelException("Channel was closed normally")
                    }
                    if (offered.isFailure) {
                        throw IllegalStateException("Check failed.")
                    }
                    // Only the first pending message starts the consumer.
                    if ((actor.pending.held as AtomicInteger).getAndIncrement() == 0) {
                        actor.scope.launch(ChannelStep(actor, null, 3))
                    }
                    label = 1
                    result = ack.await(this)
                }
                return result
            }
            3 -> {
                val tracker = this.target as WindowInfoTracker
                val currentLabel = label
                var outcome: Any?
                if (currentLabel != 0) {
                    if (currentLabel != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    val producer = this.current as ProducerScope<Any?>
                    val listener = LayoutListener(1, producer)
                    tracker.backend.registerLayoutChangeCallback(this.payload as Activity?, DirectExecutor(), listener)
                    // unregister is passed to awaitClose together with the producer. Label 1 only
                    // returns Unit once that call finishes.
                    val unregister = Unregister(1, tracker, listener)
                    label = 1
                    val closed = producer.awaitClose(unregister, this)
                    outcome = COROUTINE_SUSPENDED
                    if (closed === outcome) {
                        return outcome
                    }
                }
                outcome = Unit
                return outcome
            }
            else -> {
                val currentLabel = label
                var unit: Any? = Unit
                if (currentLabel != 0) {
                    if (currentLabel != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    throwOnFailure(result)
                } else {
                    throwOnFailure(result)
                    // The scope is read only here: it is cleared before the suspension below.
                    val scope = this.current as CoroutineScope
                    val collector = this.target as FlowCollector<Any?>
                    val source = this.payload as CallbackFlowBuilder
                    val sourceContext: CoroutineContext = source.context
                    val capacity = source.capacity
                    // Only -3 is remapped. For example, source.capacity = -3 creates a BUFFERED channel,
                    // and any other value such as 64 passes through unchanged.
                    val adjustedCapacity = if (capacity == -3) Channel.BUFFERED else capacity
                    val overflow: BufferOverflow = source.onBufferOverflow
                    val block = ChannelStep(source, null, 5)
                    val channel: Channel<Any?> = Channel(adjustedCapacity, overflow)
                    val combined: CoroutineContext = scope.coroutineContext + sourceContext
                    val dispatcher: CoroutineDispatcher = Dispatchers.Default
                    // Falls back to the default dispatcher when the context has no interceptor.
                    val finalContext: CoroutineContext = if (combined !== dispatcher && combined[ContinuationInterceptor] == null) combined + dispatcher else combined
                    val producer = ProducerCoroutine(finalContext, channel)
                    // Started ATOMIC, and current is cleared before suspending so the scope is not
                    // kept by this instance.
                    producer.start(CoroutineStart.ATOMIC, producer, block)
                    this.current = null
                    label = 1
                    val emitted = collector.emitAll(producer, this)
                    val suspended = COROUTINE_SUSPENDED
                    if ((if (emitted !== suspended) unit else emitted) === suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
        }
    }
}
