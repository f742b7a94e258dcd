// Stands in for kotlin.coroutines.intrinsics' suspension marker.
package c1

object a_2 {
    @JvmField
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}
