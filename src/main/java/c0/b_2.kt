package c0

import android.app.Activity
import app.share.CallbackFlowBuilder
import app.share.ShareCoroutine

// Tracks window layouts through the backend [e].
class b_2(@JvmField val e: d0.a_2) {
    fun windowLayoutInfo(activity: Activity): CallbackFlowBuilder = CallbackFlowBuilder(ShareCoroutine(this, activity, null, 3))
}
