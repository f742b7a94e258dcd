/*
 * Drives PlatformChannelHandler under Robolectric with the same MethodCall and envelope result the
 * engine uses, so a success arrives as a one-element list and notImplemented as null. The battery
 * tests flip the shadow PowerManager's exemption for the app's package and check both the reply
 * and the started activity. The key-event tests feed JSON replies to a handler built around a
 * response callback.
 */
package de.nucleus.foss_warn

import android.content.Context
import android.os.PowerManager
import app.platform.PlatformChannelHandler
import io.flutter.embedding.engine.systemchannels.KeyEventChannel
import io.flutter.plugin.common.EnvelopeResult
import io.flutter.plugin.common.MethodCall
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlatformChannelHandlerTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun call(method: String): Any? {
        // A non-null marker, so a missing reply is told apart from notImplemented, which sets
        // null.
        var reply: Any? = "no reply"
        activity.channelHandler.onMethodCall(MethodCall(method, null), EnvelopeResult { reply = it })
        return reply
    }

    private fun setExempt(exempt: Boolean) = shadowOf(activity.getSystemService(Context.POWER_SERVICE) as PowerManager)
        .setIgnoringBatteryOptimizations(activity.packageName, exempt)

    @Test
    fun openNotificationSettingsStartsTheAppsSettings() {
        assertEquals(listOf(null), call("openNotificationSettings"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started.action)
        // The settings screen is aimed at this app through its package extra.
        assertEquals("de.nucleus.foss_warn", started.getStringExtra("android.provider.extra.APP_PACKAGE"))
    }

    @Test
    fun ignoreBatteryOptimizationDialogOpensOnlyWhenNotExempt() {
        assertEquals(listOf(null), call("showIgnoreBatteryOptimizationDialog"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", started.action)
        assertEquals("package:de.nucleus.foss_warn", started.dataString)

        setExempt(true)
        assertEquals(listOf(null), call("showIgnoreBatteryOptimizationDialog"))
        // Once exempt, the call still succeeds but starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun batteryOptimizationIsEnabledUntilExempt() {
        assertEquals(listOf(true), call("isBatteryOptimizationEnabled"))
        setExempt(true)
        assertEquals(listOf(false), call("isBatteryOptimizationEnabled"))
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        assertNull(call("share"))
    }

    private fun keyEventReply(message: Any?): Boolean? {
        var handled: Boolean? = null
        // The inner handler wraps the response callback and the outer one wraps that handler;
        // reply on the outer one must reach the callback.
        PlatformChannelHandler(PlatformChannelHandler(KeyEventChannel.EventResponseHandler { handled = it })).reply(message)
        return handled
    }

    @Test
    fun keyEventReplyPassesHandledOn() {
        assertEquals(true, keyEventReply(JSONObject("{\"handled\":true}")))
    }

    @Test
    fun keyEventReplyWithoutAHandledBooleanIsUnhandled() {
        assertEquals(false, keyEventReply(JSONObject("{\"handled\":false}")))
        assertEquals(false, keyEventReply(null))
        // Only a JSON boolean true counts: false, a null message and the string "yes" each give
        // false, never null.
        assertEquals(false, keyEventReply(JSONObject("{\"handled\":\"yes\"}")))
    }
}
