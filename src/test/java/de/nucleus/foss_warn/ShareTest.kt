/*
 * Runs Sharer end to end. The chooser must carry the extras, no reply may come while it is open,
 * and a failed share replies once even if a chooser result arrives later.
 */
package de.nucleus.foss_warn

import android.content.Intent
import android.os.Looper
import io.flutter.plugin.common.EnvelopeResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val replies = mutableListOf<Any?>()

    // Idles the main looper while the intent is built on the IO thread.
    private fun share(extras: Map<String, String>): Intent? {
        activity.sharer.share(extras, EnvelopeResult { replies += it })
        // Up to 500 rounds of 10 ms, about five seconds, before giving up with null.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).peekNextStartedActivityForResult()?.let { return it.intent }
            // A reply with no started activity means the share failed before the chooser.
            if (replies.isNotEmpty()) return null
            Thread.sleep(10)
        }
        return null
    }

    @Test
    fun shareStartsTheChooserAndRepliesWhenItReturns() {
        val chooser = share(mapOf("text" to "Flood warning", "subject" to "Warning"))!!
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Flood warning", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Warning", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(listOf<Any?>(), replies)

        // receiveResult reaches MainActivity.onActivityResult with the sharer's request code, so
        // the stored callback gets success(null).
        shadowOf(activity).receiveResult(chooser, 0, null)
        assertEquals(listOf(listOf(null)), replies)
    }

    @Test
    fun shareWithoutTextRepliesOneErrorOnly() {
        share(mapOf("subject" to "Warning"))
        assertEquals("Share failed", (replies.single() as List<*>)[0])
        // The error already marked the request completed, so this must add no reply.
        activity.sharer.onChooserResult()
        assertEquals(1, replies.size)
    }
}
