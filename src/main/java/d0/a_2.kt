package d0

import android.app.Activity
import java.util.concurrent.Executor
import java.util.function.Consumer

// The window backend: reports an activity's window layouts to registered listeners.
interface a_2 {
    fun a(activity: Activity?, executor: Executor, listener: Consumer<Any?>)

    fun b(listener: Consumer<Any?>)
}
