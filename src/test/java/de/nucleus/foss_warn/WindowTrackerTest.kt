/*
 * Tests the tracker's callback flow against the DeviceWindowBackend that MainActivity installs.
 * The listener appears once collection starts, each reported layout reaches the collector, and the
 * listener is gone after the flow completes or is cancelled.
 */
package de.nucleus.foss_warn

import app.window.DeviceWindowBackend
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WindowTrackerTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val backend = activity.tracker.backend as DeviceWindowBackend

    private suspend fun awaitListener() {
        // Registration happens inside the collecting coroutine, so the test yields until it runs;
        // exactly one listener is expected.
        while (backend.listeners.isEmpty()) yield()
        assertEquals(1, backend.listeners.size)
    }

    @Test
    fun collectingEmitsEachLayoutThenUnregisters() = runBlocking {
        // take(2) ends collection after the second layout, which must unregister the listener.
        val layouts = async { activity.tracker.windowLayoutInfo(activity).take(2).toList() }
        awaitListener()
        backend.report("portrait")
        backend.report("landscape")
        assertEquals(listOf("portrait", "landscape"), layouts.await())
        assertTrue(backend.listeners.isEmpty())
    }

    @Test
    fun cancelledCollectionUnregisters() = runBlocking {
        val collecting = launch { activity.tracker.windowLayoutInfo(activity).collect() }
        awaitListener()
        collecting.cancel()
        collecting.join()
        assertTrue(backend.listeners.isEmpty())
    }
}
