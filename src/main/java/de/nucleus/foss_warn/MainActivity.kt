package de.nucleus.foss_warn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.platform.PlatformChannelHandler
import d0.DeviceWindowBackend
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// Holds the parts that the engine and the plugins call: the platform channel, sharer, settings store and window tracker.
class MainActivity : Activity() {
    lateinit var channelHandler: PlatformChannelHandler
    lateinit var sharer: j.x0_2
    lateinit var store: G.H
    lateinit var tracker: c0.b_2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        channelHandler = PlatformChannelHandler(this)
        sharer = j.x0_2(this, Dispatchers.IO)
        store = G.H(File(filesDir, "settings"), CoroutineScope(Dispatchers.IO + SupervisorJob()))
        tracker = c0.b_2(DeviceWindowBackend())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == j.x0_2.REQUEST_CODE) sharer.onChooserResult()
    }

    companion object {
        var stateCode = 0
    }
}
