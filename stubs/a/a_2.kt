// Stands in for the Kotlin runtime's result helpers: a failure value is a boxed kotlin.Result.
package a

object a_2 {
    fun o(t: Throwable?): Any? = Result.failure<Any?>(t!!)

    fun Q(x: Any?) {
        if (x is Result<*>) x.getOrThrow()
    }
}
