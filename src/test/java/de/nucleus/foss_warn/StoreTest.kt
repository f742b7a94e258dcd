/*
 * Exercises the activity's SettingsStore only through data and updateData: emission order,
 * persistence into a second store on the same file, a corrupt file and a failing transform.
 */
package de.nucleus.foss_warn

import app.store.SettingsStore
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val store = activity.store

    @Suppress("UNCHECKED_CAST")
    private fun put(n: Int): (Any?, Any?) -> Any? = { value, _ -> (value as Map<String, Any?>) + ("a" to n) }

    @Test
    fun dataEmitsTheValueThenEachUpdate() = runBlocking {
        val seen = Channel<Any?>(Channel.UNLIMITED)
        val collecting = launch { store.data.collect { seen.send(it) } }
        // A missing file first reads as an empty map.
        assertEquals(emptyMap<String, Any?>(), seen.receive())
        store.updateData(put(1))
        assertEquals(mapOf("a" to 1), seen.receive())
        store.updateData(put(2))
        assertEquals(mapOf("a" to 2), seen.receive())
        collecting.cancel()
    }

    @Test
    fun updateIsKeptInTheFile() = runBlocking {
        assertEquals(mapOf("a" to 1), store.updateData(put(1)))
        // A second store on the same file starts Unread, so its first value must come from the
        // file updateData wrote.
        val reopened = SettingsStore(File(activity.filesDir, "settings"), CoroutineScope(Dispatchers.IO))
        assertEquals(mapOf("a" to 1), reopened.data.first())
    }

    @Test
    fun corruptFileFailsTheData() = runBlocking {
        // Plain text is no serialized stream, so ObjectInputStream throws an IOException that the
        // data flow rethrows.
        File(activity.filesDir, "settings").writeText("not a map")
        assertTrue(runCatching { store.data.first() }.exceptionOrNull() is IOException)
    }

    @Test
    fun throwingTransformLeavesTheValue() = runBlocking {
        store.updateData(put(1))
        val failure = runCatching { store.updateData { _, _ -> throw IllegalStateException("no") } }.exceptionOrNull()
        assertEquals("no", failure?.message)
        assertEquals(mapOf("a" to 1), store.data.first())
    }
}
