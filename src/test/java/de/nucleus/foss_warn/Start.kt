/*
 * A manual runner, not a check: it asserts nothing and prints the reply and the URI of any started
 * activity. Without a call property it sends isBatteryOptimizationEnabled.
 */
package de.nucleus.foss_warn

import io.flutter.plugin.common.EnvelopeResult
import io.flutter.plugin.common.MethodCall
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The start: Robolectric hosts MainActivity, and the platform call named by -Dcall goes to its handler as the engine sends it.
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().get()
        // Any method name can be passed in the call property; arguments are always null.
        val call = System.getProperty("call") ?: "isBatteryOptimizationEnabled"
        activity.channelHandler.onMethodCall(MethodCall(call, null), EnvelopeResult { println("$call replied: $it") })
        println("started: ${shadowOf(activity).nextStartedActivity?.toUri(0)}")
    }
}
