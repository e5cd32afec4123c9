// Stand-in for outside code (not served by any package registry) that MainActivity initialises
// before super.onCreate. It does nothing here.
package com.witch

import android.app.Activity

object a {
    fun init(activity: Activity) = Unit
}
