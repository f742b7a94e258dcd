package app.platform

import F0.z_2

import Q0.c_2
import Q0.m_2
import Q0.n_2
import Q0.o_2
import Q0.p_2

import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.util.Log

import de.nucleus.foss_warn.MainActivity

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements both channel interfaces, but each callback casts host differently: onMethodCall needs
 * a MainActivity, and u needs a PlatformChannelHandler whose own host is a z_2. One instance only
 * ever serves one of these roles.
 */
class PlatformChannelHandler(val host: Any?) : o_2, c_2 {
    override fun onMethodCall(call: m_2, rawResult: p_2) {
        val activity = this.host as MainActivity
        val stateCode = MainActivity.stateCode
        when (call.a) {
            "openNotificationSettings" -> {
                val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getApplicationContext().getPackageName())
                activity.startActivity(intent)
                (rawResult as n_2).c(null)
                return
            }
            "showIgnoreBatteryOptimizationDialog" -> {
                val powerManager = activity.getSystemService("power") as PowerManager
                val packageName = activity.getApplicationContext().getPackageName()
                // The system dialog opens only when the package is not already exempt. The call
                // completes with null either way, so the reply does not say whether the user
                // agreed.
                if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    val intent2 = Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                    intent2.setData(Uri.parse("package:" + packageName))
                    activity.startActivity(intent2)
                }
                (rawResult as n_2).c(null)
                return
            }
            "isBatteryOptimizationEnabled" -> {
                val powerManager2 = activity.getSystemService("power") as PowerManager
                // This is inverted on purpose: true means the system still optimizes this package,
                // i.e. it is not on the ignore list.
                val result = !powerManager2.isIgnoringBatteryOptimizations(activity.getApplicationContext().getPackageName())
                (rawResult as n_2).c(result)
                return
            }
            else -> (rawResult as n_2).a()
        }
    }

    // Reply to a key event: tells the wrapped handler whether the framework handled it.
    override fun u(message: Any?) {
        // A null message, or JSON without a boolean "handled", leaves this false, so the event is
        // reported as unhandled rather than dropped.
        var handled = false
        val eventHandler = this.host as PlatformChannelHandler
        if (message != null) {
            try {
                handled = (message as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            }
        }

        (eventHandler.host as z_2).a(handled)
    }
}
