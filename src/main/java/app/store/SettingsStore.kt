/*
 * Keeps one Java-serialized value in a file behind a cached state. Reads go through read, which
 * publishes into StateCache. Update messages on the actor's unlimited channel are applied one at a
 * time by the ChannelStep consumer, which writes the file, raises the version on a change and
 * completes each ack.
 */
package app.store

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
abstract class State

object Unread : State()

/**
 * version is 0 after a file load and rises by one per changed update.
 */
class Data(@JvmField val value: Any?, @JvmField val version: Int) : State()

class ReadError(@JvmField val error: Throwable) : State()

object Final : State()

// An update: the transform, the ack its caller awaits, the state it saw last and the caller's context.
class Update(@JvmField val block: (Any?, Any?) -> Any?, @JvmField val ack: CompletableDeferred<Any?>, @JvmField val lastState: State, @JvmField val callerContext: CoroutineContext)

/**
 * read and the consumer both publish into flow.
 */
class StateCache {
    @JvmField
    val flow = MutableStateFlow<State>(Unread)

    fun current(): State = flow.value
}

class WriteActor(@JvmField val store: SettingsStore, @JvmField val scope: CoroutineScope) {
    @JvmField
    val messages = Channel<Any?>(Channel.UNLIMITED)

    @JvmField
    val pending = Holder(0, AtomicInteger())
}

/** A settings store that keeps one value, a map when nothing was written yet, in [file]. */
class SettingsStore(private val file: File, @JvmField val scope: CoroutineScope) {
    @JvmField
    val cache = StateCache()

    @JvmField
    val actor = WriteActor(this, scope)

    val data: Flow<Any?> = flow { ShareCoroutine(this@SettingsStore, null).call(this) }

    init {
        // Runs when the scope's job completes for any reason; a scope without a Job registers
        // nothing.
        scope.coroutineContext[Job]?.invokeOnCompletion { cache.flow.value = Final }
    }

    /**
     * Returns only after the update coroutine finishes; the tests show it gives the new value and
     * rethrows a transform's exception.
     */
    suspend fun updateData(transform: (Any?, Any?) -> Any?): Any? = coroutineScope { ShareCoroutine(this@SettingsStore, transform, null).call(this) }

    // Loads the file unless the cache holds data; a file that can't be read gives ReadError.
    @Synchronized
    fun read(): State {
        // @Synchronized keeps concurrent callers from loading at the same time. Only Data is
        // reused, so after Unread, a ReadError or Final the file is read again.
        val cached = cache.current()
        if (cached is Data) return cached
        val state = try {
            // A missing file reads as an empty map; a file that is not one serialized object
            // throws and becomes a ReadError.
            Data(if (file.exists()) ObjectInputStream(file.inputStream()).use { it.readObject() } else emptyMap<String, Any?>(), 0)
        } catch (e: Exception) {
            ReadError(e)
        }
        cache.flow.value = state
        return state
    }

    fun write(value: Any?) = ObjectOutputStream(file.outputStream()).use { it.writeObject(value) }
}

// Variant 2 reads the store's state and returns it; variant 0 does the same read when following updates starts.
class ReadState(private val store: SettingsStore, completion: Continuation<Any?>?, private val variant: Int) : (Any?, Any?) -> Any? {
    /**
     * Variant 2 returns the state; other variants read only to fill the cache and return Unit.
     */
    override fun invoke(value: Any?, completion: Any?): Any? = store.read().takeIf { variant == 2 } ?: Unit
}

// Keeps states while they are not final.
class NotFinal(arity: Int, completion: Continuation<Any?>?) : (Any?, Any?) -> Any? {
    override fun invoke(value: Any?, completion: Any?): Any? = value !is Final
}

// Completion step of the data flow: this store watches no file, so nothing is left to release.
class FinishStep(store: SettingsStore, completion: Continuation<Any?>?) : (Any?, Any?) -> Any? {
    override fun invoke(value: Any?, completion: Any?): Any? = Unit
}

/** Variant 3 is the store actor's consumer; variant 5 runs the callback flow [target]'s block with its producer. */
class ChannelStep(private val target: Any?, completion: Continuation<Any?>?, private val variant: Int) : (Any?, Any?) -> Any? {
    override fun invoke(value: Any?, completion: Any?): Any? {
        if (variant == 5) return (target as CallbackFlowBuilder).block(value, completion)
        @Suppress("UNCHECKED_CAST")
        return runCps(completion as Continuation<Any?>) { consume(target as WriteActor) }
    }

    // Takes messages until the count of pending ones falls to 0.
    private suspend fun consume(actor: WriteActor) {
        do {
            val message = actor.messages.receive() as Update
            try {
                val current = actor.store.read()
                if (current is ReadError) throw current.error
                current as Data
                // The transform runs in the caller's context and may suspend.
                val updated = withContext(message.callerContext) { message.block.call(current.value) }
                // Compared by equals: an equal result writes nothing but is still returned.
                // Example: {a=1} at version 3 becoming {a=2} writes the file and caches
                // Data({a=2}, 4).
                if (updated != current.value) {
                    actor.store.write(updated)
                    // Written before the cache, so a failed write leaves value and version
                    // unchanged.
                    actor.store.cache.flow.value = Data(updated, current.version + 1)
                }
                message.ack.complete(updated)
            } catch (t: Throwable) {
                message.ack.completeExceptionally(t)
            }
        } while ((actor.pending.held as AtomicInteger).decrementAndGet() != 0)
    }
}
