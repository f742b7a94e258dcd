/*
 * Answers Flutter method calls about notification settings and battery optimization, and relays
 * the framework's key-event replies. onMethodCall switches on the method name, starts system
 * settings screens through the host activity, and answers each known method on the channel result.
 * Unknown names get notImplemented. reply unwraps two levels of host to reach the handler that
 * receives the handled flag.
 */
package app.platform

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import android.util.Log

import de.nucleus.foss_warn.MainActivity

import io.flutter.embedding.engine.systemchannels.KeyEventChannel
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements both channel interfaces, but each callback casts host differently: onMethodCall needs
 * a MainActivity, and reply needs a PlatformChannelHandler whose own host is an EventResponseHandler.
 * One instance only ever serves one of these roles.
 */
class PlatformChannelHandler(val host: Any?) : MethodChannel.MethodCallHandler, BasicMessageChannel.Reply<Any?> {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val activity = this.host as MainActivity
        val stateCode = MainActivity.stateCode
        when (call.method) {
            "openNotificationSettings" -> {
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getApplicationContext().getPackageName())
                activity.startActivity(intent)
                // Success is reported as soon as the settings screen is started, not when the user
                // leaves it, and the result carries no value.
                result.success(null)
                return
            }
            "showIgnoreBatteryOptimizationDialog" -> {
                val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                val packageName = activity.getApplicationContext().getPackageName()
                // The exemption request is shown only when the app is not already exempt, but the
                // call succeeds with null either way.
                if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    val intent2 = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    intent2.setData(Uri.parse("package:" + packageName))
                    activity.startActivity(intent2)
                }
                result.success(null)
                return
            }
            "isBatteryOptimizationEnabled" -> {
                val powerManager2 = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                // Inverts the exemption check. For example, an app not exempt from optimization
                // reports true.
                val optimized = !powerManager2.isIgnoringBatteryOptimizations(activity.getApplicationContext().getPackageName())
                result.success(optimized)
                return
            }
            else -> result.notImplemented()
        }
    }

    // Reply to a key event: tells the wrapped handler whether the framework handled it.
    override fun reply(message: Any?) {
        // Starts as false, so a null message or a JSON object without a readable "handled" boolean
        // is reported as not handled.
        var handled = false
        val eventHandler = this.host as PlatformChannelHandler
        if (message != null) {
            try {
                handled = (message as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            }
        }

        (eventHandler.host as KeyEventChannel.EventResponseHandler).onFrameworkResponse(handled)
    }
}
