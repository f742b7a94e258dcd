package J

import java.util.function.Consumer

// Unregisters [listener] from the tracker's backend when invoked.
class b_2(@JvmField val variant: Int, @JvmField val tracker: Any?, @JvmField val listener: Any?) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() = (tracker as c0.b_2).e.b(listener as Consumer<Any?>)
}
