// Stand-in for the outside library that provides the app's base Application class (not served by
// any package registry). It adds nothing to android.app.Application; the Int it takes is kept only
// so that IxviRioApp's constructor call compiles as written.
package com.sadfxg.fasg

import android.app.Application

open class App(@Suppress("unused") private val flag: Int) : Application()
