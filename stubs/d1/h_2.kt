// Stands in for the Kotlin runtime's base of a compiled suspend lambda.
package d1

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

abstract class h_2(arity: Int, private val completion: Continuation<Any?>?) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = completion!!.context

    abstract fun k(completion: Continuation<Any?>?, value: Any?): Continuation<Any?>

    abstract fun m(resumeValue: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            Result.success(m(result.getOrElse { a.a_2.o(it) }))
        } catch (t: Throwable) {
            Result.failure(t)
        }
        if (outcome.getOrNull() !== COROUTINE_SUSPENDED) completion!!.resumeWith(outcome)
    }
}
