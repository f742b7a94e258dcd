// Stands in for the device's window-layout source: it reports each layout it is given to every listener.
package app.window

import android.app.Activity
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.function.Consumer

class DeviceWindowBackend : WindowBackend {
    val listeners = ConcurrentHashMap<Consumer<Any?>, Executor>()

    override fun registerLayoutChangeCallback(activity: Activity?, executor: Executor, listener: Consumer<Any?>) {
        listeners[listener] = executor
    }

    override fun unregisterLayoutChangeCallback(listener: Consumer<Any?>) {
        listeners.remove(listener)
    }

    fun report(layout: Any?) = listeners.forEach { (listener, executor) -> executor.execute { listener.accept(layout) } }
}
