// Stands in for the Kotlin runtime's Unit and failure-value accessors.
package Z0

object g_2 {
    @JvmField
    val a: Any = Unit
}

object d_2 {
    fun a(x: Any?): Throwable? = (x as? Result<*>)?.exceptionOrNull()
}
