/*
 * A listener is removed by passing the same Consumer object that was registered, which is how
 * Unregister releases one.
 */
package app.window

import android.app.Activity
import java.util.concurrent.Executor
import java.util.function.Consumer

// The window backend: reports an activity's window layouts to registered listeners.
interface WindowBackend {
    fun registerLayoutChangeCallback(activity: Activity?, executor: Executor, listener: Consumer<Any?>)

    fun unregisterLayoutChangeCallback(listener: Consumer<Any?>)
}
