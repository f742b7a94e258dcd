// Stands in for kotlin.coroutines' continuation, context and interceptor key.
package b1

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

typealias d_2 = Continuation<Any?>
typealias i_2 = CoroutineContext

object e_2 {
    @JvmField
    val d = ContinuationInterceptor
}
