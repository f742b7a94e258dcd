/*
 * The Android activity that builds the sharer, settings store, window tracker and channel handler
 * in onCreate. It forwards the chooser's result to the sharer by its request code.
 */
package de.nucleus.foss_warn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.platform.PlatformChannelHandler
import app.share.Sharer
import app.store.SettingsStore
import app.window.DeviceWindowBackend
import app.window.WindowInfoTracker
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// Holds the parts that the engine and the plugins call: the platform channel, sharer, settings store and window tracker.
class MainActivity : Activity() {
    /**
     * Set in onCreate; reading any of these earlier throws UninitializedPropertyAccessException.
     */
    lateinit var channelHandler: PlatformChannelHandler
    lateinit var sharer: Sharer
    lateinit var store: SettingsStore
    lateinit var tracker: WindowInfoTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        channelHandler = PlatformChannelHandler(this)
        sharer = Sharer(this, Dispatchers.IO)
        // SupervisorJob keeps a failed child from cancelling the scope, which would turn the
        // store's cache Final.
        store = SettingsStore(File(filesDir, "settings"), CoroutineScope(Dispatchers.IO + SupervisorJob()))
        tracker = WindowInfoTracker(DeviceWindowBackend())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Sharer.REQUEST_CODE) sharer.onChooserResult()
    }

    companion object {
        var stateCode = 0
    }
}
