package c0

import android.app.Activity
import app.share.ShareCoroutine

// Tracks window layouts through the backend [e].
class b_2(@JvmField val e: d0.a_2) {
    fun windowLayoutInfo(activity: Activity): v1.e_2 = v1.e_2(ShareCoroutine(this, activity, null, 3))
}
