package app.share

import G.H
import G.I_2
import G.J_2
import G.K_2
import G.S_2
import G.T_2
import G.o_2

import Q0.n_2

import android.app.Activity
import android.content.Intent

import d1.h_2

import j.x0_2

import j1.p_2

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

import r1.B_2
import r1.m_2
import r1.q_2
import r1.s_2
import r1.u_2

import t1.i_2
import t1.j_2
import t1.r_2

import u1.t_2
import u1.v_2

// One suspend lambda body shared by several call sites; [variant] selects which one runs
// and [label] is the resume point of its state machine.
class ShareCoroutine : h_2, p_2 {
    /**
     * Resume point: 0 means not started. Each branch sets the next label before a call that may
     * suspend, so the next m call skips the finished steps. Any label a branch does not expect
     * throws.
     */
    @JvmField
    var label: Int = 0

    /**
     * Fixed by the constructor: 0 is the share request, 1 and 2 take a store H, and 3 and 4 come
     * through the generic constructor. m and k both dispatch on it.
     */
    @JvmField
    val variant: Int

    @JvmField
    val payload: Any?

    @JvmField
    var target: Any? = null

    @JvmField
    var current: Any? = null

    constructor(store: H, completion: b1.d_2?) : super(2, completion) {
        variant = 1
        payload = store
    }

    constructor(store: H, block: p_2, completion: b1.d_2?) : super(2, completion) {
        variant = 2
        target = store
        payload = block
    }

    constructor(sharer: x0_2, request: ShareRequest, extras: Map<*, *>, completion: b1.d_2?) : super(2, completion) {
        variant = 0
        current = sharer
        target = request
        payload = extras
    }

    /**
     * Used for variants 3 and 4. In k, variant 3 expects target c0.b_2 and payload Activity, and
     * variant 4 expects target u1.e_2 and payload v1.e_2.
     */
    constructor(target: Any?, payload: Any?, completion: b1.d_2?, variant: Int) : super(2, completion) {
        this.variant = variant
        this.target = target
        this.payload = payload
    }

    /**
     * Each invocation runs on a fresh copy made by k, started from label 0 with Unit, so a shared
     * template instance keeps no per-call state.
     */
    override fun h(value: Any?, completion: Any?): Any? {
        return when (variant) {
            0 -> {
                val scope = value as s_2
                (k(completion as b1.d_2, scope) as ShareCoroutine).m(Z0.g_2.a)
            }
            1 -> {
                val collector = value as u1.e_2
                (k(completion as b1.d_2, collector) as ShareCoroutine).m(Z0.g_2.a)
            }
            2 -> {
                val scope = value as s_2
                (k(completion as b1.d_2, scope) as ShareCoroutine).m(Z0.g_2.a)
            }
            3 -> {
                val producer = value as r_2
                (k(completion as b1.d_2, producer) as ShareCoroutine).m(Z0.g_2.a)
            }
            else -> {
                val scope = value as s_2
                (k(completion as b1.d_2, scope) as ShareCoroutine).m(Z0.g_2.a)
            }
        }
    }

    /**
     * Copies the fixed fields and stores the invocation argument where m reads it: target for
     * variant 1, current for variants 2 to 4. Variant 0 ignores the argument.
     */
    override fun k(completion: b1.d_2?, value: Any?): b1.d_2 {
        when (variant) {
            0 -> return ShareCoroutine(current as x0_2, target as ShareRequest, payload as Map<*, *>, completion)
            1 -> {
                val created = ShareCoroutine(payload as H, completion)
                created.target = value
                return created
            }
            2 -> {
                val created = ShareCoroutine(target as H, payload as p_2, completion)
                created.current = value
                return created
            }
            3 -> {
                val created = ShareCoroutine(target as c0.b_2, payload as Activity, completion, 3)
                created.current = value
                return created
            }
            else -> {
                val created = ShareCoroutine(target as u1.e_2, payload as v1.e_2, completion, 4)
                created.current = value
                return created
            }
        }
    }

