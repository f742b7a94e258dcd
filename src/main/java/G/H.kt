package G

import app.share.CallbackFlowBuilder
import app.share.ShareCoroutine
import app.share.call
import app.share.runCps
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

// The store's states: not read yet, data with its version, a read error, and final once its scope ends.
abstract class S_2

object T_2 : S_2()

class c_2(@JvmField val b: Any?, @JvmField val version: Int) : S_2()

class K_2(@JvmField val b: Throwable) : S_2()

object I_2 : S_2()

// An update: the transform, the ack its caller awaits, the state it saw last and the caller's context.
class J_2(@JvmField val block: (Any?, Any?) -> Any?, @JvmField val ack: CompletableDeferred<Any?>, @JvmField val lastState: S_2, @JvmField val callerContext: CoroutineContext)

class StateCache {
    @JvmField
    val e = MutableStateFlow<S_2>(T_2)

    fun l(): S_2 = e.value
}

class WriteActor(@JvmField val store: H, @JvmField val a_3: CoroutineScope) {
    @JvmField
    val c = Channel<Any?>(Channel.UNLIMITED)

    @JvmField
    val d = B.f(0, AtomicInteger())
}

/** A settings store that keeps one value, a map when nothing was written yet, in [file]. */
class H(private val file: File, @JvmField val f: CoroutineScope) {
    @JvmField
    val k = StateCache()

    @JvmField
    val o = WriteActor(this, f)

    val data: Flow<Any?> = flow { ShareCoroutine(this@H, null).call(this) }

    init {
        f.coroutineContext[Job]?.invokeOnCompletion { k.e.value = I_2 }
    }

    suspend fun updateData(transform: (Any?, Any?) -> Any?): Any? = coroutineScope { ShareCoroutine(this@H, transform, null).call(this) }

    // Loads the file unless the cache holds data; a file that can't be read gives K_2.
    @Synchronized
    fun read(): S_2 {
        val cached = k.l()
        if (cached is c_2) return cached
        val state = try {
            c_2(if (file.exists()) ObjectInputStream(file.inputStream()).use { it.readObject() } else emptyMap<String, Any?>(), 0)
        } catch (e: Exception) {
            K_2(e)
        }
        k.e.value = state
        return state
    }

    fun write(value: Any?) = ObjectOutputStream(file.outputStream()).use { it.writeObject(value) }
}

// Variant 2 reads the store's state and returns it; variant 0 does the same read when following updates starts.
class o_2(private val store: H, completion: Continuation<Any?>?, private val variant: Int) : (Any?, Any?) -> Any? {
    override fun invoke(value: Any?, completion: Any?): Any? = store.read().takeIf { variant == 2 } ?: Unit
}

// Keeps states while they are not final.
class p_2(arity: Int, completion: Continuation<Any?>?) : (Any?, Any?) -> Any? {
    override fun invoke(value: Any?, completion: Any?): Any? = value !is I_2
}

// Completion step of the data flow: this store watches no file, so nothing is left to release.
class q_2(store: H, completion: Continuation<Any?>?) : (Any?, Any?) -> Any? {
    override fun invoke(value: Any?, completion: Any?): Any? = Unit
}

/** Variant 3 is the store actor's consumer; variant 5 runs the callback flow [target]'s block with its producer. */
class d_2(private val target: Any?, completion: Continuation<Any?>?, private val variant: Int) : (Any?, Any?) -> Any? {
    override fun invoke(value: Any?, completion: Any?): Any? {
        if (variant == 5) return (target as CallbackFlowBuilder).block(value, completion)
        @Suppress("UNCHECKED_CAST")
        return runCps(completion as Continuation<Any?>) { consume(target as WriteActor) }
    }

    // Takes messages until the count of pending ones falls to 0.
    private suspend fun consume(actor: WriteActor) {
        do {
            val message = actor.c.receive() as J_2
            try {
                val current = actor.store.read()
                if (current is K_2) throw current.b
                current as c_2
                val updated = withContext(message.callerContext) { message.block.call(current.b) }
                if (updated != current.b) {
                    actor.store.write(updated)
                    actor.store.k.e.value = c_2(updated, current.version + 1)
                }
                message.ack.complete(updated)
            } catch (t: Throwable) {
                message.ack.completeExceptionally(t)
            }
        } while ((actor.d.e as AtomicInteger).decrementAndGet() != 0)
    }
}
