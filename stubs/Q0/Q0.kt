// Stands in for the Flutter engine's method-channel types; a reply envelope is a list, or null for not implemented.
package Q0

fun interface c_2 {
    fun u(message: Any?)
}

fun interface o_2 {
    fun onMethodCall(call: m_2, rawResult: p_2)
}

class m_2(@JvmField val a: String, @JvmField val b: Any?)

interface p_2 {
    fun c(value: Any?)

    fun b(code: String, message: String?, details: Any?)

    fun a()
}

class n_2(private val reply: c_2) : p_2 {
    override fun c(value: Any?) = reply.u(listOf(value))

    override fun b(code: String, message: String?, details: Any?) = reply.u(listOf(code, message, details))

    override fun a() = reply.u(null)
}