    override fun m(resumeValue: Any?): Any? {
        var result = resumeValue
        when (this.variant) {
            0 -> {
                // Builds the share intent off the caller's thread and reports a failure through the channel result.
                val request = this.target as ShareRequest
                val channelResult = request.callResult as n_2
                val chain = request.chain as ChainedFlow
                val sharer = this.current as x0_2
                val currentLabel = label
                val unit: Any? = Z0.g_2.a
                var failure: Throwable? = null
                run attempt@{
                    if (currentLabel != 0) {
                        if (currentLabel != 1) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        try {
                            a.a_2.Q(result)
                        } catch (cancelled: CancellationException) {
                            throw cancelled
                        } catch (t: Throwable) {
                            failure = t
                            return@attempt
                        }
                    } else {
                        a.a_2.Q(result)
                        try {
                            val context = sharer.h as q_2
                            val step = SuspendStep(sharer, this.payload as Map<*, *>, null)
                            // Label is set before the call. If u_2.p suspends, the resume lands in
                            // the label 1 branch with the built result.
                            label = 1
                            result = u_2.p(context, step, this)
                        } catch (cancelled: CancellationException) {
                            throw cancelled
                        } catch (t: Throwable) {
                            failure = t
                            return@attempt
                        }
                        val suspended = c1.a_2.COROUTINE_SUSPENDED
                        if (result === suspended) {
                            return suspended
                        }
                    }
                    try {
                        x0_2.a(sharer, result as Intent?)
                        val error = Z0.d_2.a(unit)
                        if (error == null) {
                            return unit
                        }
                        // The request is marked completed and its callback cleared before the
                        // error reply, so the same request gets no second reply.
                        val state = chain.state as ShareState
                        state.completed.set(true)
                        state.callback = null
                        channelResult.b("Share failed", error.message, error)
                        return unit
                    } catch (cancelled: CancellationException) {
                        throw cancelled
                    } catch (t: Throwable) {
                        failure = t
                    }
                }
                // Every non-cancellation throwable from either stage ends here and is reported
                // through the channel result with its message.
                val failed = a.a_2.o(failure)
                val error = Z0.d_2.a(failed)
                if (error == null) {
                    return unit
                }
                val state = chain.state as ShareState
                state.completed.set(true)
                state.callback = null
                channelResult.b("Share failed", error.message, error)
                return unit
            }
            1 -> {
                val store = this.payload as H
                val currentLabel = label
                var unit: Any? = Z0.g_2.a
                val suspended = c1.a_2.COROUTINE_SUSPENDED
                val storeState: S_2
                val collector: u1.e_2
                run resumed@{
                    if (currentLabel != 0) {
                        if (currentLabel != 1) {
                            if (currentLabel != 2) {
                                if (currentLabel != 3) {
                                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                                }
                                a.a_2.Q(result)
                                return unit
                            }
                            storeState = this.current as G.c_2
                            collector = this.target as u1.e_2
                            a.a_2.Q(result)
                            return@resumed
                        }
                        collector = this.target as u1.e_2
                        a.a_2.Q(result)
                    } else {
                        a.a_2.Q(result)
                        collector = this.target as u1.e_2
                        this.target = collector
                        label = 1
                        // Label 1 resumes with the loaded state, which is read on the context from
                        // store.f.e().
                        val loaded = u_2.p(store.f.e(), o_2(store, null, 2), this)
                        if (loaded === suspended) {
                            return suspended
                        }
                        result = loaded
                    }
                    // c_2 emits its data to the collector first (label 2), T_2 and K_2 throw, and
                    // I_2 ends with no emission. Other states go straight to following updates.
                    storeState = result as S_2
                    if (storeState is G.c_2) {
                        val data = storeState.b
                        this.target = collector
                        this.current = storeState
                        label = 2
                        if (collector.a(data, this) === suspended) {
                            return suspended
                        }
                    } else {
                        if (storeState is T_2) {
                            throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        }
                        if (storeState is K_2) {
                            throw storeState.b
                        }
                        if (storeState is I_2) {
                            return unit
                        }
                    }
                }
                val updates = store.k.e as t_2
                val readBlock = o_2(store, null, 0)
                val firstStage = ChainedFlow(24, readBlock, updates)
                val distinctBlock = G.p_2(2, null)
                val secondStage = ChainedFlow(firstStage, distinctBlock)
                val stateStep = SuspendStep(storeState, null, 1)
                val thirdStage = ChainedFlow(25, secondStage, stateStep)
                val wrappedStage = B.f(8, thirdStage)
                val finishBlock = G.q_2(store, null)
                val fullFlow = ChainedFlow(23, wrappedStage, finishBlock)
                // Fields are cleared before the last suspension, so the finished instance holds no
                // collector or state. Label 3 only returns Unit.
                this.target = null
                this.current = null
                label = 3
                // A v_2 collector is not collected into; its stored d is thrown.
                if (collector is v_2) {
                    throw collector.d
                }
                val collected = fullFlow.j(collector, this)
                // Returns Unit whenever collection completed without suspending, otherwise
                // COROUTINE_SUSPENDED.
                if ((if (collected !== suspended) unit else collected) !== suspended) {
                    return unit
                }
                unit = suspended
                return unit
            }
            2 -> {
                val store = this.target as H
                val currentLabel = label
                if (currentLabel != 0) {
                    if (currentLabel != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    a.a_2.Q(result)
                } else {
                    a.a_2.Q(result)
                    val scope = this.current as s_2
                    val ack = m_2(true)
                    ack.H(null)
                    val lastState: S_2 = store.k.l()
                    // The message carries the block, the ack to await, the last known state and
                    // the caller's context. Label 1 resumes with the value produced by ack.W.
                    val message = J_2(this.payload as p_2, ack, lastState, scope.e())
                    val actor = store.o
                    val offered = (actor.c as t1.c_2).o(message)
                    // A closed channel rethrows its close cause, or t1.m_2 when it closed without
                    // one. An i_2 outcome also throws, so a message is never silently lost.
                    if (offered is t1.h_2) {
                        val cause = offered.a
                        throw cause ?: t1.m_2("Channel was closed normally")
                    }
                    if (offered is i_2) {
                        throw IllegalStateException("Check failed.")
                    }
                    // Only the first pending message starts the consumer.
                    if (((actor.d as B.f).e as AtomicInteger).getAndIncrement() == 0) {
                        u_2.i(actor.a_3 as s_2, G.d_2(actor, null, 3))
                    }
                    label = 1
                    result = ack.W(this)
                    val suspended = c1.a_2.COROUTINE_SUSPENDED
                    if (result === suspended) {
                        result = suspended
                    }
                }
                return result
            }
            3 -> {
                val tracker = this.target as c0.b_2
                val currentLabel = label
                var outcome: Any?
                if (currentLabel != 0) {
                    if (currentLabel != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    a.a_2.Q(result)
                } else {
                    a.a_2.Q(result)
                    val producer = this.current as r_2
                    val listener = F0.o_2(1, producer)
                    (tracker.e as d0.a_2).a(this.payload as Activity?, R.d_2(), listener)
                    // unregister is passed to j_2.b together with the producer. Label 1 only
                    // returns Unit once that call finishes.
                    val unregister = J.b_2(1, tracker, listener)
                    label = 1
                    val closed = j_2.b(producer, unregister, this)
                    outcome = c1.a_2.COROUTINE_SUSPENDED
                    if (closed === outcome) {
                        return outcome
                    }
                }
                outcome = Z0.g_2.a
                return outcome
            }
            else -> {
                val currentLabel = label
                var unit: Any? = Z0.g_2.a
                if (currentLabel != 0) {
                    if (currentLabel != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    a.a_2.Q(result)
                } else {
                    a.a_2.Q(result)
                    // The scope is read only here: it is cleared before the suspension below.
                    val scope = this.current as s_2
                    val collector = this.target as u1.e_2
                    val source = this.payload as v1.e_2
                    val sourceContext: b1.i_2 = source.d
                    val capacity = source.e
                    // Only -3 is remapped. For example, source.e = -3 creates the channel with -2,
                    // and any other value such as 64 passes through unchanged.
                    val adjustedCapacity = if (capacity == -3) -2 else capacity
                    val overflow: t1.a_2 = source.f
                    val block = G.d_2(source, null, 5)
                    val channel: t1.c_2 = j_2.a(adjustedCapacity, 4, overflow)
                    val combined: b1.i_2 = u_2.d(scope.e(), sourceContext, true)
                    val dispatcher: y1.e_2 = B_2.a
                    // Falls back to the default dispatcher when the context has no interceptor.
                    val finalContext: b1.i_2 = if (combined !== dispatcher && combined.n(b1.e_2.d) == null) combined.q(dispatcher) else combined
                    val producer = t1.q_2(finalContext, channel)
                    // Started ATOMIC, and current is cleared before suspending so the scope is not
                    // kept by this instance.
                    producer.Y(r1.t_2.ATOMIC, producer, block)
                    this.current = null
                    label = 1
                    val emitted = u1.q_2.c(collector, producer, true, this)
                    val suspended = c1.a_2.COROUTINE_SUSPENDED
                    if ((if (emitted !== suspended) unit else emitted) === suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
        }
    }
}
