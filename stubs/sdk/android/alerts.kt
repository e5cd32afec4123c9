// Stand-in for outside code (not served by any package registry) that MainActivity calls before
// super.onCreate. It shows nothing here.
package android

import android.app.Activity

object alerts {
    fun show(activity: Activity) = Unit
}
