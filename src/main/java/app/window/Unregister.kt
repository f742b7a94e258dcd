/*
 * Must be given the very Consumer object that was registered, since unregistering takes that
 * object as its only argument.
 */
package app.window

import java.util.function.Consumer

// Unregisters [listener] from the tracker's backend when invoked.
class Unregister(@JvmField val variant: Int, @JvmField val tracker: Any?, @JvmField val listener: Any?) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() = (tracker as WindowInfoTracker).backend.unregisterLayoutChangeCallback(listener as Consumer<Any?>)
}
